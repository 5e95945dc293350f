/*
 * Serializable model of one availability slot: its time label and a status code kept behind a
 * getter and setter.
 */
package com.obvalin.model.availability;

import java.io.Serializable;

public class Slot implements Serializable {
    public String slotTimming;
    /** a Constants.AvailableStatus code */
    private int availableStatus;

    public int getAvailableStatus() {
        return availableStatus;
    }

    public void setAvailableStatus(int availableStatus) {
        this.availableStatus = availableStatus;
    }
}
