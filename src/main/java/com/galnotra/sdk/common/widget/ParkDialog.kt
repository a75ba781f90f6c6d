package com.galnotra.sdk.common.widget

import android.app.Activity
import android.app.AlertDialog

/**
 * The SDK's message dialog.
 */
class ParkDialog(activity: Activity) {
    private val builder = AlertDialog.Builder(activity)

    fun setTitle(resId: Int) = apply { builder.setTitle(resId) }

    fun setMessage(resId: Int) = apply { builder.setMessage(resId) }

    fun setMessage(message: String?) = apply { builder.setMessage(message) }

    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    /** Gives the dialog its one confirm button, which closes it. */
    fun setDefault() = apply { builder.setPositiveButton(android.R.string.ok, null) }

    fun show(): AlertDialog = builder.show()
}
