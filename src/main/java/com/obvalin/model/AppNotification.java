/*
 * Gson fills registration_status from a push message's map of data strings.
 */
package com.obvalin.model;

public class AppNotification {
    public int registration_status;
}
