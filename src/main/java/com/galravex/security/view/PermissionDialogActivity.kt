/*
 * A screen that requests fine location when created, hands the result to SDKSecurityManager
 * whatever the user chose, and then closes.
 */
package com.galravex.security.view

import android.Manifest
import android.os.Bundle
import com.galravex.lib.base.view.BaseActivity
import com.galravex.security.SDKSecurityManager

/**
 * Asks for the runtime permission the SDK reads the location with.
 */
class PermissionDialogActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity.requestPermissions exists only from API 23.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes fall through untouched.
        if (requestCode == REQUEST_CODE) {
            // Runs on grant and denial alike; grantResults is not read.
            SDKSecurityManager.onHandleAfterRequestPermission()
            finish()
        }
    }

    private companion object {
        const val REQUEST_CODE = 1001
    }
}
