package com.weltania.net;

/**
 * Shared status values for the network layer.
 */
public class APIConstants {

    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    /**
     * Plain HTTP. The system property API_BASE_PROPERTY (scheme, host and port, such as
     * "http://127.0.0.1:8080") points the uploads at another server than the default one.
     */
    public static final String API_BASE_PROPERTY = "vpcalc.api.base";
    public static final String DEFAULT_API_BASE = "http://192.168.6.98";
    public static final String PATH_EFFICIENCY_CHECK = "/WebApi/api/pump/effeciencyCheckMobile";

    /**
     * Read on every call, so a change of the setting applies to the next upload.
     */
    public static String getEfficiencyCheckUrl() {
        return System.getProperty(API_BASE_PROPERTY, DEFAULT_API_BASE) + PATH_EFFICIENCY_CHECK;
    }

}
