/*
 * Shows short, centered toasts whose content is an inflated toast_layout view. Both overloads use
 * the application instance as their context, so a caller does not need its own Context.
 */
package com.eltetor.build.utils

import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.eltetor.build.BaseApplication
import com.eltetor.build.R

fun toast(value:String){
    val view = View.inflate(BaseApplication.mInstance, R.layout.toast_layout, null)
    val tvToast = view.findViewById<TextView>(R.id.tv_toast)
    tvToast.text = value
    val toast = Toast(BaseApplication.mInstance)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.duration = Toast.LENGTH_SHORT
    toast.view = view
    toast.show()
}

fun toast(value:Int){
    val view = View.inflate(BaseApplication.mInstance, R.layout.toast_layout, null)
    val tvToast = view.findViewById<TextView>(R.id.tv_toast)
    // setText(Int) treats value as a string resource id, so toast(5) looks up resource 5 rather
    // than showing the text 5.
    tvToast.setText(value)
    val toast = Toast(BaseApplication.mInstance)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.duration = Toast.LENGTH_SHORT
    toast.view = view
    toast.show()
}
