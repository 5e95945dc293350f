/*
 * Renders an image custom field as a label plus a horizontal strip of images, and lets the user
 * add up to six of them through the camera or gallery. render parses the field's stored value (a
 * JSON array of URLs, a bracketed string or a single value) into ImageListItem entries. New picks
 * go through permission callbacks, compression and an upload through AppManager. After each add,
 * upload result or delete, updateCustomField writes the items' server URLs back as JSON into both
 * fleet_data and data. imagesList is the shared state: the adapter, the add button's visibility
 * and getStatus all read it.
 */
package com.obvalin.customview

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvalin.R
import com.obvalin.activities.VerificationActivity
import com.obvalin.adapter.SignupTemplateImageAdapter
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants.ActionEvent
import com.obvalin.appdata.Restring
import com.obvalin.listener.AWSUploadListener
import com.obvalin.model.CustomField
import com.obvalin.model.ImageListItem
import com.obvalin.utility.ImageUtils
import com.obvalin.utility.Log
import com.obvalin.utility.Utils

class SignupTemplateImageView(private val verificationActivity: VerificationActivity) : CustomField.Listener {
    private val TAG = SignupTemplateImageView::class.java.simpleName
    private val view: View
    private var customField: CustomField? = null
    private val tvCustomFieldLabel: TextView
    private var imagesList = ArrayList<ImageListItem>()
    private val rlAddImages: RelativeLayout
    /**
     * Null until a render or an upload finds at least one image; it holds a reference to
     * imagesList, so it has to be rebuilt whenever imagesList is reassigned.
     */
    private var customFieldImageAdapter: SignupTemplateImageAdapter? = null

    private val llImages: LinearLayout
    private val rvAddedImages: RecyclerView
    var imageUtils: ImageUtils

    init {
        val inflater = verificationActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = inflater.inflate(R.layout.layout_signup_template_image, null)
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel)
        rlAddImages = view.findViewById(R.id.rlAddImages)
        llImages = view.findViewById(R.id.llImages)
        rvAddedImages = view.findViewById(R.id.rvImages)
        rvAddedImages.layoutManager = LinearLayoutManager(verificationActivity, RecyclerView.HORIZONTAL, false)
        imagesList.clear()
        imageUtils = ImageUtils(verificationActivity)
        // customField is dereferenced with !! here, so render must have run before the add button
        // can be clicked; 512 and 563 match the request codes set again in
        // onRequestPermissionsResult.
        Utils.setOnClickListener(View.OnClickListener {
            verificationActivity.setCustomFieldPosition(customField!!)
            Utils.hideSoftKeyboard(verificationActivity, tvCustomFieldLabel)
            // camera and gallery request codes
            imageUtils.pickImage(512, 563, customField!!.attribute)
        }, rlAddImages)
    }

    override fun render(instance: CustomField): View {
        customField = instance
        instance.listener = this

        // fleet_data wins unless it is null, empty or "[]" in any letter case; in those cases data
        // is used instead.
        var value: String = if (customField!!.fleet_data.isNullOrEmpty() || customField!!.fleet_data.equals("[]", true)) customField!!.data else customField!!.fleet_data
        val builder = SpannableStringBuilder()
        builder.append(instance.getLabelName(verificationActivity))
        if (customField!!.isMandatory) {
            val start = builder.length
            builder.append("*")
            val end = builder.length
            builder.setSpan(ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        tvCustomFieldLabel.text = builder

        var stringArrayList: ArrayList<String>? = null
        try { // parse if it's array
            val type = ImageUrlListType().type
            stringArrayList = Gson().fromJson(value, type)
        } catch (e: Exception) { // it's a string not array
            value = Utils.assign(value)
            // Gson failed but the text still starts with '[', e.g. "[a.jpg,b.jpg]": every bracket
            // is stripped and the rest is split on commas, giving "a.jpg" and "b.jpg". Any other
            // text becomes a single entry.
            if (!Utils.isEmpty(value) && value[0] == '[') {
                val withoutBrackets = value.replace("[\\[\\]]".toRegex(), "")
                val urls = listOf(*withoutBrackets.split(",".toRegex()).toTypedArray())
                stringArrayList = ArrayList(urls)
            } else {
                stringArrayList = ArrayList()
                stringArrayList.add(value)
            }
        }
        Log.e(TAG, "fleet_data: $value")
        imagesList = ArrayList()
        // stringArrayList can still be null when Gson returns null rather than throwing, in which
        // case no images are added.
        if (null != stringArrayList) {
            for (item in stringArrayList) {
                // Stored values are treated as server URLs, and the same string also serves as the
                // item's path.
                val customFieldImage = ImageListItem(item)
                customFieldImage.setServerUrl(item)
                customFieldImage.setEvent(ActionEvent.LOADING)
                imagesList.add(customFieldImage)
            }
        }
        if (imagesList.size > 0) {
            llImages.visibility = View.VISIBLE
            customFieldImageAdapter = SignupTemplateImageAdapter(verificationActivity, imagesList, customField)
            rvAddedImages.adapter = customFieldImageAdapter
        } else {
            // An adapter from an earlier render holds the old list, so it is dropped with it.
            llImages.visibility = View.GONE
            customFieldImageAdapter = null
            rvAddedImages.adapter = null
        }
        checkForImageUpload()
        // This runs after checkForImageUpload, so a read-only field keeps the add button hidden
        // even with fewer than six images.
        if (instance.isReadOnly) {
            rlAddImages.visibility = View.GONE
        }
        return view
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray) {
        // Only the first grant result is checked, and on a grant any request code other than the
        // four below does nothing.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                PERM_CAMERA -> {
                    imageUtils.cameraRequestCode = 512
                    imageUtils.startCamera()
                }

                PERM_READ_FILE -> compressAndSaveImageBitmap()
                PERM_OPEN_GALLERY -> {
                    imageUtils.galleryRequestCode = 563
                    imageUtils.openGallery()
                }

                PERM_SAVE_BITMAP -> compressAndSaveImageBitmap()
            }
        } else { // PERMISSION IS DENIED BY USER
            Utils.snackBar(verificationActivity, Restring.getString(verificationActivity, R.string.permission_was_not_granted_text), rlAddImages, 0)
        }
    }

    /**
     * The item is added in the UPLOADING state before the upload starts, so getStatus sees it as
     * in progress until a callback arrives.
     */
    private fun uploadCustomFieldImage(filePath: String) {
        val customFieldImage = ImageListItem(filePath)
        customFieldImage.setEvent(ActionEvent.UPLOADING)
        imagesList.add(customFieldImage)
        llImages.visibility = View.VISIBLE
        if (null != customFieldImageAdapter) {
            customFieldImageAdapter!!.notifyDataSetChanged()
            checkForImageUpload()
        } else {
            customFieldImageAdapter = SignupTemplateImageAdapter(verificationActivity, imagesList, customField)
            rvAddedImages.adapter = customFieldImageAdapter
        }
        // The field is written now with whatever serverUrl the new item holds, then written again
        // once the upload returns its URL.
        updateCustomField()
        AppManager.getInstance().updateImage(verificationActivity, filePath, "task_images", object : AWSUploadListener {
            // The URL is stored on the item before updateCustomField runs, so the rewritten JSON
            // contains it.
            override fun onUploaded(url: String) {
                customFieldImage.setEvent(ActionEvent.SUCCESSFULLY_UPLOADED)
                customFieldImageAdapter!!.notifyDataSetChanged()
                checkForImageUpload()
                customField!!.needsUpdate = false
                customFieldImage.setServerUrl(url)
                val index = imagesList.indexOf(customFieldImage)
                if (index >= 0) {
                    imagesList[index] = customFieldImage
                }
                updateCustomField()
            }

            // A failed upload removes the item entirely, so the count can drop below six and bring
            // the add button back.
            override fun onError(error: String) {
                imagesList.remove(customFieldImage)
                customFieldImageAdapter!!.notifyDataSetChanged()
                checkForImageUpload()
                updateCustomField()
            }
        })
    }

    private fun checkForImageUpload() {
        // Six is the cap: with 5 images the add button shows, and with 6 it hides.
        rlAddImages.visibility = if (imagesList.size >= 6) View.GONE else View.VISIBLE
    }

    override fun getView(): Any {
        return this
    }

    override fun getItemView(): View {
        return view
    }

    /**
     * A null path from compressImage means the picked source could not be read; the user sees a
     * snackbar and nothing is uploaded.
     */
    fun compressAndSaveImageBitmap() {
        val path = imageUtils.compressImage()
        Log.e(TAG, "Image Path: $path")
        if (path == null) {
            Utils.snackBar(verificationActivity, Restring.getString(verificationActivity, R.string.could_not_read_from_source_text), rlAddImages, 0)
            return
        }
        uploadCustomFieldImage(path)
    }

    /**
     * Walks the list until it meets a processing event and returns that event; if none is
     * processing, it reports SUCCESSFULLY_UPLOADED. For example, [done, processing] gives the
     * processing event, [done, done] gives SUCCESSFULLY_UPLOADED, and an empty list gives NONE.
     */
    override fun getStatus(): ActionEvent {
        if (imagesList.isEmpty()) {
            return ActionEvent.NONE
        }
        var lastEvent: ActionEvent? = null
        for (item in imagesList) {
            lastEvent = item.event
            // check event is processing or not
            if (lastEvent.isProcessing) {
                break
            }
        }
        return if (lastEvent != null && lastEvent.isProcessing) {
            lastEvent
        } else {
            ActionEvent.SUCCESSFULLY_UPLOADED
        }
    }

    /**
     * Only the field reference is swapped; nothing is re-rendered and imagesList keeps its items.
     */
    override fun reflect(customField: CustomField) {
        this@SignupTemplateImageView.customField = customField
    }

    /**
     * Removing the last image sets both stored values to an empty string rather than "[]";
     * otherwise the remaining URLs are rewritten as JSON.
     */
    fun deleteImage(position: Int) {
        imagesList.removeAt(position)
        customFieldImageAdapter!!.notifyDataSetChanged()
        checkForImageUpload()
        if (imagesList.size <= 0) {
            llImages.visibility = View.GONE
            customField!!.fleet_data = ""
            customField!!.data = ""
        } else {
            updateCustomField()
        }
    }

    /**
     * Both fields receive the same JSON array of server URLs in list order, e.g. ["u1","u2"]; an
     * item that is still uploading contributes whatever serverUrl it currently holds.
     */
    private fun updateCustomField() {
        val list = ArrayList<String>()
        for (item in imagesList) {
            list.add(item.serverUrl)
        }
        val value = Gson().toJson(list, ImageUrlListType().type)
        customField!!.fleet_data = value
        customField!!.data = value
    }

    /**
     * These are the request codes that onRequestPermissionsResult handles; PERM_READ_FILE and
     * PERM_SAVE_BITMAP lead to the same compression step.
     */
    companion object {
        // permission request codes
        private const val PERM_CAMERA = 201
        private const val PERM_READ_FILE = 202
        private const val PERM_OPEN_GALLERY = 203
        private const val PERM_SAVE_BITMAP = 204
    }
}
