/*
 * Gson model of one incentive entry; currency starts empty.
 */
package com.obvalin.model.incentive;

public class IncentiveData {
    public String currency = "";
    public double amount;
    public double perTaskAmount;
}
