// Stand-in for the app's backend (http://203.0.113.10/): the report/* endpoints, counted from the
// in-memory data with the request's filters so that each count matches the list its drill-down opens.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import stubs.server.Data.Prj

private val STATUSES = listOf("notstart", "ongoing", "delaying", "delayed", "finished", "unknown")
private val ITEM_STATUSES = listOf("notused") + STATUSES

fun years(b: JsonObject): ClosedRange<String> {
    val y = b.strs("year")?.takeIf { it.isNotEmpty() } ?: listOf(now().take(4))
    return y.minOrNull()!!..y.maxOrNull()!!
}

/** The common ProjectCardReq filter over the concrete projects. */
fun Data.filtered(b: JsonObject, byYear: Boolean = true): List<Prj> {
    val y = years(b)
    val types = b.strs("constrtype")?.filter { it != "all" }
    val projects = b.strs("project")
    return concrete().filter { p ->
        (!byYear || p.active(y)) && types.ok(p.constrtype) && b.o("constrstatus")?.strs("type").ok(p.status) &&
                b.strs("inspector").ok(p.ref("inspector")) && b.strs("actor").ok(p.ref("actor")) && b.strs("plan").ok(p.ref("plan")) &&
                (projects.isNullOrEmpty() || p.id in projects || p.parent?.s("id") in projects)
    }
}

/** `count.project`: nonpatched = the concrete projects listed, patchedchild = those in packages, patched = their packages. */
fun countProject(ps: Collection<Prj>) = JsonObject().apply {
    add("project", JsonObject().apply {
        addProperty("nonpatched", ps.size)
        addProperty("patched", ps.mapNotNull { it.parent?.s("id") }.distinct().size)
        addProperty("patchedchild", ps.count { it.parent != null })
    })
}

private fun card(ps: List<Prj>, y: ClosedRange<String>) = JsonObject().apply {
    add("count", countProject(ps))
    addProperty("totalamount", ps.sumOf { it.amount })
    addProperty("totalconsume", ps.sumOf { it.consume })
    addProperty("yearsamount", ps.sumOf { p -> p.periods(y).sumOf { it.n("amount") } })
    addProperty("yearsconsume", ps.sumOf { p -> p.periods(y).sumOf { it.n("consume") } })
    add("project", idList(ps.map { it.id }))
}

private fun buckets(ps: List<Prj>, y: ClosedRange<String>) = JsonObject().apply {
    add("all", card(ps, y))
    listOf("newcreate", "continous").forEach { t -> add(t, card(ps.filter { it.constrtype == t }, y)) }
    STATUSES.forEach { s -> add(s, card(ps.filter { it.status == s }, y)) }
}

fun Data.cardProject(b: JsonObject) = buckets(filtered(b), years(b))

private fun Data.planList(b: JsonObject) = plans.filter { b.strs("plan").ok(it.s("id")) }

fun Data.cardPerPlan(b: JsonObject): JsonObject {
    val ps = filtered(b)
    return JsonObject().apply {
        add("plan", JsonArray().apply {
            planList(b).forEach { pl ->
                add(buckets(ps.filter { it.ref("plan") == pl.s("id") }, years(b)).apply {
                    addProperty("id", pl.s("id"))
                    addProperty("name", pl.s("name"))
                })
            }
        })
    }
}

private fun band(v: Long, bands: List<Pair<Long, String>>) = bands.first { v < it.first }.second
private val PERCENT = listOf(25L to "0-25%", 50L to "25-50%", 75L to "50-75%", Long.MAX_VALUE to "75-100%")
private fun percent(used: Long, total: Long, none: String) = if (total <= 0) none else band(used * 100 / total, PERCENT)

/** Per plan, one segment per label (in `labels` order) holding the projects `label` puts there. */
fun Data.segments(b: JsonObject, kind: String): JsonObject {
    val y = years(b)
    val (labels, label) = when (kind) {
        "total_amount" -> listOf("<1亿", "1-3亿", "3-10亿", "≥10亿") to { p: Prj ->
            band(p.amount, listOf(10000L to "<1亿", 30000L to "1-3亿", 100000L to "3-10亿", Long.MAX_VALUE to "≥10亿")) }
        "total_consume_percent" -> (PERCENT.map { it.second } + "无计划投资") to { p: Prj -> percent(p.consume, p.amount, "无计划投资") }
        "years_amount" -> listOf("无年度计划", "<5000万", "5000万-1亿", "≥1亿") to { p: Prj ->
            band(p.periods(y).sumOf { it.n("amount") }, listOf(1L to "无年度计划", 5000L to "<5000万", 10000L to "5000万-1亿", Long.MAX_VALUE to "≥1亿")) }
        else -> (PERCENT.map { it.second } + "无年度计划") to { p: Prj ->
            percent(p.periods(y).sumOf { it.n("consume") }, p.periods(y).sumOf { it.n("amount") }, "无年度计划") }
    }
    val ps = filtered(b)
    return JsonObject().apply {
        add("plan", JsonArray().apply {
            planList(b).forEach { pl ->
                val mine = ps.filter { it.ref("plan") == pl.s("id") }
                add(JsonObject().apply {
                    addProperty("id", pl.s("id"))
                    addProperty("name", pl.s("name"))
                    add("segment", JsonArray().apply {
                        labels.forEach { l ->
                            val seg = mine.filter { label(it) == l }
                            if (seg.isNotEmpty()) add(JsonObject().apply {
                                addProperty("type", l)
                                add("count", countProject(seg))
                                add("project", idList(seg.map { it.id }))
                            })
                        }
                    })
                })
            }
        })
    }
}

/** Supervision records (work item 77) and their problems, dated within the years, of the filtered projects. */
fun Data.supervise(b: JsonObject): JsonObject {
    val y = years(b)
    val ps = filtered(b, byYear = false).associateBy { it.id }
    val recs = supervisions().filter { it.id("project") in ps && it.s("date").orEmpty().take(4) in y }
    val probs = allProblems().filter { it.id("project") in ps && it.s("date").orEmpty().take(4) in y }
    fun block(month: String?) = JsonObject().apply {
        val r = recs.filter { month == null || it.s("date")!!.startsWith(month) }
        val p = probs.filter { month == null || it.s("date")!!.startsWith(month) }
        val prj = r.mapNotNull { ps[it.id("project")] }.distinct()
        if (month != null) addProperty("month", month)
        add("count", countProject(prj).apply {
            addProperty("count", r.size)
            add("problem", JsonObject().apply {
                addProperty("count", p.size)
                addProperty("tofix", p.count { it.bool("fixed") != true })
            })
        })
        add("project", idList(prj.map { it.id }))
    }
    val thisMonth = now().take(7)
    val months = (y.start.toInt()..y.endInclusive.toInt()).flatMap { yr -> (1..12).map { "%d-%02d".format(yr, it) } }.filter { it <= thisMonth }
    return block(null).apply { add("month", JsonArray().apply { months.forEach { add(block(it)) } }) }
}

private fun statusCount(items: List<Data.Item>) = countProject(items.map { it.p }.distinct()).apply {
    ITEM_STATUSES.forEach { s -> addProperty(s, items.count { it.status == s }) }
}

/**
 * Work items of the filtered projects, in the stages whose status (per project) passes `stagestatus`.
 * The year does not narrow the projects: the drill-down (report/project_workitem_status) has none and open work items are current anyway.
 */
fun Data.workitemCount(b: JsonObject): JsonObject {
    val stageFilter = b.o("stagestatus")?.strs("type")
    val items = filtered(b, byYear = false).flatMap { p ->
        p.items.groupBy { it.stage }.values.filter { its -> stageFilter.ok(rollup(its.map { it.status })) }.flatten()
    }
    return JsonObject().apply {
        add("count", statusCount(items))
        add("stage", JsonArray().apply {
            stages.forEach { st ->
                val its = items.filter { it.stage == st.s("id") }
                if (its.isNotEmpty()) add(JsonObject().apply {
                    addProperty("id", st.s("id"))
                    addProperty("name", st.s("name"))
                    addProperty("status", rollup(its.map { it.status }))
                    add("count", statusCount(its))
                    add("project", idList(its.map { it.p.id }.distinct()))
                })
            }
        })
        add("project", idList(items.map { it.p.id }.distinct()))
    }
}

/** Projects with their work items in the given stages and statuses. */
fun Data.workitemStatus(b: JsonObject) = JsonObject().apply {
    add("project", JsonArray().apply {
        concrete().filter { b.strs("project").ok(it.id) }.forEach { p ->
            val its = p.items.filter { b.strs("stage").ok(it.stage) && b.o("workitemstatus")?.strs("type").ok(it.status) }
            if (its.isNotEmpty()) add(JsonObject().apply {
                addProperty("id", p.id)
                addProperty("name", p.o.s("name"))
                add("workitem", JsonArray().apply {
                    its.forEach { it ->
                        add(JsonObject().apply {
                            addProperty("id", it.tpl.s("id"))
                            addProperty("name", it.tpl.s("name"))
                            addProperty("type", it.tpl.s("type"))
                            add("dept", it.tpl.o("dept")?.deepCopy())
                            addProperty("status", it.status)
                            addProperty("enddate", it.inst.s("enddate"))
                            addProperty("workset", it.tpl.s("workset"))
                            addProperty("stage", it.stage)
                            addProperty("projecttype", p.o.id("projecttype"))
                        })
                    }
                })
            })
        }
    })
}

/** Projects whose stage named 项目施工 is ongoing or delaying, not cancelled. */
fun Data.todoSupervise() = JsonObject().apply {
    val stage = stages.firstOrNull { it.s("name") == "项目施工" }?.s("id")
    add("project", JsonArray().apply {
        concrete().filter { p -> p.o.bool("cancelled") != true && p.items.filter { it.stage == stage }.let { it.isNotEmpty() && rollup(it.map { i -> i.status }) in OPEN } }
            .forEach { add(JsonObject().apply { addProperty("id", it.id); addProperty("name", it.o.s("name")) }) }
    })
}
