/*
 * Dialog showing the loading layout that touches outside it cannot dismiss.
 */
package com.eltetor.build.views

import android.app.Dialog
import android.content.Context
import com.eltetor.build.R

class LoadingDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    init {
        setContentView(R.layout.dialog_loading_layout)
        setCanceledOnTouchOutside(false)
    }
}
