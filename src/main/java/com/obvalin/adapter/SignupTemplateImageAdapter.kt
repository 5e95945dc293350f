/*
 * Binds the image thumbnails of one field to horizontal_scroll_document_item rows, reading each
 * row from the shared imagesList. Each bind resets the row's spinner, image and delete button from
 * its item, so a recycled view keeps nothing from its last position. A delete tap opens an
 * OptionsDialog whose listener gets this adapter and the row's position.
 */
package com.obvalin.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.activities.VerificationActivity
import com.obvalin.appdata.Constants
import com.obvalin.dialog.OptionsDialog
import com.obvalin.model.CustomField
import com.obvalin.model.ImageListItem
import com.obvalin.utility.PicassoUtils
import com.obvalin.utility.Utils

/** Thumbnails of an image field; delete asks to confirm (SignupTemplateImageAdapterOptionsListener). */
class SignupTemplateImageAdapter(val activity: VerificationActivity,
                                 private val imagesList: ArrayList<ImageListItem>,
                                 val customField: CustomField?) : RecyclerView.Adapter<SignupTemplateImageAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgSnapshot: ImageView = view.findViewById(R.id.imgSnapshot)
        val rlProgress: View = view.findViewById(R.id.rlProgress)
        val llDeleteImage: View = view.findViewById(R.id.llDeleteImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(activity).inflate(R.layout.horizontal_scroll_document_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = imagesList[position]
        // The spinner shows only while the item is UPLOADING; every other ActionEvent hides it.
        holder.rlProgress.visibility = if (item.event === Constants.ActionEvent.UPLOADING) View.VISIBLE else View.GONE
        // Setting the placeholder first keeps a recycled view from showing the previous row's
        // picture while the new one loads.
        holder.imgSnapshot.setImageResource(R.mipmap.image_placeholder)
        PicassoUtils.loadRoundedImage(Utils.assign(item.imageUrl, item.serverUrl), holder.imgSnapshot)
        // Read-only fields hide delete; a null customField leaves the button visible.
        holder.llDeleteImage.visibility = if (customField != null && customField.isReadOnly) View.GONE else View.VISIBLE
        // holder.adapterPosition is read at tap time rather than at bind time. Rows shifted by an
        // earlier removal therefore still report their current index. It is NO_POSITION (-1) while
        // the row is being removed.
        holder.llDeleteImage.setOnClickListener {
            OptionsDialog.Builder(activity).message(R.string.delete_this_image_text)
                    .listener(SignupTemplateImageAdapterOptionsListener(this, holder.adapterPosition)).build().show()
        }
    }

    override fun getItemCount() = imagesList.size
}
