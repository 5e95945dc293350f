/*
 * Gson model of a country: name, code and its currencies.
 */
package com.obvalin.model.kycdetails;

public class StripeCountry {
    public String name;
    /** Comma-separated, e.g. "usd,eur" */
    public String currencies = "";
    public String code;
}
