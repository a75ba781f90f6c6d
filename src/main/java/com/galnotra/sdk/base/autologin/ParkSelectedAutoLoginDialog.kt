/*
 * Builds an AlertDialog that lists AutoLoginUser rows and reports the chosen one. The setters
 * return the dialog for chaining and must run before show, because show builds the dialog from the
 * builder as it is at that moment. selected is shared by the adapter, which highlights that row,
 * and the positive button, which reads it when pressed.
 */
package com.galnotra.sdk.base.autologin

import android.app.Activity
import android.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galnotra.sdk.base.model.AutoLoginUser

/**
 * Account picker: one row (icon and name) per user; the first row starts selected and the positive
 * button hands on the selected user.
 */
class ParkSelectedAutoLoginDialog(activity: Activity, private val users: List<AutoLoginUser>) {
    private val builder = AlertDialog.Builder(activity)
    /**
     * Index into users of the highlighted row. It starts at 0 to match the initially checked item
     * passed to setSingleChoiceItems.
     */
    private var selected = 0

    /**
     * With resource id 0 nothing is inflated; every row is built in code, and convertView is never
     * reused.
     */
    private val adapter = object : ArrayAdapter<AutoLoginUser>(activity, 0, users) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = LinearLayout(context)
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(32, 24, 32, 24)
            // Only the selected row gets a background colour; the rest use 0, which is
            // transparent.
            row.setBackgroundColor(if (position == selected) 0x332196F3 else 0)
            val icon = ImageView(context)
            val name = TextView(context)
            row.addView(icon, LinearLayout.LayoutParams(96, 96))
            row.addView(name)
            AutoLoginUI.refreshAutoLoginIconAndName(context, icon, name, getItem(position))
            return row
        }
    }

    init {
        // Each tap stores the index and redraws the list so the highlight moves. The dialog stays
        // open until a button is pressed.
        builder.setSingleChoiceItems(adapter, 0) { _, which ->
            selected = which
            adapter.notifyDataSetChanged()
        }
    }

    fun setTitle(title: String) = apply { builder.setTitle(title) }

    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    /** A closable picker gets a close button that only dismisses it. */
    fun setClosable(closable: Boolean) = apply {
        // A null listener makes the button only close the dialog. Passing false adds nothing and
        // does not remove a button added earlier.
        if (closable) builder.setNeutralButton(android.R.string.cancel, null)
    }

    fun setNegativeBtn(text: String, onClick: () -> Unit) =
        apply { builder.setNegativeButton(text) { _, _ -> onClick() } }

    fun setPositiveBtn(text: String, onPick: (AutoLoginUser?) -> Unit) =
        apply { builder.setPositiveButton(text) { _, _ -> onPick(users.getOrNull(selected)) } }

    fun show() = apply { builder.show() }
}
