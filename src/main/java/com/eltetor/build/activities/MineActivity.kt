package com.eltetor.build.activities

import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.fragment.MineFragment

/**
 * @Description:    我的界面
 */
class MineActivity : BaseActivity() {

    /**
     * The fragment is added only when the container holds none; after a recreation the fragment
     * manager has already restored the earlier one.
     */
    override fun afterView() {
        if (supportFragmentManager.findFragmentById(R.id.mine_layout) != null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.mine_layout, MineFragment())
        transaction.commit()
    }

    override fun getToolBarResID(): Int {
        // Zero is returned in place of a toolbar layout id, since this screen shows only the
        // fragment.
        return 0
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_mine_layout
    }

}
