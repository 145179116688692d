/*
 * An AlertDialog that builds its title, message and single positive button from string resources
 * in init, so callers only need show(); the button's listener calls this dialog's own dismiss.
 */
package com.zalsalor.tiktakbooom

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

/**
 * Tells what is new in this version; its button closes it.
 */
class DialogWhatsNew(context: Context) : AlertDialog(context) {

    init {
        setTitle(R.string.whats_new_title)
        setMessage(context.getString(R.string.whats_new))
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.close), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dismiss()
            }
        })
    }
}
