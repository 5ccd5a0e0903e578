/*
 * Checks the JSON bodies `ApiViewModel` sends for report and record queries, and that report
 * counts agree with the project lists returned with them. A local `HttpServer` in `Capture` serves
 * as the HTTP proxy in front of `AppHarness.server`. It stores each non-empty body by path,
 * forwards the request with two of its headers, and relays status, content type and body back. The
 * first two tests log in, open `Capture` with `use` so the proxy port is put back even on failure,
 * and call the view model. They then wait until the expected number of bodies has arrived before
 * comparing. The third test goes to the server without the proxy and compares each card's
 * `nonpatched` count with its project list.
 */
package com.eltetor.build

import androidx.lifecycle.LiveData
import com.eltetor.build.api.ApiViewModel
import com.eltetor.build.entities.netbean.NetProjectBean
import com.eltetor.build.entities.netbean.NetProjectCard
import com.eltetor.build.entities.resp.CardAmountResp
import com.eltetor.build.utils.Constant
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The filters and date ranges ApiViewModel sends, and the report counts against their drill-down lists. */
@RunWith(RobolectricTestRunner::class)
class ReportRulesTest {
    /**
     * The current year as four digits. Requests without a year are expected to use it for both
     * ends of the range.
     */
    private val year = SimpleDateFormat("yyyy").format(Date())

    /**
     * A proxy in front of the stand-in that keeps the JSON bodies the app sends, by path. The app's
     * pooled connections are dropped on the way in and out so that new ones follow the proxy setting.
     */
    private class Capture : AutoCloseable {
        // Keyed by the path without its leading slash. The lists are copy-on-write because the
        // server's handler appends to them while the test thread reads them.
        val bodies = ConcurrentHashMap<String, MutableList<JsonObject>>()
        // The port of `AppHarness.server`, read once when `Capture` is made. Every forwarded
        // request goes there.
        private val target = AppHarness.server.port
        // The proxy port in effect before, which `close()` puts back.
        private val old = System.getProperty("http.proxyPort")
        // Port 0 on loopback lets the system choose a free port, read back later from
        // `http.address`.
        private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

        init {
            http.createContext("/") { ex ->
                val body = ex.requestBody.readBytes()
                // Requests without a body are forwarded but not recorded.
                if (body.isNotEmpty()) bodies.getOrPut(ex.requestURI.path.trimStart('/')) { CopyOnWriteArrayList() }
                    .add(JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject)
                // `Proxy.NO_PROXY` keeps the forwarded request from coming back into this proxy,
                // since `http.proxyPort` points here while `Capture` is open.
                val conn = URL("http://127.0.0.1:$target${ex.requestURI.rawPath}").openConnection(Proxy.NO_PROXY) as HttpURLConnection
                conn.requestMethod = ex.requestMethod
                // Only the `AuthToken` and `Content-Type` headers are copied, and only when the
                // app sent them.
                listOf("AuthToken", "Content-Type").forEach { h -> ex.requestHeaders.getFirst(h)?.let { conn.setRequestProperty(h, it) } }
                if (body.isNotEmpty()) conn.apply { doOutput = true }.outputStream.use { it.write(body) }
                val code = conn.responseCode
                // For codes of 400 and up, `HttpURLConnection` throws on `inputStream`, so the
                // error stream is read instead. A missing stream gives an empty body.
                val out = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes() } ?: ByteArray(0)
                ex.responseHeaders.set("Content-Type", conn.contentType ?: "application/json")
                // -1 tells `HttpServer` that no body follows. Otherwise the exact length is
                // declared, which the following write must match.
                ex.sendResponseHeaders(code, if (out.isEmpty()) -1 else out.size.toLong())
                ex.responseBody.write(out)
                ex.close()
            }
            http.start()
            // Pooled connections still lead straight to the server. Evicting them makes later
            // requests open new connections, which follow the proxy port set next.
            AccountKit.evictConnections()
            System.setProperty("http.proxyPort", http.address.port.toString())
        }

        // Fails, naming the path, when fewer than `count` bodies arrived for it before
        // `AppHarness.waitFor` gave up.
        fun waitFor(path: String, count: Int) = check(AppHarness.waitFor { (bodies[path]?.size ?: 0) >= count }) { "no request to $path" }

        override fun close() {
            // `System.setProperty` throws on a null value, so `close()` needs `http.proxyPort` to
            // have been set before `Capture` was made.
            System.setProperty("http.proxyPort", old)
            AccountKit.evictConnections()
            http.stop(0)
        }
    }

    private fun json(s: String) = JsonParser.parseString(s).asJsonObject

    /**
     * Runs `call`, then waits for `data` to hold a value. `check` throws if none comes in time, so
     * the final `!!` is never reached with null.
     */
    private fun <T> result(data: LiveData<T>, call: () -> Unit): T {
        call()
        check(AppHarness.waitFor { data.value != null })
        return data.value!!
    }

    @Test
    fun cardRequestsCarryYearTypeAndFilters() {
        AppHarness.login()
        Capture().use { cap ->
            val vm = ApiViewModel()
            // Every query takes the same six filters in this order: year, build type, build
            // status, inspector, actor and plan. The `filtered` body below maps "2023",
            // "newcreate", "ongoing", "1", "2" and "3" onto them in turn. The supervise query's
            // seventh argument is passed as null here.
            val calls = mapOf<String, (String?, String?, String?, String?, String?, String?) -> Unit>(
                "report/project_count_budget_by_project_attribute" to vm::queryCardProject,
                "report/project_count_per_plan_by_project_attribute" to vm::queryCardByState,
                "report/project_count_per_plan_total_amount_segment_by_project_attribute" to vm::queryCardByTotalAmount,
                "report/project_count_per_plan_total_consume_percent_segment_by_project_attribute" to vm::queryCardByTotalAmountPercent,
                "report/project_count_per_plan_years_amount_segment_by_project_attribute" to vm::queryCardByYearAmount,
                "report/project_count_per_plan_years_consume_percent_segment_by_project_attribute" to vm::queryCardByYearAmountPercent,
                "report/supervise_per_month_by_project_attribute" to { y, s, c, i, a, p -> vm.queryInspectorKb(y, s, c, i, a, p, null) })
            // Each query is sent twice: once with every filter set, and once with only the build
            // type, set to all.
            calls.values.forEach {
                it("2023", "newcreate", "ongoing", "1", "2", "3")
                it(null, "all", null, null, null, null)
            }
            // The project detail page: no build type, one project.
            vm.queryInspectorKb(null, null, null, null, null, null, "101")

            // A given year is sent as both ends of the range, and the chosen build type is
            // followed by all. The status is wrapped in a `type` list, and each id in an object.
            val filtered = json("""{"year":["2023","2023"],"constrtype":["newcreate","all"],"constrstatus":{"type":["ongoing"]},
                "inspector":[{"id":"1"}],"actor":[{"id":"2"}],"plan":[{"id":"3"}]}""")
            // With build type all and no year, the body holds the current year twice and expands
            // the type to all, newcreate and continous.
            val defaults = json("""{"year":["$year","$year"],"constrtype":["all","newcreate","continous"]}""")
            // The detail call has no build type, so its body carries only the year range and the
            // project.
            val detail = json("""{"year":["$year","$year"],"project":[{"id":"101"}]}""")
            calls.keys.forEach { path ->
                val expected = if (path.startsWith("report/supervise")) setOf(filtered, defaults, detail) else setOf(filtered, defaults)
                cap.waitFor(path, expected.size)
                // Compared as sets, so the assertion does not depend on the order the bodies
                // arrived in.
                assertEquals(path, expected, cap.bodies[path]!!.toSet())
            }
        }
    }

    @Test
    fun recordAndProblemDateRanges() {
        AppHarness.login()
        Capture().use { cap ->
            val vm = ApiViewModel()
            // Every record query goes to this path, so case i is the body recorded at index i.
            val path = "entity/results/retrieve"
            // A year gives a one-year range, for example 2025 to the start of 2026. A month runs
            // to the first day of the next month, so 2025-12 ends at the start of 2026. A
            // slash-separated value leaves the date field out.
            val cases = listOf(
                "2025" to listOf("2025-01-01 00:00:00", "2026-01-01 00:00:00"),
                "2025-09" to listOf("2025-09-01 00:00:00", "2025-10-01 00:00:00"),
                "2025-12" to listOf("2025-12-01 00:00:00", "2026-01-01 00:00:00"),
                "2025/12" to null)
            cases.forEachIndexed { i, (time, range) ->
                vm.queryInspectorRecord(time, "101")
                cap.waitFor(path, i + 1)
                val body = cap.bodies[path]!![i]
                // For the last case the expected value is null, and `JsonObject.get` returns null
                // for a missing key, so the body must have no `date` field.
                assertEquals(time, range?.let { JsonParser.parseString(com.google.gson.Gson().toJson(it)) }, body.get("date"))
                // The project id is sent in a one-element array under `project`.
                assertEquals(json("""{"p":["101"]}""").get("p"), body.get("project"))
            }
            // The month rule also holds for problems: 2024-12 runs to the start of 2025. The
            // expected `workitem` of 77 is not among the arguments passed here.
            vm.queryQuestionRecord("2024-12", null, "newfound", null)
            cap.waitFor("entity/problems/retrieve", 1)
            assertEquals(json("""{"workitem":"77","date":["2024-12-01 00:00:00","2025-01-01 00:00:00"],"type":["newfound"]}"""),
                cap.bodies["entity/problems/retrieve"]!![0])
        }
    }

    @Test
    fun reportCountsMatchTheirDrillDownLists() {
        // `home()` loads `Constant.netProjects`, whose ids are the only ones a card's project list
        // may contain.
        AppHarness.home()
        val known = Constant.netProjects.map { it.id }.toSet()
        // A card's `nonpatched` count must equal the length of its project list. A missing count
        // counts as 0 and a missing list as empty, so a null card passes, and a count of 3 with
        // three known ids passes.
        fun check(where: String, nonpatched: Int?, projects: List<NetProjectBean>?) {
            assertEquals(where, nonpatched ?: 0, projects.orEmpty().size)
            assertTrue(where, projects.orEmpty().all { it.id in known })
        }
        // Runs `check` on each named card, labelling failures with the section and the card key.
        fun buckets(where: String, vararg cards: Pair<String, NetProjectCard?>) =
            cards.forEach { (k, c) -> check("$where.$k", c?.count?.project?.nonpatched, c?.project) }

        val vm = ApiViewModel()
        val r = result(vm.projectCardResp) { vm.queryCardProject(null, "all", null, null, null, null) }
        // A non-empty all card keeps the comparisons below from passing on empty data alone.
        assertTrue(r.all?.project.orEmpty().isNotEmpty())
        buckets("project cards", "all" to r.all, "newcreate" to r.newcreate, "continous" to r.continous, "notstart" to r.notstart,
            "ongoing" to r.ongoing, "delaying" to r.delaying, "delayed" to r.delayed, "finished" to r.finished, "unknown" to r.unknown)

        val plans = result(vm.cardStageResp) { vm.queryCardByState(null, "all", null, null, null, null) }.plan!!
        // The stage response must hold one plan per entry of `Constant.netPlans`, by name and in
        // the same order.
        assertEquals(Constant.netPlans.map { it.name }, plans.map { it.name })
        plans.forEach { p ->
            buckets("stage cards ${p.name}", "all" to p.all, "newcreate" to p.newcreate, "continous" to p.continous, "notstart" to p.notstart,
                "ongoing" to p.ongoing, "delaying" to p.delaying, "delayed" to p.delayed, "finished" to p.finished, "unknown" to p.unknown)
        }

        // The four amount queries share one response type, so one loop checks them, indexed for
        // the failure messages. Each segment's count must match its list. The plan's segments,
        // flattened and sorted by id, must equal the sorted ids of that plan's all card from the
        // stage response. A project in two segments or in none makes the lists differ. `first`
        // throws if a plan name is missing from the stage response.
        listOf<Pair<LiveData<CardAmountResp>, (String?, String?, String?, String?, String?, String?) -> Unit>>(
            vm.cardTotalAmount to vm::queryCardByTotalAmount, vm.cardTotalAmountPercent to vm::queryCardByTotalAmountPercent,
            vm.cardYearAmount to vm::queryCardByYearAmount, vm.cardYearAmountPercent to vm::queryCardByYearAmountPercent
        ).forEachIndexed { i, (data, query) ->
            result(data) { query(null, "all", null, null, null, null) }.plan!!.forEach { p ->
                p.segment.orEmpty().forEach { s -> check("amount segments $i ${p.name} ${s.type}", s.count?.project?.nonpatched, s.project) }
                // Every project of the plan falls in exactly one segment.
                assertEquals("amount segments $i ${p.name}", plans.first { it.name == p.name }.all?.project.orEmpty().map { it.id }.sortedBy { it },
                    p.segment.orEmpty().flatMap { s -> s.project.orEmpty().map { it.id } }.sortedBy { it })
            }
        }
    }
}
