/*
 * Shows place predictions in a RecyclerView with one TextView row each, and hands the tapped
 * prediction to the listener. The list may be null, which shows no rows. refreshAdapterDataSet
 * swaps in a new list and rebinds every row.
 */
package com.obvalin.utility.placeapi

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.utility.Utils
import com.obvalin.utility.placeapi.model.Predictions

/** The place search results: name over address; a tap goes to the listener. */
class PlaceSearchAdapter(private val listener: OnItemListener, private var predictions: ArrayList<Predictions>?) : RecyclerView.Adapter<PlaceSearchAdapter.ViewHolder>() {

    interface OnItemListener {
        fun onAddressSelected(prediction: Predictions)
    }

    class ViewHolder(val tvPlace: TextView) : RecyclerView.ViewHolder(tvPlace)

    fun refreshAdapterDataSet(predictions: ArrayList<Predictions>?) {
        this.predictions = predictions
        /**
         * notifyDataSetChanged rebinds every row whatever changed, since nothing relates the old
         * list to the new one.
         */
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_text_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount gives 0 for a null list, so binding is only reached once a list is set.
        val prediction = predictions!![position]
        // Blank parts are dropped before joining, so a prediction with a name and no address shows
        // the name alone, with no trailing line break.
        holder.tvPlace.text = listOf(prediction.name, prediction.address).filter { !Utils.isEmpty(it) }.joinToString("\n")
        // The listener is set again on each bind, so a recycled row reports the prediction it now
        // shows.
        holder.tvPlace.setOnClickListener { listener.onAddressSelected(prediction) }
    }

    override fun getItemCount() = predictions?.size ?: 0
}
