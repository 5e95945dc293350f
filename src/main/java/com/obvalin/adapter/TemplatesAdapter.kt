/*
 * Fills each row with one template string and gives it a click handler. A tap returns that string
 * to the calling activity as an extra and then leaves through Transition.exit.
 */
package com.obvalin.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.utility.Transition

/** Lists the templates; a tap hands the template back to the caller and closes the screen. */
class TemplatesAdapter(private val activity: Activity, private val templates: ArrayList<String>) : RecyclerView.Adapter<TemplatesAdapter.ViewHolder>() {

    class ViewHolder(val tvTemplate: TextView) : RecyclerView.ViewHolder(tvTemplate)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_text_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val template = templates[position]
        holder.tvTemplate.text = template
        holder.tvTemplate.setOnClickListener {
            // The result must be set before the screen closes, or the caller never receives it. It
            // carries the tapped string under "template" with RESULT_OK.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("template", template))
            Transition.exit(activity)
        }
    }

    override fun getItemCount() = templates.size
}
