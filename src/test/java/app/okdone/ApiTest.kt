/*
 * Robolectric tests of OkdoneApi against the in-process Backend server. They cover sign-in and
 * sign-out, captcha registration, the reset request, the Google code exchange, due-task filtering
 * and an unreachable server. Each check asserts the text that a Failure carries. Backend.server is
 * one instance for the whole JVM, so users and notes pile up across tests, and each test uses its
 * own username. After each test, reset brings the server back up and drops the session.
 */
package app.okdone

import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val server = Backend.server

    @After
    fun reset() {
        server.down = false
        OkdoneApi.signOut()
    }

    /**
     * Runs block to its end and returns the Failure message. Any other exception propagates, and a
     * block that succeeds fails the test.
     */
    private fun failure(block: suspend () -> Unit): String {
        try {
            runBlocking { block() }
        } catch (e: OkdoneApi.Failure) {
            return e.message.orEmpty()
        }
        fail("no Failure")
        // Never reached, because fail throws; it exists only to satisfy the String return type.
        return ""
    }

    @Test
    fun signInKeepsTheSessionUntilSignOut() {
        server.addUser("ada", "lovelace")
        // A wrong password gets the server's 401 text and must leave no session behind.
        assertEquals("Wrong username or password.", failure { OkdoneApi.signIn("ada", "wrong") })
        assertFalse(OkdoneApi.hasSession())
        // warmUp needs the main looper idled while it runs, so it goes through idlingMain rather
        // than runBlocking.
        idlingMain { OkdoneApi.warmUp() }
        runBlocking { OkdoneApi.signIn("ada", "lovelace") }
        assertTrue(OkdoneApi.hasSession())
        // A new user has no notes, so the due list comes back empty rather than as an error.
        assertEquals(emptyList<OkdoneApi.Task>(), runBlocking { OkdoneApi.dueTasks() })
        OkdoneApi.signOut()
        assertFalse(OkdoneApi.hasSession())
        assertEquals("Sign in first.", failure { OkdoneApi.dueTasks() })
    }

    @Test
    fun registerChecksTheCaptchaAnswer() {
        // This first token is spent by the wrong attempt, because the server removes a token on
        // any register call, so the second register fetches a new captcha.
        val wrong = runBlocking { OkdoneApi.captcha() }
        assertTrue(wrong.image.width > 0)
        // captchaAnswer gives the count of squares that a person would read off the picture.
        val answer = server.captchaAnswer(wrong.token)!!
        // Appending "0" turns an answer such as "5" into "50". Answers run from 3 to 7, so the
        // result never matches.
        assertEquals(
            "That answer doesn't match the picture. Try a new one.",
            failure { OkdoneApi.register("grace", "hopper", "grace@example.org", wrong.token, answer + "0") },
        )
        val right = runBlocking { OkdoneApi.captcha() }
        runBlocking { OkdoneApi.register("grace", "hopper", "grace@example.org", right.token, server.captchaAnswer(right.token)!!) }
        runBlocking { OkdoneApi.signIn("grace", "hopper") }
        assertTrue(OkdoneApi.hasSession())
    }

    @Test
    fun resetRequestAnswersWithTheServersMessage() {
        // The server puts the address into its message, and OkdoneApi returns that text unchanged.
        assertEquals("If x@example.org has an account, a reset link is on its way.", runBlocking { OkdoneApi.requestReset("x@example.org") })
        // A blank address trims to empty, and the server's 400 text becomes the Failure message.
        assertEquals("Enter the email address of your account.", failure { OkdoneApi.requestReset(" ") })
    }

    @Test
    fun googleCodeGivesASessionOnce() {
        // The authorize URL is fetched directly with redirects turned off. The Location header
        // then yields the one-time code that the app's deep link would carry.
        val page = URL(OkdoneApi.googleAuthorizeUrl()).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val code = page.getHeaderField("Location").substringAfter("okdone://auth?code=")
        runBlocking { OkdoneApi.exchangeNativeCode(code) }
        assertTrue(OkdoneApi.hasSession())
        OkdoneApi.signOut()
        // The server removes a code on first use, so a second exchange fails and creates no
        // session.
        assertEquals("That sign-in code has expired.", failure { OkdoneApi.exchangeNativeCode(code) })
        assertFalse(OkdoneApi.hasSession())
    }

    @Test
    fun dueTasksAreOpenDatedTasksEarliestFirst() {
        server.addUser("tim", "berners")
        runBlocking { OkdoneApi.signIn("tim", "berners") }
        // createTask stores through POST api/notes, and the server's record shows it was kept as a
        // task with its body.
        runBlocking { OkdoneApi.createTask("Undated", "no time yet") }
        val created = server.notes("tim").single { it.getString("title") == "Undated" }
        assertEquals("no time yet", created.getString("body"))
        assertEquals(1, created.getInt("is_task"))
        val late = "2030-01-02T09:00:00Z"
        val early = "2030-01-01T09:00:00Z"
        // Of the notes added here, Done, Archived and the non-task Note must be left out, and so
        // must the undated task. That leaves Early (Jan 1) and then Late (Jan 2).
        server.addNote("tim", JSONObject().put("title", "Late").put("due_at", late))
        server.addNote("tim", JSONObject().put("title", "Done").put("due_at", early).put("done", 1))
        server.addNote("tim", JSONObject().put("title", "Archived").put("due_at", early).put("archived", 1))
        server.addNote("tim", JSONObject().put("title", "Note").put("due_at", early).put("is_task", 0))
        server.addNote("tim", JSONObject().put("title", "Early").put("due_at", early).put("priority", 2))
        val tasks = runBlocking { OkdoneApi.dueTasks() }
        assertEquals(listOf("Early", "Late"), tasks.map { it.title })
        assertEquals(2, tasks[0].priority)
        // At exactly Early's time, nextUp skips Early, so it wants a due time strictly after the
        // instant. At Late's time nothing is left, which gives null.
        assertEquals("Late", tasks.nextUp(Instant.parse(early))?.title)
        assertEquals(null, tasks.nextUp(Instant.parse(late)))
    }

    @Test
    fun unreachableServerIsReported() {
        // Stopping the HTTP server makes connections fail, and both calls map that to the same
        // Failure text.
        server.down = true
        assertEquals("Can't reach Taskly right now.", failure { OkdoneApi.captcha() })
        assertEquals("Can't reach Taskly right now.", failure { OkdoneApi.signIn("ada", "lovelace") })
    }
}
