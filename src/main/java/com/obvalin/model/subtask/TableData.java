/*
 * Gson model of a table: column heads and rows of Body cells, both empty lists by default.
 */
package com.obvalin.model.subtask;

import java.util.ArrayList;
import java.util.List;

public class TableData {
    private List<Head> head = new ArrayList<>();
    private List<List<Body>> body = new ArrayList<>();

    public List<Head> getHead() {
        return head;
    }

    public List<List<Body>> getBody() {
        return body;
    }
}
