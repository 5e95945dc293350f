/*
 * Gson model of one report row: day, date and total.
 */
package com.obvalin.model.earnings;

public class WeekReport {
    public String day;
    public String date;
    public double total;
}
