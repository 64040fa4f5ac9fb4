package com.huawei.hms.common;

/**
 * Stand-in for Huawei's API error (push service, not served here).
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
