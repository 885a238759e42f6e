/*
 * Checks the Okdone plugin through a started shell, called as the web app calls it. It covers
 * biometry, notification status and the permission prompt, the push token, and the app lock, which
 * can't be turned on here. Each test starts its own shell.
 */
package app.okdone

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import java.net.CookieHandler
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class ShellTest {
    /** The shell's cookie handler is the JVM's and would outlive this test's sandbox. */
    @After
    fun dropCookieHandler() = CookieHandler.setDefault(null)

    @Test
    fun startedShellAnswersTheWebAppsCall() {
        val reply = startShell().call("biometryAvailable")
        assertEquals(true, reply.getBoolean("success"))
        // No biometrics are set up on the test device, so the plugin reports unavailable with kind
        // none.
        assertEquals("""{"available":false,"kind":"none"}""", reply.getJSONObject("data").toString())
    }

    private fun MainActivity.notifications() = shadowOf(getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The web app's requestNotifications on a fresh shell, its prompt answered as the person does. */
    private fun requestAnswered(grant: Boolean): String {
        val shell = startShell()
        // Notifications turned off on a fresh shell are what make the plugin ask.
        shell.notifications().setNotificationsEnabled(false)
        var answered = false
        val reply = shell.call("requestNotifications") {
            val prompt = shadowOf(shell).lastRequestedPermission
            // whileWaiting runs on every poll, and answered keeps the same prompt from being
            // answered twice.
            if (prompt == null || answered) return@call
            answered = true
            // The prompt must ask for POST_NOTIFICATIONS alone.
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), prompt.requestedPermissions.toList())
            // The manager's enabled state is set to match the answer before the result is
            // delivered.
            shell.notifications().setNotificationsEnabled(grant)
            val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // Delivering the result through the activity is how the plugin learns the answer and
            // replies.
            shell.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, intArrayOf(result))
        }
        assertTrue("no prompt", answered)
        return reply.getJSONObject("data").getString("status")
    }

    @Test
    fun notificationStatusIsPromptUntilAskedThenFollowsTheAnswer() {
        val shell = startShell()
        val status = { shell.call("notificationStatus").getJSONObject("data").getString("status") }
        // Robolectric starts with notifications enabled, so the status is granted without asking.
        assertEquals("granted", status())
        shell.notifications().setNotificationsEnabled(false)
        // Disabled but never asked reads as prompt, not denied.
        assertEquals("prompt", status())
        assertEquals("denied", requestAnswered(grant = false))
        // After a refusal the status stays denied instead of returning to prompt.
        assertEquals("denied", status())
        assertEquals("granted", requestAnswered(grant = true))
    }

    @Test
    fun pushTokenIsStable() {
        val shell = startShell()
        val first = shell.call("pushToken").getJSONObject("data")
        assertEquals("android", first.getString("platform"))
        assertTrue(first.getString("token").isNotBlank())
        assertEquals(first.getString("token"), shell.call("pushToken").getJSONObject("data").getString("token"))
    }

    @Test
    fun lockCannotBeTurnedOn() {
        val shell = startShell()
        // The setter replies with the state it ended in, which stays false, and a later read
        // agrees.
        assertEquals(false, shell.call("setLockEnabled", JSONObject().put("enabled", true)).getJSONObject("data").getBoolean("enabled"))
        assertEquals(false, shell.call("lockEnabled").getJSONObject("data").getBoolean("enabled"))
    }
}
