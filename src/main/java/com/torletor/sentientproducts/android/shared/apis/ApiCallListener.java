/*
 * Callback contract for one API request: success receives parsed JSON, failure a code and text;
 * initiation stores the Call, and abort does nothing by default.
 */
package com.torletor.sentientproducts.android.shared.apis;

import com.squareup.okhttp.Call;

import org.json.JSONObject;

public abstract class ApiCallListener {
    protected Call mCall;

    public abstract void onCallSucceeded(JSONObject jObj);
    public abstract void onCallFailed(int code, String data);
    public void onCallInitiated(Call call) {
        this.mCall = call;
    }
    public void onCallAborted(){};
}
