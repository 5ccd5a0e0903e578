/*
 * A base for screens. onCreate sets a shared frame layout and colours the status bar, and the
 * title bar if any, with setTitleColor's colour. It then inflates the subclass's title layout
 * (skipped for 0) and content layout into their frames, and only then calls afterView, so
 * subclasses look up their views there. Each instance registers with BaseActivityManager on create
 * and unregisters on destroy.
 */
package com.eltetor.build

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.eltetor.build.utils.BaseActivityManager
import com.eltetor.build.views.LoadingDialog

abstract class BaseActivity : AppCompatActivity() {

    lateinit var mContext: Context

    /**
     * The dialog is only built the first time showBaseLoading or hideBaseLoading is called.
     */
    private val mLoadingDialog: LoadingDialog by lazy { LoadingDialog(this, R.style.no_trans_dialog) }

    abstract fun getMainContentResId(): Int

    /**
     * 0 = no title bar.
     */
    abstract fun getToolBarResID(): Int

    abstract fun afterView()

    /**
     * Colour resource of the title bar and the status bar.
     */
    open fun setTitleColor(): Int {
        return R.color.main_color
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        BaseActivityManager.getInstance().addActivity(this)
        setContentView(R.layout.base_activity_layout)
        // The status bar and title bar share this one colour.
        val color = ContextCompat.getColor(this, setTitleColor())
        window.statusBarColor = color
        if (getToolBarResID() != 0) {
            val title = findViewById<FrameLayout>(R.id.fl_base_title)
            title.setBackgroundColor(color)
            layoutInflater.inflate(getToolBarResID(), title, true)
        }
        // Content is inflated after the title, straight into its frame, before afterView runs.
        layoutInflater.inflate(getMainContentResId(), findViewById<FrameLayout>(R.id.fl_base_content), true)
        afterView()
    }

    fun showBaseLoading() {
        mLoadingDialog.show()
    }

    fun hideBaseLoading() {
        mLoadingDialog.dismiss()
    }

    fun hideInput(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view must be attached to a window to provide the token.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onDestroy() {
        BaseActivityManager.getInstance().removeActivity(this)
        super.onDestroy()
    }
}
