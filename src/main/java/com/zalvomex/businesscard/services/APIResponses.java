/*
 * Integer result codes: app-level outcomes such as success, error, no connection, exists, not
 * exists and wrong password, alongside the HTTP status values 200, 400 and 500.
 */
package com.zalvomex.businesscard.services;

public class APIResponses {

    public static final int SUCCESS = 1;
    public static final int ERROR = -1;
    public static final int INTERNET_CONNECTION_UNAVAILABLE = 0;
    public static final int EXISTS = 2;
    public static final int NOT_EXISTS = 3;
    public static final int INCORRECT_PASS = 4;
    public static final int OK = 200;
    public static final int BAD_REQUEST = 400;
    public static final int INTERNAL_SERVER_ERROR = 500;


}
