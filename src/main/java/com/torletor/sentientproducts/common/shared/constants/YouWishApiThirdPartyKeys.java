/*
 * Holds third-party service identifiers as public static strings that any code can read.
 */
package com.torletor.sentientproducts.common.shared.constants;

public class YouWishApiThirdPartyKeys {
    /**
     * These fields are not final, so a reassignment is seen by every later reader.
     */
    public static String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
    public static String GOOGLE_MAPS_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
    public static String FLURRY_UAK= "YOUR_FLURRY_API_KEY";
    public static String FB_APP_ID = "YOUR_FB_APP_ID";
}
