package app.okdone

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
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
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

/** Quick actions — deep-link shortcuts into the app. */
class QuickActionsWidget : GlanceAppWidget() {
    /**
     * Stateless: every render produces the same four shortcuts, whatever the id.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) = provideContent { QuickActions() }
}

/**
 * Shared palette: WidgetCanvas fills the panel, WidgetAccent and WidgetRaised are row backgrounds,
 * and WidgetInk colors the wordmark and non-prominent text.
 */
val WidgetCanvas = Color(0xFF0F1115)

val WidgetAccent = Color(0xFF8073FF)

val WidgetRaised = Color(0xFF1C1F26)

val WidgetInk = Color(0xFF9AA0AE)

@Composable
private fun QuickActions() {
    GlanceTheme {
        // appWidgetBackground marks this column as the widget's background element, applied after
        // the fill and padding.
        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .background(WidgetCanvas)
                .padding(10.dp)
                .appWidgetBackground(),
        ) {
            WidgetWordmark()
            Shortcut("Capture", "capture", prominent = true)
            // Spacers separate the shortcut rows, while the wordmark and Capture sit flush.
            Spacer(GlanceModifier.height(6.dp))
            Shortcut("Today", "tasks/today")
            Spacer(GlanceModifier.height(6.dp))
            Shortcut("Upcoming", "tasks/scheduled")
            Spacer(GlanceModifier.height(6.dp))
            Shortcut("Quiet", "quiet")
        }
    }
}

@Composable
private fun WidgetWordmark() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The wordmark text reuses WidgetInk at a smaller, bold size.
        Text(
            text = "Okdone",
            style = TextStyle(color = ColorProvider(WidgetInk), fontSize = 12.sp, fontWeight = FontWeight.Bold),
            modifier = GlanceModifier.padding(horizontal = 4.dp, vertical = 4.dp),
        )
    }
}

@Composable
private fun Shortcut(label: String, host: String, prominent: Boolean = false) {
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .background(ColorProvider(if (prominent) WidgetAccent else WidgetRaised))
            .cornerRadius(10.dp)
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .clickable(actionStartActivity(deepLinkIntent(host))),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = TextStyle(
                color = ColorProvider(if (prominent) Color.White else WidgetInk),
                fontSize = 14.sp,
                fontWeight = if (prominent) FontWeight.Bold else FontWeight.Medium,
            ),
        )
    }
}

/** Opens `okdone://host` (or `okdone://host/id`) in a new task. */
fun deepLinkIntent(host: String, id: Int? = null) = Intent(
    Intent.ACTION_VIEW,
    Uri.parse(if (id == null) "okdone://$host" else "okdone://$host/$id"),
).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
