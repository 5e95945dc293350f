package com.obvalin.structure

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obvalin.appdata.AppManager
import com.obvalin.fcm.PushMessageHandler
import java.lang.ref.WeakReference

/**
 * Every screen's base. onCreate always runs init(0) then render(); a screen that sets its own
 * layout in onCreate ignores both, one that overrides init passes its layout to super.init.
 */
open class BaseActivity : AppCompatActivity() {

    var appManager: AppManager = AppManager.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().init(this)
        init(0)
        render(savedInstanceState)
    }

    protected open fun init(layoutResourceId: Int) {
        if (layoutResourceId != 0) setContentView(layoutResourceId)
    }

    open fun render(savedInstanceState: Bundle?) {
    }

    override fun onResume() {
        super.onResume()
        PushMessageHandler.running = WeakReference(this)
    }
}
