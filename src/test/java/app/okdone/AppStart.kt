/*
 * Boots the whole app under Robolectric for a look by hand, printing rather than asserting. The
 * server gets a demo user with tasks due yesterday, today and in three days, all at 16:30 local
 * time. The shell then starts and signs in, and both widgets are placed and read back.
 */
package app.okdone

import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Starts the app in its host (`mvn -B test -Dtest=AppStart`; not a test by name): the server stand-in holding a
 * signed-in user's tasks, MainActivity as the launcher opens it, then both widgets placed on a home screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class AppStart {
    @Test
    fun start() {
        val server = Backend.server
        println("Server stand-in at ${server.origin}")
        server.addUser("demo", "demo-password")
        val today = LocalDate.now()
        for ((title, day) in listOf("Pay rent" to today.minusDays(1), "Call the bank" to today, "Book flights" to today.plusDays(3))) {
            // 16:30 local time is turned into an instant, so each stored UTC time falls on its
            // intended local day.
            val at = day.atTime(16, 30).atZone(ZoneId.systemDefault()).toInstant()
            server.addNote("demo", JSONObject().put("title", title).put("due_at", at.toString()))
        }

        val shell = startShell()
        println("MainActivity started; its WebView loaded ${shadowOf(shell.bridge.webView).lastLoadedUrl}")
        println("Plugin \"Okdone\" registered: ${shell.bridge.getPlugin("Okdone") != null}")
        runBlocking { OkdoneApi.signIn("demo", "demo-password") }
        println("Signed in as demo: ${OkdoneApi.hasSession()}")

        place(QuickActionsReceiver::class.java, 1)
        place(TasksReceiver::class.java, 2)
        // shown waits for five texts, the title and four shortcuts, or for ten seconds, and prints
        // whatever it got.
        println("Quick actions widget shows: ${shown(1) { it.size == 5 }}")
        // More than two texts means at least one task row beyond the header and the count.
        println("Tasks widget shows: ${shown(2) { it.size > 2 }}")
    }
}
