/*
 * Gives a model a nullable numeric server id, which serves as its identity under the gae_id key.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;

public abstract class GaeIdedModel extends GaeModel {
    @Column(name = "gae_id", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups={"aeIdGroup"})
    protected Long aeId = null;

    public Long getGaeId() {
        return aeId;
    }

    public void setGaeId(Long aeId) {
        this.aeId = aeId;
    }

    @Override
    public String getJsonKeyForGaeIdentity() {
        return "gae_id";
    }

    @Override
    public String getGaeIdentity() {
        // Before an id is set this returns null. org.json's put with a null value then leaves
        // gae_id out of the identity JSON.
        return aeId!=null ? aeId.toString() : null;
    }
}
