/*
 * Shows table rows as vertical LinearLayouts, inflating one layout_sub_task_cell per Body on every
 * bind. Edits are kept in the Body objects themselves, so they survive scrolling: a rebind shows
 * updatedValue again. getStatus scans those same Bodies for pending edits. upDateAdapter swaps in
 * new rows. Location cells are not typed into; they send the row position and the parsed address
 * to GetAddress.
 */
package com.obvalin.adapter

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.internal.LinkedTreeMap
import com.obvalin.R
import com.obvalin.activities.addNewTask.GetAddress
import com.obvalin.model.subtask.Body
import com.obvalin.model.subtask.Head
import com.obvalin.utility.Transition

import org.json.JSONException
import org.json.JSONObject

/**
 * One row per table row, a cell per head. A cell can be edited when its body and its head are
 * both editable; typing goes to Body.updatedValue, and a "location" cell picks an address
 * through GetAddress (request 520, answered in SubTaskActivity).
 */
class SubTaskAdapter(private val activity: Activity,
                     private var rows: List<List<Body>>,
                     private val heads: List<Head>,
                     isEditTask: Boolean) : RecyclerView.Adapter<SubTaskAdapter.ViewHolder>() {

    class ViewHolder(val llRow: LinearLayout) : RecyclerView.ViewHolder(llRow)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val llRow = LinearLayout(activity)
        llRow.orientation = LinearLayout.VERTICAL
        /**
         * The row is the item view itself, so it needs RecyclerView.LayoutParams.
         */
        llRow.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(llRow)
    }

    // Cells are built anew on each bind, so no text watcher outlives its cell.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Clears the cells a recycled row still holds from its previous position.
        holder.llRow.removeAllViews()
        rows[position].forEachIndexed { i, body ->
            val cell = LayoutInflater.from(activity).inflate(R.layout.layout_sub_task_cell, holder.llRow, false)
            cell.findViewById<TextView>(R.id.tvHead).text = body.head
            val etValue = cell.findViewById<EditText>(R.id.etValue)
            val isLocation = "location".equals(body.head, true)
            // The i < heads.size check leaves any cell beyond the last head read-only instead of
            // indexing past the list.
            val editable = body.isEditable() && i < heads.size && heads[i].isEditable()
            val value = body.getVal("")
            // A pending edit on an editable cell wins. Otherwise a location cell shows its
            // address, so {"add":"Main St","lat":1,"lng":2} displays "Main St". Any other cell
            // shows its raw value.
            etValue.setText(if (editable && body.updatedValue != null) body.updatedValue else if (isLocation) address(value) else value)
            // A disabled EditText gets no click, so the location picker opens only for editable
            // location cells.
            etValue.isEnabled = editable
            if (isLocation) {
                // Not focusable, so a tap opens the picker instead of the keyboard.
                etValue.isFocusable = false
                // The picker receives the original value from getVal, not any updatedValue.
                etValue.setOnClickListener { pickLocation(position, value) }
            } else if (editable) {
                etValue.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable) {
                        // Written on every keystroke, so the Body always holds the latest text and
                        // getStatus sees it at once.
                        body.updatedValue = s.toString()
                    }
                })
            }
            holder.llRow.addView(cell)
        }
    }

    override fun getItemCount() = rows.size

    /** True while an editable cell holds an unsaved edit. */
    fun getStatus() = rows.any { row -> row.any { it.isEditable() && it.updatedValue != null } }

    /**
     * Replaces the whole row list and rebinds every row; the heads list stays the one given at
     * construction.
     */
    fun upDateAdapter(activity: Activity, body: List<List<Body>>, map: LinkedTreeMap<String, String>, position: Int) {
        rows = body
        notifyDataSetChanged()
    }

    // A location value is the JSON of CustomFieldTableValue (add, lat, lng).
    private fun address(value: String) = try {
        // Non-JSON text throws and comes back unchanged. JSON without "add" also returns the raw
        // value.
        JSONObject(value).optString("add", value)
    } catch (e: JSONException) {
        value
    }

    private fun pickLocation(position: Int, value: String) {
        // The position travels in the bundle so the answer can be applied to the right row.
        val bundle = Bundle()
        bundle.putBoolean("is_edit_task", true)
        bundle.putInt("position", position)
        // If value is not JSON the bundle carries only is_edit_task and position. Missing lat or
        // lng default to 0.0.
        try {
            val location = JSONObject(value)
            bundle.putString("address", location.optString("add"))
            bundle.putDouble("obvalin_latitude", location.optDouble("lat", 0.0))
            bundle.putDouble("obvalin_longitude", location.optDouble("lng", 0.0))
        } catch (e: JSONException) {
        }
        Transition.transitForResult(activity, GetAddress::class.java, 520, bundle)
    }
}
