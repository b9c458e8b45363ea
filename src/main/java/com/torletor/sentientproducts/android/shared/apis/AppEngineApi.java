/*
 * Sends form-encoded POST requests to a server whose address, client id and app details come from
 * subclasses, attaching a Google auth token when one can be fetched. A request starts from the
 * default parameter lists, loads a token with retries, posts through one shared OkHttp client and
 * wraps the reply in a GaeResponse. synchronousApiCallWithThrow does the network work and throws
 * on errors, synchronousApiCallWithCallbacks turns its result or exception into listener
 * callbacks, and asynchronousApiCall runs that same path on a background task.
 */
package com.torletor.sentientproducts.android.shared.apis;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.torletor.sentientproducts.android.shared.apis.tasks.GaeAsyncTask;
import com.torletor.sentientproducts.android.shared.exceptions.NoTokenException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppEngineApi {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Holds a response body and HTTP status; synchronousApiCallWithThrow builds one only for a 2xx
     * response.
     */
    public class GaeResponse {
        private String mData;
        private int mCode;

        public GaeResponse(String newData, int newCode) {
            this.mData = newData;
            this.mCode = newCode;
        }

        public String getData() {
            return mData;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * The client is shared by every request of this instance: connecting and sending may each take
     * up to 10 seconds and waiting for the reply up to 30, and a slower step fails the call with
     * an IOException.
     */
    public AppEngineApi() {
        this.client.setConnectTimeout(10, TimeUnit.SECONDS);    // connect timeout
        this.client.setWriteTimeout(10, TimeUnit.SECONDS);      // write timeout
        this.client.setReadTimeout(30, TimeUnit.SECONDS);       // read timeout
    }

    protected abstract String getApiServer();

    protected abstract String getUuid();

    protected abstract Context getApiContext();

    protected abstract String getAppPackage();

    protected abstract String getAppVersion();

    protected abstract String getAbGroup();

    protected abstract String getApiVersion();

    protected abstract String getClientId();

    /**
     * Builds a new mutable list on each call, so callers can append their own pairs without
     * affecting other requests; api_version, app_package, app_version, ab_group and uuid come from
     * the subclass.
     */
    public List<NameValuePair> getDefaultParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_name", Build.MODEL));
        nameValuePairs.add(new BasicNameValuePair("device_os", "Android"));
        nameValuePairs.add(new BasicNameValuePair("api_version", getApiVersion()));
        nameValuePairs.add(new BasicNameValuePair("device_api_level", Integer.toString(Build.VERSION.SDK_INT)));
        nameValuePairs.add(new BasicNameValuePair("app_package", getAppPackage()));
        nameValuePairs.add(new BasicNameValuePair("app_version", getAppVersion()));
        nameValuePairs.add(new BasicNameValuePair("ab_group", getAbGroup()));
        nameValuePairs.add(new BasicNameValuePair("uuid", getUuid()));
        return nameValuePairs;
    }

    /**
     * Reads the default locale at call time, so a US English device adds device_country "US" and
     * device_language "en".
     */
    public List<NameValuePair> getDefaultParamsWithLocal() {
        List<NameValuePair> nameValuePairs = getDefaultParams();
        Locale defaultLocal = Locale.getDefault();
        String country = defaultLocal.getCountry();
        String language = defaultLocal.getLanguage();
        nameValuePairs.add(new BasicNameValuePair("device_country", country));
        nameValuePairs.add(new BasicNameValuePair("device_language", language));
        return nameValuePairs;
    }

    // Fetches a Google auth token, wrapping every failure in a NoTokenException
    protected String getToken(Context context, String accountName, String scope) throws NoTokenException {
        String result = null;

        // GooglePlayServicesAvailabilityException extends UserRecoverableAuthException, which
        // extends GoogleAuthException, so the catches must stay in this order for each case to get
        // its own message; the original exception is kept as the cause.
        try {
             result = GoogleAuthUtil.getToken(context, accountName, scope);
        } catch (GooglePlayServicesAvailabilityException playEx) {
            Log.d("AppEngineApi", "Token Failed:Unavailable");
            throw new NoTokenException("Token Failed:Unavailable", playEx);
        } catch (UserRecoverableAuthException recoverableException) {
            Log.d("AppEngineApi", "Token Failed:Recoverable");
            throw new NoTokenException("Token Failed:Recoverable", recoverableException);
        } catch (GoogleAuthException authEx) {
            Log.d("AppEngineApi", "Token Failed:Unrecoverable - " + authEx.getMessage());
            throw new NoTokenException("Token Failed:Unrecoverable", authEx);
        } catch (IOException ioEx) {
            Log.d("AppEngineApi", "Token Failed:Transient");
            throw new NoTokenException("Token Failed:Transient", ioEx);
        }

        return result;
    }

    // Loads the token, retrying with exponential back off; returns null if none could be loaded
    protected String loadToken(Context context, String user) {
        String token = null;
        // A null token and a thrown NoTokenException are retried the same way: with the wait
        // starting at 2000 ms and doubling, a failing fetch runs at most three times (fail, sleep
        // 2 s, fail, sleep 4 s, fail), after which waitTime is 8000 and the method returns null.
        long waitTime = 2000;
        boolean continueTrying = true;

        while (continueTrying) {
            try {
                token = getToken(context, user, "audience:server:client_id:" + getClientId());
                if (token == null && waitTime <= 4000) {
                    try {
                        Thread.sleep(waitTime);
                        waitTime = waitTime * 2;
                        continue;
                    } catch (InterruptedException inEx) {
                        // An interrupted sleep falls through to end the loop at once, so the
                        // method returns null without further attempts.
                        Log.e("AppEngineApi", "Exponential back off interrupted", inEx);
                    }
                }
                continueTrying = false;
            } catch (NoTokenException error) {
                if (token == null && waitTime <= 4000) {
                    try {
                        Thread.sleep(waitTime);
                        waitTime = waitTime * 2;
                        continue;
                    } catch (InterruptedException inEx) {
                        Log.e("AppEngineApi", "Exponential back off interrupted", inEx);
                    }
                }
                continueTrying = false;
            }
        }

        return token;
    }

    // An asynchronous API call on a new thread with callbacks
    public GaeAsyncTask asynchronousApiCall(String user, String endpoint, List<NameValuePair> params, ApiCallListener... callback) {
        // executeOnExecutor with the thread pool lets several calls run at once instead of
        // queueing on AsyncTask's default serial executor; the cast is needed because it returns
        // the task typed as AsyncTask, and the callbacks array becomes the background call's
        // argument.
        return (GaeAsyncTask) new GaeAsyncTask(user, endpoint, params, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callback);
    }

    // A synchronous API call on the current thread with callbacks
    public void synchronousApiCallWithCallbacks(String user, String endpoint, List<NameValuePair> params, ApiCallListener... callbacks) {
        Context context = getApiContext();
        String fullUrl = getApiServer() + endpoint;
        GaeResponse results = null;
        String logMessage = null;
        Exception error = null;

        // Every exception from the request is caught here, so each listener hears the outcome
        // through onCallSucceeded or onCallFailed, and nothing is thrown to the caller; with a
        // null or empty callbacks array the outcome is dropped without logging.
        try{
            results = synchronousApiCallWithThrow(context, fullUrl, user, params, callbacks);
        } catch (URISyntaxException e) {
            error = e;
            logMessage = "URI syntax was incorrect.";
        } catch (IOException e) {
            error = e;
            logMessage = "There was a problem when sending the request:IOException.";
        }

        if (callbacks != null) {
            for (ApiCallListener callback : callbacks) {
                if (results != null) {
                    JSONObject jObject;
                    int responseCode = results.getCode();
                    String data = results.getData();
                    // Only status 200 counts as success; non-2xx replies were already turned into
                    // an IOException and reach listeners as code 0 with the fixed IOException
                    // text, while a 2xx other than 200, such as 204, arrives here with its own
                    // code.
                    if (responseCode == 200) {
                        Log.d("AppEngineApi", "Call succeeded @ " + new Date().getTime() + " - " + fullUrl);
                        // A 200 reply whose body is not a JSON object, such as "[]", is reported
                        // as code 0 with the parse error message.
                        try {
                            jObject = new JSONObject(data);
                            callback.onCallSucceeded(jObject);
                        } catch (JSONException jEx) {
                            Log.d("AppEngineApi", "Call failed[0] @ " + new Date().getTime() + " - " + jEx.getMessage());
                            callback.onCallFailed(0, jEx.getMessage());
                        }
                    } else {
                        Log.d("AppEngineApi", "Call failed[1] @ " + new Date().getTime() + " - " + results.getData());
                        callback.onCallFailed(responseCode, data);
                    }
                } else if (error != null && logMessage != null) {
                    Log.d("AppEngineApi", "Call failed[2] @ " + new Date().getTime() + " - " + logMessage);
                    callback.onCallFailed(0, logMessage);
                } else {
                    Log.d("AppEngineApi", "Call failed[3] @ " + new Date().getTime() + " - NULL");
                    callback.onCallFailed(0, null);
                }
            }
        }
    }

    // A synchronous API call on the current thread that returns the response or throws
    public GaeResponse synchronousApiCallWithThrow(Context context, String fullUrl, String user, List<NameValuePair> params, ApiCallListener... callbacks) throws URISyntaxException, IOException {
        // Load the Oauth token (synchronous)
        String token = loadToken(context, user);

        // Add the Oauth token to the params for the POST
        if (token != null) {
            // The token is added to the caller's own list, so passing the same list to a second
            // call adds a second access_token pair; without a token the request is sent with no
            // access_token.
            params.add(new BasicNameValuePair("access_token", token));
        }

        // Each pair becomes a form field in list order; a null list adds no fields.
        FormEncodingBuilder fEB = new FormEncodingBuilder();
        if (params != null) {
            for (NameValuePair par : params) {
                fEB = fEB.add(par.getName(), par.getValue());
            }
        }
        RequestBody formBody = fEB.build();

        // Build the HttpRequest
        Request request = new Request.Builder()
                .url(fullUrl)
                .post(formBody)
                .build();

        Call call = client.newCall(request);
        if (callbacks != null && callbacks.length > 0) {
            // Only the first callback receives the Call, which is how GaeAsyncTask's wrapper gets
            // a handle it can cancel.
            callbacks[0].onCallInitiated(call);
        }
        // Blocks this thread until the response arrives or a timeout set in the constructor fails
        // it with an IOException.
        Response response = call.execute();
        // Any status outside 200-299 becomes an IOException whose message includes the response,
        // so callers never receive a GaeResponse with an error status.
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }

        GaeResponse result = new GaeResponse(response.body().string(), response.code());
        return result;
    }
}
