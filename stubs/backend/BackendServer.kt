// Stand-in for the attendance backend, which can't be had here: a small working server on 127.0.0.1 that
// serves the paths and fields of app.network.ApiService from its own state, seeded from stubs/backend/seed.json
// (a class with its roll numbers, its sessions, the configuration). Members, attendances and their photos
// are kept in memory; the photo paths it hands out serve the stored bytes.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.MultipartReader
import okio.buffer
import okio.source
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneId
import java.util.UUID

class BackendServer(seedFile: File = File("stubs/backend/seed.json")) {
    class Seed(val configuration: Map<String, Any?>, val collections: List<Collection>, val sessions: List<Session>)
    class Collection(val id: String, val name: String, val rollNumbers: List<String>)
    class Session(val id: String, val collectionId: String, val date: String, val allowEnrollment: Boolean)
    class Member(val id: String, val collectionId: String, val name: String, val localId: String,
                 val mobileNumber: String, val email: String, val token: String)
    class Attendance(val memberId: String, val sessionId: String, val date: String, val clockIn: String, val photoUrl: String)
    private class Response(val code: Int, val type: String, val body: ByteArray)

    private val gson = Gson()
    private val seed = gson.fromJson(seedFile.readText(), Seed::class.java)
    val members = mutableListOf<Member>()
    val attendances = mutableListOf<Attendance>()
    /** The path of every request received, in order. */
    val requests = mutableListOf<String>()
    private val images = mutableMapOf<String, ByteArray>()
    private var nextId = 0
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start() = apply {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val response = try {
            route(exchange)
        } catch (e: Exception) {
            error(500, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", response.type)
        exchange.sendResponseHeaders(response.code, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        exchange.responseBody.use { it.write(response.body) }
    }

    private fun route(exchange: HttpExchange): Response {
        val path = exchange.requestURI.path
        requests += path
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val member = Regex("/v2/api/collections/([^/]+)/members/([^/]+)").matchEntire(path)
        return when {
            exchange.requestMethod == "POST" && path == "/v2/api/sessions/enroll/" -> enroll(query["session"], form(exchange))
            exchange.requestMethod == "POST" && path == "/v2/api/sessions/attendances/" ->
                attend(query["session"], query["localId"], form(exchange))
            exchange.requestMethod != "GET" -> error(405, "Method not allowed")
            path == "/v2/api/configurations" -> json(mapOf("status" to "success", "data" to seed.configuration))
            path == "/v2/api/collections/export/csv" -> exportCsv(exchange, query)
            member != null -> memberData(exchange, member.groupValues[1], member.groupValues[2], query["date"])
            path in images -> Response(200, "image/jpeg", images.getValue(path))
            else -> error(404, "Not found")
        }
    }

    private fun enroll(sessionId: String?, form: Map<String, ByteArray>): Response {
        val session = seed.sessions.find { it.id == sessionId } ?: return error(481, "Session not found")
        val collection = seed.collections.first { it.id == session.collectionId }
        val localId = form.text("localId")
        if (localId !in collection.rollNumbers && !session.allowEnrollment) return error(401, "Roll number not found")
        val member = Member("m${++nextId}", collection.id, form.text("name"), localId, form.text("mobileNumber"),
            form.text("email"), UUID.randomUUID().toString())
        members.removeAll { it.collectionId == collection.id && it.localId == localId }
        members += member
        images[photoUrl(member)] = form.getValue("image")
        return json(mapOf("status" to "success", "token" to member.token, "data" to memberJson(member)))
    }

    private fun attend(sessionId: String?, localId: String?, form: Map<String, ByteArray>): Response {
        val session = seed.sessions.find { it.id == sessionId } ?: return error(481, "Session not found")
        val member = members.find { it.collectionId == session.collectionId && it.localId == localId }
            ?: return error(401, "Roll number not enrolled")
        val attendance = Attendance(member.id, session.id, form.text("date"), form.text("clock"),
            "/images/attendances/${member.id}-${session.id}.jpg")
        images[attendance.photoUrl] = form.getValue("image")
        attendances.removeAll { it.memberId == member.id && it.sessionId == session.id }
        attendances += attendance
        return json(mapOf("status" to "success", "data" to mapOf("name" to member.name, "memberId" to member.id,
            "collectionId" to member.collectionId, "clockIn" to attendance.clockIn)))
    }

    private fun memberData(exchange: HttpExchange, collectionId: String, memberId: String, date: String?): Response {
        val member = members.find { it.id == memberId && it.collectionId == collectionId } ?: return error(404, "Member not found")
        if (!authorized(exchange, member)) return error(401, "Unauthorized")
        val records = attendances.filter { it.memberId == member.id }
        val today = records.find { it.date == date }
        val held = seed.sessions.count { it.collectionId == collectionId && (date == null || it.date <= date) }
        val attendance = mapOf("memberId" to member.id, "clockIn" to today?.clockIn,
            "attendanceCount" to records.map { it.sessionId }.distinct().size, "classCount" to held)
        return json(mapOf("status" to "success",
            "data" to memberJson(member) + mapOf("attendanceUrl" to today?.photoUrl, "attendance" to attendance)))
    }

    private fun exportCsv(exchange: HttpExchange, query: Map<String, String>): Response {
        val collectionId = query["collectionId"]
        val memberId = query["memberId"]
        val member = members.find { it.id == memberId && it.collectionId == collectionId } ?: return error(404, "Member not found")
        if (!authorized(exchange, member)) return error(401, "Unauthorized")
        val zone = ZoneId.of(query["timezone"] ?: "UTC")
        val rows = attendances.filter { it.memberId == member.id }.sortedBy { it.date }.joinToString("") {
            "${it.date},${it.sessionId},${Instant.parse(it.clockIn).atZone(zone).toLocalTime()}\n"
        }
        return Response(200, "text/csv", ("Date,Session,Clock in\n$rows").toByteArray())
    }

    private fun authorized(exchange: HttpExchange, member: Member) =
        exchange.requestHeaders.getFirst("Authorization") == "Bearer ${member.token}"

    private fun photoUrl(member: Member) = "/images/members/${member.id}.jpg"

    private fun memberJson(member: Member) = mapOf("_id" to member.id, "collectionId" to member.collectionId,
        "name" to member.name, "email" to member.email, "localId" to member.localId,
        "collectionName" to seed.collections.first { it.id == member.collectionId }.name,
        "mobileNumber" to member.mobileNumber, "photoUrl" to photoUrl(member))

    private fun form(exchange: HttpExchange): Map<String, ByteArray> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
        val parts = mutableMapOf<String, ByteArray>()
        MultipartReader(exchange.requestBody.source().buffer(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                parts[name.orEmpty()] = part.body.readByteArray()
            }
        }
        return parts
    }

    private fun Map<String, ByteArray>.text(name: String) = this[name]?.toString(Charsets.UTF_8).orEmpty()

    private fun json(body: Any) = Response(200, "application/json", gson.toJson(body).toByteArray())

    private fun error(code: Int, message: String) = Response(code, "application/json",
        gson.toJson(mapOf("status" to "error", "message" to message)).toByteArray())
}
