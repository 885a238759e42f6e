/*
 * Builds a home-screen widget that lists the signed-in user's dated tasks. provideGlance checks
 * for a session, fetches the due tasks once and reads the clock setting, then passes only plain
 * values to the composables. TasksContent picks one bucket of tasks and hands each task to
 * TaskRow. That bucket holds today's tasks plus any overdue ones, or else those due in the next
 * seven days. Tapping the header runs RefreshTasks, while tapping a note or a task opens a deep
 * link.
 */
package app.okdone

import android.content.Context
import android.text.format.DateFormat
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Text colour for the "Overdue" label in TaskRow; other due times use WidgetInk.
 */
private val Overdue = Color(0xFFF87070)

/** The signed-in user's open, dated tasks: today's (with the overdue), else the coming week's. */
class TasksWidget : GlanceAppWidget() {
    // All data is loaded before provideContent, and a failed fetch becomes null instead of
    // throwing out of the widget update.
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The cookie jar is first got on the main thread.
        OkdoneApi.warmUp()
        // When signed out no fetch is made, so tasks stays null as well.
        val signedIn = OkdoneApi.hasSession()
        // Null when the server can't be reached or refuses, which shows the unreachable note.
        val tasks = if (signedIn) try { OkdoneApi.dueTasks() } catch (e: OkdoneApi.Failure) { null } else null
        val use24Hour = DateFormat.is24HourFormat(context)
        provideContent { TasksContent(signedIn, tasks, use24Hour) }
    }
}

/**
 * Pairs the header title with the listed tasks, and the size of that list becomes the header
 * count.
 */
private class Bucket(val title: String, val tasks: List<OkdoneApi.Task>)

@Composable
private fun TasksContent(signedIn: Boolean, tasks: List<OkdoneApi.Task>?, use24Hour: Boolean) {
    /**
     * Zone and today are taken once and passed to TaskRow, so bucketing and the overdue check
     * agree on which day it is.
     */
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    val bucket = tasks?.let {
        // Keeps tasks due on or before today by local date, which takes in the overdue ones.
        val todayTasks = it.filter { t -> !t.dueAt.atZone(zone).toLocalDate().isAfter(today) }
        if (todayTasks.isNotEmpty()) {
            Bucket("Today", todayTasks)
        } else {
            // Only reached when nothing is due by today, so this keeps tasks due tomorrow through
            // seven days out; with today the 10th, a task due the 17th shows and one due the 18th
            // does not.
            Bucket("This week", it.filter { t -> t.dueAt.atZone(zone).toLocalDate() <= today.plusDays(7) })
        }
    }

    GlanceTheme {
        Column(
            modifier = GlanceModifier.fillMaxSize().background(ColorProvider(WidgetCanvas)).cornerRadius(16.dp).padding(12.dp),
        ) {
            Header(bucket?.tasks?.size ?: 0, bucket?.title ?: "okdone")
            Spacer(GlanceModifier.height(8.dp))
            // The signed-out case is checked first because it also leaves bucket null and would
            // otherwise show the unreachable note.
            when {
                !signedIn -> Note("Sign in to see your tasks.")
                bucket == null -> Note("Couldn't reach okdone.")
                bucket.tasks.isEmpty() -> Note("Nothing due. ")
                else -> LazyColumn(modifier = GlanceModifier.fillMaxSize()) {
                    // Task ids serve as stable item ids for the lazy list.
                    items(bucket.tasks, itemId = { it.id.toLong() }) { task ->
                        TaskRow(task, zone, today, use24Hour)
                    }
                }
            }
        }
    }
}

@Composable
private fun Header(count: Int, title: String) {
    // The whole header row is the refresh target, and the count appears only when it is above
    // zero.
    Row(
        modifier = GlanceModifier.fillMaxWidth().clickable(actionRunCallback<RefreshTasks>(actionParametersOf())),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = TextStyle(color = ColorProvider(Color.White), fontSize = 15.sp, fontWeight = FontWeight.Bold))
        Spacer(GlanceModifier.width(8.dp))
        if (count > 0) {
            Text("$count", style = TextStyle(color = ColorProvider(WidgetInk), fontSize = 13.sp))
        }
    }
}

@Composable
private fun Note(message: String) {
    Text(
        message,
        modifier = GlanceModifier.clickable(actionStartActivity(deepLinkIntent("today"))),
        style = TextStyle(color = ColorProvider(WidgetInk), fontSize = 13.sp),
    )
}

@Composable
private fun TaskRow(task: OkdoneApi.Task, zone: ZoneId, today: LocalDate, use24Hour: Boolean) {
    // Overdue is judged by date, not by instant: a task due at 08:00 today is not overdue at noon
    // and shows its time instead.
    val due = task.dueAt.atZone(zone)
    val isOverdue = due.toLocalDate().isBefore(today)
    val whenText = when {
        isOverdue -> "Overdue"
        else -> due.format(DateTimeFormatter.ofPattern(if (use24Hour) "HH:mm" else "h:mm a"))
    }

    Column(modifier = GlanceModifier.fillMaxWidth().padding(bottom = 6.dp)) {
        Row(
            modifier = GlanceModifier
                .fillMaxWidth()
                .background(ColorProvider(WidgetRaised))
                .cornerRadius(10.dp)
                .padding(horizontal = 10.dp, vertical = 8.dp)
                .clickable(actionStartActivity(deepLinkIntent("task", task.id))),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // defaultWeight lets the text column take whatever width the row has left.
            Column(modifier = GlanceModifier.defaultWeight()) {
                Text(
                    task.title.ifBlank { "Untitled" },
                    style = TextStyle(color = ColorProvider(Color.White), fontSize = 13.sp),
                    maxLines = 2,
                )
                // Past-day tasks show "Overdue" in the Overdue colour; others show their time in
                // the 12- or 24-hour pattern the device setting chose.
                Text(
                    whenText,
                    style = TextStyle(color = ColorProvider(if (isOverdue) Overdue else WidgetInk), fontSize = 11.sp),
                )
            }
        }
    }
}

/** First task due after [from], in list order. */
fun List<OkdoneApi.Task>.nextUp(from: Instant = Instant.now()) = firstOrNull { it.dueAt.isAfter(from) }
