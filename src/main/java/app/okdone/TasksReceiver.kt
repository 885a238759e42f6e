/*
 * GlanceAppWidgetReceiver subclass: Glance turns each update broadcast into a composition whose
 * RemoteViews go to the host.
 */
package app.okdone

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/**
 * Hands system widget updates for this provider to TasksWidget.
 */
class TasksReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = TasksWidget()
}
