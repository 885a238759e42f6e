package app.okdone

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent

/** Quick actions — deep-link shortcuts into the app. */
class QuickActionsWidget : GlanceAppWidget() {
    /**
     * Content is static, so nothing from context or id is read before composing.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) = provideContent { QuickActions() }
}
