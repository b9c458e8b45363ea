/*
 * Runs one API request on a background thread and lets the caller abort it. doInBackground wraps
 * the callbacks in an AsyncCallListener, which becomes the API's only listener: it captures the
 * OkHttp Call when the request starts and forwards success or failure to the first callback unless
 * abortCall has run.
 */
package com.torletor.sentientproducts.android.shared.apis.tasks;

import android.os.AsyncTask;

import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.apis.AppEngineApi;
import com.squareup.okhttp.Call;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class GaeAsyncTask extends AsyncTask<ApiCallListener, Void, Void> {
    private static final String TAG = GaeAsyncTask.class.getCanonicalName();

    protected AppEngineApi mApi = null;
    protected AsyncCallListener listener;
    protected String mEndpoint = null;
    protected String mUser = null;
    protected List<NameValuePair> mParams = null;

    public GaeAsyncTask(String user, String newEndpoint, List<NameValuePair> newParams, AppEngineApi newApi) {
        this.mEndpoint = newEndpoint;
        this.mUser = user;
        this.mParams = newParams;
        this.mApi = newApi;
    }

    /**
     * Does nothing until doInBackground has created the listener, so an abort requested before the
     * task starts running is lost.
     */
    public void abortCall() {
        if (listener != null) {
            listener.abortCall();
        }
    }

    @Override
    protected Void doInBackground(ApiCallListener... callbacks) {
        listener = new AsyncCallListener(callbacks);
        mApi.synchronousApiCallWithCallbacks(this.mUser, this.mEndpoint, this.mParams, listener);
        return null;
    }

    public class AsyncCallListener extends ApiCallListener {
        protected ApiCallListener[] callbacks;
        /**
         * Volatile because abortCall runs on the caller's thread while results arrive on the
         * background thread.
         */
        protected volatile boolean mAborted = false;
        /**
         * Hides the inherited mCall; onCallInitiated and abortCall both use this field.
         */
        protected Call mCall;

        public AsyncCallListener(ApiCallListener... newCallbacks) {
            this.callbacks = newCallbacks;
        }

        /**
         * The flag is set before cancelling, so the IOException that cancel causes in a blocked
         * execute is not passed to the callback, which receives onCallAborted instead.
         */
        public void abortCall() {
            this.mAborted = true;
            if (this.mCall != null) {
                this.mCall.cancel();
            }
            onCallAborted();
        }

        public void onCallSucceeded(JSONObject jObj) {
            if (!mAborted) {
                this.callbacks[0].onCallSucceeded(jObj);
            }
        }

        public void onCallFailed(int code, String logMessage) {
            if (!mAborted) {
                this.callbacks[0].onCallFailed(code, logMessage);
            }
        }

        public void onCallInitiated(Call call) {
            this.mCall = call;
        }

        public void onCallAborted(){this.callbacks[0].onCallAborted();};
    }
}
