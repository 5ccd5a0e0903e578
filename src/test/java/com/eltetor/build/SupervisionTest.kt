/*
 * Robolectric tests drive the supervise tab of HomeActivity and the supervision screens, comparing
 * what each screen shows with data fetched through ApiViewModel by ScreenKit.ask. Most tests open
 * the home activity through AppHarness, load config and wait for Constant's project lists before
 * reading any view, because the screens fill from asynchronous responses. Navigation is checked by
 * taking the next started intent from the launching activity's shadow and building the target
 * activity from that same intent, so it receives exactly the extras the app sent. Tests that
 * change server data compare totals before and after, and the problem-toggle test restores its
 * problem in a finally block.
 */
package com.eltetor.build

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.*
import android.widget.*
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.SingleRequest
import com.bralalio.ft.ui.imagePicker.ImagePickerActivity
import com.eltetor.build.ScreenKit.ask
import com.eltetor.build.ScreenKit.byText
import com.eltetor.build.ScreenKit.frag
import com.eltetor.build.ScreenKit.rows
import com.eltetor.build.ScreenKit.tap
import com.eltetor.build.ScreenKit.text
import com.eltetor.build.ScreenKit.texts
import com.eltetor.build.activities.*
import com.eltetor.build.adapter.*
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.*
import com.eltetor.build.fragment.*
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
import java.io.File
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date

/** The 督查 tab (dashboard, records, problems), the record form and detail, the filtered lists. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SupervisionTest {
    /**
     * Current year as four digits; the dashboard's default year label and the record cell's
     * filter_time extra are compared with it, so these checks follow the clock.
     */
    private val year = SimpleDateFormat("yyyy").format(Date())
    /**
     * Image bytes used twice: written as the camera shot in the picker flow and uploaded as the
     * record's photo in the detail test.
     */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

    @Test
    fun dashboardMatchesReportAndDrillsDown() {
        val home = homeOnSuperviseTab()
        // requireView throws without a view; homeOnSuperviseTab has already waited until all three
        // tab fragments have one.
        val kb = frag<InspectKbFragment>(home)!!.requireView()
        val report = kbReport()
        val c = report.count!!
        // The order must match the view ids read on the next line: unpatched projects, record
        // count, problem count, unresolved count, each turned into a string because texts returns
        // strings.
        val shown = listOf(c.project!!.nonpatched, c.count, c.problem!!.count, c.problem!!.tofix).map { "$it" }
        // Polled with waitFor because the fragment fills its cells only when the report response
        // arrives.
        assertTrue(AppHarness.waitFor { texts(kb, R.id.tv_sj_pro, R.id.tv_dc_record, R.id.tv_find_program, R.id.tv_un_deal_program) == shown })
        assertEquals("年度：$year", text(kb, R.id.tv_time_four))
        val months = rows(kb.findViewById(R.id.rv_tj_ins_ques))
        // The monthly table keeps the report's month order, one row per month.
        assertEquals(report.month!!.map { it.month }, months.map { text(it, R.id.tv_month) })
        assertEquals("${report.month!!.last().count!!.count}", text(months.last(), R.id.tv_dc_count))

        // each cell opens a list holding exactly the counted rows
        kb.tap(R.id.ll_dc_record)
        // nextStartedActivity removes the intent it returns, so each tap is followed by exactly
        // one read.
        val records = shadowOf(home).nextStartedActivity
        assertEquals(InspectFilterListActivity::class.java.name, records.component!!.className)
        assertEquals(year, records.getStringExtra("filter_time"))
        // listed returns the real item count after waiting, so a mismatch fails here with the
        // actual number instead of passing on a timeout.
        assertEquals(c.count, listed(Robolectric.buildActivity(InspectFilterListActivity::class.java, records).setup().get(), c.count!!))
        // The found-problems cell must open the list with filter_fixed true and the unresolved
        // cell with false.
        for ((cell, fixed) in listOf(R.id.ll_find_ques to true, R.id.ll_un_deal_ques to false)) {
            kb.tap(cell)
            val next = shadowOf(home).nextStartedActivity
            assertEquals(QuestionFilterListActivity::class.java.name, next.component!!.className)
            // The default is the opposite of the expected value, so a missing extra fails the
            // check.
            assertEquals(fixed, next.getBooleanExtra("filter_fixed", !fixed))
            val want = if (fixed) c.problem!!.count!! else c.problem!!.tofix!!
            val list = Robolectric.buildActivity(QuestionFilterListActivity::class.java, next).setup().get()
            assertEquals(want, listed(list, want))
            // Only the unresolved list is also checked row by row, and every row must read as not
            // solved.
            if (!fixed) assertTrue(rows(list.findViewById(R.id.rv_list)).all { text(it, R.id.tv_is_fix) == "是否解决：否" })
        }

        // Coming back to a year-filtered dashboard shows the default totals under the current year again.
        frag<InspectKbFragment>(home)!!.doSearch("2025", null, null, null, null, null)
        // doSearch with an explicit year changes the year label before the lifecycle round trip.
        assertTrue(AppHarness.waitFor { text(kb, R.id.tv_time_two) == "年度：2025" })
        // A pause and resume must drop the search and reload the default totals.
        AppHarness.homeController.pause().resume()
        assertTrue(AppHarness.waitFor { texts(kb, R.id.tv_sj_pro, R.id.tv_dc_record, R.id.tv_find_program, R.id.tv_un_deal_program) == shown })
        assertEquals("年度：$year", text(kb, R.id.tv_time_two))
        kb.tap(R.id.ll_dc_record)
        // After the reset, the record cell again passes the current year, not the searched one.
        assertEquals(year, shadowOf(home).nextStartedActivity.getStringExtra("filter_time"))
    }

    @Test
    fun recordListShowsRecordsSearchesAndOpensDetail() {
        val home = homeOnSuperviseTab()
        val view = frag<InspectListFragment>(home)!!.requireView()
        val all = records()
        val rv = view.findViewById<RecyclerView>(R.id.rv_inspect_layout)
        // The adapter is compared with the unfiltered record list, so the list shows every record
        // in server order.
        assertTrue(AppHarness.waitFor { rv.adapter!!.itemCount == all.size })
        rows(rv).forEachIndexed { i, row ->
            val r = all[i]
            // Values map to ids by position: a hasproblem of false shows no and null or true shows
            // yes, yearlyinvested goes into tv_inspect_user and the person's name into
            // tv_project_user; first throws if a record's person is missing from netPeople.
            assertEquals(listOf(projectName(r.project?.id), if (r.value?.hasproblem == false) "否" else "是", "稽查记录时间：" + r.date,
                "${r.value?.yearlyinvested}", Constant.netPeople.first { it.id == r.people?.id }.name),
                texts(row, R.id.project_name, R.id.tv_has_position, R.id.tv_time, R.id.tv_inspect_user, R.id.tv_project_user))
        }
        // The search key is the last record's project name; matching is by substring, so every
        // project whose name contains the key is expected.
        val key = projectName(all.last().project?.id)
        val expected = all.filter { projectName(it.project?.id).contains(key) }
        view.findViewById<EditText>(R.id.et_search_input).setText(key)
        view.tap(R.id.tv_search)
        val found = rows(rv)
        // Makes sure the search really narrows the list; it fails if all records share matching
        // project names.
        assertTrue(expected.size < all.size)
        assertEquals(expected.size, found.size)
        found[0].performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(InspectionDetailActivity::class.java.name, next.component!!.className)
        // The detail screen receives the record as JSON in inspect_detail_info, and recordOf
        // parses it back.
        assertEquals(expected[0].id, recordOf(next).id)
    }

    @Test
    fun newRecordIsCheckedInOrderThenSaved() {
        AppHarness.home()
        AppHarness.loadConfig()
        // The project picker on the form reads netUseProjects, so the form is built only after
        // that list has loaded.
        check(AppHarness.waitFor { Constant.netUseProjects.isNotEmpty() })
        val before = records().size
        val act = Robolectric.buildActivity(BuildInspectActivity::class.java).setup().get()
        val root = act.window.decorView
        assertEquals(listOf("新建督查", "现场照片", "督查记录人员：张伟"), texts(root, R.id.tv_title_content, R.id.tv_photo_title, R.id.tv_inspect_user))
        // Clicks the submit button found by its text and returns the latest toast; the test fills
        // one field at a time so each toast proves the next check in the validation order.
        fun submit(): String? { byText(root, "提交")!!.performClick(); return AppHarness.toastText() }
        // nanoTime makes the description unique, so the saved record can later be found with
        // single.
        val desc = "督查说明 " + System.nanoTime()
        // Validation order seen here: description, money, photo, project, then problem rows, then
        // the money range.
        assertEquals("请输入督查说明", submit())
        act.findViewById<EditText>(R.id.tv_inspect_desc).setText(desc)
        assertEquals("请输入消耗资金", submit())
        act.findViewById<EditText>(R.id.et_money).setText("321")
        assertEquals("请采集图片", submit())

        // add tile -> image picker -> description dialog -> upload -> photo tile
        val grid = act.findViewById<RecyclerView>(R.id.rv_img)
        // An empty grid holds only the add tile.
        assertEquals("添加图片", text(rows(grid).single(), R.id.tv_desc))
        rows(grid)[0].performClick()
        val pick = shadowOf(act).peekNextStartedActivityForResult()
        // The add tile starts the image picker for result with request code 10086.
        assertEquals(ImagePickerActivity::class.java.name to 10086, pick.intent.component!!.className to pick.requestCode)
        // the picker's camera tile: the camera writes the shot to the picker's FileProvider Uri
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pick.intent).setup().get()
        rows(picker.findViewById(R.id.image_picker_grid))[0].performClick()
        val camera = shadowOf(picker).nextStartedActivity
        // Acts as the camera: writes the image bytes to the Uri the picker passed in EXTRA_OUTPUT.
        act.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(png) }
        // The camera result goes back to the picker, and then the picker's own result is handed to
        // the form as its activity result.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null)
        shadowOf(act).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The form asks for a photo description in a dialog; accepting it starts the upload.
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.et_img_desc).setText("现场照片一") }.findViewById<View>(R.id.tv_accept).performClick()
        // Two items after the upload: the new photo tile first and the add tile after it.
        assertTrue(AppHarness.waitFor { grid.adapter!!.itemCount == 2 })
        assertEquals("现场照片一", text(rows(grid)[0], R.id.tv_desc))

        assertEquals("请选择项目", submit())
        root.tap(R.id.tv_project_name)
        // Confirms the dialog's default choice; expected is the first usable project that also
        // exists in netProjects.
        byText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!.performClick()
        val project = Constant.netUseProjects.firstNotNullOf { u -> Constant.netProjects.firstOrNull { it.id == u.id } }
        assertEquals(project.name, text(root, R.id.tv_project_name))

        // 异常 needs problem rows; 正常 hides and clears them
        val problems = act.findViewById<LinearLayout>(R.id.ll_question_input)
        root.tap(R.id.tv_not_normal)
        root.tap(R.id.tv_add_question)
        assertEquals(1, problems.childCount)
        // Choosing normal hides the problem section; the following error on switching back shows
        // the added row was cleared too.
        root.tap(R.id.tv_normal)
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_question).visibility)
        root.tap(R.id.tv_not_normal)
        assertEquals("请添加问题并输入!", submit())
        root.tap(R.id.tv_add_question)
        problems.getChildAt(0).findViewById<EditText>(R.id.et_question).setText("新建问题")
        // 3000000000 is beyond the Int range and must be rejected while the form stays open.
        act.findViewById<EditText>(R.id.et_money).setText("3000000000")
        assertEquals("请输入正确的消耗资金", submit())
        assertFalse(act.isFinishing)
        act.findViewById<EditText>(R.id.et_money).setText("321")
        submit()
        // The form finishes only after the save response, so the wait covers the network round
        // trip.
        assertTrue(AppHarness.waitFor { act.isFinishing })

        val after = records()
        assertEquals(before + 1, after.size)
        // Collects project id, people id and the value of the one record holding the unique
        // description.
        val v = after.single { it.value?.progresscomment == desc }.let { listOf(it.project?.id, it.people?.id, it.value!!) }
        assertEquals(listOf(project.id, "1"), v.take(2))
        (v[2] as NetInspectorValue).let { assertEquals(listOf(321, "新建问题", "现场照片一"), listOf(it.yearlyinvested, it.problem!!.single().problem, it.pic!!.single().comment)) }
    }

    @Test
    fun projectIsPresetAndLockedOnlyWhenItCanBeSupervised() {
        // Unlike the form test, config is not loaded here; only the usable project list is
        // awaited.
        AppHarness.home()
        check(AppHarness.waitFor { Constant.netUseProjects.isNotEmpty() })
        val open = Constant.netProjects.first { p -> Constant.netUseProjects.any { it.id == p.id } }
        // other is an unpatched project that is not usable, so the form must not accept it as a
        // preset.
        val other = Constant.netProjects.first { p -> p.ispatched != true && Constant.netUseProjects.none { it.id == p.id } }
        // Builds a fresh form per call with the project id in inspect_detail_project and returns
        // its project field.
        fun field(id: String?) = Robolectric.buildActivity(BuildInspectActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), BuildInspectActivity::class.java).putExtra("inspect_detail_project", id))
            .setup().get().findViewById<TextView>(R.id.tv_project_name)
        // A usable project is preset and the field is disabled; any other id leaves it blank and
        // editable.
        field(open.id).let { assertEquals(open.name to false, it.text.toString() to it.isEnabled) }
        field(other.id).let { assertEquals("" to true, it.text.toString() to it.isEnabled) }
    }

    @Test
    fun detailShowsRecordAndPhotoAndReRendersAfterEdit() {
        val home = AppHarness.home()
        AppHarness.loadConfig()
        check(AppHarness.waitFor { Constant.netUseProjects.isNotEmpty() })
        // a record with one photo and one already fixed problem, saved through the view model
        val res = ask({ it.uploadFileResp }) { it.uploadFile(File(home.cacheDir, "record.png").apply { writeBytes(png) }) }
        val project = Constant.netProjects.first { p -> Constant.netUseProjects.any { it.id == p.id } }
        val created = ask({ it.uploadInspectorResp }) {
            it.uploadInspectorRecord(NetInspectorRecord().apply {
                this.project = NetProjectBean().apply { id = project.id }
                workitem = NetWorkItem().apply { id = "77" }
                people = NetPeople().apply { id = "1" }
                date = TimeUtil.getTime(System.currentTimeMillis())
                value = NetInspectorValue().apply {
                    progresscomment = "详情说明"; yearlyinvested = 100; hasproblem = true
                    problem = listOf(NetProblemBean().apply { problem = "详情问题"; fixed = true })
                    pic = listOf(NetPicBean().apply { resource = res; comment = "详情照片" })
                }
            })
        }
        // Read back through the record list, so the detail screen gets the record as the server
        // stores it.
        val rec = records().first { it.id == created.id }
        val detail = Robolectric.buildActivity(InspectionDetailActivity::class.java,
            Intent(home, InspectionDetailActivity::class.java).putExtra("inspect_detail_info", GsonUtil.toJson(rec))).setup().get()
        val root = detail.window.decorView
        // The detail shows money with a unit suffix and the edit action in the title bar.
        assertEquals(listOf("督查详情", project.name, "督查记录人员：张伟", "稽查记录时间：${rec.date}", "详情说明", "100万元", "是", "编辑"),
            texts(root, R.id.tv_title_content, R.id.tv_project_name, R.id.tv_inspect_people, R.id.tv_inspect_time, R.id.tv_desc, R.id.et_money, R.id.tv_has_pro, R.id.tv_title_right))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_title_right).visibility)
        assertTrue(AppHarness.texts(detail.findViewById(R.id.ll_qus)).contains("详情问题"))
        val photo = rows(detail.findViewById(R.id.rv_img)).single()
        assertEquals("详情照片", text(photo, R.id.tv_desc))
        // The photo is loaded with rounded corners, not center-cropped.
        val request = photo.findViewById<View>(R.id.iv_show_img).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        val options = SingleRequest::class.java.getDeclaredField("requestOptions").apply { isAccessible = true }.get(request) as BaseRequestOptions<*>
        assertTrue(options.transformations[Bitmap::class.java] is RoundedCorners)
        photo.tap(R.id.iv_show_img)
        val preview = shadowOf(detail).nextStartedActivity
        assertEquals(SimplePhotoPreviewActivity::class.java.name, preview.component!!.className)
        // The preview URL is the server base joined with the uploaded resource's source path.
        assertEquals("http://203.0.113.10/" + res.source, preview.getStringExtra("imgUrl"))

        root.tap(R.id.tv_title_right)
        // The edit action starts the form for result, so the detail can re-render from the
        // returned intent.
        val editReq = shadowOf(detail).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(BuildInspectActivity::class.java, editReq.intent).setup().get()
        val form = edit.window.decorView
        // In edit mode the title changes, money shows without its unit and the project stays
        // locked.
        assertEquals(listOf("更新督查", project.name, "100", "详情说明"), texts(form, R.id.tv_title_content, R.id.tv_project_name, R.id.et_money, R.id.tv_inspect_desc))
        assertFalse(edit.findViewById<View>(R.id.tv_project_name).isEnabled)
        assertEquals("详情问题", text(edit.findViewById<ViewGroup>(R.id.ll_question_input).getChildAt(0), R.id.et_question))
        // Two items: the record's photo plus the add tile.
        assertEquals(2, edit.findViewById<RecyclerView>(R.id.rv_img).adapter!!.itemCount)
        edit.findViewById<EditText>(R.id.et_money).setText("250")
        byText(form, "提交")!!.performClick()
        assertTrue(AppHarness.waitFor { edit.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Feeding the form's result back must update money and must not duplicate the problem
        // rows.
        shadowOf(detail).receiveResult(editReq.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertEquals("250万元", text(root, R.id.et_money))
        assertEquals(listOf("详情问题"), AppHarness.texts(detail.findViewById(R.id.ll_qus)))
        // The change also reached the server.
        assertEquals(250, records().first { it.id == rec.id }.value!!.yearlyinvested)
    }

    @Test
    fun togglingAProblemFixesItAndTheUnresolvedCountFollows() {
        val home = homeOnSuperviseTab()
        val kb = frag<InspectKbFragment>(home)!!.requireView()
        // Unresolved total from the report, used as the baseline for both toggles.
        val tofix = kbReport().count!!.problem!!.tofix!!
        assertTrue(AppHarness.waitFor { text(kb, R.id.tv_un_deal_program) == "$tofix" })
        val open = problems()
        val rv = frag<InspectQuestionFragment>(home)!!.requireView().findViewById<RecyclerView>(R.id.rv_question_layout)
        assertTrue(AppHarness.waitFor { rv.adapter!!.itemCount == open.size })
        // Picks the first problem dated this year; indexOfFirst gives -1 when none exists and
        // coerceAtLeast turns that into row 0.
        val pos = open.indexOfFirst { it.date!!.startsWith(year) }.coerceAtLeast(0)
        val bean = (rv.adapter as QuestionAdapter).mData[pos]
        val drop = if (bean.date!!.startsWith(year)) 1 else 0 // the dashboard counts this year's problems only
        // Rows are looked up again on each call because rebinding can replace the row views.
        fun row() = rows(rv)[pos]
        assertEquals(listOf(projectName(bean.project?.id), bean.order, bean.problem, "是否解决：否"),
            texts(row(), R.id.project_name, R.id.tv_question_value, R.id.tv_project_user, R.id.tv_is_fix))
        try {
            row().tap(R.id.sb_default)
            assertTrue(AppHarness.waitFor { text(row(), R.id.tv_is_fix) == "是否解决：是" && text(kb, R.id.tv_un_deal_program) == "${tofix - drop}" })
            // problems queries with false, and a problem marked fixed must leave that result.
            assertTrue(problems().none { it.id == bean.id })
            // back through the same switch
            row().tap(R.id.sb_default)
            assertTrue(AppHarness.waitFor { text(row(), R.id.tv_is_fix) == "是否解决：否" && text(kb, R.id.tv_un_deal_program) == "$tofix" })
        } finally {
            // Always marks the problem unsolved again on the server, even after a failed
            // assertion, so later tests see the original totals.
            ask({ it.updateQuesResp }) { it.updateQuestion(bean.id!!, bean.order!!, false) }
        }
        // The page's view goes with its observers.
        val page = frag<InspectQuestionFragment>(home)!!
        // Detaching the fragment destroys its view, and with it the view's observers.
        page.requireFragmentManager().beginTransaction().detach(page).commitNow()
        val vm = ViewModelProvider(page)[ApiViewModel::class.java]
        // Neither LiveData the page watched may keep an observer after its view is gone.
        assertFalse(vm.questionRecordList.hasObservers() || vm.updateQuesResp.hasObservers())
    }

    @Test
    fun filterListShowsOneMonthOfOneProject() {
        AppHarness.home()
        // Takes the first project whose records span more than one month, comparing yyyy-MM
        // prefixes; first throws if no project qualifies.
        val mine = records().groupBy { it.project?.id }.values.first { g -> g.map { it.date!!.take(7) }.distinct().size > 1 }
        val month = mine.first().date!!.take(7)
        val expected = mine.filter { it.date!!.startsWith(month) }
        val intent = Intent(RuntimeEnvironment.getApplication(), InspectFilterListActivity::class.java)
            .putExtra("filter_value", "督查记录\n$month").putExtra("filter_time", month).putExtra("filter_project", mine.first().project!!.id)
        val act = Robolectric.buildActivity(InspectFilterListActivity::class.java, intent).setup().get()
        assertEquals(listOf("督查列表", "督查记录\n$month"), texts(act.window.decorView, R.id.tv_title_content, R.id.tv_desc))
        // Only that project's records from that month may appear, so the count must be smaller
        // than the project's total.
        assertEquals(expected.size, listed(act, expected.size))
        val shown = rows(act.findViewById(R.id.rv_list))
        assertTrue(shown.all { text(it, R.id.project_name) == projectName(mine.first().project?.id) && text(it, R.id.tv_time).startsWith("稽查记录时间：$month") })
        shown[0].performClick()
        // The first filtered row opens the detail of the first expected record.
        assertEquals(expected[0].id, recordOf(shadowOf(act).nextStartedActivity).id)
    }

    /**
     * Fetches the dashboard report with the all argument, the same totals the dashboard shows by
     * default.
     */
    private fun kbReport() = ask({ it.inspectorKbResp }) { it.queryInspectorKb(null, "all", null, null, null, null, null) }
    private fun records() = ask({ it.inspectorRecordList }) { it.queryInspectorRecord(null, null) }
    /**
     * The last argument false selects problems that are still open.
     */
    private fun problems() = ask({ it.questionRecordList }) { it.queryQuestionRecord(null, null, null, false) }
    private fun recordOf(i: Intent) = GsonUtil.fromJson(i.getStringExtra("inspect_detail_info")!!, NetInspectorRecord::class.java)

    /**
     * Opens the supervise tab and returns only when all three of its fragments have created their
     * views.
     */
    private fun homeOnSuperviseTab(): HomeActivity {
        val home = AppHarness.home()
        AppHarness.loadConfig()
        home.findViewById<View>(R.id.tab_statistics_page).performClick()
        check(AppHarness.waitFor { listOf(frag<InspectKbFragment>(home), frag<InspectListFragment>(home), frag<InspectQuestionFragment>(home)).all { it?.view != null } })
        return home
    }

    /** Waits until the filter screen's list holds [count] rows and returns its row count. */
    private fun listed(act: Activity, count: Int): Int {
        val rv = act.findViewById<RecyclerView>(R.id.rv_list)
        // The wait's result is ignored on purpose; the caller compares the returned count with the
        // expected one.
        AppHarness.waitFor { rv.adapter!!.itemCount == count }
        return rv.adapter!!.itemCount
    }

    /**
     * Returns an empty string when no project has the given id, including a null id.
     */
    private fun projectName(id: String?) = Constant.netProjects.firstOrNull { it.id == id }?.name ?: ""
}

