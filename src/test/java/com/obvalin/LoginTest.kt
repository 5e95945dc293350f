/*
 * Covers the OTP step after sign-up, the launcher's terms dialog and a taxi start, each reached
 * through the launcher against the test server. otpScreen() inserts a fresh agent built from the
 * server's "new_agent" record and follows the launcher to OTPActivity. It returns that agent
 * object, so tests can read the issued code and check what verification wrote back. Tests then
 * type into the four code boxes, press dialog buttons and wait for texts or the next screen.
 */
package com.obvalin

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.gson.JsonObject
import com.obvalin.activities.DynamicSideMenuWebView
import com.obvalin.activities.LauncherActivity
import com.obvalin.activities.OTPActivity
import com.obvalin.activities.SignUpActivity
import com.obvalin.activities.TaxiActivity
import com.obvalin.appdata.Dependencies
import com.obvalin.fcm.PushMessageHandler
import com.obvalin.model.Task
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest : ServerTest() {

    /** A signed-up agent at the OTP step (no documents to send), reached through the launcher. */
    private fun otpScreen(name: String? = "Olu Otp"): Pair<OTPActivity, JsonObject> {
        // Deep-copied so the edits below leave the server's "new_agent" record unchanged.
        val agent = server.db.getAsJsonObject("new_agent").deepCopy()
        agent.addProperty("email", "olu@obvalin.com")
        agent.addProperty("phone", "+15557777")
        agent.addProperty("access_token", "token-otp")
        // The code the server will accept; tests read it back from the agent's "otp" field.
        agent.addProperty("otp", server.newOtp())
        // An empty signup_template means no documents to send, so the launcher goes straight to
        // OTP.
        agent.add("signup_template", com.google.gson.JsonArray())
        val fleet = agent.getAsJsonObject("fleet_info")
        fleet.addProperty("fleet_id", "77")
        fleet.addProperty("name", name)
        // Starts at 1; the successful verifications below expect it to end at 0.
        fleet.addProperty("registration_status", 1)
        fleet.remove("authorization_url")
        fleet.remove("background_check_url")
        server.list("agents").add(agent)
        return follow(launch("token-otp"), OTPActivity::class.java) to agent
    }

    private fun box(a: Activity, i: Int) = a.findViewById<EditText>(listOf(R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4)[i])

    /**
     * Puts character i of the code into box i; codes are four digits, matching the four boxes.
     */
    private fun type(a: Activity, code: String) = code.forEachIndexed { i, c -> box(a, i).setText(c.toString()) }

    private fun verifyButton(a: Activity) = a.findViewById<TextView>(R.id.btnVerify)

    @Test
    fun wrongCodeIsRefusedThenIssuedCodeVerifiesAndLandsHome() {
        val (otp, agent) = otpScreen()
        // Filling a box moves focus to the next one.
        box(otp, 0).setText("1")
        assertTrue(box(otp, 1).hasFocus())
        box(otp, 2).setText("3")
        box(otp, 3).requestFocus()
        // DEL in the empty last box steps focus back to box 2.
        box(otp, 3).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertTrue(box(otp, 2).hasFocus())
        // With boxes 1 and 3 empty, verify focuses the first empty box and shows the required
        // message.
        verifyButton(otp).performClick()
        assertTrue(box(otp, 1).hasFocus())
        waitUntil { app.getString(R.string.verification_code_field_required) in shown(otp) }

        val issued = agent.get("otp").asString
        // A wrong code one above the issued one, wrapped to four digits: 0420 gives 0421, and 9999
        // gives 0000. Filling the last box submits, so verify is not clickable while the request
        // runs.
        type(otp, "%04d".format((issued.toInt() + 1) % 10000))
        assertFalse(verifyButton(otp).isClickable)
        waitUntil { listOf(R.id.btnVerify, R.id.tvResendOTP, R.id.tvLogout).all { otp.findViewById<TextView>(it).isClickable } }
        waitUntil { "Invalid OTP" in shown(otp) }
        assertNull(shadowOf(otp).nextStartedActivity)

        type(otp, issued)
        follow(otp, HomeActivity::class.java)
        assertTrue(agent.get("phone_verified").asBoolean)
        assertEquals(0, agent.getAsJsonObject("fleet_info").get("registration_status").asInt)
    }

    @Test
    fun recreatedOtpScreenKeepsItsFleetAndVerifies() {
        val (first, agent) = otpScreen()
        // A second OTPActivity built from the same intent and recreated before use must still
        // verify and reset registration_status.
        val otp = Robolectric.buildActivity(OTPActivity::class.java, first.intent).setup().recreate().get()
        type(otp, agent.get("otp").asString)
        follow(otp, HomeActivity::class.java)
        assertEquals(0, agent.getAsJsonObject("fleet_info").get("registration_status").asInt)
    }

    @Test
    fun resendIssuesANewCodeAndTheOldOneFails() {
        val (otp, agent) = otpScreen()
        val old = agent.get("otp").asString
        otp.findViewById<TextView>(R.id.tvResendOTP).performClick()
        waitUntil { "OTP sent to +15557777" in shown(otp) }
        // After resend the old code is refused: verify becomes clickable again and the agent is
        // still not marked phone_verified.
        type(otp, old)
        waitUntil { verifyButton(otp).isClickable }
        assertFalse(agent.has("phone_verified"))
    }

    @Test
    fun logoutAsksAndYesEndsTheSessionOnTheServer() {
        val (otp, _) = otpScreen()
        val logout = otp.findViewById<TextView>(R.id.tvLogout)
        logout.performClick()
        // Declining the confirmation keeps the saved token.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("token-otp", Dependencies.getAccessToken(app))
        logout.performClick()
        // Confirming clears the token to an empty string and removes the agent with that token on
        // the server.
        press()
        follow(otp, SignUpActivity::class.java)
        assertEquals("", Dependencies.getAccessToken(app))
        assertNull(server.agentByToken("token-otp"))
    }

    @Test
    fun pushedRegistrationStatusReachesTheOtpScreen() {
        val (otp, _) = otpScreen()
        // A push carrying registration_status "2" must update the open screen's fleetInfo.
        PushMessageHandler.onMessageReceived(mapOf("registration_status" to "2"))
        waitUntil { otp.fleetInfo!!.registration_status == 2 }
    }

    @Test
    fun namelessFleetLogsInAgainAfterVerifyAndAForcedUpdateOpensTheStore() {
        val (otp, agent) = otpScreen(name = null)
        // A minimum version one above this build makes the update dialog appear after verifying;
        // its positive button starts a VIEW intent on the store page.
        server.db.getAsJsonObject("app").addProperty("min_version", BuildConfig.VERSION_CODE + 1)
        type(otp, agent.get("otp").asString)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("A new version of the app is available", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var store: Intent? = null
        waitUntil { store = shadowOf(otp).nextStartedActivity; store != null }
        assertEquals(Intent.ACTION_VIEW, store!!.action)
        assertEquals("https://www.obvalin.com/app", store!!.dataString)
    }

    @Test
    fun termsMustBeTickedThenAcceptingGoesHome() {
        signedIn("token-terms")
        val started = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val launcher = started.get()
        // the log-in's progress dialog comes first
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.btnAction)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog()
        val tick = dialog.findViewById<AppCompatImageView>(R.id.vCheckbox)
        // Without the tick, the action keeps the dialog open and gives the checkbox its error
        // background.
        dialog.findViewById<TextView>(R.id.btnAction).performClick()
        assertTrue(dialog.isShowing)
        assertEquals(R.drawable.custom_field_uncheck_error_icon, shadowOf(tick.background!!).createdFromResId)
        dialog.findViewById<TextView>(R.id.tvMessage).performClick()
        val page = shadowOf(launcher).nextStartedActivity
        assertEquals(DynamicSideMenuWebView::class.java.name, page.component!!.className)
        assertEquals("https://www.obvalin.com/terms", page.getStringExtra("url_webview"))
        // Leaving and coming back to the launcher while the terms page is open must not finish it,
        // so the same dialog is still there to tick.
        started.pause().stop()
        assertFalse(launcher.isFinishing)
        started.restart().resume()

        // Ticking and then accepting opens home and stores termsAndCondition 1 both on the server
        // and in the saved fleet info.
        dialog.findViewById<android.view.View>(R.id.llCheckbox).performClick()
        dialog.findViewById<TextView>(R.id.btnAction).performClick()
        follow(launcher, HomeActivity::class.java)
        assertEquals(1, server.agentByToken("token-terms").getAsJsonObject("fleet_info").get("termsAndCondition").asInt)
        assertEquals(1, Dependencies.getFleetInfo(app).termsAndCondition)
    }

    @Test
    fun singleTaxiTaskInProgressOpensTaxi() {
        // token-taxi's agent has one taxi task in progress, job 601, which the launcher hands to
        // TaxiActivity as a Task extra.
        val taxi = follow(launch("token-taxi"), TaxiActivity::class.java)
        assertEquals("601", taxi.intent.getParcelableExtra<Task>(Task::class.java.name)!!.job_id)
    }
}
