/*
 * Shows a dialog that cannot be dismissed without a choice. Agreeing stores the flag and notifies
 * SDKSecurityManager, while refusing only notifies it. Either way the screen then closes.
 */
package com.galravex.security.view

import android.app.AlertDialog
import android.os.Bundle
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.deviceutils.GMSPUtils
import com.galravex.security.SDKSecurityConstant
import com.galravex.security.SDKSecurityManager

/**
 * The privacy agreement: agreeing stores it, refusing tells the game.
 */
class PrivacyDialogActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
            .setTitle("隐私协议")
            .setMessage("请阅读并同意隐私协议后继续使用")
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                GMSPUtils.getInstance(this).put(SDKSecurityConstant.SP_PRIVACY_KEY, "1")
                // The flag is written before the manager is told, so it is already stored when
                // onHandlePrivacyAgree runs.
                SDKSecurityManager.onHandlePrivacyAgree(this)
                finish()
            }
            .setNegativeButton("拒绝") { _, _ ->
                SDKSecurityManager.onHandlePrivacyRefuse()
                finish()
            }
            .show()
    }
}
