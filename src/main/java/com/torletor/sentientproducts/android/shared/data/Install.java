/*
 * Stores one app installation for a user in the yw_installs table: device name, app package, UUID,
 * GCM id, install and last-active times, and version numbers. The user is both the foreign key and
 * the identity ancestor, so an install's identity JSON nests the user's identity. createOrLoad
 * finds an existing row by UUID and user or builds a new, unsaved one. getAll returns every stored
 * install.
 */
package com.torletor.sentientproducts.android.shared.data;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

@Table(id="_id", name = "yw_installs")
public class Install extends GaeIdedModel {
    private static final String TAG = Install.class.getName();

    /**
     * The placeholders are filled in order: the UUID first, then the user's row id.
     */
    private static String installByUuidAndAncestorWhereClause = String.format("%s=? AND %s=?", "uuid", "user");

    /**
     * Together with the inherited gae_id, user joins the aeIdGroup unique group, so a new row with
     * the same pair replaces the old one. Deleting the user cascades to the user's installs.
     */
    @Column(name="user", onDelete = Column.ForeignKeyAction.CASCADE, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups={"aeIdGroup"})
    protected User user;

    /**
     * Times are kept as milliseconds since the epoch. The Date setter converts with getTime, so a
     * Date one second past the epoch is stored as 1000.
     */
    @Column(name = "install_date")
    protected Long installedDate = null;

    @Column(name = "gcm_id")
    protected String gcmId = null;

    @Column(name = "uuid")
    String uuid;

    @Column(name = "device_name")
    protected String deviceName;

    @Column(name = "app_package")
    protected String appPackage;

    @Column(name = "last_active_date")
    protected Long lastActiveDate;

    @Column(name = "version")
    protected int versionNumber;

    @Column(name = "os_version")
    protected int osVersion;

    public Install() {}

    /**
     * createOrLoad uses this when no row matches. The install date, GCM id, last-active date and
     * version fields keep their defaults of null or 0.
     */
    protected Install(User account, String uuid, String deviceName, String appPackage) {
        setUser(account);
        this.uuid = uuid;
        this.deviceName = deviceName;
        this.appPackage = appPackage;
    }
    
    public String getUuid() {
    	return uuid;
    }
    
    public void setUuid(String uuid) {
    	this.uuid = uuid;
    }

    
    public String getDeviceName() {
    	return deviceName;
    }
    
    public void setDeviceName(String name) {
    	deviceName = name;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }


    public Long getLastActiveDateAsLong() {
        return lastActiveDate;
    }

    public void setLastActiveDate(Long lastActive) {
        this.lastActiveDate = lastActive;
    }

    public Long getInstalledDateAsLong() {
        return installedDate;
    }

    public void setInstalledDate(Date installedDate) {
        if (installedDate==null)
            this.installedDate = null;
        else
            this.installedDate = installedDate.getTime();
    }

    public void setInstalledDate(Long installedDate) {
        this.installedDate = installedDate;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User account) {
        this.user = account;
    }

    public String getGcmId() {
        return gcmId;
    }

    public void setGcmId(String gcmId) {
        // An empty string is stored as null, so readers only need to test for null.
        if (gcmId==null || gcmId.isEmpty())
            this.gcmId = null;
        else
            this.gcmId = gcmId;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public int getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    @Override
    public GaeModel getAncestor() {
        return user;
    }

    @Override
    public String getGaeKind() {
        return "yw_installs";
    }

    public static List<Install> getAll() {
        List<Install> installs =
                new Select().from(Install.class).execute();

        return installs;
    }

    /**
     * account must be non-null, because its row id is read for the query. An install built here is
     * not saved, so the caller has to save it. deviceName and appPackage are applied only in that
     * case and never overwrite an existing row's values.
     */
    public static Install createOrLoad(User account, String uuid, String deviceName, String appPackage) {
        Install install =
                new Select().from(Install.class)
                        .where(installByUuidAndAncestorWhereClause, uuid, account.getId())
                        .executeSingle();

        if (install==null)
            install = new Install(account, uuid, deviceName, appPackage);

        return install;
    }
}
