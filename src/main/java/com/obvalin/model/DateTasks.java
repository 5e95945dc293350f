package com.obvalin.model;

/** One calendar day of the wallet: its tasks and what they earned. */
public class DateTasks {
    public String date;
    public int task_count;
    public double amount;
}
