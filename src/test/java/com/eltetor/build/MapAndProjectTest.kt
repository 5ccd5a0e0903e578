/*
 * Tests the map, the project dashboard, the project lists, the project detail and the team pages,
 * using the config that the @Before method loads into Constant. The map checks reach the AMap
 * instance through reflection: delegate, fields, markers and listeners read the markers drawn and
 * fire the registered load and click listeners by hand. Other expectations come from the same
 * ApiViewModel queries the screens make, read through result(). The tests share
 * Constant.netProjects and Constant.filterProject, so a test that adds a project removes it again,
 * and each drill-down resets or reads filterProject right after its tap. Dialog pickers are driven
 * by pick(), which sets the NumberPicker and presses 确定.
 */
package com.eltetor.build

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.amap.api.maps.AMap
import com.amap.api.maps.interfaces.IGlOverlayLayer
import com.amap.api.maps.model.Marker
import com.bralalio.ft.ui.chat.pie.PieDataView
import com.eltetor.build.activities.ActorDetailActivity
import com.eltetor.build.activities.BuildInspectActivity
import com.eltetor.build.activities.DealFilterListActivity
import com.eltetor.build.activities.HomeActivity
import com.eltetor.build.activities.InspectorDetailActivity
import com.eltetor.build.activities.ProjectDetailActivity
import com.eltetor.build.activities.ProjectFilterListActivity
import com.eltetor.build.adapter.PeopleDetailAdapter
import com.eltetor.build.adapter.ProjectAdapter
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetPosition
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.entities.netbean.NetProjectCard
import com.eltetor.build.fragment.HomeFragment
import com.eltetor.build.fragment.MapFragment
import com.eltetor.build.fragment.ProjectFragment
import com.eltetor.build.fragment.TabProjectFragment
import com.eltetor.build.utils.Constant
import com.eltetor.build.utils.GsonUtil
import com.eltetor.build.views.PieTotalView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** The map, the project dashboard and lists, the project detail and the team pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MapAndProjectTest {
    /**
     * The current year from the device clock, used both in expected labels and as a query
     * argument.
     */
    private val year = SimpleDateFormat("yyyy").format(Date())
    /**
     * Status code to label, in a fixed order. The detail test maps a pie legend index to a status
     * through keys.elementAt(k), so this order must match the order of the count list built there.
     */
    private val statusLabel = mapOf("notused" to "不适用", "unknown" to "待确认", "notstart" to "未开始", "ongoing" to "进行中",
        "delaying" to "延期进行", "delayed" to "延期完成", "finished" to "完成")

    /** Downloads the config as SplashActivity does, so the screens find their labels. */
    @Before
    fun config() {
        AppHarness.loadConfig()
    }

    /**
     * The helper returns at once if data already holds a value, so each call must target a
     * LiveData that has not been filled before. The view model is reused only across different
     * LiveData fields.
     */
    private fun <T> result(data: LiveData<T>, call: () -> Unit): T {
        call()
        check(AppHarness.waitFor { data.value != null })
        return data.value!!
    }

    /**
     * A pre-order walk that returns v followed by all its descendants.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    /**
     * waitFor with a predicate that is never true just lets 300 ms of pending work run. Unlike
     * ScreenKit.rows, this version returns only the children already laid out, in child order.
     */
    private fun rows(rv: RecyclerView): List<View> { AppHarness.waitFor(300) { false }; return (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun ids(list: List<NetProjectBean>?) = list.orEmpty().map { it.id.orEmpty() }
    /**
     * The count is the card's nonpatched project count, or 0 when any link in the chain is null.
     */
    private fun n(card: NetProjectCard?) = card?.count?.project?.nonpatched ?: 0
    /**
     * The detail screen receives its project as JSON in the "project" extra; this parses it back.
     */
    private fun projectOf(intent: Intent) = GsonUtil.fromJson(intent.getStringExtra("project")!!, NetProjectBean::class.java)

    /**
     * If no activity was started, the className check fails on null before the intent is returned.
     */
    private fun assertStarted(from: android.app.Activity, type: Class<*>): Intent {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(type.name, next?.component?.className)
        return next
    }

    /** Picks [label] in the picker dialog on screen and confirms it. */
    private fun pick(label: String) {
        // The wheel is set to the label's index in its displayed values, then the dialog's 确定 text
        // is clicked to confirm.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val wheel = all(root).filterIsInstance<NumberPicker>().first()
        wheel.value = wheel.displayedValues.indexOf(label)
        all(root).filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
    }

    // The AMap SDK keeps its listeners and overlays in obfuscated classes; these reach them by type.
    private fun fields(o: Any) = generateSequence<Class<*>>(o.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
        .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }.mapNotNull { it.isAccessible = true; it.get(o) }

    /**
     * Reads the private mapDelegate field that AMap declares.
     */
    private fun delegate(map: AMap): Any = AMap::class.java.getDeclaredField("mapDelegate").apply { isAccessible = true }.get(map)

    /**
     * The first overlay layer found among the delegate's fields is searched for Map fields, and
     * every Marker among their values is collected.
     */
    private fun markers(map: AMap): List<Marker> = fields(fields(delegate(map)).first { it is IGlOverlayLayer })
        .filterIsInstance<Map<*, *>>().flatMap { it.values }.filterIsInstance<Marker>().toList()

    /** The listeners of [type] the app registered on the map (what the SDK calls on a load or a tap). */
    private fun <T> listeners(map: AMap, type: Class<T>): List<T> {
        // The target is the first delegate field whose class has a public method named a that
        // takes one Int and returns a List. That method is invoked with the listener interface's
        // hashCode, and only entries of the requested type are kept.
        val mgr = fields(delegate(map)).first { o -> o.javaClass.methods.any { it.name == "a" && it.parameterTypes.contentEquals(arrayOf(Int::class.java)) && it.returnType == List::class.java } }
        return (mgr.javaClass.getMethod("a", Int::class.java).invoke(mgr, type.hashCode()) as List<*>).filterIsInstance(type)
    }

    /**
     * Marker ids are sorted so the comparison does not depend on drawing order.
     */
    private fun markerProjects(map: AMap) = markers(map).map { (it.`object` as NetProjectBean).id.orEmpty() }.sorted()

    private fun mapFragment(home: HomeActivity) = home.supportFragmentManager.fragments.filterIsInstance<MapFragment>().first()

    private fun projectTab(home: HomeActivity): ProjectFragment {
        home.findViewById<View>(R.id.tab_home_product).performClick()
        val pf = home.supportFragmentManager.fragments.filterIsInstance<ProjectFragment>().first()
        // The project tab holds two child pages; it is ready once both have views.
        check(AppHarness.waitFor { pf.childFragmentManager.fragments.count { it.view != null } == 2 })
        return pf
    }

    @Test
    fun mapMarkersOpenProjectWindowAndDetail() {
        val home = AppHarness.home()
        val map = mapFragment(home).map!!
        // A project whose position is not [lng, lat] gets no marker.
        Constant.netProjects.add(GsonUtil.fromJson(GsonUtil.toJson(Constant.netProjects[0]), NetProjectBean::class.java)
            .apply { id = "odd"; position = listOf(NetPosition().apply { postion = listOf("107.3", "33.1", "0") }) })
        // The load listeners are fired by hand to make the fragment draw its markers.
        listeners(map, AMap.OnMapLoadedListener::class.java).forEach { it.onMapLoaded() }
        assertEquals(Constant.netProjects.mapNotNull { it.id }.filter { it != "odd" }.sorted(), markerProjects(map))
        // The added project is removed at once because Constant.netProjects is shared with the
        // redraw below and with later tests.
        Constant.netProjects.removeAll { it.id == "odd" }
        markers(map).forEach {
            val pos = (it.`object` as NetProjectBean).position!![0].postion!!
            // position holds longitude at index 0 and latitude at index 1.
            assertEquals(pos[1].toDouble(), it.position.latitude, 1e-6)
            assertEquals(pos[0].toDouble(), it.position.longitude, 1e-6)
        }

        // Tapping the marker of a package child shows its popup with the parent's groups.
        val marker = markers(map).first { (it.`object` as NetProjectBean).id == "1041" }
        // The click listeners are fired by hand with the chosen marker, as a real tap would do.
        listeners(map, AMap.OnMarkerClickListener::class.java).forEach { it.onMarkerClick(marker) }
        // The popup is read from the application shadow's latest popup window.
        val window = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(window.isShowing)
        val p = marker.`object` as NetProjectBean
        val pop = window.contentView
        assertEquals("电池材料产业园一期正极材料车间", text(pop, R.id.tv_project_name))
        assertEquals("产业发展", text(pop, R.id.tv_project_plan))
        assertEquals("2025-01-01", text(pop, R.id.tv_star_time))
        assertEquals("2026-12-31", text(pop, R.id.tv_end_time))
        assertEquals("第二包抓组", text(pop, R.id.tv_actor))
        assertEquals("第一督办组", text(pop, R.id.tv_isp))
        assertEquals(statusLabel[p.constrstatus], text(pop, R.id.tv_state))
        assertEquals("具体项目", text(pop, R.id.tv_level))
        assertEquals(listOf("包抓组", "督办组", "进度"), listOf(R.id.tv_baozhua_nama, R.id.tv_inp_name, R.id.tv_state_name).map { text(pop, it) })

        // The detail button opens the project detail and dismisses the popup.
        pop.findViewById<View>(R.id.tv_go_detail).performClick()
        assertEquals("1041", projectOf(assertStarted(home, ProjectDetailActivity::class.java)).id)
        assertFalse(window.isShowing)

        // A map view built again registers again and draws the markers anew.
        val frag = mapFragment(home)
        // Detaching and attaching again rebuilds the fragment's view and map. frag.map is read
        // again at the check below, so it refers to the new map.
        home.supportFragmentManager.beginTransaction().detach(frag).commitNow()
        home.supportFragmentManager.beginTransaction().attach(frag).commitNow()
        org.greenrobot.eventbus.EventBus.getDefault().post(com.eltetor.build.entities.event.RefreshBean())
        assertEquals(Constant.netProjects.mapNotNull { it.id }.sorted(), markerProjects(frag.map!!))
    }

    @Test
    fun mapSearchListsMatchesAndOpensThem() {
        val home = AppHarness.home()
        val frag = mapFragment(home)
        val view = frag.requireView()
        val rv = view.findViewById<RecyclerView>(R.id.search_result)
        val input = view.findViewById<EditText>(R.id.et_address_search)
        // Typing alone filters the results; no search button is pressed.
        input.setText("产业园")
        val expected = Constant.netProjects.filter { it.name!!.contains("产业园") }.map { it.name }
        // The seed is expected to have exactly three names containing 产业园, so indexes 1 and 2
        // below exist.
        assertEquals(3, expected.size)
        assertEquals(expected, rows(rv).map { text(it, R.id.project_name) })

        rows(rv)[1].performClick()
        assertEquals(expected[1], projectOf(assertStarted(home, ProjectDetailActivity::class.java)).name)

        // The map icon puts that one project on the map and shows its popup.
        rows(rv)[2].findViewById<View>(R.id.iv_go_map).performClick()
        // The map icon leaves only that project's marker and empties the search results.
        assertEquals(listOf(expected[2]), markers(frag.map!!).map { (it.`object` as NetProjectBean).name })
        assertEquals(0, rv.adapter!!.itemCount)
        val window = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(window.isShowing)
        assertEquals(expected[2], text(window.contentView, R.id.tv_project_name))
        window.dismiss()

        input.setText("")
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun mapFilterDrawerShowsTheFilteredProjects() {
        val home = AppHarness.home()
        val frag = mapFragment(home)
        val view = frag.requireView()
        // The drawer is opened and three pickers are set, then the filter is committed.
        view.findViewById<View>(R.id.iv_show_dl).performClick()
        view.findViewById<View>(R.id.tv_choose_type).performClick()
        pick("重大基础设施")
        view.findViewById<View>(R.id.tv_choose_state).performClick()
        pick("续建")
        view.findViewById<View>(R.id.tv_deal_state).performClick()
        pick("全部")
        assertEquals(listOf("重大基础设施", "续建", "全部"), listOf(R.id.tv_choose_type, R.id.tv_choose_state, R.id.tv_deal_state).map { text(view, it) })
        view.findViewById<View>(R.id.tv_commit).performClick()

        val vm = ApiViewModel()
        // The expected markers are the card query for the current year with status "continous" and
        // plan "1". Those are the values the 续建 and 重大基础设施 picks are expected to send; the plan id
        // is checked on every marker below.
        val expected = ids(result(vm.projectCardResp) { vm.queryCardProject(year, "continous", null, null, null, "1") }.all?.project).sorted()
        // The filter must keep some projects but not all, otherwise the marker comparison could
        // not tell a filtered map from an unfiltered one.
        assertTrue(expected.isNotEmpty() && expected.size < Constant.netProjects.size)
        assertTrue(AppHarness.waitFor { markers(frag.map!!).isNotEmpty() })
        assertEquals(expected, markerProjects(frag.map!!))
        markers(frag.map!!).forEach { assertEquals("1", (it.`object` as NetProjectBean).plan?.id) }
    }

    @Test
    fun dashboardCardsMatchReportAndDrillDown() {
        val home = AppHarness.home()
        val pf = projectTab(home)
        val view = pf.childFragmentManager.fragments.filterIsInstance<HomeFragment>().first().requireView()
        val vm = ApiViewModel()
        // The dashboard's report is fetched with the same "all" status and no other filters.
        val report = result(vm.projectCardResp) { vm.queryCardProject(null, "all", null, null, null, null) }
        val cards = listOf(
            Triple("全部", R.id.tv_all_title, report.all), Triple("新建", R.id.tv_newcreate_title, report.newcreate),
            Triple("续建", R.id.tv_continous_title, report.continous), Triple("进行中", R.id.tv_ongoing_title, report.ongoing),
            Triple("延期进行", R.id.tv_delaying_title, report.delaying), Triple("延期完成", R.id.tv_delayed_title, report.delayed),
            Triple("完成", R.id.tv_finish_title, report.finished))
        // The first card is polled, since the fragment loads asynchronously; the other cards are
        // then read directly.
        assertTrue(AppHarness.waitFor { text(view, R.id.tv_all_title) == "全部${n(report.all)}个项目" })
        cards.forEach { (label, id, card) -> assertEquals("$label${n(card)}个项目", text(view, id)) }

        val tiles = listOf(R.id.ll_new_create_project, R.id.ll_continues_project, R.id.ll_ongoing_project,
            R.id.ll_delaying_project, R.id.ll_delayed_project, R.id.ll_finish_project)
        // The six tiles pair with the cards after 全部. filterProject is cleared before each tap so
        // that any value in it came from that tap.
        tiles.zip(cards.drop(1)).forEach { (tile, c) ->
            Constant.filterProject = emptyList()
            view.findViewById<View>(tile).performClick()
            val next = shadowOf(home).nextStartedActivity
            // A tile with zero projects opens nothing; the card's label is the message of the null
            // assertion.
            if (n(c.third) > 0) {
                assertEquals(ProjectFilterListActivity::class.java.name, next?.component?.className)
                // For example, in 2025 a 续建 card with 4 projects sends "2025年\n续建4个项目".
                assertEquals("${year}年\n${c.first}${n(c.third)}个项目", next.getStringExtra("filter_value"))
                assertEquals(ids(c.third?.project), ids(Constant.filterProject))
            } else assertNull(c.first, next)
        }

        // A legend row of the first pie lists that segment's projects.
        val amounts = result(vm.cardTotalAmount) { vm.queryCardByTotalAmount(null, "all", null, null, null, null) }
        val plan = amounts.plan!![0]
        val pager = view.findViewById<PieTotalView>(R.id.pie_total_amount).findViewById<ViewPager>(R.id.pie_pager)
        // Pager children are not assumed to be in page order, so the page is found by the plan
        // name it shows.
        assertTrue(AppHarness.waitFor { (0 until pager.childCount).any { text(pager.getChildAt(it), R.id.tv_name) == plan.name } })
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.first { text(it, R.id.tv_name) == plan.name }
        val legend = page.findViewById<PieDataView>(R.id.pie_data_View)
        ((legend.getChildAt(0) as ViewGroup).getChildAt(0)).performClick()
        val seg = plan.segment!![0]
        val next = assertStarted(home, ProjectFilterListActivity::class.java)
        // The description joins the chart title, year, segment type, plan name and project count,
        // separated by line breaks.
        assertEquals("各类别项目数量情况(按计划总投资)\n$year\n${seg.type}\n${plan.name}\n${seg.project!!.size}个", next.getStringExtra("filter_value"))
        assertEquals(ids(seg.project), ids(Constant.filterProject))

        // The drawer's year filter rebuilds the per-plan status pages, whose 全部 tile opens that year's list.
        view.findViewById<View>(R.id.iv_show_dl).performClick()
        view.findViewById<View>(R.id.tv_choose_time).performClick()
        pick("2025")
        view.findViewById<View>(R.id.tv_commit).performClick()
        // The expected state counts are queried for 2025, the year picked in the drawer.
        val byState = result(vm.cardStageResp) { vm.queryCardByState("2025", "all", null, null, null, null) }.plan!![0]
        val want = with(byState) { listOf(all, newcreate, continous, ongoing, delaying, delayed, finished).map { "${n(it)}" } }
        val statePager = view.findViewById<ViewPager>(R.id.vp_state_count)
        // The helper returns null until the pager has been rebuilt with a page for this plan.
        fun statePage() = (0 until statePager.childCount).map { statePager.getChildAt(it) }.firstOrNull { text(it, R.id.tv_name) == byState.name }
        assertTrue(AppHarness.waitFor { statePage()?.let { p -> listOf(R.id.tv_state_all, R.id.tv_state_new_build, R.id.tv_state_continue,
            R.id.tv_state_ongoing, R.id.tv_state_delaying, R.id.tv_state_delayed, R.id.tv_state_finish).map { text(p, it) } } == want })
        // The page's 全部 tile fills filterProject with that plan's projects for the year.
        statePage()!!.findViewById<View>(R.id.tv_state_all).performClick()
        assertEquals(ids(byState.all?.project), ids(Constant.filterProject))

        // The 全部 card switches to the project list page.
        view.findViewById<View>(R.id.ll_all_project).performClick()
        assertTrue(AppHarness.waitFor { pf.requireView().findViewById<ViewPager>(R.id.ll_pager).currentItem == 1 })
    }

    @Test
    fun filterListResolvesIdsAndOpensDetail() {
        AppHarness.home()
        val first = Constant.netProjects.first { it.id == "101" }
        val child = Constant.netProjects.first { it.id == "1081" }
        // The id "nope" matches no project and must be dropped. The other two are listed in the
        // given order, so 1081 comes before 101.
        Constant.filterProject = listOf("1081", "nope", "101").map { NetProjectBean().apply { id = it } }
        val list = Robolectric.buildActivity(ProjectFilterListActivity::class.java, Intent().putExtra("filter_value", "${year}年\n续建2个项目")).setup().get()
        assertEquals("${year}年\n续建2个项目", list.findViewById<TextView>(R.id.tv_desc).text.toString())
        val rows = rows(list.findViewById(R.id.rv_list))
        assertEquals(listOf(child.name, first.name), rows.map { text(it, R.id.project_name) })
        // 101: budget 48,000, consumed 11,000 + 9,500; its own actor group. 1081 takes its package's group.
        assertEquals(listOf("48,000万", "20,500万(42)", "第一包抓组", "否"),
            listOf(R.id.tv_total_money, R.id.tv_project_state, R.id.tv_project_percent, R.id.tv_users).map { text(rows[1], it) })
        assertEquals("第二包抓组", text(rows[0], R.id.tv_project_percent))
        rows[1].performClick()
        assertEquals("101", projectOf(assertStarted(list, ProjectDetailActivity::class.java)).id)
    }

    @Test
    fun projectListSearchesAndRefreshes() {
        val home = AppHarness.home()
        val pf = projectTab(home)
        pf.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val view = pf.childFragmentManager.fragments.filterIsInstance<TabProjectFragment>().first().requireView()
        val rv = view.findViewById<RecyclerView>(R.id.rv_project_layout)
        fun names() = (rv.adapter as ProjectAdapter).projects.map { it.name }
        val everything = Constant.netProjects.map { it.name }
        assertEquals(everything, names())

        view.findViewById<EditText>(R.id.et_search_input).setText("物流园")
        view.findViewById<View>(R.id.tv_search).performClick()
        assertEquals(listOf("智慧物流园", "智慧物流园冷链仓储中心", "智慧物流园信息平台"), names())
        rows(rv)[1].performClick()
        assertEquals("智慧物流园冷链仓储中心", projectOf(assertStarted(home, ProjectDetailActivity::class.java)).name)

        pf.requireView().findViewById<View>(R.id.iv_refresh).performClick()
        assertTrue(AppHarness.waitFor { names() == everything })
        assertEquals("", view.findViewById<EditText>(R.id.et_search_input).text.toString())
    }

    /**
     * The project is passed as JSON in the "project" extra, as the other screens do.
     */
    private fun detail(p: NetProjectBean) = Robolectric.buildActivity(ProjectDetailActivity::class.java, Intent().putExtra("project", GsonUtil.toJson(p))).setup().get()

    @Test
    fun projectDetailShowsBasicsMilestonesAndRecordButton() {
        AppHarness.home()
        // A project on the server's to-supervise list has its 项目施工 stage ongoing or delaying.
        val p = Constant.netProjects.first { it.id == Constant.netUseProjects.first().id }
        val vm = ApiViewModel()
        // The detail's milestones come from the dealKb stages for this project id.
        val stages = result(vm.dealKbResp) { vm.queryDealKb(null, null, p.id) }.stage!!
        val act = detail(p)
        val root = act.window.decorView
        val rv = act.findViewById<RecyclerView>(R.id.rv_milepost)
        assertTrue(AppHarness.waitFor { rv.childCount == stages.size })
        assertEquals(p.name, text(root, R.id.tv_project_name))
        assertEquals(Constant.netPlans.first { it.id == p.plan?.id }.name, text(root, R.id.tv_project_plan))
        // The start and end fields show only the first four characters of the budget dates.
        assertEquals(p.budget!!.start!!.take(4), text(root, R.id.tv_star_time))
        assertEquals(p.budget!!.end!!.take(4), text(root, R.id.tv_end_time))
        assertEquals(Constant.netActors.first { it.id == p.actor?.id }.name, text(root, R.id.tv_actor))
        assertEquals(Constant.netInspectors.first { it.id == p.inspector?.id }.name, text(root, R.id.tv_isp))
        assertEquals(statusLabel[p.constrstatus], text(root, R.id.tv_state))
        // Each milestone row shows the stage name and its status label, in stage order.
        assertEquals(stages.map { it.name + statusLabel[it.status] }, rows(rv).map { text(it, R.id.tv_milepost_name) + text(it, R.id.tv_state_name) })

        // A stage shows the pie of its work items; a slice with items opens them.
        val i = stages.indexOfFirst { it.name == "项目施工" }
        val stage = stages[i]
        // Tapping a stage row shows that stage's pie; tapping it again on the later line hides it.
        rows(rv)[i].performClick()
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.ll_pie_stage).visibility)
        val c = stage.count!!
        // The counts follow the order of statusLabel's keys, with missing counts taken as 0. k is
        // the first status that has items.
        val counts = listOf(c.notused, c.unknown, c.notstart, c.ongoing, c.delaying, c.delayed, c.finished).map { it ?: 0 }
        val k = counts.indexOfFirst { it > 0 }
        val legend = act.findViewById<PieDataView>(R.id.sp_pie_data_View)
        ((legend.getChildAt(k) as ViewGroup).getChildAt(0)).performClick()
        val next = assertStarted(act, DealFilterListActivity::class.java)
        // The legend row at k opens the filtered work-item list for this stage, this status and
        // this project.
        assertEquals(listOf(stage.id, statusLabel.keys.elementAt(k), p.id),
            listOf("filter_stage", "filter_work_item", "filter_project").map { next.getStringExtra(it) })
        rows(rv)[i].performClick()
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_pie_stage).visibility)

        val record = act.findViewById<TextView>(R.id.go_record)
        // The record button shows only when 项目施工 is ongoing or delaying, which the comment above
        // guarantees for this project.
        assertEquals(View.VISIBLE, record.visibility)
        assertEquals("督查记录", record.text.toString())
        record.performClick()
        assertEquals(p.id, assertStarted(act, BuildInspectActivity::class.java).getStringExtra("inspect_detail_project"))

        // No record button when 项目施工 is not under way.
        val other = Constant.netProjects.first { q -> q.ispatched != true && Constant.netUseProjects.none { it.id == q.id } && q.cancelled != true }
        val vm2 = ApiViewModel()
        val otherStages = result(vm2.dealKbResp) { vm2.queryDealKb(null, null, other.id) }.stage!!
        // This asserts the precondition that makes the hidden record button the expected result.
        assertTrue(otherStages.none { it.name == "项目施工" && it.status in listOf("ongoing", "delaying") })
        val act2 = detail(other)
        assertTrue(AppHarness.waitFor { act2.findViewById<RecyclerView>(R.id.rv_milepost).childCount == otherStages.size })
        assertEquals(View.GONE, act2.findViewById<View>(R.id.go_record).visibility)
    }

    @Test
    fun yearPickWithoutSuperviseViewLeavesNoLoading() {
        AppHarness.home("13900000000")
        val act = detail(Constant.netProjects.first { it.ispatched != true })
        // tv_time opens a year picker, which is confirmed without turning the wheel.
        act.findViewById<View>(R.id.tv_time).performClick()
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        (all(picker).first { it is TextView && it.text.toString() == "确定" }).performClick()
        assertEquals("2018", text(act.window.decorView, R.id.tv_time))
        // No LoadingDialog may still be showing after the pick.
        assertTrue(ShadowDialog.getShownDialogs().none { it is com.eltetor.build.views.LoadingDialog && it.isShowing })
    }

    private fun groupNames(rv: RecyclerView) = (rv.adapter as PeopleDetailAdapter).mData.map { it.name }

    @Test
    fun teamPagesListGroupsAndDial() {
        AppHarness.login()
        val actor = Robolectric.buildActivity(ActorDetailActivity::class.java, Intent().putExtra("id", "1")).setup().get()
        // The group name arrives asynchronously, so the title is polled before the list is read.
        assertTrue(AppHarness.waitFor { actor.findViewById<TextView>(R.id.tv_the_name).text.toString() == "第一包抓组" })
        val list = actor.findViewById<RecyclerView>(R.id.rv_actor_list)
        assertEquals(listOf("组长", "副组长", "成员", "行业部门", "属地", "项目业主"), groupNames(list))
        // Row 2 is the 成员 group, whose people list starts unfolded.
        val members = rows(list)[2]
        val people = members.findViewById<ViewGroup>(R.id.ll_people_info)
        assertEquals(View.VISIBLE, people.visibility)
        assertEquals(listOf("陈静", "杨帆"), (0 until people.childCount).map { text(people.getChildAt(it), R.id.tv_name_value) })
        assertEquals(listOf("姓名", "电话", "邮箱", "单位"), listOf(R.id.tv_name, R.id.tv_phone, R.id.tv_email, R.id.tv_dept).map { text(people.getChildAt(0), it) })
        // Tapping a phone value starts an ACTION_DIAL intent with a tel: URI for that number.
        people.getChildAt(1).findViewById<View>(R.id.tv_phone_value).performClick()
        val dial = shadowOf(actor).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13700000004", dial.data.toString())
        // The group header folds the group.
        members.findViewById<View>(R.id.ll_desc).performClick()
        // A fixed 500 ms pause lets the fold take effect before the row is read again.
        AppHarness.waitFor(500) { false }
        // The view holder is fetched again because the fold may rebind the row.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.ll_people_info).visibility)

        val inspector = Robolectric.buildActivity(InspectorDetailActivity::class.java, Intent().putExtra("id", "1")).setup().get()
        assertTrue(AppHarness.waitFor { inspector.findViewById<TextView>(R.id.tv_the_name).text.toString() == "第一督办组" })
        val ilist = inspector.findViewById<RecyclerView>(R.id.rv_inspector_list)
        assertEquals(listOf("组长", "成员", "牵头领导"), groupNames(ilist))
        val ipeople = rows(ilist)[1].findViewById<ViewGroup>(R.id.ll_people_info)
        assertEquals(listOf("张伟", "孙浩"), (0 until ipeople.childCount).map { text(ipeople.getChildAt(it), R.id.tv_name_value) })

        // An unknown group shows the server's message.
        Robolectric.buildActivity(InspectorDetailActivity::class.java, Intent().putExtra("id", "999")).setup()
        // The unknown id produces a toast with the server's error key shown as it is.
        assertTrue(AppHarness.waitFor { AppHarness.toastText() != null })
        assertEquals("error.team.id", AppHarness.toastText())
    }
}
