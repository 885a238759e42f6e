/*
 * Turns the web app's reminder list into AlarmManager alarms whose broadcasts go to
 * ReminderReceiver, and builds the notification posted when one fires. replace is a full sync. The
 * ids it set are kept in SharedPreferences so that the next call can cancel them. A bare intent
 * can cancel them because PendingIntent matching compares the request code and the target
 * component, not the extras. show builds the channel and notification each time and links the tap
 * to a task deep link.
 */
package app.okdone

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.time.Instant

/** The web app's reminders as local alarms, and the notification each shows when it fires. */
object Reminders {
    /**
     * id is both the alarm's request code and the notification id. Two items with one id share one
     * alarm, and the one set last wins.
     */
    class Item(val id: Int, val title: String, val body: String?, val at: Instant)
    /**
     * scheduled counts the alarms set now. cleared counts the ids cancelled from the previous
     * call, whether or not those alarms had already fired.
     */
    class Result(val scheduled: Int, val cleared: Int)

    private const val PREFS = "okdone.reminders"
    /**
     * The ids are stored as strings because SharedPreferences sets hold only strings.
     */
    private const val KEY_IDS = "alarm-ids"
    private const val CHANNEL = "reminders"

    /** Cancels every alarm the last call set, then sets one per item whose time hasn't passed. */
    fun replace(context: Context, items: List<Item>): Result {
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // On the first run there is no stored set, so nothing is cancelled and cleared is 0.
        val previous = prefs.getStringSet(KEY_IDS, null).orEmpty()
        for (id in previous) alarms.cancel(alarm(context, Intent(context, ReminderReceiver::class.java), id.toInt()))
        // A past time would fire at once, on every sync.
        val now = Instant.now()
        // isAfter also drops a time exactly equal to now.
        val upcoming = items.filter { it.at.isAfter(now) }
        for (item in upcoming) {
            val intent = Intent(context, ReminderReceiver::class.java)
                .putExtra(ReminderReceiver.EXTRA_ID, item.id)
                .putExtra(ReminderReceiver.EXTRA_TITLE, item.title)
                .putExtra(ReminderReceiver.EXTRA_BODY, item.body)
            val at = item.at.toEpochMilli()
            val pending = alarm(context, intent, item.id)
            // Without exact-alarm permission the system may delay the alarm. Both variants still
            // fire while the device idles in Doze.
            if (AlarmManagerCompat.canScheduleExactAlarms(alarms)) {
                AlarmManagerCompat.setExactAndAllowWhileIdle(alarms, AlarmManager.RTC_WAKEUP, at, pending)
            } else {
                AlarmManagerCompat.setAndAllowWhileIdle(alarms, AlarmManager.RTC_WAKEUP, at, pending)
            }
        }
        // Only the ids just scheduled are stored. apply updates the in-memory prefs at once, so a
        // sync straight after reads this set.
        prefs.edit().putStringSet(KEY_IDS, upcoming.map { it.id.toString() }.toSet()).apply()
        return Result(upcoming.size, previous.size)
    }

    /** Posts the reminder on its channel; a tap opens the task. */
    fun show(context: Context, id: Int, title: String, body: String?) {
        val manager = NotificationManagerCompat.from(context)
        // Creating a channel that already exists only updates its name and description, so this
        // can run on every show.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.reminders_channel))
                .setDescription(context.getString(R.string.reminders_channel_description))
                .build(),
        )
        val open = PendingIntent.getActivity(
            context, id, deepLinkIntent("task", id), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .apply { if (body != null) setContentText(body) }
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
        // Reusing the id replaces an earlier notification for the same reminder instead of adding
        // a second one.
        manager.notify(id, notification)
    }

    /**
     * A PendingIntent must state its mutability from Android 12 on. IMMUTABLE fits because nothing
     * fills this intent in later.
     */
    private fun alarm(context: Context, intent: Intent, id: Int) =
        PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
