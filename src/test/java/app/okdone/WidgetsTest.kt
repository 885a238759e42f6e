/*
 * Renders QuickActionsWidget and TasksWidget directly through Glance's compose. It checks their
 * texts, list rows and click targets against the in-process server's data. The last test instead
 * places a real widget and refreshes it. held reaches nested rows and fill-in intents through
 * RemoteViews internals by reflection. render applies the views in an AppWidgetHostView as a
 * launcher would. Tasks are due at 21:05 local time, which the default 12-hour format shows as
 * 9:05 PM.
 */
package app.okdone

import android.appwidget.AppWidgetHostView
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.compose
import androidx.work.WorkManager
import java.lang.reflect.Modifier
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val server = Backend.server
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * today is read once per test, and every due date a test makes is relative to it.
     */
    private val today = LocalDate.now()

    @After
    fun reset() {
        server.down = false
        OkdoneApi.signOut()
    }

    /** What the RemoteViews' actions hold, nested: views, list rows, and the intents that clicks fill in. */
    private fun held(value: Any?): List<Any> = when {
        // mActions is a private field. A null list, meaning no actions, counts as empty.
        value is RemoteViews ->
            listOf(value) + (RemoteViews::class.java.getDeclaredField("mActions").apply { isAccessible = true }.get(value) as List<*>?).orEmpty().flatMap(::held)
        // Each row is itself a RemoteViews and is searched in turn.
        value is RemoteViews.RemoteCollectionItems -> listOf(value) + (0 until value.itemCount).flatMap { held(value.getItemView(it)) }
        value is Intent -> listOf(value)
        // Any other inner class of RemoteViews, such as an action, is searched field by field,
        // superclasses included. Static fields are skipped, and so are synthetic ones, whose
        // reference back to the outer RemoteViews would loop.
        value?.javaClass?.name?.startsWith("android.widget.RemoteViews$") == true ->
            generateSequence<Class<*>>(value.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                .filter { !it.isSynthetic && !Modifier.isStatic(it.modifiers) }
                .flatMap { field -> field.isAccessible = true; held(field.get(value)) }.toList()
        else -> emptyList()
    }

    private class Rendered(val texts: List<String>, val rows: List<RemoteViews>, val view: AppWidgetHostView)

    /** Renders [widget] to RemoteViews as the system does, applied as a launcher applies them. */
    private fun render(widget: GlanceAppWidget): Rendered {
        /**
         * compose runs off the main thread while the main looper is idled.
         */
        val remoteViews = idlingMain { widget.compose(context) }
        val view = AppWidgetHostView(context).apply { updateAppWidget(remoteViews) }
        /**
         * Rows are read from the RemoteCollectionItems held in the views, not from the applied
         * list.
         */
        val rows = held(remoteViews).filterIsInstance<RemoteViews.RemoteCollectionItems>().flatMap { items -> (0 until items.itemCount).map { items.getItemView(it) } }
        return Rendered(texts(view), rows, view)
    }

    /**
     * Applies one row into a throwaway parent so that its texts can be read.
     */
    private fun RemoteViews.texts() = texts(apply(context, FrameLayout(context)))

    private fun signInWith(user: String, vararg due: Pair<String, LocalDate>) {
        server.addUser(user, "secret")
        for ((title, day) in due) {
            // 21:05 shows as 9:05 PM or as 21:05, depending on the device's time format.
            val at = day.atTime(21, 5).atZone(ZoneId.systemDefault()).toInstant()
            server.addNote(user, JSONObject().put("title", title).put("due_at", at.toString()))
        }
        runBlocking { OkdoneApi.signIn(user, "secret") }
    }

    /** Taps [label] where a person would: on the view around it that takes the click. */
    private fun tap(widget: View, label: String) {
        val text = views(widget).first { it is TextView && it.text.toString() == label }
        // Walks up from the label to the first view with a click listener, the label itself
        // included.
        generateSequence(text) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    private fun opens(intent: Intent?, link: String) {
        assertEquals(link, intent?.dataString)
        // The intent must both carry the link and resolve to MainActivity.
        assertEquals(MainActivity::class.java.name, context.packageManager.resolveActivity(intent!!, 0)?.activityInfo?.name)
    }

    @Test
    fun quickActionsShowTheirShortcutsAndOpenTheApp() {
        val widget = render(QuickActionsWidget())
        // Five texts: the title, then four shortcuts in layout order.
        assertEquals(listOf("Okdone", "Capture", "Today", "Upcoming", "Quiet"), widget.texts)
        tap(widget.view, "Upcoming")
        // nextStartedActivity returns the activity start that the tap made.
        opens(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity, "okdone://tasks/scheduled")
    }

    @Test
    fun todayListsOverdueAndTimedTasksInTheDeviceFormat() {
        signInWith("mae", "Call Ada" to today, "File taxes" to today.minusDays(1), "Water plants" to today.plusDays(2))
        val widget = render(TasksWidget())
        // Today's header counts the overdue task and today's task, giving 2. The task due in two
        // days is left out.
        assertEquals(listOf("Today", "2"), widget.texts)
        // The overdue task comes first and shows Overdue instead of a time.
        assertEquals(listOf(listOf("File taxes", "Overdue"), listOf("Call Ada", "9:05 PM")), widget.rows.map { it.texts() })
        val taxes = runBlocking { OkdoneApi.dueTasks() }.first { it.title == "File taxes" }
        // The row's single fill-in intent links to that task's server id.
        opens(held(widget.rows[0]).filterIsInstance<Intent>().single(), "okdone://task/${taxes.id}")

        // Switching the system to 24-hour time makes the next render show 21:05.
        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "24")
        assertEquals(listOf("Call Ada", "21:05"), render(TasksWidget()).rows[1].texts())
    }

    @Test
    fun thisWeekListsTheNextSevenDaysWhenNothingIsDueToday() {
        // Due in 7 and in 8 days: only the 7-day task falls within this week, so one row shows.
        signInWith("lin", "Water plants" to today.plusDays(7), "Renew passport" to today.plusDays(8))
        val widget = render(TasksWidget())
        assertEquals(listOf("This week", "1"), widget.texts)
        assertEquals(listOf(listOf("Water plants", "9:05 PM")), widget.rows.map { it.texts() })
    }

    @Test
    fun notesTellWhyNoTasksShow() {
        // Signed out, the widget shows the app name and a sign-in note.
        assertEquals(listOf("okdone", "Sign in to see your tasks."), render(TasksWidget()).texts)
        signInWith("sam")
        val empty = render(TasksWidget())
        // Signed in with no tasks, it shows the This week header and the empty note, trailing
        // space included.
        assertEquals(listOf("This week", "Nothing due. "), empty.texts)
        server.down = true
        val failed = render(TasksWidget())
        assertEquals(listOf("okdone", "Couldn't reach okdone."), failed.texts)
        // The error note takes the tap and opens the today link.
        tap(failed.view, "Couldn't reach okdone.")
        opens(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity, "okdone://today")
    }

    @Test
    fun refreshRerendersThePlacedTasksWidgets() {
        // Widget id 7 is bound to the tasks provider and rendered while signed out.
        place(TasksReceiver::class.java, 7)
        assertEquals(listOf("okdone", "Sign in to see your tasks."), shown(7) { it.isNotEmpty() })
        signInWith("kay", "Call Kay" to today)
        // A Glance session ends on its own some time after its last render; a tap comes after that.
        WorkManager.getInstance(context).cancelAllWork().result.get()
        // This gives the cancelled session half a second to wind down before the refresh.
        idlingMain { delay(500) }
        // RefreshTasks is called as a tap on its action would call it. getGlanceIdBy maps system
        // id 7 to Glance's id.
        idlingMain { RefreshTasks().onAction(context, GlanceAppWidgetManager(context).getGlanceIdBy(7), actionParametersOf()) }
        // shown waits until the new task appears, which shows that the placed widget was drawn
        // again.
        assertEquals(listOf("Today", "1", "Call Kay", "9:05 PM"), shown(7) { it.contains("Call Kay") })
    }
}
