/*
 * Holds the incoming new tasks as a list of task groups.
 */
package com.obvalin.model;

import java.util.List;

public class NewTaskData {
    public List<List<NewTask>> newTasks;
}
