/*
 * Constants shared across the SDK; ENABLE_LOG is passed to each library that initSingleSDK starts.
 */
package com.solvoza.sdk;

public interface SdkConstants {
    int SDK_TYPE = 1;
    int SDK_CODE = 2007;
    String SDK_VERSION = "1.0";
    String BIZ_ID = "PP";
    String API_URL = "http://api.gamesdk.example/api/";

    boolean ENABLE_LOG = false;

    String BRAND_PUB_PLUGIN = "com.pp.brandpub";
}
