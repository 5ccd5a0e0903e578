/*
 * Shows the projects held in Constant.netProjects as markers on an AMap map, with a live name
 * search list, a filter drawer and a popup ProjectWindow for the chosen project. afterView wires
 * everything in order: it registers for EventBus, reads the map, attaches ScreenManager, the
 * result list, the listeners and the view-model observer. When the map loads, the camera moves to
 * the configured city and every project is drawn; RefreshBean events redraw them all. Filter
 * choices reach doSearch, which queries ApiViewModel; the response is matched back to local
 * projects by id and redrawn. Each marker carries its NetProjectBean, which marker clicks hand to
 * the popup.
 */
package com.eltetor.build.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.eltetor.build.BaseActivity
import com.eltetor.build.BaseFragment
import com.eltetor.build.R
import com.eltetor.build.activities.HomeActivity
import com.eltetor.build.activities.MineActivity
import com.eltetor.build.adapter.MapProjectAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.event.HomeRefreshEvent
import com.eltetor.build.entities.event.RefreshBean
import com.eltetor.build.entities.netbean.NetActor
import com.eltetor.build.entities.netbean.NetInspetor
import com.eltetor.build.entities.netbean.NetPlan
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.entities.resp.ProjectCardResp
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.LogUtil
import com.eltetor.build.utils.Utils
import com.eltetor.build.views.MaxHeightRecyclerView
import com.eltetor.build.views.ProjectWindow
import com.eltetor.build.views.ScreenManager
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray

/**
 * Implements goMap for rows tapped in the search list and doSearch for the filter drawer.
 */
class MapFragment : BaseFragment(), MapProjectAdapter.ActionInterface, ScreenManager.ScreenListener {

    /**
     * Stays null until afterView reads it from the MapView, and every use is null-safe, so map
     * calls made before then do nothing.
     */
    var map: AMap? = null

    /**
     * Starts empty; the search TextWatcher swaps in a new list on every edit.
     */
    private val mAdapter by lazy {
        MapProjectAdapter(mutableListOf(), mContext, this)
    }

    /**
     * A single popup serves both marker clicks and goMap; it is built on first use, when an
     * activity must already be attached.
     */
    private val mWindow by lazy {
        ProjectWindow(requireActivity())
    }

    private val mViewModel by lazy {
        ViewModelProvider(this).get(ApiViewModel::class.java)
    }

    override fun createView(): Int {
        return R.layout.fragment_map
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Receives the bundle that onSaveInstanceState below writes into, so the map can restore
        // its own state.
        requireView().findViewById<MapView>(R.id.map_view).onCreate(savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun createTitle(): Int {
        return 0
    }

    override fun afterView() {
        // Unregistered in onDestroyView, so a view built again registers again and RefreshBean
        // only reaches addMarkers while the map exists.
        EventBus.getDefault().register(this)
        map = requireView().findViewById<MapView>(R.id.map_view).map
        map?.uiSettings?.isZoomControlsEnabled = false
        val scrollView = requireView().findViewById<ScrollView>(R.id.local_drawer_layout)
        // The instance isn't kept; this fragment is handed over as the ScreenListener whose
        // doSearch receives the chosen filters.
        ScreenManager(
            scrollView,
            this,
            requireActivity() as HomeActivity,
            this
        )
        initRv()
        initListener()
        initViewModel()
    }

    @Subscribe
    fun onEvent(event: RefreshBean) {
        addMarkers(Constant.netProjects)
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.tv_go_mine).setOnClickListener {
            startActivity(Intent(mContext, MineActivity::class.java))
        }

        requireView().findViewById<EditText>(R.id.et_address_search).addTextChangedListener(object :
            TextWatcher {
            // Matching is a case-sensitive substring test on the name, so typing "park" keeps only
            // names containing "park"; clearing the field gives an empty list, which empties the
            // results.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val data = mutableListOf<NetProjectBean>()

                    if (!TextUtils.isEmpty(s)) {
                        Constant.netProjects.forEach {
                            if (it.name?.contains(s) == true) {
                                data.add(it)
                            }
                        }
                    }
                    mAdapter.projects = data
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The default centre is kept if the config value is missing or isn't a JSON array of two
        // numbers; index 0 is read as longitude and index 1 as latitude, so "[107.3, 33.1]"
        // centres on LatLng(33.1, 107.3).
        map?.setOnMapLoadedListener {
            var y = 33.155663
            var x = 107.332711
            try {
                val local = Utils.getConfigValueByKey(mContext, "general.city_position")
                val jsonArray = JSONArray(local)
                y = jsonArray[1].toString().toDouble()
                x = jsonArray[0].toString().toDouble()
            } catch (e: Exception) {
                LogUtil.e("-----$e")
            }

            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(y, x), 14.5f))
            // Drawing waits for the map to load, and at that point every local project is shown,
            // whatever filter was used before.
            addMarkers(Constant.netProjects)
        }

        map?.setOnMarkerClickListener {
            // The cast relies on addMarkers and goMap setting a NetProjectBean on every marker;
            // returning false lets the map run its default marker click handling as well.
            val project = it.`object` as NetProjectBean
            mWindow.showAtLocation(activity?.window?.decorView, Gravity.BOTTOM, 0, 0)
            mWindow.setData(project)
            false
        }

        requireView().findViewById<ImageView>(R.id.iv_show_dl).setOnClickListener {
            requireView().findViewById<DrawerLayout>(R.id.dl_layout).openDrawer(GravityCompat.END, true)
        }

        requireView().findViewById<ImageView>(R.id.iv_refresh).setOnClickListener {
            EventBus.getDefault().post(HomeRefreshEvent())
        }
    }

    private fun initRv() {
        requireView().findViewById<MaxHeightRecyclerView>(R.id.search_result).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<MaxHeightRecyclerView>(R.id.search_result).adapter = mAdapter
    }

    private fun initViewModel() {
        // Bound to the view lifecycle, so no update arrives after the view is gone; the loading
        // overlay from doSearch is hidden on failure too, and a failed response leaves the map
        // unchanged.
        mViewModel.projectCardResp.observe(viewLifecycleOwner, Observer {
            (mContext as BaseActivity).hideBaseLoading()
            if (it.isSuccess) {
                initProjectCard(it)
            }
        })
    }

    private fun initProjectCard(data: ProjectCardResp) {
        // Keeps the local bean objects rather than the response items, in response order; an id
        // not found locally is dropped, and an id repeated on either side gives repeated markers.
        val result = mutableListOf<NetProjectBean>()
        data.all?.project?.forEach { item ->
            Constant.netProjects.forEach { p ->
                if (item.id == p.id) {
                    result.add(p)
                }
            }
        }
        addMarkers(result)
    }

    private fun addMarkers(resource: List<NetProjectBean>) {
        val data = mutableListOf<NetProjectBean>()
        // Every existing marker, including one placed by goMap, is removed before redrawing.
        map?.clear()
        val markerOptions = arrayListOf<MarkerOptions>()
        resource.forEach {
            try {
                // Only projects whose first position entry holds exactly two values are drawn;
                // others are skipped silently.
                if ((it.position?.size ?: 0) > 0 && it.position!![0].postion?.size == 2) {
                    val markOption = MarkerOptions()
                    val mark = View.inflate(mContext, R.layout.item_marker_view, null)
                    // Cancelled projects get a separate icon; the others keep the layout's
                    // default.
                    if (it.cancelled == true) {
                        mark.findViewById<ImageView>(R.id.tv_icon_point)
                            .setImageResource(R.mipmap.icon_point_cancel)
                    }

                    val tv = mark.findViewById<TextView>(R.id.tv_project_name)
                    tv.text = it.name
                    // The inflated view is rendered into a bitmap, so the name label is fixed at
                    // this moment.
                    markOption.icon(BitmapDescriptorFactory.fromView(mark))
                    // position is stored as [longitude, latitude]
                    markOption.position(
                        LatLng(
                            it.position!![0].postion!![1].toDouble(),
                            it.position!![0].postion!![0].toDouble()
                        )
                    )
                    markerOptions.add(markOption)
                    data.add(it)
                }
            } catch (e: Exception) {
            }
        }
        // Markers are added in the same order as markerOptions, and data gets exactly one entry per
        // option in markerOptions, so data[index] is the project for marker index; a project whose
        // coordinates fail to parse is skipped in both lists together because both adds come after
        // the parsing.
        val markers = map?.addMarkers(markerOptions, false)
        markers?.forEachIndexed { index, item ->
            item.`object` = data[index]
        }
    }

    override fun doSearch(
        chooseTime: String?,
        chooseState: String?,
        chooseDeal: String?,
        choosePlan: NetPlan?,
        chooseActors: NetActor?,
        chooseInspectors: NetInspetor?
    ) {
        // The drawer closes before the request is sent, so the loading overlay shows over the map.
        requireView().findViewById<DrawerLayout>(R.id.dl_layout).closeDrawer(GravityCompat.END, true)
        var time: String? = chooseTime
        if (time == null) {
            // With no year chosen, the query uses the current four-digit year from the device
            // clock.
            time = SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
        }
        // Any state label not listed, null included, leaves "all"; an unlisted deal label leaves
        // deal null.
        var state: String? = "all"
        when (chooseState) {
            "续建" -> state = "continous"
            "新建" -> state = "newcreate"
            "完成" -> state = "finished"
        }
        var deal: String? = null
        when (chooseDeal) {
            "完成" -> deal = "finished"
            "未开始" -> deal = "notstart"
            "进行中" -> deal = "ongoing"
            "延期进行" -> deal = "delaying"
            "延期完成" -> deal = "delayed"
            "待确认" -> deal = "unknown"
        }
        val contractor = chooseActors?.id
        val inspector = chooseInspectors?.id
        val plan: String? = choosePlan?.id

        (mContext as BaseActivity).showBaseLoading()
        // The ids are passed with inspector before contractor, the opposite of the order they are
        // read above.
        mViewModel.queryCardProject(time, state, deal, inspector, contractor, plan)
    }

    /**
     * Unlike addMarkers, unparsable coordinates end the call quietly without clearing the map; a
     * valid project becomes the only marker, but the camera isn't moved to it.
     */
    override fun goMap(bean: NetProjectBean) {
        if ((bean.position?.size ?: 0) > 0 && bean.position!![0].postion?.size == 2) {
            val latitude = bean.position!![0].postion!![1].toDoubleOrNull() ?: return
            val longitude = bean.position!![0].postion!![0].toDoubleOrNull() ?: return
            map?.clear()
            val markOption = MarkerOptions()
            val markView = View.inflate(mContext, R.layout.item_marker_view, null)
            val tv = markView.findViewById<TextView>(R.id.tv_project_name)
            tv.text = bean.name
            markOption.icon(BitmapDescriptorFactory.fromView(markView))
            markOption.position(
                LatLng(
                    latitude,
                    longitude
                )
            )
            val marker = map?.addMarker(markOption)
            marker?.`object` = bean
            // Clears the search results and hides the keyboard, so the popup is left alone over
            // the map.
            mAdapter.projects.clear()
            mAdapter.notifyDataSetChanged()
            (requireActivity() as BaseActivity).hideInput(requireView().findViewById<EditText>(R.id.et_address_search))
            mWindow.showAtLocation(activity?.window?.decorView, Gravity.BOTTOM, 0, 0)
            mWindow.setData(bean)
        }
    }

    // The MapView follows the fragment's lifecycle, as it gets onCreate in onViewCreated.
    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.map_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses view? because this can run after the view is destroyed, when requireView would
        // throw.
        view?.findViewById<MapView>(R.id.map_view)?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // The MapView is destroyed and EventBus unregistered here, so a RefreshBean can no longer
        // reach a map whose view is gone.
        requireView().findViewById<MapView>(R.id.map_view).onDestroy()
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
