/*
 * Gives a model a string server name, stored in the gae_name column, which serves as its identity.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;

public abstract class GaeNamedModel extends GaeModel {
    /**
     * This column is part of the aeIdGroup unique group, so inserting a row that conflicts within
     * that group replaces the older row.
     */
    @Column(name = "gae_name", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups={"aeIdGroup"})
    protected String aeName;

    public String getGaeName() {
        return aeName;
    }

    public void setGaeName(String aeName) {
        this.aeName = aeName;
    }

    @Override
    public String getJsonKeyForGaeIdentity() {
        return "gae_name";
    }

    @Override
    public String getGaeIdentity() {
        return getGaeName();
    }
}
