/*
 * Ties a picker option to a callback and a dialog. The value passed on is textView's text, such as
 * "3", not the text of the clicked view.
 */
package com.zm.sport_zy.fragment

import android.app.Dialog
import android.view.View
import android.widget.TextView

class EndOptionListener(val textView: TextView, val callback: (String) -> Unit, val dialog: Dialog) :
    View.OnClickListener {
    /**
     * Returns this option's text to the callback, then closes the dialog.
     */
    override fun onClick(v: View) {
        callback(textView.text.toString())
        dialog.dismiss()
    }
}
