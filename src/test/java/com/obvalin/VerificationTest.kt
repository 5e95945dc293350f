/*
 * Covers the sign-up checks: VerificationActivity with its image and document fields, then
 * AuthorizationActivity, checking what reaches the agent record on the server and its
 * registration_status. The agent helper copies the server's new_agent entry, gives it its own
 * email and token, sets the status and the first template field's data, adds it to the agents list
 * and signs it in. Tests then read that returned object to see the server's changes. Image tests
 * pick through the camera or the gallery and hand back a generated PNG, then wait until the field
 * data is a one-item JSON array holding the uploaded URL. Status 2 opens verification and 3 opens
 * authorization, and finishing each step raises the status by one.
 */
package com.obvalin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obvalin.activities.AuthorizationActivity
import com.obvalin.activities.BackgroundCheckActivity
import com.obvalin.activities.VerificationActivity
import com.obvalin.adapter.SignupTemplateDocumentAdapter
import com.obvalin.appdata.Constants.ActionEvent
import com.obvalin.model.ImageListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class VerificationTest : ServerTest() {

    /** Signs in a new agent whose fleet is at [status]; [image] is the stored value of its image field. */
    private fun agent(status: Int, image: String = ""): JsonObject {
        // The new_agent entry is deep-copied, so changes made for this agent stay off the
        // template.
        val a = server.db.getAsJsonObject("new_agent").deepCopy()
        a.addProperty("email", "v@obvalin.com")
        a.addProperty("access_token", "token-v")
        a.getAsJsonObject("fleet_info").addProperty("registration_status", status)
        // signup_template[0] is the image field that the image tests read through
        // v.signupTemplate[0].
        a.getAsJsonArray("signup_template")[0].asJsonObject.addProperty("data", image)
        server.list("agents").add(a)
        signedIn("token-v")
        return a
    }

    private fun verification(): VerificationActivity {
        val v = follow(launch(), VerificationActivity::class.java)
        // The wait makes sure the template has loaded before any field is touched.
        waitUntil { v.signupTemplate.isNotEmpty() }
        return v
    }

    private fun tapDelete(list: RecyclerView) {
        row(list, 0).findViewById<View>(R.id.llDeleteImage).performClick()
        // Idling lets the confirmation dialog, or the refusal message, appear before the test
        // presses a button or checks for them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A real 40 x 30 PNG, so that anything decoding the picked image gets valid data.
     */
    private fun png() = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    private fun status(a: JsonObject) = a.getAsJsonObject("fleet_info").get("registration_status").asInt

    /**
     * In the source dialog, BUTTON_POSITIVE leads to the camera and BUTTON_NEGATIVE to the
     * gallery.
     */
    private fun choose(v: VerificationActivity, which: Int) {
        click(v, R.id.rlAddImages)
        press(which)
    }

    /** Hands [result] back to the camera or gallery request and waits for the field to hold the uploaded URL. */
    private fun addImage(v: VerificationActivity, code: Int, result: (Intent) -> Intent?) {
        // Started requests are drained until one has the given request code; first() fails the
        // test if none does.
        val pick = generateSequence { shadowOf(v).nextStartedActivityForResult }.first { it.requestCode == code }
        // result may return null, as the camera test does, so no data intent comes back with it.
        shadowOf(v).receiveResult(pick.intent, Activity.RESULT_OK, result(pick.intent))
        val field = v.signupTemplate[0]
        waitUntil { field.data.contains("/files/") }
        // The field holds a JSON array with exactly one URL, and the file at that path must exist
        // on the server.
        val url = Gson().fromJson(field.data, Array<String>::class.java).single()
        assertTrue(url, server.files.containsKey(url.substringAfter("/files/")))
        assertEquals(1, v.findViewById<RecyclerView>(R.id.rvImages).adapter!!.itemCount)
    }

    @Test
    fun galleryImageIsUploadedAndItsUrlWrittenIntoTheField() {
        agent(2)
        val v = verification()
        val uri = Uri.parse("content://media/external/images/7")
        // The content resolver returns a fresh PNG stream for this URI, standing in for the
        // gallery item.
        shadowOf(v.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png()) }
        choose(v, DialogInterface.BUTTON_NEGATIVE)
        addImage(v, 563) {
            // The request with code 563 must be an ACTION_GET_CONTENT pick.
            assertEquals(Intent.ACTION_GET_CONTENT, it.action)
            Intent().setData(uri)
        }
    }

    @Test
    fun cameraAsksForPermissionThenItsPhotoIsUploaded() {
        agent(2)
        val v = verification()
        choose(v, DialogInterface.BUTTON_POSITIVE)
        // The camera first asks for permission with request code 201, and nothing is started until
        // that result is fed back as granted.
        assertEquals(201, shadowOf(v).lastRequestedPermission.requestCode)
        shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA)
        v.onRequestPermissionsResult(201, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        addImage(v, 512) {
            val out = it.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The photo is written where EXTRA_OUTPUT points, under filesDir/images with the same
            // last path segment, and no data intent is returned.
            File(File(v.filesDir, "images"), out.lastPathSegment!!).writeBytes(png())
            null
        }
    }

    @Test
    fun storedImageIsDeletedOnlyAfterConfirming() {
        agent(2, "[\"${server.url()}files/task_images/a.jpg\"]")
        val v = verification()
        val images = v.findViewById<RecyclerView>(R.id.rvImages)
        tapDelete(images)
        // The negative button keeps the image. Only the positive one removes it and leaves the
        // field data as "".
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, images.adapter!!.itemCount)
        tapDelete(images)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, images.adapter!!.itemCount)
        assertEquals("", v.signupTemplate[0].data)
    }

    @Test
    fun documentDeleteIsRefusedWhileUploading() {
        agent(2)
        val v = verification()
        // The third child of llFields is the documents list.
        val documents = v.findViewById<LinearLayout>(R.id.llFields).getChildAt(2) as RecyclerView
        // An item marked UPLOADING must refuse deletion with a message and no dialog.
        val item = ImageListItem("/docs/id/card.pdf").apply { setEvent(ActionEvent.UPLOADING) }
        (documents.adapter as SignupTemplateDocumentAdapter).refreshAdapterDataSet(arrayListOf(item))
        tapDelete(documents)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(shows(v, "Please wait: Uploading is in progress..."))
    }

    @Test
    fun remoteDocumentThatNoAppCanOpenIsOnlyToldOf() {
        // The second template field holds a remote PDF URL.
        agent(2).getAsJsonArray("signup_template")[1].asJsonObject.addProperty("data", "[\"${server.url()}files/docs/card.pdf\"]")
        val v = verification()
        val documents = v.findViewById<LinearLayout>(R.id.llFields).getChildAt(2) as RecyclerView
        // With checkActivities on, starting an activity that nothing resolves fails, so the app
        // falls back to its toast.
        shadowOf(app as Application).checkActivities(true)
        row(documents, 0).findViewById<View>(R.id.imgSnapshot).performClick()
        assertEquals("No application to view this type of file.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun completeTemplateIsStoredAndAuthorizationFollows() {
        val image = "[\"${server.url()}files/task_images/a.jpg\"]"
        val a = agent(2, image)
        val v = verification()
        click(v, R.id.btnSubmit)
        follow(v, AuthorizationActivity::class.java)
        assertEquals(image, a.getAsJsonArray("signup_template")[0].asJsonObject.get("data").asString)
        // A complete template is stored unchanged, and the status moves from 2 to 3.
        assertEquals(3, status(a))
    }

    @Test
    fun mandatoryEmptyFieldIsRefusedBeforeSending() {
        val a = agent(2)
        val v = verification()
        click(v, R.id.btnSubmit)
        // The empty mandatory field is named in the message. No activity starts and the status
        // stays 2.
        assertTrue(shows(v, "Driving licence is required"))
        assertNull(shadowOf(v).nextStartedActivity)
        assertEquals(2, status(a))
    }

    @Test
    fun authorizationCanBeTickedOnlyOnceThePageHasLoaded() {
        val a = agent(3)
        val auth = follow(launch(), AuthorizationActivity::class.java)
        val box = auth.findViewById<CheckBox>(R.id.cbAuthorization)
        val web = auth.findViewById<WebView>(R.id.webDocument)
        assertEquals("https://www.obvalin.com/authorization", shadowOf(web).lastLoadedUrl)
        // The checkbox and the accept button stay disabled until the page has finished loading.
        assertFalse(box.isEnabled)
        assertFalse(auth.findViewById<View>(R.id.btnAccept).isEnabled)

        // Calling the WebViewClient's onPageFinished directly simulates the page finishing. That
        // enables the checkbox and hides the loader.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertTrue(box.isEnabled)
        assertEquals(View.GONE, auth.findViewById<View>(R.id.pbWebLoader).visibility)
        box.isChecked = true
        auth.findViewById<View>(R.id.btnAccept).performClick()
        follow(auth, BackgroundCheckActivity::class.java)
        // Accepting stores consent_authorization as true, moves the status to 4 and leads on to
        // BackgroundCheckActivity.
        assertTrue(a.get("consent_authorization").asBoolean)
        assertEquals(4, status(a))
    }
}
