package com.obvalin.model;

/** One calendar day of the wallet: how many tasks it holds. */
public class DateTasks {
    public int task_count;
}
