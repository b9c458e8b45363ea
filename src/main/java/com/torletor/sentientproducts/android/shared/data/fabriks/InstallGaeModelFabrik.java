/*
 * Converts Install models to and from JSON under the yw_install and yw_installs keys. Reading
 * copies up to nine optional fields from the payload onto an existing Install and saves it; unlike
 * the other fabriks here, it ignores the parent argument entirely. Writing emits the same fields,
 * with the two dates taken from their long-valued getters, plus the ancestor identity when there
 * is one. New instances never come from a stored row.
 */
package com.torletor.sentientproducts.android.shared.data.fabriks;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.Install;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallGaeModelFabrik extends GaeIdedModelFabrik {
    private static final String TAG = InstallGaeModelFabrik.class.getSimpleName();
    private static UserGaeModelFabrik userGaeModelFabrik = new UserGaeModelFabrik();

    @Override
    public Install updateGaeModelPropertiesFromJson(GaeModel parent, GaeModel gaeModel, JSONObject payload) {

        Install install = null;
        // No parent check is made, so a null or any other parent is accepted; only the model's
        // type decides whether the update runs.
        if ((gaeModel == null) || !(gaeModel instanceof Install)) {
            Log.d(TAG, "Can not update a non-Install");
        } else {

            install = (Install) gaeModel;
            try {

                // Absent keys leave fields untouched: a payload carrying only uuid changes the
                // uuid and nothing else, yet the Install is still saved.
                if (payload.has("gae_id")) {
                    install.setGaeId(payload.getLong("gae_id"));
                }
                if (payload.has("uuid")) {
                    install.setUuid(payload.getString("uuid"));
                }
                if (payload.has("device_name")) {
                    install.setDeviceName(payload.getString("device_name"));
                }
                if (payload.has("app_package")) {
                    install.setAppPackage(payload.getString("app_package"));
                }
                // JSON key names differ from the setters: version feeds the version number, and
                // install_date feeds the installed date.
                if (payload.has("version")) {
                    install.setVersionNumber(payload.getInt("version"));
                }
                if (payload.has("os_version")) {
                    install.setOsVersion(payload.getInt("os_version"));
                }
                if (payload.has("gcm_id")) {
                    install.setGcmId(payload.getString("gcm_id"));
                }
                // Both dates are read as long values and are written back as longs by the creation
                // method below.
                if (payload.has("last_active_date")) {
                    install.setLastActiveDate(payload.getLong("last_active_date"));
                }
                if (payload.has("install_date")) {
                    install.setInstalledDate(payload.getLong("install_date"));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                // the model is still saved in finally, but the caller gets null
                return null;
            } finally {
                // Runs on the success path and after a JSONException alike, so any fields set
                // before the failing key are kept and saved.
                install.save();
            }
        }
        return install;
    }

    @Override
    public Class getGaeModelClass() {
        return Install.class;
    }

    @Override
    public GaeModel createGaeModelInstance(JSONObject payload) {

        // Always a new Install, so no stored row is looked up from the payload here.
        return new Install();
    }

    // Accessors

    @Override
    public String getJsonKeyForRootEntity() {
        return "yw_install";
    }

    @Override
    public String getJsonKeyForRootEntities() {
        return "yw_installs";
    }

    @Override
    public JSONObject createEntityJsonFromGaeModel(GaeModel gaeModel) {
        JSONObject obj = null;
        if ((gaeModel == null) || !(gaeModel instanceof Install)) {
            Log.d(TAG, "Can not update a non-Install");
        } else {
            Install install = (Install) gaeModel;
            obj = new JSONObject();

            try {

                GaeModel ancestor = gaeModel.getAncestor();
                if (ancestor != null) {
                    obj.put("ancestor", ancestor.getGaeIdentityJson());
                }
                // Every key the reader accepts is written back under the same name, so the output
                // carries the same keys the reader parses.
                obj.put("uuid", install.getUuid());
                obj.put("device_name", install.getDeviceName());
                obj.put("app_package", install.getAppPackage());
                obj.put("version", install.getVersionNumber());
                obj.put("os_version", install.getOsVersion());
                obj.put("gcm_id", install.getGcmId());
                obj.put("last_active_date", install.getLastActiveDateAsLong());
                obj.put("install_date", install.getInstalledDateAsLong());
                obj.put("gae_id", install.getGaeId());

            } catch (JSONException e) {
                Log.e(TAG, "JsonException caught- " + e.getMessage(), e);
            }
        }
        return obj;
    }
}
