/*
 * Toggles a time slot's selection when its view is clicked. Each of four statuses flips to its
 * paired counterpart (AVAILABLE with AVAILABLE_SELECTED, UNAVAILABLE with UNAVAILABLE_SELECTED),
 * and any other status leaves the slot unchanged. After a flip the adapter redraws every row and
 * is then told the slots changed, in that order.
 */
package com.obvalin.adapter

import android.view.View

import com.obvalin.appdata.Constants
import com.obvalin.model.availability.Slot

class SlotClickListener(private val adapter: EditAvailabilityAdapter, private val slot: Slot) : View.OnClickListener {

    override fun onClick(view: View) {

        // The slot's stored code is mapped to a status before matching. Clicking an AVAILABLE slot
        // twice goes AVAILABLE, then AVAILABLE_SELECTED, then AVAILABLE again.
        when (Constants.AvailableStatus.getStatusByCode(slot.availableStatus)) {
            Constants.AvailableStatus.AVAILABLE -> {
                slot.availableStatus = Constants.AvailableStatus.AVAILABLE_SELECTED.status
                adapter.notifyDataSetChanged()
                adapter.onSlotsChanged()
            }

            Constants.AvailableStatus.AVAILABLE_SELECTED -> {
                slot.availableStatus = Constants.AvailableStatus.AVAILABLE.status
                adapter.notifyDataSetChanged()
                adapter.onSlotsChanged()
            }

            Constants.AvailableStatus.UNAVAILABLE -> {
                slot.availableStatus = Constants.AvailableStatus.UNAVAILABLE_SELECTED.status
                adapter.notifyDataSetChanged()
                adapter.onSlotsChanged()
            }

            Constants.AvailableStatus.UNAVAILABLE_SELECTED -> {
                slot.availableStatus = Constants.AvailableStatus.UNAVAILABLE.status
                adapter.notifyDataSetChanged()
                adapter.onSlotsChanged()
            }

            else -> {}
        }
    }

}
