/*
 * Adds product search, result paging and image upload calls on top of AppEngineApi, fixing the API
 * version at "1" and leaving the search and image endpoint paths to subclasses. Each call starts
 * from getDefaultParamsWithLocal, appends its own pairs and passes the list to the async or sync
 * request path.
 */
package com.torletor.sentientproducts.android.shared.apis.products.v1;

import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.apis.AppEngineApi;
import com.torletor.sentientproducts.android.shared.apis.tasks.GaeAsyncTask;
import com.torletor.sentientproducts.android.shared.data.Image;
import com.torletor.sentientproducts.android.shared.utils.BitmapHelper;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class SentientProductsBaseApi extends AppEngineApi {

    /**
     * Sent as the api_version parameter of every request.
     */
    @Override
    protected String getApiVersion() {
        return "1";
    }

    public GaeAsyncTask searchByTerms(String user, String searchTerms, String product_server, String youwish_server, ApiCallListener callback) {
        List<NameValuePair> params = getDefaultParamsWithLocal();
        params.add(new BasicNameValuePair("search_terms", searchTerms));
        params.add(new BasicNameValuePair("product_server", product_server));
        params.add(new BasicNameValuePair("youwish_server", youwish_server));
        return asynchronousApiCall(user, getProductSearchEndpoint(), params, callback);
    }

    /**
     * Blocks the calling thread through the token fetch and the upload; the image is sent
     * base64-encoded in the bitmap_json field.
     */
    public void addProductImageSync(String user, Image img, ApiCallListener callback) {
        List<NameValuePair> params = getDefaultParamsWithLocal();
        params.add(new BasicNameValuePair("bitmap_json", BitmapHelper.getBase64EncodedBitmap(getApiContext(), img)));
        synchronousApiCallWithCallbacks(user, getAddProductImageEndpoint(), params, callback);
    }

    /**
     * startPosition and productCount are turned into text with toString, so both must be non-null;
     * unlike the other calls, the endpoint path is fixed here rather than supplied by the
     * subclass.
     */
    public GaeAsyncTask fetchProductsForSearch(String user, String searchKey, Long startPosition, Long productCount, ApiCallListener callback) {
        List<NameValuePair> params = getDefaultParamsWithLocal();
        params.add(new BasicNameValuePair("search_key", searchKey));
        params.add(new BasicNameValuePair("product_position", startPosition.toString()));
        params.add(new BasicNameValuePair("product_count", productCount.toString()));
        return asynchronousApiCall(user, "/products/fetch-search-product", params, callback);
    }

    protected abstract String getProductSearchEndpoint();
    protected abstract String getAddProductImageEndpoint();
}
