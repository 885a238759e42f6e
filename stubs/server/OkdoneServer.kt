// A stand-in for the app's server, not the real one: a small working replacement, started on this
// machine (127.0.0.1, a free port) by the tests and AppStart, with only the endpoints that OkdoneApi
// calls. Users, sessions (cookie okdone_session) and each user's notes live in memory. The Google
// sign-in service is a plain stand-in too: its page redirects at once with a one-time code.
package app.okdone.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class OkdoneServer {
    private class User(val name: String, val password: String) {
        val notes = mutableListOf<JSONObject>()
    }

    private class Refused(val status: Int, message: String) : Exception(message)

    private val users = ConcurrentHashMap<String, User>()
    private val sessions = ConcurrentHashMap<String, User>()
    private val captchas = ConcurrentHashMap<String, String>()
    private val codes = ConcurrentHashMap<String, User>()
    private val nextId = AtomicInteger(1)
    private var http = serve(0)

    val origin = "http://127.0.0.1:${http.address.port}"

    /** While set, the server is stopped and refuses connections, as one that can't be reached. */
    var down = false
        set(value) {
            if (value && !field) http.stop(0)
            if (!value && field) http = serve(http.address.port)
            field = value
        }

    private fun serve(port: Int) = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        start()
    }

    fun addUser(name: String, password: String) {
        users[name] = User(name, password)
    }

    /** Stores a note for [user] as `POST api/notes` would, a task unless [fields] say otherwise. */
    fun addNote(user: String, fields: JSONObject) = note(fields.put("is_task", fields.optInt("is_task", 1))).also { users.getValue(user).notes += it }

    /** The notes stored for [user]. */
    fun notes(user: String): List<JSONObject> = users.getValue(user).notes

    /** The answer the captcha [token] shows. */
    fun captchaAnswer(token: String) = captchas[token]

    private fun handle(exchange: HttpExchange) {
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val user = exchange.requestHeaders.getFirst("Cookie")?.split(";")?.map { it.trim() }
            ?.firstOrNull { it.startsWith("$COOKIE=") }?.let { sessions[it.substringAfter("=")] }
        try {
            when ("${exchange.requestMethod} ${exchange.requestURI.path}") {
                "POST /api/auth/login" -> {
                    val found = users[body.optString("username")]?.takeIf { it.password == body.optString("password") }
                        ?: throw Refused(401, "Wrong username or password.")
                    signIn(exchange, found)
                }
                "POST /api/auth/register" -> {
                    val answer = captchas.remove(body.optString("captchaToken"))
                    if (answer == null || answer != body.optString("captchaAnswer").trim()) {
                        throw Refused(400, "That answer doesn't match the picture. Try a new one.")
                    }
                    val name = body.optString("username")
                    if (name.isBlank() || users.putIfAbsent(name, User(name, body.optString("password"))) != null) {
                        throw Refused(409, "That username is taken.")
                    }
                    reply(exchange, 201, JSONObject().put("username", name))
                }
                "GET /api/auth/captcha" -> {
                    val token = UUID.randomUUID().toString()
                    val count = (3..7).random()
                    captchas[token] = count.toString()
                    reply(exchange, 200, JSONObject().put("token", token).put("image", "data:image/png;base64," + squares(count)))
                }
                "POST /api/auth/forgot" -> {
                    val email = body.optString("email").trim()
                    if (email.isEmpty()) throw Refused(400, "Enter the email address of your account.")
                    reply(exchange, 200, JSONObject().put("message", "If $email has an account, a reset link is on its way."))
                }
                "GET /api/auth/google" -> {
                    val code = UUID.randomUUID().toString()
                    codes[code] = users.computeIfAbsent("google") { User(it, UUID.randomUUID().toString()) }
                    exchange.responseHeaders.add("Location", "okdone://auth?code=$code")
                    exchange.sendResponseHeaders(302, -1)
                }
                "POST /api/auth/native" -> signIn(exchange, codes.remove(body.optString("code")) ?: throw Refused(400, "That sign-in code has expired."))
                "GET /api/notes" -> reply(exchange, 200, JSONArray(signedIn(user).notes))
                "POST /api/notes" -> reply(exchange, 201, note(body).also { signedIn(user).notes += it })
                else -> throw Refused(404, "Not found.")
            }
        } catch (e: Refused) {
            reply(exchange, e.status, JSONObject().put("error", e.message))
        }
    }

    private fun signedIn(user: User?) = user ?: throw Refused(401, "Sign in first.")

    private fun signIn(exchange: HttpExchange, user: User) {
        val session = UUID.randomUUID().toString()
        sessions[session] = user
        exchange.responseHeaders.add("Set-Cookie", "$COOKIE=$session; Path=/; HttpOnly")
        reply(exchange, 200, JSONObject().put("username", user.name))
    }

    private fun note(fields: JSONObject) = JSONObject()
        .put("id", nextId.getAndIncrement())
        .put("title", fields.optString("title"))
        .put("body", fields.optString("body"))
        .put("is_task", fields.optInt("is_task"))
        .put("due_at", fields.opt("due_at") ?: JSONObject.NULL)
        .put("done", fields.optInt("done"))
        .put("archived", fields.optInt("archived"))
        .put("priority", fields.optInt("priority"))

    /** A PNG of [count] squares in a row, base64. */
    private fun squares(count: Int): String {
        val image = BufferedImage(24 * count + 8, 32, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color(0x80, 0x73, 0xFF)
        for (i in 0 until count) g.fillRect(8 + 24 * i, 8, 16, 16)
        g.dispose()
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }
        return Base64.getEncoder().encodeToString(png.toByteArray())
    }

    private fun reply(exchange: HttpExchange, status: Int, json: Any) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private const val COOKIE = "okdone_session"
    }
}
