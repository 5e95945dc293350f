package com.obvalin.appdata;

/**
 * Maps numeric server status codes to named constants; get does the reverse lookup.
 */
public class Codes {

    public enum StatusCode {
        OK(200), INVALID_ACCESS_TOKEN(101), REQUEST_ERROR(400), STRIPE_ERROR_MESSAGE(410),
        TASK_DELETED(420), AVAIBALITY_STATUS_CHANGED(430);

        public final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public static StatusCode get(int statusCode) {
            // A linear scan: get(101) gives INVALID_ACCESS_TOKEN and any unlisted code such as 500
            // gives null, so callers must handle null.
            for (StatusCode code : values()) if (code.statusCode == statusCode) return code;
            return null;
        }
    }
}
