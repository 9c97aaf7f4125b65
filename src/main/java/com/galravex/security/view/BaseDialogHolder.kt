/*
 * Keeps at most one dialog open for an activity and reports the confirm click to an optional
 * callback.
 */
package com.galravex.security.view

import android.app.Activity
import android.app.AlertDialog

/**
 * A dialog with a text and a confirm button.
 */
class BaseDialogHolder(private val activity: Activity) {
    private var callback: DialogHolderCallback? = null
    private var dialog: AlertDialog? = null

    fun setDialogHolderCallback(callback: DialogHolderCallback) {
        this.callback = callback
    }

    fun show(content: String) {
        // Dismisses any earlier dialog, so repeated show calls leave one open.
        dialog?.dismiss()
        // The callback is read at click time, so it may be set after show. Back and outside taps
        // do not close the dialog.
        dialog = AlertDialog.Builder(activity)
            .setMessage(content)
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ -> callback?.onConfirm() }
            .show()
    }

    interface DialogHolderCallback {
        fun onConfirm()
    }
}
