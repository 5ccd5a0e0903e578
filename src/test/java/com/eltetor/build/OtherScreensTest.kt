/*
 * Drives screens that no other screen in the app starts, each through Robolectric. Each test seeds
 * the `build_prefs` shared preferences or a `Constant` list, then builds the activity with
 * `setup()`. It reads list rows through the `ScreenKit` `rows` and `text` helpers and checks the
 * intents the screen starts through `shadowOf(act).nextStartedActivity`. Tests that list projects
 * first call `AppHarness.home()` so that `Constant.netProjects` is filled. The statistics test
 * empties `Constant.workStatisticsList` at its end so later tests start without its entry.
 */
package com.eltetor.build

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.view.*
import android.widget.*
import androidx.fragment.app.FragmentFactory
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.eltetor.build.ScreenKit.rows
import com.eltetor.build.ScreenKit.tap
import com.eltetor.build.ScreenKit.text
import com.eltetor.build.activities.*
import com.bralalio.ft.ui.video.VideoSurface
import com.eltetor.build.entities.*
import com.eltetor.build.entities.netbean.NetInspectorRecord
import com.eltetor.build.entities.netbean.NetInspectorValue
import com.eltetor.build.fragment.*
import com.eltetor.build.utils.*
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException

/** Section G: screens the app declares but nothing starts, each through its own code. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OtherScreensTest {
    /**
     * This is a getter, so it reads the application again on each use and gets the one Robolectric
     * made for the current test.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun collectListsSavedFiltersAndOpensThem() {
        // This bean has no `searchType` set, and the test expects it under the map filter label.
        // Its `progress` of 50 and `totalMoneyEnd` of 100 become the two parts of its summary
        // line, and `result` is the JSON later passed on as the `result` extra.
        val map = SearchBean().apply { progress = 50; totalMoneyEnd = "100"; result = "[]"; dealTime = "3天前" }
        // `searchType` 1 with `overdue` set gives the statistics filter row. `progress` keeps its
        // default, so the summary reads 0% followed by the overdue marker.
        val stats = SearchBean().apply { searchType = 1; overdue = true }
        // `commit()` writes synchronously, so the activity built next already finds both saved
        // filters in the string set.
        app.getSharedPreferences("build_prefs", Context.MODE_PRIVATE).edit()
            .putStringSet("collect_info_map_statistics", setOf(GsonUtil.toJson(map), GsonUtil.toJson(stats))).commit()
        val act = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        // Rows are keyed by their displayed name, so the checks below do not depend on the order
        // the string set comes back in.
        val rows = rows(act.findViewById(R.id.rv_collect)).associateBy { text(it, R.id.search_name) }
        assertEquals(setOf("地图筛选", "统计筛选"), rows.keys)
        assertEquals("进度：50%,总投资(万)：小于100", text(rows.getValue("地图筛选"), R.id.tv_search_value))
        assertEquals("筛选时间：3天前", text(rows.getValue("地图筛选"), R.id.tv_search_time))
        assertEquals("进度：0%,过期未处理", text(rows.getValue("统计筛选"), R.id.tv_search_value))
        // Clicking the map filter row must start the project filter screen and pass the saved
        // result JSON on unchanged.
        rows.getValue("地图筛选").performClick()
        shadowOf(act).nextStartedActivity.let {
            assertEquals(FilterProjectActivity::class.java.name, it.component!!.className)
            assertEquals("[]", it.getStringExtra("result"))
        }
        // `nextStartedActivity` removes the intent it returns, so this call sees only the start
        // caused by the statistics row.
        rows.getValue("统计筛选").performClick()
        assertEquals(StatisticsActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun filterProjectListsAllProjectsAndShowsEmptyImageForEmptyResult() {
        // `home()` fills `Constant.netProjects`, which the filter screen lists below.
        AppHarness.home()
        // Each call builds a separate `FilterProjectActivity` carrying the given result string as
        // its extra.
        fun open(result: String) = Robolectric.buildActivity(FilterProjectActivity::class.java,
            Intent(app, FilterProjectActivity::class.java).putExtra("result", result)).setup().get()
        val empty = open("[]")
        assertEquals("统计结果", text(empty.window.decorView, R.id.tv_title_content))
        // With an empty result the list still shows the known projects, by name, in the order of
        // `Constant.netProjects`.
        assertEquals(Constant.netProjects.map { it.name }, rows(empty.findViewById(R.id.rv_collect)).map { text(it, R.id.project_name) })
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.iv_empty).visibility)
        // A result holding one empty object is enough to keep the empty image from being visible.
        assertFalse(open("[{}]").findViewById<View>(R.id.iv_empty).visibility == View.VISIBLE)
    }

    @Test
    fun statisticsShowsTwoTabs() {
        // One statistics entry with four different counts, so each of the row's four cells can be
        // told apart.
        Constant.workStatisticsList = mutableListOf(WorkStatisticsBean().apply { type = 1; deal_complete = 1; deal_un_complete = 2; dealing = 3; no_need = 4 })
        val act = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()
        val tabs = act.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("审核统计表", "办理情况统计表"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Selecting the second tab must move the pager to page 1. The `WorkStatisticsFragment` is
        // then awaited before its list is read.
        tabs.getTabAt(1)!!.select()
        assertEquals(1, act.findViewById<ViewPager>(R.id.ll_pager).currentItem)
        assertTrue(AppHarness.waitFor { act.supportFragmentManager.fragments.any { it is WorkStatisticsFragment } })
        val row = rows(act.findViewById(R.id.rv_work_statistics))[0]
        assertEquals(listOf("1", "2", "3", "4"), listOf(R.id.tv_work_one, R.id.tv_work_two, R.id.tv_work_three, R.id.tv_work_four).map { text(row, it) })
        // Empties the shared list so later tests see no statistics.
        Constant.workStatisticsList = mutableListOf()
    }

    @Test
    fun inspectionListShowsStoredRecordsAndRecordOpensTheForm() {
        // `yearlyinvested` is 80, the value the row is expected to show in its `tv_inspect_user`
        // field.
        val record = NetInspectorRecord().apply { date = "2026-05-12 10:00:00"; value = NetInspectorValue().apply { yearlyinvested = 80 } }
        app.getSharedPreferences("build_prefs", Context.MODE_PRIVATE).edit().putStringSet("inspect_info", setOf(GsonUtil.toJson(record))).commit()
        val act = Robolectric.buildActivity(InspectionActivity::class.java).setup().get()
        assertEquals("稽查记录", text(act.window.decorView, R.id.tv_title_content))
        val row = rows(act.findViewById(R.id.rv_inspect_list)).single()
        assertEquals(listOf("稽查记录时间：2026-05-12 10:00:00", "80"), listOf(text(row, R.id.tv_time), text(row, R.id.tv_inspect_user)))
        // The record button must open the inspection form.
        act.window.decorView.tap(R.id.do_record)
        assertEquals(BuildInspectActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)

        // A record passed through a parcel keeps its problems and pictures.
        val bean = InspectBean().apply { questionList.add(QuestionBean().apply { value = "问题" }); imgList.add(ImageBean().apply { imgPath = "a.png" }) }
        // `setDataPosition(0)` rewinds the parcel after writing. Without it, `createFromParcel`
        // would start reading past the written data.
        val parcel = Parcel.obtain().apply { bean.writeToParcel(this, 0); setDataPosition(0) }
        InspectBean.createFromParcel(parcel).let { assertEquals(listOf("问题", "a.png"), listOf(it.questionList.single().value, it.imgList.single().imgPath)) }
    }

    @Test
    fun videoSurfacesKeepTheirOwnPlayersAndAnUnopenablePathIsNotPrepared() {
        // Two surfaces built from the same context must each hold a separate `MediaPlayer`.
        val first = VideoSurface(app)
        val second = VideoSurface(app)
        assertNotSame(first.player, second.player)
        // The shadow player is told to throw `IOException` when this path is set as a data source,
        // so loading it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/no/such.mp4"), IOException("cannot open"))
        // `EMULATE` sets how the shadow reacts to calls made in an invalid state. After the failed
        // load the player must still be `IDLE`, that is, never prepared.
        shadowOf(second.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        second.loadDataSource("/no/such.mp4")
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(second.player).state)
    }

    @Test
    fun approvalTabPageIsRebuiltWithItsPosition() {
        // `FragmentFactory` builds the fragment with its no-argument constructor, so the position
        // can only come back from the arguments.
        val restored = FragmentFactory().instantiate(app.classLoader, TabSpFragment::class.java.name) as TabSpFragment
        // Copies the arguments that a `TabSpFragment` built with position 2 stores. The rebuilt
        // instance must read 2 from them.
        restored.arguments = TabSpFragment(2).arguments
        assertEquals(2, restored.position)
    }

    @Test
    fun questionScreenHasTitleAndNoRows() {
        val act = Robolectric.buildActivity(QuestionActivity::class.java).setup().get()
        assertEquals("问题记录", text(act.window.decorView, R.id.tv_title_content))
        // The screen sets no adapter on its list, so no rows can show.
        assertNull(act.findViewById<RecyclerView>(R.id.rv_question).adapter)
    }

    @Test
    fun rejectingAnApprovalNeedsAReason() {
        val act = Robolectric.buildActivity(SPDetailActivity::class.java).setup().get()
        // Choosing the not-passed option and submitting with no reason must show the
        // reason-required toast and keep the screen open.
        act.window.decorView.tap(R.id.tv_not_normal)
        act.window.decorView.tap(R.id.tv_sp_commit)
        assertEquals("请填写不通过原因!", AppHarness.toastText())
        assertFalse(act.isFinishing)
        // Once a reason is filled in, the same submit completes and finishes the activity.
        act.findViewById<EditText>(R.id.et_reason).setText("资料不全")
        act.window.decorView.tap(R.id.tv_sp_commit)
        assertEquals("审核完成!", AppHarness.toastText())
        assertTrue(act.isFinishing)
    }
}
