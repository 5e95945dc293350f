/*
 * Gson model of an earnings reply: totals, offset, nested task lists, reports.
 */
package com.obvalin.model.earnings;

import java.util.List;

public class Earnings {
    public String week_total;
    public int offset;
    public List<List<WeekTask>> week_tasks;
    public List<WeekReport> week_report;
}
