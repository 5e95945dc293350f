/*
 * Gson model of one table column: its label and whether it is mandatory or editable.
 */
package com.obvalin.model.subtask;

public class Head {
    private String label;
    private boolean mandatory;
    private boolean editable;

    public String getLabel() {
        return label;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isEditable() {
        return editable;
    }
}
