/*
 * An address field's value: the address text, with its latitude and longitude as strings.
 */
package com.obvalin.model;

public class CustomFieldTableValue {
    public String add;
    public String lat;
    public String lng;

    public CustomFieldTableValue(String add, String lat, String lng) {
        this.add = add;
        this.lat = lat;
        this.lng = lng;
    }
}
