/*
 * Parcelable holder for an invoice's HTML, carried as Gson JSON.
 */
package com.obvalin.model;

public class Extras extends GsonParcel {
    public static final Creator<Extras> CREATOR = creator(Extras.class);

    public String invoice_html;
}
