package com.weltania.net;

/**
 * Shared status values for the network layer.
 */
public class APIConstants {

    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    /**
     * Plain HTTP to a fixed address, so uploads work only where that host is reachable.
     */
    public static final String REST_API_EFFICIENCY_CHECK = "http://192.168.6.98/WebApi/api/pump/effeciencyCheckMobile";

}
