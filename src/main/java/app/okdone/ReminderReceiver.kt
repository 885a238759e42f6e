/*
 * Turns a delivered broadcast's extras into a call to Reminders.show, using the EXTRA_ keys
 * declared below.
 */
package app.okdone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Shows a reminder notification from the alarm's id, title and body extras. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing id falls back to 0, and a missing title becomes empty while the body stays
        // null.
        val id = intent.getIntExtra(EXTRA_ID, 0)
        Reminders.show(
            context,
            id,
            intent.getStringExtra(EXTRA_TITLE).orEmpty(),
            intent.getStringExtra(EXTRA_BODY),
        )
    }

    companion object {
        const val EXTRA_ID = "id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_BODY = "body"
    }
}
