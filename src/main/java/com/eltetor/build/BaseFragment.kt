/*
 * A base fragment. It inflates createView's layout without attaching it to the container, then
 * calls afterView once the view exists. findViewById searches that view, so it works from
 * afterView onward and throws before onCreateView or after the view is destroyed.
 */
package com.eltetor.build

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    lateinit var mContext: Context

    abstract fun createView(): Int

    /**
     * Title layout; every page returns 0 (none), so it is not inflated.
     */
    abstract fun createTitle(): Int

    abstract fun afterView()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(createView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        afterView()
    }

    fun <T : View> findViewById(id: Int): T {
        return requireView().findViewById(id)
    }
}
