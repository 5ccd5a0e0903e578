/*
 * Shows the people linked to the id passed in the "id" intent extra, grouped under six headings
 * whose titles come from config keys. afterView sets up the title bar and list, asks ApiViewModel
 * for the team members and observes teamMemberResp. On success it shows the first actor's name and
 * rebuilds all six groups from that same first entry, replacing the adapter's data; on failure it
 * shows the error message as a toast. Until a response arrives, the list holds the six headings
 * with no people under them.
 */
package com.eltetor.build.activities

import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.BaseActivity
import com.eltetor.build.R
import com.eltetor.build.adapter.PeopleDetailAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetTeamPeople
import com.eltetor.build.entities.netbean.NetTeamPeople.PeopleInfo
import com.eltetor.build.entities.resp.TeamPeopleResp
import com.eltetor.build.utils.ScreenUtils
import com.eltetor.build.utils.Utils
import com.eltetor.build.utils.toast
import com.eltetor.build.views.MediaGridInset

class ActorDetailActivity : BaseActivity() {

    /**
     * Created on first access, which is the adapter assignment in initRv, so mContext must already
     * be usable by then; it starts with the six heading-only groups from getDefaultData.
     */
    private val mAdapter by
    lazy {
        val list = getDefaultData()
        PeopleDetailAdapter(mContext, list)
    }

    /**
     * ViewModelProvider(this) scopes the view model to this activity, so the same instance and its
     * LiveData are returned for the activity's lifetime.
     */
    private val mViewModel by lazy { ViewModelProvider(this).get(ApiViewModel::class.java) }
    private var actorId: String? = null

    override fun afterView() {
        initTitle()
        initRv()
        // Null if the extra is missing; it is passed on unchanged to getTeamMember.
        actorId = intent.getStringExtra("id")
        mViewModel.getTeamMember(actorId, null)
        mViewModel.teamMemberResp.observe(this, Observer {
            if (it.isSuccess) {
                // Only the first element of actor is read here and in buildData; an empty or null
                // list leaves tv_the_name with its layout text.
                if ((it.actor?.size ?: 0) > 0) {
                    findViewById<TextView>(R.id.tv_the_name).text = it.actor!![0].name
                }
                buildData(it)
            } else {
                toast(it.errorMsg)
            }
        })

    }

    private fun initTitle() {
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title_content).text =
            Utils.getConfigValueByKey(this, "project.actor")
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.rv_actor_list).layoutManager =
            LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_actor_list).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_actor_list).addItemDecoration(
            MediaGridInset(
                1,
                ScreenUtils.dip2px(mContext, 8F),
                false, true
            )
        )
    }

    /**
     * The six headings must stay in the same order as the groups built in buildData, because the
     * adapter's data is replaced wholesale and rows would otherwise change meaning after loading.
     */
    private fun getDefaultData(): List<NetTeamPeople> {
        var list = ArrayList<NetTeamPeople>()
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.header")
        })
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.leaders")
        })
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.actors")
        })
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.domains")
        })
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.sites")
        })
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.prjowner")
        })
        return list
    }

    /**
     * Each group takes its title from a config key and its people from the matching field of
     * actor[0]: header is a single person, the rest are lists. A null or empty actor list, or a
     * null field, leaves that group with no people. Null name, mobile, email or dept name become
     * "", so PeopleInfo always gets non-null strings. Example: actor[0] with a header, two leaders
     * and all other fields null gives group sizes 1, 2, 0, 0, 0, 0.
     */
    private fun buildData(bean: TeamPeopleResp) {
        var list = ArrayList<NetTeamPeople>()
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.header")
            if ((bean.actor?.size ?: 0) > 0) {
                // header is one object, so it adds at most one PeopleInfo, unlike the forEach
                // loops in the other groups.
                bean.actor!![0].header?.let {
                    value.add(
                        PeopleInfo(
                            it.name ?: "", it.mobile ?: "",
                            it.email ?: "", it.dept?.name ?: ""
                        )
                    )
                }
            }
        })
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.leaders")
            if ((bean.actor?.size ?: 0) > 0)
                bean.actor!![0].leaders?.let { leaders ->
                    leaders.forEach {
                        value.add(
                            PeopleInfo(
                                it.name ?: "", it.mobile ?: "",
                                it.email ?: "", it.dept?.name ?: ""
                            )
                        )
                    }
                }
        })
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.actors")
            if ((bean.actor?.size ?: 0) > 0)
                bean.actor!![0].actors?.let { actors ->
                    actors.forEach {
                        value.add(
                            PeopleInfo(
                                it.name ?: "", it.mobile ?: "",
                                it.email ?: "", it.dept?.name ?: ""
                            )
                        )
                    }
                }
        })
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.domains")
            if ((bean.actor?.size ?: 0) > 0)
                bean.actor!![0].domains?.let { domains ->
                    domains.forEach {
                        value.add(
                            PeopleInfo(
                                it.name ?: "", it.mobile ?: "",
                                it.email ?: "", it.dept?.name ?: ""
                            )
                        )
                    }
                }
        })
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.sites")
            if ((bean.actor?.size ?: 0) > 0)
                bean.actor!![0].sites?.let { sites ->
                    sites.forEach {
                        value.add(
                            PeopleInfo(
                                it.name ?: "", it.mobile ?: "",
                                it.email ?: "", it.dept?.name ?: ""
                            )
                        )
                    }
                }
        })
        list.add(NetTeamPeople().apply {
            name = Utils.getConfigValueByKey(mContext, "actor.prjowner")
            if ((bean.actor?.size ?: 0) > 0)
                bean.actor!![0].prjowner?.let { owners ->
                    owners.forEach {
                        value.add(
                            PeopleInfo(
                                it.name ?: "", it.mobile ?: "",
                                it.email ?: "", it.dept?.name ?: ""
                            )
                        )
                    }
                }
        })
        // The whole list is swapped, so notifyDataSetChanged redraws every row instead of applying
        // a per-item change.
        mAdapter.mData = list
        mAdapter.notifyDataSetChanged()
    }

    override fun getMainContentResId(): Int {
        return R.layout.activity_actor_people_layout
    }

    override fun getToolBarResID(): Int {
        return R.layout.public_title_layout
    }

}
