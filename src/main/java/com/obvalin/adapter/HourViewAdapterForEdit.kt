/*
 * A RecyclerView adapter with a fixed count of 24 rows, each a TextView from layout_text_item
 * whose height is set once, when it is created, from the parent's height. Binding only writes the
 * hour text for the row's position.
 */
package com.obvalin.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R

import java.util.Locale

/** The 24 hour labels beside the slot column, each as tall as an hour of slots. */
class HourViewAdapterForEdit(private val activity: Activity) : RecyclerView.Adapter<HourViewAdapterForEdit.ViewHolder>() {

    class ViewHolder(val tvHour: TextView) : RecyclerView.ViewHolder(tvHour)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val tvHour = LayoutInflater.from(activity).inflate(R.layout.layout_text_item, parent, false) as TextView
        /**
         * Needs the parent to have a fixed pixel height: with 1200 px each row is 50 px.
         * MATCH_PARENT (-1) or WRAP_CONTENT (-2) divide to 0, and any remainder of the division is
         * left unused.
         */
        tvHour.layoutParams.height = parent.layoutParams.height / 24
        return ViewHolder(tvHour)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is the hour, so 7 gives "07:00"; Locale.US keeps ASCII digits whatever the
        // device locale is.
        holder.tvHour.text = String.format(Locale.US, "%02d:00", position)
    }

    override fun getItemCount() = 24
}
