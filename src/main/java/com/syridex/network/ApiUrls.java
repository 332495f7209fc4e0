/*
 * Holds the choice of API base addresses and the endpoint URLs built from the active base. The
 * endpoint fields are computed once from baseUrl when the class loads. After assigning a new
 * baseUrl, resetUrls() must be called, or the endpoints keep the old base.
 */
package com.syridex.network;

public class ApiUrls {
    public final static String HOST_LOCAL = "172.16.1.10";
    public final static String HOST_TEST = "172.16.1.21";
    public final static String HOST_IP = "203.0.113.7";
    public final static String HOST_DOMAIN = "www.app.example";
    public final static String API_VERSION = "v1.2";
    public final static String URL_LOCAL = "http://" + HOST_LOCAL + "/api/" + API_VERSION;
    public final static String URL_TEST = "http://" + HOST_TEST + "/api/" + API_VERSION;
    public final static String URL_IP = "http://" + HOST_IP + "/api/" + API_VERSION;
    public final static String URL_DOMAIN = "https://" + HOST_DOMAIN + "/api/" + API_VERSION;

    /**
     * Set to the HTTPS domain base by default; the other URL_* constants are the other choices.
     */
    public static String baseUrl = URL_DOMAIN;

    public static String himiUrl = baseUrl + "/himi";
    public static String userUrl = himiUrl + "/user";
    public static String verifySmsUrl = baseUrl + "/verifysms";
    public static String bookUrl = himiUrl + "/book";
    public static String planUrl = himiUrl + "/plan";
    public static String prebuyUrl = baseUrl + "/android/prebuy/himi_diamonds";
    public static String buyUrl = baseUrl + "/android/buy/himi_diamonds";
    public static String appVersionUrl = baseUrl + "/app_version";
    public static String pushUrl = baseUrl + "/push";

    /**
     * Rebuilds each endpoint with the same formulas as the field initializers. An endpoint added
     * above must also be added here, or it will not follow a change of baseUrl.
     */
    public static void resetUrls() {

        himiUrl = baseUrl + "/himi";
        userUrl = himiUrl + "/user";
        verifySmsUrl = baseUrl + "/verifysms";
        bookUrl = himiUrl + "/book";
        planUrl = himiUrl + "/plan";
        prebuyUrl = baseUrl + "/android/prebuy/himi_diamonds";
        buyUrl = baseUrl + "/android/buy/himi_diamonds";
        appVersionUrl = baseUrl + "/app_version";
        pushUrl = baseUrl + "/push";
    }
}
