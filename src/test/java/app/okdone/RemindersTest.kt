/*
 * Drives Reminders through the shell's syncReminders plugin call and checks alarms and
 * notifications through Robolectric's shadows. The first test syncs twice. It checks that upcoming
 * alarms are set, past and untimed items dropped, earlier alarms cancelled, and that exactness
 * follows the exact-alarm permission. The second test fires every alarm and checks the posted
 * notifications, the channel and the deep link.
 */
package app.okdone

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import java.net.CookieHandler
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class RemindersTest {
    /** The shell's cookie handler is the JVM's and would outlive this test's sandbox. */
    @After
    fun dropCookieHandler() = CookieHandler.setDefault(null)

    private val context = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * soon is a minute ahead, so it is still upcoming when sync runs; later is one hour after
     * soon.
     */
    private val soon = System.currentTimeMillis() + 60_000
    private val later = soon + 3_600_000

    /**
     * at may be null. JSONObject.put with a null value removes the key, so item 4 reaches the
     * plugin with no time.
     */
    private fun item(id: Int, title: String, body: String, at: Long?) =
        JSONObject().put("id", id).put("title", title).put("body", body).put("at", at)

    private fun MainActivity.sync(vararg items: JSONObject) =
        call("syncReminders", JSONObject().put("items", JSONArray(items.toList()))).getJSONObject("data")

    @Test
    fun syncSetsUpcomingAlarmsAndClearsTheLastOnes() {
        val shell = startShell()
        val first = shell.sync(
            item(1, "Call Ada", "About the engine", soon),
            item(2, "Send notes", " ", later),
            item(3, "Past", "Long gone", System.currentTimeMillis() - 60_000),
            item(4, "No time", "Never set", null),
        )
        // Only items 1 and 2 count: item 3 is a minute past and item 4 has no time. Nothing was
        // stored before, so cleared is 0.
        assertEquals("""{"scheduled":2,"cleared":0}""", first.toString())
        val set = alarms.scheduledAlarms.sortedBy { it.triggerAtMs }
        assertEquals(listOf(soon, later), set.map { it.triggerAtMs })
        // Exact alarms aren't allowed by default: both are inexact.
        assertFalse(set.any { it.windowLengthMs == 0L })
        // savedIntent is the intent that was wrapped in the PendingIntent, so its extras are what
        // the receiver will get.
        val extras = shadowOf(set[0].operation!!).savedIntent
        assertEquals(1, extras.getIntExtra(ReminderReceiver.EXTRA_ID, 0))
        assertEquals("Call Ada", extras.getStringExtra(ReminderReceiver.EXTRA_TITLE))
        assertEquals("About the engine", extras.getStringExtra(ReminderReceiver.EXTRA_BODY))

        // Allowing exact alarms before the second sync makes the new alarm exact, which the shadow
        // records as a zero-length window.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // cleared is 2 for ids 1 and 2 from the first sync, and only item 5 is set.
        assertEquals("""{"scheduled":1,"cleared":2}""", shell.sync(item(5, "Water plants", "", later)).toString())
        // single shows that the earlier alarms were cancelled, not just left in place.
        val left = alarms.scheduledAlarms.single()
        assertEquals(later, left.triggerAtMs)
        assertEquals(0L, left.windowLengthMs)
    }

    @Test
    fun firedAlarmPostsTheReminder() {
        startShell().sync(item(7, "Call Ada", "About the engine", soon), item(8, "Send notes", "", later))
        // send delivers each broadcast as though its alarm fired, and idling the main looper then
        // runs the receiver.
        alarms.scheduledAlarms.forEach { it.operation!!.send() }
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(manager).allNotifications.associateBy { it.extras.getString(Notification.EXTRA_TITLE) }
        assertEquals(setOf("Call Ada", "Send notes"), posted.keys)
        assertEquals("About the engine", posted.getValue("Call Ada").extras.getCharSequence(Notification.EXTRA_TEXT))
        // An empty body reaches the notification as no text at all.
        assertEquals(null, posted.getValue("Send notes").extras.getCharSequence(Notification.EXTRA_TEXT))
        assertEquals("reminders", posted.getValue("Call Ada").channelId)
        assertEquals("Reminders", manager.getNotificationChannel("reminders").name)
        // The tap opens the deep link built from reminder id 7.
        assertEquals("okdone://task/7", shadowOf(posted.getValue("Call Ada").contentIntent).savedIntent.dataString)
    }
}
