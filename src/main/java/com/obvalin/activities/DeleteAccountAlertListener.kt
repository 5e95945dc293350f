package com.obvalin.activities

import android.os.Bundle
import com.obvalin.dialog.AlertDialog

class DeleteAccountAlertListener(private val resolver: DeleteAccountResolver) : AlertDialog.Listener {
    // The account is gone: the screen starts over with the empty form.
    override fun performPostAlertAction(requestCode: Int, data: Bundle?) {
        resolver.listener.activity.recreate()
    }
}
