/*
 * Drives the bank account screen, StripeActivity, under Robolectric and checks what reaches the
 * agent record held by `server` and the fleet info cached in Dependencies. The helpers fetch the
 * "token-stripe" agent again on every call, so each assertion reads the current stripe_account and
 * fleet_info rather than an earlier snapshot. A test reaches the screen in one of two ways: the
 * login flow (launch, then follow) or the home menu. Every path goes through `ready` before any
 * view is touched. `withAccount` seeds a saved account first, so the delete, upload and permission
 * tests start from filled data.
 */
package com.obvalin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.JsonParser
import com.obvalin.activities.StripeActivity
import com.obvalin.appdata.Dependencies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StripeTest : ServerTest() {

    private fun agent() = server.agentByToken("token-stripe")

    private fun fleet() = agent().getAsJsonObject("fleet_info")

    /**
     * Returns null once stripe_account has been removed from the agent, which is what the delete
     * and refused-submit tests assert on.
     */
    private fun account() = agent().getAsJsonObject("stripe_account")

    private fun ready(a: StripeActivity): StripeActivity {
        // Every caller goes through here, so no test reads or fills the form before formLayout is
        // shown.
        waitUntil { a.findViewById<View>(R.id.formLayout).isShown }
        return a
    }

    private fun bankFromMenu(home: HomeActivity) = ready(fromMenu(home, R.id.menuBankAccount, StripeActivity::class.java))

    /** An agent whose account was saved earlier: the login routing sends it home. */
    private fun withAccount(): StripeActivity {
        // The single fieldsNeeded entry is the outstanding document that the upload test waits to
        // see cleared. The cad currency is what the delete test waits for before pressing delete.
        agent().add("stripe_account", JsonParser.parseString("""{"accountId": "acct_7", "fieldsNeeded": ["legal_entity.verification.document"],
            "bankDetails": {"country": "CA", "currency": "cad", "accountHolderName": "Sara Stripe", "routingNumber": "11000",
            "accountNumber": "000999"}, "legalEntity": {"type": "company", "taxId": 1}}"""))
        // This is the value a saved account is expected to carry; the delete test checks that it
        // goes back to 1 on both the server and the device.
        fleet().addProperty("bankInfoRequired", 0)
        return bankFromMenu(home("token-stripe"))
    }

    /**
     * Works for EditText ids as well, since EditText is a TextView; the result is a plain String,
     * so it can be compared with "".
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Sets each (id, text) pair in the order given; every id must belong to an EditText.
     */
    private fun fill(a: Activity, vararg values: Pair<Int, String>) = values.forEach { a.findViewById<EditText>(it.first).setText(it.second) }

    /** Waits for the alert saying [message] and presses its button. */
    private fun alertOk(message: String) {
        // Matching on the message keeps an older dialog, still reported as the latest, from ending
        // the wait early.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() == message } == true }
        press()
    }

    @Test
    fun agentWithoutAccountSubmitsFromLoginAndFindsItFilledFromTheMenu() {
        // This agent has no stripe_account, and its login is expected to land on the bank screen
        // with a blank form and no delete button.
        val a = ready(follow(launch("token-stripe"), StripeActivity::class.java))
        assertEquals("", text(a, R.id.etAccountNumber))
        assertFalse(a.findViewById<View>(R.id.btnDelete).isShown)
        // Position 1 of the country spinner is expected to be Canada; the wait below confirms the
        // label and the currency it brings, usd.
        a.findViewById<Spinner>(R.id.spCountry).setSelection(1)
        waitUntil { text(a, R.id.tvCountry) == "Canada" && text(a, R.id.tvCurrency) == "usd" }
        val currencies = a.findViewById<Spinner>(R.id.spCurrency).adapter
        // Canada offers exactly two currencies, in this order: cad, then usd.
        assertEquals(listOf("cad", "usd"), (0 until currencies.count).map { currencies.getItem(it) })
        fill(a, R.id.etAccountHolder to "Sara Stripe", R.id.etRoutingNumber to "11000", R.id.etAccountNumber to "000123")
        click(a, R.id.btnSubmit)
        alertOk("Bank account saved")
        val bank = account().getAsJsonObject("bankDetails")
        // The server stores the country code "CA", while the form shows "Canada"; the chosen
        // currency usd is kept as it was.
        assertEquals(listOf("CA", "usd", "000123"), listOf("country", "currency", "accountNumber").map { bank[it].asString })
        // Saving clears the flag in two places: the fleet info on the server and the copy cached
        // on the device.
        assertEquals(0, fleet()["bankInfoRequired"].asInt)
        assertEquals(0, Dependencies.getFleetInfo(app).bankInfoRequired)

        // Going home and coming back through the menu shows that the form is refilled from the
        // stored account rather than from what is left in the old screen.
        val again = bankFromMenu(follow(a, HomeActivity::class.java))
        waitUntil { text(again, R.id.tvCurrency) == "usd" }
        // "individual" is what shows when no account type was picked before saving.
        assertEquals(listOf("Canada", "individual", "Sara Stripe", "000123"),
            listOf(R.id.tvCountry, R.id.tvAccountType, R.id.etAccountHolder, R.id.etAccountNumber).map { text(again, it) })
        assertTrue(again.findViewById<View>(R.id.tvDocumentRequired).isShown)
    }

    @Test
    fun storedAccountIsDeletedAfterConfirming() {
        val a = withAccount()
        waitUntil { text(a, R.id.tvCurrency) == "cad" }
        click(a, R.id.btnDelete)
        // The first click only asks for confirmation; the account is still on the server until
        // press() confirms.
        assertTrue(agent().has("stripe_account"))
        press()
        alertOk("Bank account deleted")
        assertNull(account())
        // Deleting raises bankInfoRequired back to 1 on the server and in the cached fleet info.
        assertEquals(1, fleet()["bankInfoRequired"].asInt)
        assertEquals(1, Dependencies.getFleetInfo(app).bankInfoRequired)
    }

    @Test
    fun emptyAccountNumberIsRefusedBeforeSending() {
        val a = ready(follow(launch("token-stripe"), StripeActivity::class.java))
        // Position 1 of the account type spinner is "company", and only that type shows the tax id
        // field.
        a.findViewById<Spinner>(R.id.spAccountType).setSelection(1)
        waitUntil { text(a, R.id.tvAccountType) == "company" }
        assertTrue(a.findViewById<View>(R.id.etTaxId).isShown)
        fill(a, R.id.etAccountHolder to "Sara Stripe", R.id.etRoutingNumber to "11000", R.id.etTaxId to "99-1")
        click(a, R.id.btnSubmit)
        // The missing account number is flagged on its own field, and no alert and no stored
        // account follow, so the form was refused before anything was sent.
        assertEquals(app.getString(R.string.required_field_text), a.findViewById<EditText>(R.id.etAccountNumber).error.toString())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(account())
    }

    @Test
    fun uploadedDocumentClearsWhatTheServerNeedsAndTheStatusIsKept() {
        val a = withAccount()
        // Granting the permission up front lets the pick go straight to a chooser instead of a
        // permission prompt.
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(a, R.id.tvPickDocument)
        val pick = shadowOf(a).nextStartedActivityForResult
        val scan = File(app.cacheDir, "id.png").apply { writeText("scan") }
        // The picked file, containing "scan", is handed back as if the chooser returned it. Its
        // bytes are expected under stripe_documents/stripe_document on the server.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(scan)))
        waitUntil { account().getAsJsonArray("fieldsNeeded").isEmpty }
        assertEquals("scan", String(server.files["stripe_documents/stripe_document"]!!))
        // No document type was chosen in the test, yet "passport" is stored.
        assertEquals("passport", account()["documentType"].asString)
        click(a, R.id.btnStatus)
        alertOk("Account verified")
        // After the "Account verified" alert, status 1 is cached on the device and the screen
        // finishes.
        assertEquals(1, Dependencies.getFleetInfo(app).stripeDetails.status)
        assertTrue(a.isFinishing)
    }

    @Test
    fun refusedPermissionOffersTheAppSettings() {
        val a = withAccount()
        // Denying the permission makes the document pick request it instead of opening a chooser.
        shadowOf(a.application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(a, R.id.tvPickDocument)
        val asked = shadowOf(a).lastRequestedPermission
        shadowOf(a).nextStartedActivity // the system's permission prompt
        // The denial is fed back with the request code and permissions the activity itself asked
        // for; the button pressed next is expected to open the app's settings page.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        press()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
    }

    @Test
    fun fleetWithoutStripeDetailsGetsTheEmptyForm() {
        // The "token-home" agent's fleet is expected to have no stripe details, so the form opens
        // with no country.
        val a = bankFromMenu(home("token-home"))
        assertEquals("", text(a, R.id.tvCountry))
    }

    @Test
    fun skippingLeavesForHomeAndIsRemembered() {
        val a = ready(follow(launch("token-stripe"), StripeActivity::class.java))
        click(a, R.id.btnSkip)
        follow(a, HomeActivity::class.java)
        // Skipping is stored on the device, so a later login for the same agent goes home instead
        // of back to the bank screen.
        assertTrue(Dependencies.isStripeConnectSkipped(a))
        follow(launch("token-stripe"), HomeActivity::class.java)
    }
}
