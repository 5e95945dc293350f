/*
 * Shows a VerificationActivity custom field's documents as thumbnails and lets the user open or
 * delete each one. Binding turns each item's documentURL into a preview chosen by file suffix, a
 * name taken after the last slash, and a progress overlay while the item is uploading. A tap opens
 * an existing local file through FileProvider, or through a file Uri on older releases, and
 * otherwise treats the string as a web URL. Delete is hidden for a read-only field, is refused
 * while the item has a task running, and only goes ahead after the user confirms.
 */
package com.obvalin.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.activities.VerificationActivity
import com.obvalin.appdata.Constants
import com.obvalin.dialog.AddImagesDialog
import com.obvalin.dialog.OptionsDialog
import com.obvalin.model.CustomField
import com.obvalin.model.ImageListItem
import com.obvalin.utility.Log
import com.obvalin.utility.PicassoUtils
import com.obvalin.utility.Utils

import java.io.File
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL

/**
 * imagesList is kept by reference, so refreshAdapterDataSet clears and refills the same list
 * object that the caller passed in.
 */
class SignupTemplateDocumentAdapter(private val activity: VerificationActivity,
                                    private val imagesList: ArrayList<ImageListItem>,
                                    private val customField: CustomField?
) : RecyclerView.Adapter<SignupTemplateDocumentAdapter.ViewHolder>() {

    private val TAG = SignupTemplateDocumentAdapter::class.java.name

    inner class ViewHolder(private val snapshotView: View) : RecyclerView.ViewHolder(snapshotView) {
        val imgSnapshot: ImageView = snapshotView.findViewById(R.id.imgSnapshot)
        val rlProgressBar: RelativeLayout = snapshotView.findViewById(R.id.rlProgress)
        val llDeleteImage: LinearLayout = snapshotView.findViewById(R.id.llDeleteImage)
        val tvName: TextView = snapshotView.findViewById(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.horizontal_scroll_document_item, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val data = imagesList[viewHolder.adapterPosition]
        // This one string decides the preview, the label and what a tap opens.
        val documentURL = Utils.assign(data.imageUrl, data.serverUrl)

        // Only UPLOADING shows the overlay, and every other event hides it, so a recycled holder
        // never keeps a stale spinner.
        viewHolder.rlProgressBar.visibility = if (data.event === Constants.ActionEvent.UPLOADING) View.VISIBLE else View.GONE
        // The placeholder is set first so a recycled holder shows no old thumbnail while the image
        // loads.
        viewHolder.imgSnapshot.setImageResource(R.mipmap.image_placeholder)

        // Suffixes are matched case by case, so "scan.JPG" gets the placeholder. ".docx" never
        // matches ".doc", so the order of these checks does not matter.
        when {
            documentURL.endsWith(".jpeg") || documentURL.endsWith(".jpg") || documentURL.endsWith(".png") -> PicassoUtils.loadRoundedImage(documentURL, viewHolder.imgSnapshot)
            documentURL.endsWith(".pdf") -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_pdf)
            documentURL.endsWith(".csv") -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_csv)
            documentURL.endsWith(".doc") -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_doc)
            documentURL.endsWith(".docx") -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_docx)
            documentURL.endsWith(".ppt") -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_ppt)
            documentURL.endsWith(".pptx") -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_pptx)
            documentURL.endsWith(".xls") -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_xls)
            documentURL.endsWith(".xlsx") -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_xlsx)
            documentURL.endsWith(".txt") -> viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_txt)
            else -> viewHolder.imgSnapshot.setImageResource(R.mipmap.image_placeholder)
        }

        if (documentURL.isNotEmpty() && documentURL.contains("/")) {
            val name = documentURL.substring(documentURL.lastIndexOf("/") + 1)
            Log.e(TAG, name)
            viewHolder.tvName.text = name
        } else {
            // A recycled holder must not keep the last item's name.
            viewHolder.tvName.text = documentURL
        }

        // An existing path on the device wins, and any other string is tried as a URL.
        viewHolder.imgSnapshot.setOnClickListener {
            try {
                val file = File(documentURL)
                if (file.exists()) {
                    val map = MimeTypeMap.getSingleton()
                    val intent = Intent(Intent.ACTION_VIEW)
                    // getMimeTypeFromExtension gives null for an unknown extension, so the intent
                    // then carries no type.
                    val type = map.getMimeTypeFromExtension(Utils.fileExt(documentURL))

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        val uri = FileProvider.getUriForFile(activity, "com.EZLOGISTICS.DELIVERER" + ".provider", file)
                        intent.setDataAndType(uri, type)
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), type)
                    }
                    activity.startActivity(intent)
                } else {
                    // A string with no protocol, such as "docs/a.pdf", makes URL throw
                    // MalformedURLException. That is only logged, so the tap does nothing.
                    val uri = Uri.parse(URL(documentURL).toURI().toString())
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    activity.startActivity(intent)
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            } catch (e: ActivityNotFoundException) {
                // This covers both branches when no installed app accepts the intent.
                Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show()
            }
        }

        // A null customField counts as editable, so the delete control stays visible.
        if (customField != null && customField.isReadOnly) {
            viewHolder.llDeleteImage.visibility = View.GONE
        } else {
            viewHolder.llDeleteImage.visibility = View.VISIBLE
        }

        // The handler gets the position this holder was bound with.
        viewHolder.llDeleteImage.setOnClickListener { checkDeleteStatus(position) }
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }

    private fun viewImages(position: Int) {
        val list = ArrayList<String>()
        for (item in imagesList) {
            list.add(item.imageUrl)
        }
        AddImagesDialog.Builder(activity).images(list).title("Images").position(position).build().show()
    }

    private fun checkDeleteStatus(position: Int) {
        val data = imagesList[position]
        // Deletion waits until the event is idle. If the label were "Uploading...", the user would
        // see "Please wait: Uploading is in progress...".
        if (!data.event.isIdle) {
            val taskLabel = data.event.getMessage(activity)
            Utils.snackBar(activity, "Please wait: ${taskLabel.replace("...", "")} is in progress...", 2)
            return
        }
        val optionsDialog = OptionsDialog.Builder(activity).message(R.string.delete_this_document_text).listener(object : OptionsDialog.Listener {
            override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
                // The activity has to know which field is current before deleteCustomFieldDocument
                // runs, so these two calls must stay in this order.
                activity.setCustomFieldPosition(customField!!)
                activity.deleteCustomFieldDocument(position)
            }

            // Declining leaves the list and the activity unchanged.
            override fun performNegativeAction(purpose: Int, backpack: Bundle?) {
            }
        }).build()
        optionsDialog.show()
    }

    /**
     * This copies the entries into the adapter's own list instead of swapping the reference, then
     * rebinds every row.
     */
    fun refreshAdapterDataSet(imagesList: ArrayList<ImageListItem>) {
        this.imagesList.clear()
        this.imagesList.addAll(imagesList)
        notifyDataSetChanged()
    }

}
