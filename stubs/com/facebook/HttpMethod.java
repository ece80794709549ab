package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph API request methods.
 */
public enum HttpMethod {
    GET,
    POST
}
