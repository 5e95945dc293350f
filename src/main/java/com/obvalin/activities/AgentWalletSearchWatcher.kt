/*
 * Reacts to each finished edit of the search text. Non-empty text shows the clear button and the
 * results list. Empty text hides the clear button and hands cleanup to resetSearch.
 */
package com.obvalin.activities

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class AgentWalletSearchWatcher internal constructor(private val activity: AgentWalletActivity) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // no-op
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // no-op
    }

    override fun afterTextChanged(s: Editable) {
        activity.clearButton.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
        // The results list is shown here, but it is never hidden here; hiding is left to
        // resetSearch.
        if (s.isNotEmpty())
            activity.searchResults.visibility = View.VISIBLE
        else
            activity.resetSearch()
    }
}
