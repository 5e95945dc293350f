/*
 * Signs a new agent up through SignUpActivity against the test server and checks the refusals: a
 * taken email, a mismatched password, and a saved token the server does not know.
 */
package com.obvalin

import android.widget.EditText
import android.widget.TextView
import com.obvalin.activities.OTPActivity
import com.obvalin.activities.SignUpActivity
import com.obvalin.appdata.Dependencies
import com.obvalin.model.FleetInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SignUpTest : ServerTest() {

    /**
     * Fills all five fields, with the confirmation matching the password unless given, and taps
     * sign up.
     */
    private fun fill(a: SignUpActivity, email: String, confirm: String = "pw1234") {
        for ((id, value) in listOf(R.id.etName to "Nia New", R.id.etEmail to email, R.id.etPhone to "+15559999",
                R.id.etPassword to "pw1234", R.id.etConfirmPassword to confirm)) {
            a.findViewById<EditText>(id).setText(value)
        }
        a.findViewById<TextView>(R.id.btnSignUp).performClick()
    }

    @Test
    fun newAgentSignsUpAndLandsOnOtpWithItsFleet() {
        val signUp = follow(launch(), SignUpActivity::class.java)
        fill(signUp, "nia@obvalin.com")
        // Confirms the alert that sign-up shows before sending.
        press()
        val otp = follow(signUp, OTPActivity::class.java)
        val agent = server.agentByEmail("nia@obvalin.com")
        // The saved token is the one the server gave the new agent, and OTPActivity receives that
        // agent's fleet as a FleetInfo extra.
        assertEquals(agent.get("access_token").asString, Dependencies.getAccessToken(app))
        val fleet = otp.intent.getParcelableExtra<FleetInfo>(FleetInfo::class.java.name)!!
        assertEquals("Nia New", fleet.name)
        assertEquals(agent.getAsJsonObject("fleet_info").get("fleet_id").asString, fleet.fleet_id)
    }

    @Test
    fun takenEmailIsRefusedAndSubmitComesBack() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        fill(signUp, "home@obvalin.com")
        press()
        // Waits until the submit button is enabled again and the status text shows the refusal.
        waitUntil { signUp.submitButton.isEnabled && signUp.statusView.text.isNotEmpty() }
        assertEquals(app.getString(R.string.reason), signUp.statusView.text.toString())
        assertNull(shadowOf(signUp).nextStartedActivity)
    }

    @Test
    fun mismatchedPasswordIsRefusedBeforeSending() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        val agents = server.list("agents").size()
        // No dialog, focus on the confirmation field and an unchanged agent count show that
        // nothing was sent.
        fill(signUp, "x@obvalin.com", confirm = "other")
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(signUp.findViewById<EditText>(R.id.etConfirmPassword).hasFocus())
        assertEquals(agents, server.list("agents").size())
    }

    @Test
    fun launcherWithATokenTheServerRefusesDropsItAndOpensSignUp() {
        // The refused token is cleared to an empty string.
        follow(launch("unknown"), SignUpActivity::class.java)
        assertEquals("", Dependencies.getAccessToken(app))
    }
}
