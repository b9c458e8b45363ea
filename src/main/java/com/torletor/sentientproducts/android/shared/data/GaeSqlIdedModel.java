/*
 * Gives a model a client-made sql_id, taken from the current time in milliseconds unless one is
 * supplied, plus a server gae_id used as its identity.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;

import java.util.Date;

public abstract class GaeSqlIdedModel extends GaeModel {
    @Column(
            name = "sql_id",
            notNull = true,
            onUniqueConflict = Column.ConflictAction.REPLACE,
            uniqueGroups={"aeIdGroup"})
    protected long sqlId;

    @Column(name="gae_id")
    protected long aeId;

    public GaeSqlIdedModel(long id) {
        this.sqlId = id;
    }

    public GaeSqlIdedModel() {
        // A new object gets its sqlId from the clock right away; the long constructor or setSqlId
        // can override it.
        createSqlId();
    }

    public long getSqlId() {
        return sqlId;
    }

    public void createSqlId() {
        this.sqlId = new Date().getTime();
    }

    public void setSqlId(long id) {
        this.sqlId = id;
    }

    public Long getGaeId() {
        return aeId;
    }

    public void setGaeId(long aeId) {
        this.aeId = aeId;
    }

    @Override
    public String getJsonKeyForGaeIdentity() {
        return "gae_id";
    }

    @Override
    public String getGaeIdentity() {
        // aeId is a primitive, so until it is set this returns "0" rather than null.
        return getGaeId().toString();
    }
}
