package com.obvalin.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.activities.EditScheduleActivity
import com.obvalin.appdata.Constants.AvailableStatus
import com.obvalin.appdata.Restring
import com.obvalin.model.availability.Slot

/**
 * One row per slot of the day being edited; the list is the day's own, so a tap (SlotClickListener)
 * changes the day that Save sends.
 */
class EditAvailabilityAdapter(private val activity: EditScheduleActivity, private val slots: List<Slot>) : RecyclerView.Adapter<EditAvailabilityAdapter.ViewHolder>() {

    class ViewHolder(val tvSlot: TextView) : RecyclerView.ViewHolder(tvSlot)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val tvSlot = LayoutInflater.from(activity).inflate(R.layout.layout_text_item, parent, false) as TextView
        // The slots share the column's fixed height, so they line up with the hour rows.
        tvSlot.layoutParams.height = parent.layoutParams.height / Math.max(1, slots.size)
        return ViewHolder(tvSlot)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val slot = slots[position]
        val status = AvailableStatus.getStatusByCode(slot.availableStatus)
        val (color, label) = when (status) {
            AvailableStatus.AVAILABLE, AvailableStatus.AVAILABLE_SELECTED -> R.color.green to R.string.available
            AvailableStatus.BUSY -> R.color.black_50 to R.string.busy
            else -> R.color.separator to R.string.unavailable
        }
        holder.tvSlot.text = "${slot.slotTimming} ${Restring.getString(activity, label)}"
        holder.tvSlot.setBackgroundColor(ContextCompat.getColor(activity, color))
        // A selected slot shows faded until Save flips it.
        holder.tvSlot.alpha = if (status == AvailableStatus.AVAILABLE_SELECTED || status == AvailableStatus.UNAVAILABLE_SELECTED) 0.4f else 1f
        holder.tvSlot.setOnClickListener(SlotClickListener(this, slot))
    }

    override fun getItemCount() = slots.size

    /** Puts the given statuses back into the day's slots. */
    fun reset(newSlots: List<Slot>) {
        for (i in 0 until Math.min(slots.size, newSlots.size)) {
            slots[i].availableStatus = newSlots[i].availableStatus
        }
        notifyDataSetChanged()
    }

    fun updateDay() = reset(activity.day!!.getSlots())

    fun onSlotsChanged() {
        val selected = slots.any { it.availableStatus == AvailableStatus.AVAILABLE_SELECTED.status || it.availableStatus == AvailableStatus.UNAVAILABLE_SELECTED.status }
        activity.setResetSaveVisibility(selected || (activity.jsonArrayRepeat?.length() ?: 0) > 0)
    }
}
