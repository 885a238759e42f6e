package app.okdone

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.updateAll

/** The widget's refresh action — re-renders every tasks widget. */
class RefreshTasks : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // Re-renders every placed TasksWidget, not only the one tapped, since glanceId is unused.
        TasksWidget().updateAll(context)
    }
}
