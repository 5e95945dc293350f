/*
 * Serializable model of one day of availability: its slots, a blocked flag that is true only when
 * the stored value is 1, and edit and view flags. getSlots returns the live list, so changes made
 * through it alter the day itself.
 */
package com.obvalin.model.availability;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Day implements Serializable {
    /** "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" */
    public String dateTime;
    private ArrayList<Slot> slots = new ArrayList<>();
    /** 1 when the whole day is marked unavailable */
    private int isDayBlocked;
    public boolean availableStatusChanged;
    public boolean isEdit;
    public boolean isView;

    public List<Slot> getSlots() {
        return slots;
    }

    public boolean isDayBlocked() {
        return isDayBlocked == 1;
    }

    public void setIsDayBlocked(int isDayBlocked) {
        this.isDayBlocked = isDayBlocked;
    }
}
