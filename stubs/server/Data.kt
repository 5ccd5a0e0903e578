// Stand-in for the app's backend (http://203.0.113.10/): the in-memory data loaded from data.json,
// the entity lists, the results and problems store and the work-item status rules.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

class ApiError(val code: Int, val msg: String) : Exception(msg)

fun JsonObject.s(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.o(k: String): JsonObject? = get(k)?.takeIf { it.isJsonObject }?.asJsonObject
fun JsonObject.a(k: String): List<JsonObject> =
    get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
fun JsonObject.bool(k: String): Boolean? = get(k)?.takeIf { it.isJsonPrimitive }?.asBoolean
fun JsonObject.n(k: String): Long = get(k)?.takeIf { it.isJsonPrimitive }?.asLong ?: 0
fun JsonObject.id(k: String): String? = o(k)?.s("id")

/** A list of bare strings or of `{"id": …}` objects, as the requests send them. */
fun JsonObject.strs(k: String): List<String>? = get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull {
    if (it.isJsonPrimitive) it.asString else if (it.isJsonObject) it.asJsonObject.s("id") else null
}

/** An absent or empty filter lets everything through. */
fun List<String>?.ok(v: String?) = isNullOrEmpty() || v in this

fun idObj(id: String?) = JsonObject().apply { addProperty("id", id) }
fun idList(ids: Collection<String>) = JsonArray().apply { ids.forEach { add(idObj(it)) } }
fun List<JsonObject>.toArray() = JsonArray().also { a -> forEach { a.add(it.deepCopy()) } }

fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

/** [from, to) on the date text. */
fun inRange(date: String?, range: List<String>?): Boolean {
    if (range == null || range.size < 2) return true
    val d = date?.take(19) ?: return false
    return d >= range[0] && d < range[1]
}

val OPEN = listOf("ongoing", "delaying")

/** Project and stage status from the statuses below them. */
fun rollup(statuses: List<String>): String {
    val s = statuses.filter { it != "notused" }
    return when {
        s.isEmpty() -> "unknown"
        "delaying" in s -> "delaying"
        "ongoing" in s -> "ongoing"
        s.all { it == "finished" || it == "delayed" } -> if ("delayed" in s) "delayed" else "finished"
        s.all { it == "notstart" } -> "notstart"
        "unknown" in s -> "unknown"
        else -> "ongoing"
    }
}

class Data(private val root: JsonObject) {
    val config = root.o("config")!!
    val pages = root.o("pages")!!
    val people = root.a("peoples")
    val users = root.a("users")
    val plans = root.a("plans")
    val stages = root.a("stages")
    val workitems = root.a("workitems")
    private val projects = root.a("projects")
    private val results = root.a("results").toMutableList()
    private var seq = (results.map { it.s("id") } + results.flatMap { r -> r.o("value")?.a("problem").orEmpty().map { it.s("id") } })
        .mapNotNull { it?.toIntOrNull() }.maxOrNull() ?: 0

    init {
        results.forEach { complete(it, null) }
    }

    fun next() = (++seq).toString()

    inner class Prj(val o: JsonObject, val parent: JsonObject?) {
        val id = o.s("id")!!
        /** plan / actor / inspector id; a package child takes its parent's. */
        fun ref(k: String) = o.id(k) ?: parent?.id(k)
        val constrtype get() = o.s("constrtype") ?: parent?.s("constrtype")
        val status by lazy { statusOf(o) }
        val items by lazy { o.a("items").map { Item(this, it) } }
        private val budget get() = o.o("budget")
        val amount get() = budget?.n("amount") ?: 0
        val consume get() = o.a("budgets").sumOf { it.n("consume") }
        fun periods(y: ClosedRange<String>) = o.a("budgets").filter { it.s("start").orEmpty().take(4) in y }
        /** Budgeted in the years, or still running after its planned end. */
        fun active(y: ClosedRange<String>) = budget?.s("start").orEmpty().take(4) <= y.endInclusive &&
                (budget?.s("end").orEmpty().take(4) >= y.start || status in OPEN)
    }

    inner class Item(val p: Prj, val inst: JsonObject) {
        val tpl = workitem(inst.s("id")) ?: JsonObject()
        val stage get() = tpl.s("stage")
        val status by lazy { itemStatus(p.id, inst) }
    }

    /** Concrete projects: top-level non-packages and the children of packages. */
    fun concrete(): List<Prj> = projects.flatMap { p ->
        if (p.bool("ispatched") == true) p.a("projects").map { Prj(it, p) } else listOf(Prj(p, null))
    }

    fun workitem(id: String?) = workitems.firstOrNull { it.s("id") == id }
    fun person(id: String?) = people.firstOrNull { it.s("id") == id }
    fun user(mobile: String?) = users.firstOrNull { person(it.s("id"))?.s("mobile") == mobile }

    private fun itemStatus(pid: String, inst: JsonObject): String {
        val last = results.lastOrNull { it.id("project") == pid && it.id("workitem") == inst.s("id") }
        val v = last?.o("value")
        val end = inst.s("enddate")?.take(19)
        return when {
            v?.bool("notused") == true -> "notused"
            v?.bool("closed") == true -> if (end != null && last.s("date").orEmpty().take(19) > end) "delayed" else "finished"
            end == null -> "unknown"
            inst.s("start")?.let { now() < it.take(19) } == true -> "notstart"
            now() > end -> "delaying"
            else -> "ongoing"
        }
    }

    private fun statusOf(o: JsonObject): String = when {
        o.a("items").isNotEmpty() -> rollup(o.a("items").map { itemStatus(o.s("id")!!, it) })
        o.a("projects").isNotEmpty() -> rollup(o.a("projects").map { statusOf(it) })
        else -> o.s("constrstatus") ?: "unknown"
    }

    fun projectList(): JsonArray = JsonArray().apply { projects.forEach { add(out(it, null)) } }

    private fun out(o: JsonObject, parent: String?): JsonObject = o.deepCopy().apply {
        remove("items")
        addProperty("constrstatus", statusOf(o))
        if (parent != null) add("parent", idObj(parent))
        if (o.has("projects")) add("projects", JsonArray().also { a -> o.a("projects").forEach { a.add(out(it, o.s("id"))) } })
    }

    fun list(k: String): JsonArray = root.a(k).toArray()

    private val roles = setOf("header", "leaders", "actors", "domains", "sites", "prjowner", "cdtorleader", "kpileader", "kpimembers")

    /** An actor or inspector group with its people ids replaced by the people; `listed` keys become lists. */
    fun group(g: JsonObject, listed: Set<String> = emptySet()) = JsonObject().also { out ->
        g.entrySet().forEach { (k, v) ->
            out.add(k, when {
                k !in roles -> v.deepCopy()
                v.isJsonArray -> JsonArray().apply { v.asJsonArray.forEach { add(person(it.asString)?.deepCopy()) } }
                k in listed -> JsonArray().apply { add(person(v.asString)?.deepCopy()) }
                else -> person(v.asString)?.deepCopy()
            })
        }
    }

    fun groups(k: String): JsonArray = JsonArray().apply { root.a(k).forEach { add(group(it)) } }

    fun loginInfo(user: JsonObject) = person(user.s("id"))!!.deepCopy().apply {
        addProperty("profileimg", "")
        add("role", user.get("role").deepCopy())
        add("priviledges", user.get("priviledges").deepCopy())
    }

    // results

    /** Fills what a stored result needs; problems get ids, order (= the record id), project and fixed. */
    private fun complete(r: JsonObject, old: JsonObject?) {
        listOf("isSuccess", "errorMsg").forEach { r.remove(it) }
        val tpl = workitem(r.id("workitem"))
        listOf("stage", "workset").forEach { if (r.id(it) == null) r.add(it, idObj(tpl?.s(it))) }
        if (r.o("projecttype") == null) r.add("projecttype", idObj(concrete().firstOrNull { it.id == r.id("project") }?.o?.id("projecttype")))
        listOf("result", "reason").forEach { if (r.s(it) == null) r.addProperty(it, "none") }
        val before = old?.o("value")?.a("problem").orEmpty().toMutableList()
        r.o("value")?.a("problem")?.forEach { p ->
            val prev = before.firstOrNull { it.s("problem") == p.s("problem") }?.also { before.remove(it) }
            p.addProperty("id", prev?.s("id") ?: p.s("id") ?: next())
            p.addProperty("fixed", prev?.bool("fixed") ?: p.bool("fixed") ?: false)
            p.addProperty("date", prev?.s("date") ?: p.s("date") ?: r.s("date"))
            p.addProperty("order", r.s("id"))
            p.add("project", idObj(r.id("project")))
        }
    }

    fun supervisions(): List<JsonObject> = results.filter { it.id("workitem") == "77" }

    fun retrieve(b: JsonObject): JsonArray = results.filter { r ->
        (b.s("workitem") ?: r.id("workitem")) == r.id("workitem") && b.strs("project").ok(r.id("project")) && inRange(r.s("date"), b.strs("date"))
    }.sortedByDescending { it.s("date") }.toArray()

    fun create(b: JsonObject): JsonObject {
        if (concrete().none { it.id == b.id("project") }) throw ApiError(400, "error.project.id")
        b.addProperty("id", next())
        complete(b, null)
        results.add(b)
        return b.deepCopy()
    }

    fun update(b: JsonObject): JsonObject {
        val i = results.indexOfFirst { it.s("id") == b.s("id") }
        if (i < 0) throw ApiError(404, "error.result.id")
        complete(b, results[i])
        results[i] = b
        return b.deepCopy()
    }

    // problems

    fun allProblems(): List<JsonObject> = results.flatMap { r -> r.o("value")?.a("problem").orEmpty() }

    fun problems(b: JsonObject): JsonArray {
        val notfix = "notfix" in b.strs("type").orEmpty()
        val ids = results.filter { (b.s("workitem") ?: it.id("workitem")) == it.id("workitem") }.mapNotNull { it.s("id") }.toSet()
        return allProblems().filter { p ->
            p.s("order") in ids && b.strs("project").ok(p.id("project")) && inRange(p.s("date"), b.strs("date")) &&
                    (b.bool("fixed") ?: p.bool("fixed")) == p.bool("fixed") && !(notfix && p.bool("fixed") == true)
        }.sortedByDescending { it.s("date") }.toArray()
    }

    fun fixProblem(b: JsonObject): JsonObject {
        val p = allProblems().firstOrNull { it.s("id") == b.s("id") } ?: throw ApiError(404, "error.problem.id")
        p.addProperty("fixed", b.bool("fixed") ?: true)
        return JsonObject().apply { addProperty("fixed", p.bool("fixed")) }
    }
}
