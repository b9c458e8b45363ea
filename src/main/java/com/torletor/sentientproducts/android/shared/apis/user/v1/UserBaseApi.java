/*
 * Sends user and install records to the user endpoint as command requests. Each public method
 * starts from getDefaultParamsWithLocal, adds a "command" name and a "data" value holding the
 * model's root entity JSON from a fabrik, then hands the list, account name and listener to
 * synchronousApiCallWithCallbacks. Subclasses choose the endpoint by implementing
 * getUserApiEndpoint.
 */
package com.torletor.sentientproducts.android.shared.apis.user.v1;

import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.apis.AppEngineApi;
import com.torletor.sentientproducts.android.shared.data.Install;
import com.torletor.sentientproducts.android.shared.data.User;
import com.torletor.sentientproducts.android.shared.data.fabriks.InstallGaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.UserGaeModelFabrik;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class UserBaseApi extends AppEngineApi {
    /**
     * Both fabriks are made per API instance; the install fabrik serves both the register and
     * modify calls, and the user fabrik serves updateUserSync.
     */
    protected InstallGaeModelFabrik installGaeModelFabrik = new InstallGaeModelFabrik();
    protected UserGaeModelFabrik userGaeModelFabrik = new UserGaeModelFabrik();

    @Override
    protected String getApiVersion() {
        return "1";
    }

    /**
     * Sends the full install entity under register_install. The request differs from
     * modifyInstallSync only in that command string, so the two calls can be told apart by nothing
     * else.
     */
    public void registerInstallSync(String accountName, Install install,
                            ApiCallListener listener) {
        List<NameValuePair> nameValuePairs = getDefaultParamsWithLocal();

        nameValuePairs.add(new BasicNameValuePair("command", "register_install"));

        JSONObject installRootJson =
            installGaeModelFabrik.createRootEntityJsonFromGaeModel(install);

        nameValuePairs.add(new BasicNameValuePair("data", installRootJson.toString()));

        synchronousApiCallWithCallbacks(accountName, getUserApiEndpoint(),
            nameValuePairs, listener);
    }


    /**
     * Sends the whole user entity, not just its identity, under modify_user.
     */
    public void updateUserSync(String accountName, User user,
                               ApiCallListener listener) {
        List<NameValuePair> nameValuePairs = getDefaultParamsWithLocal();

        nameValuePairs.add(new BasicNameValuePair("command", "modify_user"));

        JSONObject userRootJson =
                userGaeModelFabrik.createRootEntityJsonFromGaeModel(user);

        nameValuePairs.add(new BasicNameValuePair("data", userRootJson.toString()));

        synchronousApiCallWithCallbacks(accountName, getUserApiEndpoint(),
                nameValuePairs, listener);
    }

    public void modifyInstallSync(String accountName, Install install,
                                  ApiCallListener listener) {
        List<NameValuePair> nameValuePairs = getDefaultParamsWithLocal();

        nameValuePairs.add(new BasicNameValuePair("command", "modify_install"));

        JSONObject installRootJson =
                installGaeModelFabrik.createRootEntityJsonFromGaeModel(install);

        nameValuePairs.add(new BasicNameValuePair("data", installRootJson.toString()));

        synchronousApiCallWithCallbacks(accountName, getUserApiEndpoint(),
                nameValuePairs, listener);
    }

    /**
     * Every request in this class goes to this endpoint, so a subclass that returns a different
     * endpoint moves register, modify and update traffic together.
     */
    protected abstract String getUserApiEndpoint();
}
