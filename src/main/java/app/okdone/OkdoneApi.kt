package app.okdone

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.webkit.CookieManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * A thin client that shares its cookie session with the WebView's cookie jar.
 */
object OkdoneApi {

    val ORIGIN: String = System.getProperty("okdone.origin") ?: "https://taskly.example"

    class Task(val id: Int, val title: String, val dueAt: Instant, val priority: Int)
    class Failure(message: String) : Exception(message)
    class Captcha(val token: String, val image: Bitmap)

    private const val SESSION_COOKIE = "okdone_session"

    /**
     * Each access turns cookie acceptance back on.
     */
    private val cookies: CookieManager get() = CookieManager.getInstance().apply { setAcceptCookie(true) }

    // ---- auth ----

    /** Sign in; the session cookie lands in the shared jar. */
    suspend fun signIn(username: String, password: String) {
        post("api/auth/login", JSONObject().put("username", username).put("password", password))
    }

    /** Create an account; captcha-gated. Throws [Failure] (carrying the server's message) on a bad answer. */
    suspend fun register(username: String, password: String, email: String, captchaToken: String, captchaAnswer: String) {
        post(
            "api/auth/register",
            JSONObject()
                .put("username", username).put("password", password).put("email", email)
                .put("captchaToken", captchaToken).put("captchaAnswer", captchaAnswer),
        )
    }

    /** Ask for a reset link to be emailed; returns the server's message, or a default one if it sent none. */
    suspend fun requestReset(email: String): String {
        val res = post("api/auth/forgot", JSONObject().put("email", email))
        return res.optString("message").ifEmpty { "If that address has an account, a reset link is on its way." }
    }

    /** A fresh captcha for the sign-up form. */
    suspend fun captcha(): Captcha {
        val res = request("GET", "api/auth/captcha", null)
        val token = res.optString("token")
        // Keeps everything after the first comma, as in a data URL. With no comma the image is
        // empty and the call throws Failure.
        val image = res.optString("image").substringAfter(",", missingDelimiterValue = "")
        val bitmap = image.takeIf { it.isNotEmpty() }
            ?.let { runCatching { Base64.decode(it, Base64.DEFAULT) }.getOrNull() }
            ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        if (token.isEmpty() || bitmap == null) throw Failure("Could not load the verification image.")
        return Captcha(token, bitmap)
    }

    /** Page that starts the Google sign-in for the native app. */
    fun googleAuthorizeUrl(): String = "$ORIGIN/api/auth/google?native=1"

    /** Trade a one-time sign-in code for a session cookie. */
    suspend fun exchangeNativeCode(code: String) {
        post("api/auth/native", JSONObject().put("code", code))
    }

    fun hasSession(): Boolean =
        cookies.getCookie(ORIGIN)?.contains("$SESSION_COOKIE=") == true

    fun signOut() {
        // Clears cookies for every site in the jar, not only ORIGIN. The flush writes the empty
        // jar to storage.
        cookies.removeAllCookies(null)
        cookies.flush()
    }

    /** Get the cookie jar once on the main thread. */
    suspend fun warmUp() = withContext(Dispatchers.Main) { cookies }

    // ---- reminders ----

    /** Create a task. */
    suspend fun createTask(title: String, body: String = "") {
        post("api/notes", JSONObject().put("title", title).put("body", body).put("is_task", 1))
    }

    /** Open, dated tasks, earliest first. */
    suspend fun dueTasks(): List<Task> {
        // Goes through send, not request, because the body is a JSON array and request would read
        // it as an empty object.
        val notes = JSONArray(send("GET", "api/notes", null))
        return (0 until notes.length()).mapNotNull { notes.optJSONObject(it) }
            .filter { it.optInt("is_task") == 1 }
            .filter { it.optInt("done") == 0 && it.optInt("archived") == 0 }
            .mapNotNull { note ->
                val due = note.optString("due_at").takeIf { it.isNotEmpty() && it != "null" }
                    ?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: return@mapNotNull null
                Task(note.optInt("id"), note.optString("title"), due, note.optInt("priority"))
            }
            .sortedBy { it.dueAt }
    }

    // ---- transport ----

    private suspend fun post(path: String, body: JSONObject): JSONObject =
        request("POST", path, body)

    /** Sends the request; a body that isn't a JSON object reads as an empty one. */
    private suspend fun request(method: String, path: String, body: JSONObject?): JSONObject {
        val text = send(method, path, body)
        // A non-object body gives an empty object, so callers' optString calls return "" rather
        // than throwing.
        return runCatching { JSONObject(text) }.getOrDefault(JSONObject())
    }

    private suspend fun send(method: String, path: String, body: JSONObject?): String =
        withContext(Dispatchers.IO) {
            val connection = try {
                (URL("$ORIGIN/$path").openConnection() as HttpURLConnection).apply {
                    requestMethod = method
                    connectTimeout = 15_000
                    readTimeout = 20_000
                    setRequestProperty("Accept", "application/json")
                    cookies.getCookie(ORIGIN)?.let { setRequestProperty("Cookie", it) }
                    if (body != null) {
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json")
                    }
                }
            } catch (e: IOException) {
                throw Failure("Can't reach Taskly right now.")
            }
            try {
                val code = try {
                    // Writing the body is what connects a POST, so a refused connection shows here.
                    if (body != null) {
                        // Kotlin's toByteArray encodes as UTF-8, matching the JSON content type.
                        connection.outputStream.use { it.write(body.toString().toByteArray()) }
                    }
                    connection.responseCode
                } catch (e: IOException) {
                    throw Failure("Can't reach Taskly right now.")
                }
                // errorStream can be null when there is no body; the text then becomes "".
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                // Runs before the status check, so cookies set or cleared by an error response
                // still reach the shared jar.
                storeCookies(connection)
                if (code !in 200..299) {
                    // A non-JSON error body or a missing "error" field falls back to the generic
                    // text with the status code, e.g. "Something went wrong (503)."
                    val message = runCatching { JSONObject(text).optString("error") }.getOrNull()
                    throw Failure(message?.takeIf { it.isNotEmpty() } ?: "Something went wrong ($code).")
                }
                text
            } finally {
                connection.disconnect()
            }
        }

    /** Mirror any Set-Cookie into the shared jar so the API and the WebView see the same session. */
    private fun storeCookies(connection: HttpURLConnection) {
        val store = cookies
        var changed = false
        // The status line comes back under a null key, and Kotlin's nullable equals skips it
        // instead of throwing.
        for ((key, values) in connection.headerFields) {
            if (!key.equals("Set-Cookie", ignoreCase = true)) continue
            for (value in values) {
                store.setCookie(ORIGIN, value)
            }
            changed = true
        }
        if (changed) store.flush()
    }
}
