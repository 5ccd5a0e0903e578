/*
 * Drives the 执行 screens in Robolectric and checks what they show against the backend's own
 * answers. Each test reaches a screen through AppHarness, either the home activity switched to the
 * 执行 tab by homeOnDealTab or a DealFilterListActivity built from an Intent by openFilterList. It
 * then fetches the same report through ScreenKit.ask and compares the rendered labels, counts and
 * rows with it. ScreenKit.rows lays a RecyclerView out tall enough that every row is bound before
 * its texts are read. AppHarness.waitFor polls until the screens' asynchronous loads arrive. The
 * checkpoint test changes server data and puts it back in a finally block, so the tests after it
 * see the same seed.
 */
package com.eltetor.build

import android.content.Intent
import android.graphics.Color
import android.view.*
import android.widget.*
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.eltetor.build.ScreenKit.ask
import com.eltetor.build.ScreenKit.frag
import com.eltetor.build.ScreenKit.rows
import com.eltetor.build.ScreenKit.tap
import com.eltetor.build.ScreenKit.text
import com.eltetor.build.ScreenKit.texts
import com.eltetor.build.activities.*
import com.eltetor.build.adapter.*
import com.eltetor.build.api.*
import com.eltetor.build.entities.netbean.*
import com.eltetor.build.entities.req.*
import com.eltetor.build.fragment.*
import com.eltetor.build.http.download.*
import com.eltetor.build.utils.*
import com.eltetor.build.views.*
import org.junit.Assert.*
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

/** The 执行 tab (dashboard, pending list, checkpoint dialog) and the filtered work-item list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ExecutionTest {
    /**
     * The statuses that count as pending. queryDealKb gets this list for both of its first two
     * filters, and queryDealList gets it as its status filter.
     */
    private val pending = mutableListOf("ongoing", "delaying")
    /**
     * The label a pending row shows in tv_is_deal for each pending status. The stage test also
     * uses the values to check that a list opened with "all" still holds only pending items.
     */
    private val statusLabel = mapOf("ongoing" to "进行中", "delaying" to "延期进行")

    @Test
    fun dashboardMatchesReportAndOpensOverdueList() {
        val home = homeOnDealTab()
        val kb = frag<DealKbFragment>(home)!!.requireView()
        val report = ask({ it.dealKbResp }) { it.queryDealKb(pending, pending, null) }
        val c = report.count!!
        // The order matches the four cells read on the next line: projects involved, pending
        // (ongoing + delaying), overdue (delaying) and recent (ongoing). For example, with ongoing
        // 3 and delaying 2 the cells must read "5", "2", "2" and "3".
        val expected = listOf(c.project!!.nonpatched!!, c.ongoing!! + c.delaying!!, c.delaying!!, c.ongoing!!).map { "$it" }
        // The fragment fills these cells after its own asynchronous load, so the check is polled
        // instead of asserted at once.
        assertTrue(AppHarness.waitFor { texts(kb, R.id.tv_sj_project, R.id.tv_wait_deal, R.id.tv_gq_deal, R.id.tv_jq_deal) == expected })
        assertEquals(listOf("涉及项目", "待执行", "过期待执行", "近期待执行"), texts(kb, R.id.tv_sj_name, R.id.tv_wait_name, R.id.tv_gq_name, R.id.tv_jq_name))
        // The year label is built from the device clock, so the expected text is built the same
        // way.
        assertEquals("年度：" + SimpleDateFormat("yyyy").format(Date()), text(kb, R.id.tv_time_3))
        // one block per stage with the same four numbers
        val blocks = rows(kb.findViewById(R.id.rv_kb_stage))
        // The stage blocks must follow the report's stage order, because the loop below compares
        // them by index.
        assertEquals(report.stage!!.map { it.name }, blocks.map { text(it, R.id.tv_name) })
        report.stage!!.forEachIndexed { i, s ->
            assertEquals(listOf(s.count!!.ongoing!! + s.count!!.delaying!!, s.count!!.delaying, s.count!!.ongoing).map { "$it" },
                texts(blocks[i], R.id.tv_wait_deal, R.id.tv_gq_deal, R.id.tv_jq_deal))
        }

        // This precondition makes the overdue-list check meaningful: with zero delaying items the
        // count check and the all() check below would pass on an empty list.
        assertTrue(c.delaying!! > 0)
        kb.tap(R.id.ll_gq_deal)
        // nextStartedActivity removes the recorded intent from the shadow, so each tap's intent is
        // read exactly once.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(DealFilterListActivity::class.java.name, next.component!!.className)
        assertEquals("delaying", next.getStringExtra("filter_work_item"))
        // The list activity is built from the captured intent, so it reads the same
        // filter_work_item extra that the tap put there.
        val list = Robolectric.buildActivity(DealFilterListActivity::class.java, next).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(AppHarness.waitFor { rv.adapter!!.itemCount == c.delaying })
        assertTrue(rows(rv).all { text(it, R.id.tv_is_deal) == "延期进行" })

        // the top 待执行 cell switches to the 项目执行 page
        kb.tap(R.id.ll_wait_deal)
        // The pager belongs to the parent fragment of DealKbFragment. Index 1 is the page the 待执行
        // cell switches to.
        val pager = frag<DealKbFragment>(home)!!.requireParentFragment().requireView().findViewById<ViewPager>(R.id.ll_pager)
        assertTrue(AppHarness.waitFor { pager.currentItem == 1 })
    }

    @Test
    fun pendingListFlattensProjectsAndSearchesByProjectName() {
        val home = homeOnDealTab()
        val view = frag<DealListFragment>(home)!!.requireView()
        val report = ask({ it.dealListResp }) { it.queryDealList(null, null, pending) }
        // Flattening into (project name, item) pairs in project order gives the order the adapter
        // is expected to use, since the rows are compared by index.
        val items = report.project!!.flatMap { p -> p.workitem!!.map { p.name!! to it } }
        val rv = view.findViewById<RecyclerView>(R.id.rv_deal_layout)
        assertTrue(AppHarness.waitFor { rv.adapter!!.itemCount == items.size })
        rows(rv).forEachIndexed { i, row ->
            val (project, w) = items[i]
            // The date text is the prefix plus the first 16 characters of enddate. For example, a
            // 19-character timestamp loses its last three characters.
            assertEquals(listOf(project, w.name, statusLabel[w.status], "截止日期：" + w.enddate!!.take(16)),
                texts(row, R.id.project_name, R.id.tv_work_name, R.id.tv_is_deal, R.id.tv_time))
            // Only delaying items are drawn in the red colour; every other status uses the dark
            // one.
            assertEquals(Color.parseColor(if (w.status == "delaying") "#FF5151" else "#181818"),
                row.findViewById<TextView>(R.id.tv_is_deal).currentTextColor)
        }
        val (_, w) = items[0]
        // Set and stage names are resolved through the config lists that loadConfig filled. Type
        // "verify" maps to 审批项 and every other type maps to 工作项.
        assertEquals(listOf(Constant.netWorkSet.first { it.id == w.workset }.name, Constant.netStages.first { it.id == w.stage }.name,
            if (w.type == "verify") "审批项" else "工作项", w.dept?.name),
            texts(rows(rv)[0], R.id.tv_work_set, R.id.tv_work_stage, R.id.tv_work_type, R.id.tv_zr_dept))

        // The search key is the last project's name. The strict less-than check below therefore
        // needs items from at least one project whose name does not contain it.
        val key = items.last().first
        view.findViewById<EditText>(R.id.et_search_input).setText(key)
        view.tap(R.id.tv_search)
        val found = rows(rv)
        // The rows are read right after the tap with no waitFor, so the search is expected to
        // filter the loaded data synchronously.
        assertEquals(items.count { it.first.contains(key) }, found.size)
        assertTrue(found.size < items.size && found.all { text(it, R.id.project_name).contains(key) })
        view.findViewById<EditText>(R.id.et_search_input).setText("")
        view.tap(R.id.tv_search)
        assertEquals(items.size, rows(rv).size)
        // An item with no end date shows an empty date.
        (rv.adapter as DealAdapter).apply { mData = listOf(NetDealWorkItem().apply { status = "ongoing" }) }.notifyDataSetChanged()
        // With enddate null, only the prefix remains.
        assertEquals("截止日期：", text(rows(rv)[0], R.id.tv_time))
    }

    @Test
    fun closingACheckpointTakesTheItemOffThePendingList() {
        val home = homeOnDealTab()
        val rv = frag<DealListFragment>(home)!!.requireView().findViewById<RecyclerView>(R.id.rv_deal_layout)
        val adapter = rv.adapter as DealAdapter
        assertTrue(AppHarness.waitFor { adapter.itemCount > 0 })
        val before = adapter.itemCount
        // The item is captured before the click, so the later checks can find it by project id and
        // item id even after the adapter's data changes.
        val item = adapter.mData[0]
        rows(rv)[0].performClick()
        // Clicking a pending row is expected to open a DealViewDialog, which becomes the latest
        // dialog.
        val dialog = ShadowDialog.getLatestDialog() as DealViewDialog
        val switches = dialog.findViewById<LinearLayout>(R.id.ll_switch).children.toList()
        // The expected switch titles are the config work item's checkpoints in their order, each
        // resolved to its title through netCheckPoint.
        val titles = Constant.netWorkItem.first { it.id == item.id }.checkpoints!!.map { cp -> Constant.netCheckPoint.first { it.id == cp.id }.title }
        assertEquals(titles, switches.map { text(it, R.id.tv_is_sj) })
        // A freshly opened dialog has every checkpoint switch off.
        assertTrue(switches.none { sb(it).isChecked })
        // A failed update clears the loading and leaves the list as it was.
        AccountKit.withClosedProxy {
            dialog.window!!.decorView.tap(R.id.tv_accept)
            // Tapping accept shows a LoadingDialog, which becomes the latest dialog and must be
            // dismissed once the call fails.
            val loading = ShadowDialog.getLatestDialog()
            assertTrue(loading is LoadingDialog && AppHarness.waitFor { !loading.isShowing })
        }
        assertEquals(before, adapter.itemCount)
        // Shown again for an item that matches no work item, the dialog holds no rows of the last one.
        rows(rv)[0].performClick()
        // An id that matches no config work item must leave the switch container empty, not keep
        // the rows of the previous item.
        dialog.setData(NetDealWorkItem().apply { id = "none" })
        assertEquals(0, dialog.findViewById<LinearLayout>(R.id.ll_switch).childCount)
        dialog.setData(item)
        try {
            // Only the switch tagged "closed" is turned on before accepting.
            sb(dialog.findViewById<LinearLayout>(R.id.ll_switch).children.first { sb(it).tag == "closed" }).performClick()
            dialog.window!!.decorView.tap(R.id.tv_accept)
            // The dialog closes on accept without waiting for the update to finish; the list
            // change is polled for afterwards.
            assertFalse(dialog.isShowing)
            assertTrue(AppHarness.waitFor { adapter.itemCount == before - 1 })
            assertTrue(adapter.mData.none { same(it, item) })
            // The server-side check queries only this item's project, with the same pending
            // statuses.
            val after = ask({ it.dealListResp }) { it.queryDealList(listOf(item.projectId!!), null, pending) }
            assertTrue(after.project!!.flatMap { it.workitem.orEmpty() }.none { it.id == item.id })
        } finally {
            // reopen the item: a later result without `closed` puts it back to its date-based status
            ask({ it.updateDealResp }) {
                // The reopening update sends closed = false for the same project and item, dated
                // now, so the seed's pending list is whole again for later tests.
                it.updateDeal(UpdateDealReq().apply {
                    project = NetProjectBean().apply { id = item.projectId }
                    workitem = NetWorkItem().apply { id = item.id }
                    date = TimeUtil.getTime(System.currentTimeMillis())
                    value = hashMapOf("closed" to false)
                })
            }
        }
    }

    @Test
    fun notusedSwitchHidesAndClearsTheOtherCheckpoints() {
        AppHarness.home()
        val list = openFilterList("filter_work_item" to "all")
        val rv = list.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(AppHarness.waitFor { rv.adapter!!.itemCount > 0 })
        val data = (rv.adapter as DealAdapter).mData
        // The test needs a verify-type item with more than two checkpoints, so that switches other
        // than notused exist. If the data has none, pos is -1 and rows(rv)[pos] throws.
        val pos = data.indexOfFirst { w -> Constant.netWorkItem.first { it.id == w.id }.checkpoints!!.size > 2 && w.type == "verify" }
        rows(rv)[pos].performClick()
        val dialog = ShadowDialog.getLatestDialog() as DealViewDialog
        val switches = dialog.findViewById<LinearLayout>(R.id.ll_switch).children.toList()
        // Exactly one switch is expected to carry the "notused" tag; single() fails if there are
        // none or several.
        val (notused, others) = switches.partition { sb(it).tag == "notused" }
        sb(others.first()).performClick()
        // Turning notused on after checking another switch must hide the other switches and
        // uncheck them.
        sb(notused.single()).performClick()
        assertTrue(others.all { it.visibility == View.GONE && !sb(it).isChecked })
        sb(notused.single()).performClick()
        // Turning notused off shows the other switches again; only their visibility is asserted
        // here.
        assertTrue(others.all { it.visibility == View.VISIBLE })
        // The un-accept button closes the dialog without sending an update.
        dialog.window!!.decorView.tap(R.id.tv_un_accept)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun stageBlockOpensItsPendingItemsFilteredByStage() {
        val home = homeOnDealTab()
        val stageRv = frag<DealKbFragment>(home)!!.requireView().findViewById<RecyclerView>(R.id.rv_kb_stage)
        assertTrue(AppHarness.waitFor { stageRv.adapter!!.itemCount > 0 })
        val stages = (stageRv.adapter as DealKbAdapter).stages
        // The stage with the most pending items is picked, so the opened list is not empty as long
        // as any stage has pending items.
        val stage = stages.maxByOrNull { it.count!!.ongoing!! + it.count!!.delaying!! }!!
        val total = stage.count!!.ongoing!! + stage.count!!.delaying!!
        // The block is looked up again after each tap, because a tap may rebind the row to a
        // different view.
        fun block() = rows(stageRv)[stages.indexOf(stage)]
        block().tap(R.id.ll_title)
        assertEquals(View.GONE, block().findViewById<View>(R.id.ll_content).visibility)
        block().tap(R.id.ll_title)
        assertEquals(View.VISIBLE, block().findViewById<View>(R.id.ll_content).visibility)

        block().tap(R.id.ll_wait_deal)
        val next = shadowOf(home).nextStartedActivity
        // A stage block opens its list with the work-item filter "all" plus the stage id, not with
        // the pending filter.
        assertEquals("all", next.getStringExtra("filter_work_item"))
        assertEquals(stage.id, next.getStringExtra("filter_stage"))
        val list = Robolectric.buildActivity(DealFilterListActivity::class.java, next).setup().get()
        // The list's description shows the filter_value extra passed in by the stage block.
        assertEquals(next.getStringExtra("filter_value"), text(list.window.decorView, R.id.tv_desc))
        val rv = list.findViewById<RecyclerView>(R.id.rv_list)
        // The list must hold every pending item of the stage, which is ongoing + delaying from the
        // stage's counts.
        assertTrue(AppHarness.waitFor { rv.adapter!!.itemCount == total })
        val stageName = Constant.netStages.first { it.id == stage.id }.name
        assertTrue(rows(rv).all { text(it, R.id.tv_work_stage) == stageName && text(it, R.id.tv_is_deal) in statusLabel.values })
    }

    @Test
    fun projectFilterListsItsItemsAndTapNeedsModifyPermission() {
        AppHarness.login("13900000000")
        // The last project in the delaying-only report is used, so the list is opened with both a
        // project filter and the delaying filter.
        val project = ask({ it.dealListResp }) { it.queryDealList(null, null, listOf("delaying")) }.project!!.last()
        val list = openFilterList("filter_project" to project.id!!, "filter_work_item" to "delaying")
        val rv = list.findViewById<RecyclerView>(R.id.rv_list)
        assertTrue(AppHarness.waitFor { rv.adapter!!.itemCount == project.workitem!!.size })
        assertTrue(rows(rv).all { text(it, R.id.project_name) == project.name && text(it, R.id.tv_is_deal) == "延期进行" })
        rows(rv)[0].performClick()
        // With this login, tapping a row opens no DealViewDialog.
        assertTrue(ShadowDialog.getShownDialogs().none { it is DealViewDialog })
    }

    private fun homeOnDealTab(): HomeActivity {
        val home = AppHarness.home()
        // The config is loaded before the tab is tapped, so the Constant lookups are filled when
        // the fragments bind.
        AppHarness.loadConfig()
        home.window.decorView.tap(R.id.tab_fuc_page)
        // check() throws if either child fragment has no view before waitFor gives up.
        check(AppHarness.waitFor { frag<DealKbFragment>(home)?.view != null && frag<DealListFragment>(home)?.view != null })
        return home
    }

    /**
     * filter_value is always set to 项目执行; the caller's pairs are added as further string extras.
     */
    private fun openFilterList(vararg extras: Pair<String, String>): DealFilterListActivity {
        val ctx = RuntimeEnvironment.getApplication()
        AppHarness.loadConfig()
        val intent = Intent(ctx, DealFilterListActivity::class.java).putExtra("filter_value", "项目执行")
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(DealFilterListActivity::class.java, intent).setup().get()
    }

    /**
     * Rows are matched by project id and item id together.
     */
    private fun same(a: NetDealWorkItem, b: NetDealWorkItem) = a.projectId == b.projectId && a.id == b.id
    private fun sb(row: View) = row.findViewById<SwitchButton>(R.id.sb_default)
}


/** Helpers shared by ExecutionTest, SupervisionTest and OtherScreensTest. */
internal object ScreenKit {
    /**
     * The search goes only one level deep, into the child fragments of the activity's top-level
     * fragments. It returns the first fragment of type T, or null if there is none.
     */
    inline fun <reified T : Fragment> frag(home: HomeActivity): T? =
        home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<T>().firstOrNull()

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    fun texts(root: View, vararg ids: Int) = ids.map { text(root, it) }
    fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * The search is depth-first and returns the first TextView whose text equals value, or null.
     */
    fun byText(root: View, value: String): View? = when (root) {
        is TextView -> root.takeIf { it.text.toString() == value }
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { byText(root.getChildAt(it), value) }
        else -> null
    }

    /** Lays the list out tall enough to bind every row and returns the rows in adapter order. */
    fun rows(rv: RecyclerView): List<View> {
        // The exact 1080 × 40000 px spec binds every row that fits in that height. A list taller
        // than that leaves some positions without a view holder, and the !! below then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 40000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Calls the view model as the screens do and returns what it posts. */
    fun <T> ask(live: (ApiViewModel) -> MutableLiveData<T>, call: (ApiViewModel) -> Unit): T {
        // A new ApiViewModel on each call means the posted value cannot be one left over from an
        // earlier call. check() throws if nothing is posted before waitFor gives up.
        val vm = ApiViewModel()
        call(vm)
        check(AppHarness.waitFor { live(vm).value != null })
        return live(vm).value!!
    }

}
