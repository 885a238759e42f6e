/*
 * Bridges the web layer to Android: each @PluginMethod resolves its call with a JSObject, covering
 * notification permission, reminder scheduling through Reminders, the FCM push token and fixed
 * biometric and lock answers. Notification state is derived, not stored: status() combines the
 * system's enabled flag, the API level and an "asked" flag that requestNotifications writes before
 * prompting.
 */
package app.okdone

import android.Manifest
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.getcapacitor.annotation.Permission
import com.getcapacitor.annotation.PermissionCallback
import com.google.firebase.messaging.FirebaseMessaging
import java.time.Instant

/**
 * The shell's whole platform surface. The biometric methods answer "unavailable" and the lock
 * can't be turned on.
 */
@CapacitorPlugin(
    name = "Okdone",
    permissions = [
        Permission(alias = OkdonePlugin.NOTIFICATIONS, strings = [Manifest.permission.POST_NOTIFICATIONS]),
    ],
)
class OkdonePlugin : Plugin() {
    /**
     * A getter, so the preferences are looked up from the plugin's current context on every access
     * instead of being held in a field.
     */
    private val prefs get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @PluginMethod
    fun notificationStatus(call: PluginCall) = call.resolve(JSObject().put("status", status()))

    @PluginMethod
    fun requestNotifications(call: PluginCall) {
        // Set before prompting, so if the user declines or dismisses, status() reports "denied"
        // instead of "prompt" from then on.
        prefs.edit().putBoolean(KEY_ASKED, true).apply()
        // Below Android 13 there is no runtime notification permission to request, so the call
        // resolves at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            call.resolve(JSObject().put("status", status()))
            return
        }
        // The string must match the @PermissionCallback method's name, which the framework invokes
        // with this call once the user answers.
        requestPermissionForAlias(NOTIFICATIONS, call, "notificationsResult")
    }

    @PermissionCallback
    private fun notificationsResult(call: PluginCall) = call.resolve(JSObject().put("status", status()))

    @PluginMethod
    fun syncReminders(call: PluginCall) {
        val array = call.getArray("items")
        val items = buildList {
            for (i in 0 until (array?.length() ?: 0)) {
                // Non-object entries are skipped, as is any entry whose "at" is missing or not
                // positive. A missing "id" becomes 0, a blank title becomes "Untitled" and a blank
                // body becomes null.
                val o = array?.optJSONObject(i) ?: continue
                val at = o.optLong("at", 0)
                if (at <= 0) continue
                add(
                    Reminders.Item(
                        id = o.optInt("id"),
                        title = o.optString("title").ifBlank { "Untitled" },
                        body = o.optString("body").takeIf { it.isNotBlank() },
                        at = Instant.ofEpochMilli(at),
                    ),
                )
            }
        }
        val result = Reminders.replace(context, items)
        call.resolve(JSObject().put("scheduled", result.scheduled).put("cleared", result.cleared))
    }

    @PluginMethod
    fun pushToken(call: PluginCall) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            val token = if (task.isSuccessful) task.result else null
            if (token == null) Log.w("okdone", "no fcm token: ${task.exception}")
            // A failure is logged and still resolved, not rejected, so the caller receives a null
            // token.
            call.resolve(JSObject().put("token", token).put("platform", "android"))
        }
    }

    @PluginMethod
    fun biometryAvailable(call: PluginCall) = call.resolve(JSObject().put("available", false).put("kind", "none"))

    @PluginMethod
    fun lockEnabled(call: PluginCall) = call.resolve(JSObject().put("enabled", prefs.getBoolean(KEY_LOCK, false)))

    @PluginMethod
    fun setLockEnabled(call: PluginCall) = call.resolve(JSObject().put("enabled", false))

    /**
     * Returns "granted" whenever the system reports notifications enabled, on any API level;
     * otherwise it applies the rule below.
     */
    private fun status(): String {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) return "granted"
        // Only Android 13+ can still ask, and only if it hasn't asked yet.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !prefs.getBoolean(KEY_ASKED, false)) {
            "prompt"
        } else {
            "denied"
        }
    }

    companion object {
        const val NOTIFICATIONS = "notifications"
        private const val PREFS = "okdone.plugin"
        private const val KEY_ASKED = "asked-notifications"
        private const val KEY_LOCK = "lock-enabled"
    }
}
