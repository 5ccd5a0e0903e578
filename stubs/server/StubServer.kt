// Stand-in for the app's backend at http://203.0.113.10/ (the real server can't be had): an HTTP
// server on the JDK's com.sun.net.httpserver that answers the app's requests, in origin or proxy
// form, from the data in stubs/server/data.json. Runs set http.proxyHost/http.proxyPort to it.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.nio.file.Files
import java.util.Random
import java.util.UUID

class StubServer private constructor(private val data: Data, port: Int) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val uploads = File(Files.createTempDirectory("stub-server").toFile(), "uploads").apply { mkdirs() }
    private val tokens = HashSet<String>()
    private val codes = HashMap<String, String>()

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    /** The SMS code last sent to [mobile], as the console shows it (for tests that log in). */
    fun smsCode(mobile: String): String? = codes[mobile]

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trimStart('/')
            when {
                path.startsWith("assets/") -> asset(ex, path)
                path.startsWith("uploads/") -> {
                    val f = File(uploads, File(path).name).takeIf { it.isFile } ?: throw ApiError(404, "error.resource")
                    send(ex, 200, URLConnection.guessContentTypeFromName(f.name) ?: "application/octet-stream", f.readBytes())
                }
                else -> {
                    val body = ex.requestBody.readBytes()
                    if (!path.startsWith("auth/") && token(ex) !in tokens) throw ApiError(401, "error.auth.token")
                    val out = if (path == "resource/upload") upload(ex, body) else api(ex, path, parse(body))
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).toByteArray())
                }
            }
        } catch (e: Exception) {
            val err = e as? ApiError ?: ApiError(500, e.toString())
            val body = JsonObject().apply { addProperty("code", err.code); addProperty("msg", err.msg) }
            send(ex, err.code, "application/json; charset=utf-8", gson.toJson(body).toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun token(ex: HttpExchange) = ex.requestHeaders.getFirst("AuthToken") ?: ""

    private fun parse(body: ByteArray): JsonObject =
        String(body, Charsets.UTF_8).takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun asset(ex: HttpExchange, path: String) = when (path) {
        "assets/i18n/zh-CN.json" -> send(ex, 200, "application/json; charset=utf-8", gson.toJson(data.config).toByteArray())
        "assets/i18n/disclaimer", "assets/i18n/privacy" ->
            send(ex, 200, "text/html; charset=utf-8", data.pages.s(path.substringAfterLast('/'))!!.toByteArray())
        else -> throw ApiError(404, "error.resource")
    }

    private fun api(ex: HttpExchange, path: String, b: JsonObject): JsonElement = when (path) {
        "auth/mfa" -> {
            val mobile = b.s("mobile")
            data.user(mobile) ?: throw ApiError(400, "error.account.mobile")
            val code = "%06d".format(Random().nextInt(1000000))
            codes[mobile!!] = code
            println("[stub-server] SMS code for $mobile: $code")
            JsonObject()
        }
        "auth/login" -> {
            val mobile = b.s("mobile")
            val user = data.user(mobile) ?: throw ApiError(400, "error.account.mobile")
            if (user.s("password") != b.s("password")) throw ApiError(400, "error.account.password")
            checkCode(mobile, b.s("mfa"))
            val token = UUID.randomUUID().toString().replace("-", "")
            tokens.add(token)
            ex.responseHeaders.add("AuthToken", token)
            data.loginInfo(user)
        }
        "auth/change_password" -> {
            val user = data.user(b.s("mobile")) ?: throw ApiError(400, "error.account.mobile")
            checkCode(b.s("mobile"), b.s("mfa"))
            val pwd = b.s("new_password")
            if (pwd.isNullOrEmpty() || pwd != b.s("confirm_password")) throw ApiError(400, "error.password.notsame")
            user.addProperty("password", pwd)
            JsonPrimitive("")
        }
        "auth/logout" -> {
            tokens.remove(token(ex))
            JsonObject()
        }
        "entity/project/retrieve" -> JsonObject().apply { add("projects", data.projectList()) }
        "entity/plans/retrieve", "entity/peoples/retrieve", "entity/projecttypes/retrieve", "entity/stages/retrieve",
        "entity/worksets/retrieve", "entity/workitems/retrieve", "entity/checkpoints/retrieve" ->
            data.list(path.split('/')[1])
        "entity/actors/retrieve", "entity/inspectors/retrieve" -> data.groups(path.split('/')[1])
        "report/project_todo_supervise" -> data.todoSupervise()
        "report/project_count_budget_by_project_attribute" -> data.cardProject(b)
        "report/project_count_per_plan_by_project_attribute" -> data.cardPerPlan(b)
        "report/project_count_per_plan_total_amount_segment_by_project_attribute" -> data.segments(b, "total_amount")
        "report/project_count_per_plan_total_consume_percent_segment_by_project_attribute" -> data.segments(b, "total_consume_percent")
        "report/project_count_per_plan_years_amount_segment_by_project_attribute" -> data.segments(b, "years_amount")
        "report/project_count_per_plan_years_consume_percent_segment_by_project_attribute" -> data.segments(b, "years_consume_percent")
        "report/supervise_per_month_by_project_attribute" -> data.supervise(b)
        "report/workitem_count_per_project_stage_status_by_project_attribute" -> data.workitemCount(b)
        "report/project_workitem_status" -> data.workitemStatus(b)
        "entity/results/retrieve" -> data.retrieve(b)
        "entity/results/create" -> data.create(b)
        "entity/results/update" -> data.update(b)
        "entity/problems/retrieve" -> data.problems(b)
        "entity/problems/update" -> data.fixProblem(b)
        "xretrieve/project_team_members" -> team(b)
        else -> throw ApiError(404, "error.path")
    }

    private fun checkCode(mobile: String?, code: String?) {
        if (code.isNullOrEmpty() || codes[mobile ?: ""] != code) throw ApiError(400, "error.mfa.code")
        codes.remove(mobile)
    }

    private fun team(b: JsonObject): JsonObject {
        val (k, ids) = if (b.has("actor")) "actor" to b.strs("actor") else "inspector" to b.strs("inspector")
        val found = data.list("${k}s").filter { ids.ok(it.asJsonObject.s("id")) }
        if (found.isEmpty()) throw ApiError(404, "error.team.id")
        return JsonObject().apply {
            add(k, com.google.gson.JsonArray().apply { found.forEach { add(data.group(it.asJsonObject, setOf("prjowner"))) } })
        }
    }

    /** multipart/form-data with one file part, stored under the uploads folder. */
    private fun upload(ex: HttpExchange, body: ByteArray): JsonObject {
        val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) throw ApiError(400, "error.upload.format")
        val part = String(body, Charsets.ISO_8859_1).split("--$boundary")
            .firstOrNull { it.substringBefore("\r\n\r\n").contains("filename=") } ?: throw ApiError(400, "error.upload.file")
        val head = String(part.substringBefore("\r\n\r\n").toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty().ifEmpty { "file" }
        val stored = data.next() + "_" + name.replace(Regex("[^A-Za-z0-9._-]"), "_")
        File(uploads, stored).writeBytes(part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        return JsonObject().apply {
            addProperty("source", "uploads/$stored")
            addProperty("url", "")
        }
    }

    companion object {
        /** Loads stubs/server/data.json and listens on 127.0.0.1:[port] (0 = any free port). */
        @JvmStatic
        fun start(port: Int = 0): StubServer =
            StubServer(Data(JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject), port)
    }
}

fun main(args: Array<String>) {
    val server = StubServer.start(args.firstOrNull()?.toInt() ?: 0)
    println("[stub-server] listening on 127.0.0.1:${server.port}")
}
