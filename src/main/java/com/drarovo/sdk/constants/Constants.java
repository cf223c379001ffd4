package com.drarovo.sdk.constants;

/**
 * SDK settings. The back end's address is read from the system property "drarovo.base_url"
 * (a trailing '/' is added when missing).
 */
public class Constants {

    public static final String BASE_URL = withSlash(System.getProperty("drarovo.base_url", "https://api.vendor.example/"));

    public static final String CLIENT_ID = System.getProperty("drarovo.client_id", "android");

    public static final String CLIENT_SECRET = System.getProperty("drarovo.client_secret", "");

    public static final boolean DEBUG_MODE = true;

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
