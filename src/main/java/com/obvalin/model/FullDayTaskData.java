/*
 * Holds a day's tasks as lists of task groups, in routed_tasks and in data.
 */
package com.obvalin.model;

import java.util.List;

public class FullDayTaskData {
    public List<List<Task>> routed_tasks;
    public List<List<Task>> data;
}
