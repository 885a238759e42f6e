package app.okdone

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject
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
    @Test
    fun startedShellAnswersTheWebAppsCall() {
        val reply = startShell().call("biometryAvailable")
        assertEquals(true, reply.getBoolean("success"))
        assertEquals("""{"available":false,"kind":"none"}""", reply.getJSONObject("data").toString())
    }

    @Test
    fun notificationStatusIsPromptUntilAskedThenFollowsTheAnswer() {
        val shell = startShell()
        val notifications = shadowOf(shell.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val status = { shell.call("notificationStatus").getJSONObject("data").getString("status") }
        assertEquals("granted", status())
        notifications.setNotificationsEnabled(false)
        assertEquals("prompt", status())

        fun request(grant: Boolean): String {
            var answered = false
            return shell.call("requestNotifications") {
                val prompt = shadowOf(shell).lastRequestedPermission ?: return@call
                if (answered) return@call
                answered = true
                assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), prompt.requestedPermissions.toList())
                notifications.setNotificationsEnabled(grant)
                val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                shell.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, intArrayOf(result))
            }.getJSONObject("data").getString("status")
        }
        assertEquals("denied", request(grant = false))
        assertEquals("denied", status())
        assertEquals("granted", request(grant = true))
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
        assertEquals(false, shell.call("setLockEnabled", JSONObject().put("enabled", true)).getJSONObject("data").getBoolean("enabled"))
        assertEquals(false, shell.call("lockEnabled").getJSONObject("data").getBoolean("enabled"))
    }
}
