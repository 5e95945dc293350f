package com.obvalin.model.subtask;

/** One table cell; head names its column ("location" cells hold a CustomFieldTableValue JSON). */
public class Body {
    private String head;
    private String val;
    private String loc;
    private transient boolean editable;
    /** A pending edit, null while the cell is untouched */
    private transient String updatedValue;

    public String getHead() {
        return head;
    }

    public String getVal() {
        return val;
    }

    public String getVal(String fallback) {
        return val == null ? fallback : val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }
}
