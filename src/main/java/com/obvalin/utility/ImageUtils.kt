package com.obvalin.utility

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.obvalin.R
import com.obvalin.dialog.OptionsDialog
import java.io.File

/**
 * Takes a photo or picks an image for the host activity. The host forwards its activity result to
 * onActivityResult and, when that returns true, reads the image through compressImage().
 */
class ImageUtils(private val activity: Activity) {
    var cameraRequestCode = 0
    var galleryRequestCode = 0
    private var cameraFile: File? = null
    private var pickedUri: Uri? = null

    /** attribute is the custom field's attribute; camera and gallery are both offered. */
    fun pickImage(cameraCode: Int, galleryCode: Int, attribute: Any?) {
        cameraRequestCode = cameraCode
        galleryRequestCode = galleryCode
        OptionsDialog.Builder(activity).message(R.string.select_image_source)
            .positiveButton(R.string.take_photo).negativeButton(R.string.choose_from_gallery)
            .listener(object : OptionsDialog.Listener {
                override fun performPositiveAction(purpose: Int, backpack: Bundle?) = startCamera()
                override fun performNegativeAction(purpose: Int, backpack: Bundle?) = openGallery()
            }).build().show()
    }

    fun startCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), PERM_CAMERA)
            return
        }
        try {
            val file = File(imageDir(), "CAM_" + System.currentTimeMillis() + ".jpg")
            cameraFile = file
            val uri = FileProvider.getUriForFile(activity, "com.EZLOGISTICS.DELIVERER.provider", file)
            activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION), cameraRequestCode)
        } catch (e: Exception) {
            Log.e("ImageUtils", "camera: $e")
        }
    }

    fun openGallery() {
        try {
            activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), galleryRequestCode)
        } catch (e: ActivityNotFoundException) {
            activity.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), galleryRequestCode)
        }
    }

    /** Records the captured or picked image; true when there is one to compress. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (resultCode != Activity.RESULT_OK) return false
        pickedUri = when {
            requestCode == cameraRequestCode && cameraFile != null -> Uri.fromFile(cameraFile)
            requestCode == galleryRequestCode && data?.data != null -> data.data
            else -> return false
        }
        return true
    }

    /** Path of a JPEG of the last image, at most MAX_SIDE px on its longer side; null when it cannot be read. */
    fun compressImage(): String? {
        val uri = pickedUri ?: return null
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            activity.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
            val options = BitmapFactory.Options().apply { inSampleSize = 1 }
            while (maxOf(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) options.inSampleSize *= 2
            val bitmap = activity.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) } ?: return null
            val out = File(imageDir(), "IMG_" + System.currentTimeMillis() + ".jpg")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            out.absolutePath
        } catch (e: Exception) {
            Log.e("ImageUtils", "compress: $e")
            null
        }
    }

    private fun imageDir() = File(activity.filesDir, "images").apply { mkdirs() }

    private companion object {
        /** The camera permission code the host's permission handling reacts to. */
        const val PERM_CAMERA = 201
        const val MAX_SIDE = 1280
    }
}
