/*
 * Builds wish-list, image and product requests and sends them as command/data parameter pairs.
 * Models become JSON through per-instance fabriks. Create, modify and sync-to-local calls send the
 * full list entity, while delete and sync-from-ae send only the list's identity. Item calls nest
 * item JSON under the list's identity root. List commands go through listCommandSync to
 * getListEndpoint, and image commands go through imageCommandSync to getImageEndpoint. Product
 * uploads go straight to getProductEndpoint. Subclasses supply all three endpoints.
 */
package com.torletor.sentientproducts.android.shared.apis.youwish.v1;

import android.util.Log;

import com.torletor.sentientproducts.android.shared.apis.ApiCallListener;
import com.torletor.sentientproducts.android.shared.apis.products.v1.SentientProductsBaseApi;
import com.torletor.sentientproducts.android.shared.apis.tasks.GaeAsyncTask;
import com.torletor.sentientproducts.android.shared.data.GaeModel;
import com.torletor.sentientproducts.android.shared.data.WishListItem;
import com.torletor.sentientproducts.android.shared.data.YouWishList;
import com.torletor.sentientproducts.android.shared.data.fabriks.ImageGaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.ImageSetGaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.ProductGaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.WishListItemGaeModelFabrik;
import com.torletor.sentientproducts.android.shared.data.fabriks.YouWishListGaeModelFabrik;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class YouWishBaseApi extends SentientProductsBaseApi {
    /**
     * There is one fabrik per model type. The list and item fabriks are combined when an item
     * request needs the list's identity as its root object.
     */
    protected YouWishListGaeModelFabrik youWishListGaeModelFabrik = new YouWishListGaeModelFabrik();
    protected WishListItemGaeModelFabrik wishListItemGaeModelFabrik = new WishListItemGaeModelFabrik();
    protected ImageGaeModelFabrik imageGaeModelFabrik = new ImageGaeModelFabrik();
    protected ImageSetGaeModelFabrik imageSetGaeModelFabrik = new ImageSetGaeModelFabrik();
    protected ProductGaeModelFabrik productGaeModelFabrik = new ProductGaeModelFabrik();

    public void createListSync(String accountName, YouWishList list,
                               ApiCallListener listener) {
        listCommandSync(accountName, "create-list",
            youWishListGaeModelFabrik.createRootEntityJsonFromGaeModel(list).toString(),
            listener);
    }

    public void modifyListSync(String accountName, YouWishList list,
                               ApiCallListener listener) {
        listCommandSync(accountName, "modify-list",
            youWishListGaeModelFabrik.createRootEntityJsonFromGaeModel(list).toString(),
            listener);
    }

    /**
     * Sends the list's identity JSON rather than its entity, unlike the create and modify calls.
     */
    public void deleteListSync(String accountName, YouWishList list,
                               ApiCallListener listener) {
        listCommandSync(accountName, "delete-list",
            youWishListGaeModelFabrik.createRootIdentityJsonFromGaeModel(list).toString(),
            listener);
    }

    /**
     * The root JSON is the list identity with this one item added through the collection-based
     * fabrik method, plus the code and its format as extra top-level keys.
     */
    public void lookupAndAddItemToListByCodeSync(String accountName, YouWishList wishList, WishListItem item,
                                                 String codeFormat, String code, ApiCallListener listener) {

        JSONObject rootJson =
                youWishListGaeModelFabrik.createRootIdentityJsonFromGaeModel(wishList);

        // Arrays.asList wraps the single item so the collection-based fabrik method can be reused;
        // the resulting list is fixed-size.
        wishListItemGaeModelFabrik.addEntitiesJsonFromGaeModelListToRootJson(rootJson, Arrays.asList(item));

        // If a put throws, the error is only logged and the request is still sent, without the key
        // that failed and any key after it.
        try {
            rootJson.put("product_code_format", codeFormat);
            rootJson.put("code", code);
        } catch (JSONException e) {
            Log.e("YouWishApi", "JsonException caught- " + e.getMessage(), e);
        }

        listCommandSync(accountName, "add-item-to-list-from-lookup",
                rootJson.toString(), listener);
    }

    /**
     * Image uploads use the image endpoint rather than the list endpoint and carry the full image
     * entity JSON.
     */
    public void addImageToAESync(String accountName, GaeModel image,
                                        ApiCallListener listener) {
        imageCommandSync(accountName, "upload-image-entity-command",
                imageGaeModelFabrik.createRootEntityJsonFromGaeModel(image).toString(),
                listener);
    }

    public void addImageSetToAESync(String accountName, GaeModel imageSet,
                                   ApiCallListener listener) {
        imageCommandSync(accountName, "upload-image-set-entity-command",
                imageSetGaeModelFabrik.createRootEntityJsonFromGaeModel(imageSet).toString(),
                listener);
    }

    /**
     * Builds its parameters inline with getDefaultParams, because neither helper here targets
     * getProductEndpoint.
     */
    public void addProductToAESync(String accountName, GaeModel product,
                                    ApiCallListener listener) {

        JSONObject rootJson = productGaeModelFabrik.createRootEntityJsonFromGaeModel(product);

        List<NameValuePair> nameValuePairs = getDefaultParams();

        nameValuePairs.add(new BasicNameValuePair("command", "upload-product-entity-command"));
        nameValuePairs.add(new BasicNameValuePair("data", rootJson.toString()));

        synchronousApiCallWithCallbacks(accountName, getProductEndpoint(),
                nameValuePairs, listener);
    }

    /**
     * Each item in the collection is serialized as a full entity under the list's identity root.
     * modifyListItemsSync sends the same payload shape, and only the command differs.
     */
    public void addItemsToListSync(String accountName, YouWishList wishList, Collection<WishListItem> items,
                                   ApiCallListener listener) {

        JSONObject rootJson =
            youWishListGaeModelFabrik.createRootIdentityJsonFromGaeModel(wishList);

        wishListItemGaeModelFabrik.addEntitiesJsonFromGaeModelListToRootJson(rootJson, items);

        listCommandSync(accountName, "add-item-to-list",
            rootJson.toString(), listener);
    }

    public void modifyListItemsSync(String accountName, YouWishList wishList, Collection<WishListItem> items,
                                     ApiCallListener listener) {

        JSONObject rootJson =
                youWishListGaeModelFabrik.createRootIdentityJsonFromGaeModel(wishList);

        wishListItemGaeModelFabrik.addEntitiesJsonFromGaeModelListToRootJson(rootJson, items);

        listCommandSync(accountName, "modify-wishlist-items",
                rootJson.toString(), listener);
    }


    /**
     * Unlike the add and modify calls, items are added by identity only, so the payload carries
     * their keys but not their field values.
     */
    public void removeItemsFromListSync(String accountName, YouWishList wishList, Collection<WishListItem> items,
                                        ApiCallListener listener) {
        JSONObject rootJson =
                youWishListGaeModelFabrik.createRootIdentityJsonFromGaeModel(wishList);

        wishListItemGaeModelFabrik.addIdentityJsonFromGaeModelListToRootJson(rootJson, items);

        listCommandSync(accountName, "remove-item-from-list",
            rootJson.toString(), listener);
    }

    /**
     * Sends the full list entity under sync-list-to-local, while syncListFromAeSync sends only the
     * identity. The two calls differ both in command and in how much of the list is sent.
     */
    public void syncListToLocalSync(String accountName, YouWishList toSync,
                                    ApiCallListener listener) {
        listCommandSync(accountName, "sync-list-to-local",
            youWishListGaeModelFabrik.createRootEntityJsonFromGaeModel(toSync).toString(),
            listener);
    }

	public void syncListFromAeSync(String accountName, YouWishList toSync,
                                         ApiCallListener listener) {
        listCommandSync(accountName, "sync-list-from-ae",
                youWishListGaeModelFabrik.createRootIdentityJsonFromGaeModel(toSync).toString(),
                listener);
	}

    /**
     * Shared by the list calls: it adds the default parameters, then "command", then "data", and
     * sends them to getListEndpoint. Callers pass JSON already turned into a string, so any JSON
     * error has to be handled before this point.
     */
    protected void listCommandSync(String accountName, String command, String jsonData,
                                    ApiCallListener listener) {
        List<NameValuePair> nameValuePairs = getDefaultParams();

        nameValuePairs.add(new BasicNameValuePair("command", command));
        nameValuePairs.add(new BasicNameValuePair("data", jsonData));

        synchronousApiCallWithCallbacks(accountName, getListEndpoint(),
            nameValuePairs, listener);
    }

    /**
     * Same shape as listCommandSync, but aimed at getImageEndpoint.
     */
    protected void imageCommandSync(String accountName, String command, String jsonData,
                                   ApiCallListener listener) {
        List<NameValuePair> nameValuePairs = getDefaultParams();

        nameValuePairs.add(new BasicNameValuePair("command", command));
        nameValuePairs.add(new BasicNameValuePair("data", jsonData));

        synchronousApiCallWithCallbacks(accountName, getImageEndpoint(),
                nameValuePairs, listener);
    }

    /**
     * Asynchronous twin of listCommandSync. It builds the same parameters but returns the
     * GaeAsyncTask from asynchronousApiCall instead of going through the synchronous path.
     */
    protected GaeAsyncTask listCommandAsync(String accountName, String command, String jsonData,
                                            ApiCallListener listener) {
        List<NameValuePair> nameValuePairs = getDefaultParams();

        nameValuePairs.add(new BasicNameValuePair("command", command));
        nameValuePairs.add(new BasicNameValuePair("data", jsonData));

        return asynchronousApiCall(accountName, getListEndpoint(),
            nameValuePairs, listener);
    }

    @Override
    protected String getApiVersion() {
        return "1";
    }

    /**
     * Subclasses must supply all three endpoints. Each getter is called again on every request
     * rather than cached.
     */
    protected abstract String getListEndpoint();
    protected abstract String getImageEndpoint();
    protected abstract String getProductEndpoint();
}
