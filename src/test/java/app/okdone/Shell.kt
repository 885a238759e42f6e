/*
 * Helpers shared by the Robolectric suites. They provide one in-process server per JVM and a
 * started MainActivity. They also call the Okdone plugin as the web app does and read its reply,
 * place widgets, and read back what the widgets render. All waiting is done by polling: each loop
 * idles the main looper so that posted work runs, then sleeps briefly, until an answer appears or
 * ten seconds pass.
 */
package app.okdone

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import app.okdone.server.OkdoneServer
import com.getcapacitor.MessageHandler
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** The server stand-in, started before OkdoneApi first reads its origin. */
object Backend {
    /**
     * Port 0 makes the server pick a free port, and the system property carries the origin to
     * OkdoneApi.
     */
    val server = OkdoneServer().also { System.setProperty("okdone.origin", it.origin) }
}

/** Launches MainActivity as the launcher does, with a WebView package installed. */
fun startShell(): MainActivity {
    // Robolectric reports no current WebView package unless one is set here.
    ShadowWebView.setCurrentWebViewPackage(
        PackageInfo().apply {
            packageName = "com.google.android.webview"
            versionName = "130.0.6723.102"
        },
    )
    // setup runs create, start, postCreate, resume and visible, so the bridge and its WebView
    // exist when this returns.
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/**
 * Calls the Okdone plugin as the web app does, through `androidBridge`; returns what `window.Capacitor.fromNative`
 * gets. [whileWaiting] runs after each idling of the main looper, e.g. to answer a permission prompt.
 */
fun MainActivity.call(method: String, options: JSONObject = JSONObject(), whileWaiting: () -> Unit = {}): JSONObject {
    val webView = shadowOf(bridge.webView)
    // nanoTime gives each call its own id, so an older reply still held by the WebView isn't taken
    // for this one.
    val callbackId = System.nanoTime().toString()
    val message = JSONObject().put("callbackId", callbackId).put("pluginId", "Okdone").put("methodName", method).put("options", options)
    (webView.getJavascriptInterface("androidBridge") as MessageHandler).postMessage(message.toString())
    val prefix = "window.Capacitor.fromNative("
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        whileWaiting()
        // Only the last evaluated script is seen; the reply JSON is cut out of the
        // window.Capacitor.fromNative(...) wrapper.
        val reply = webView.lastEvaluatedJavascript?.takeIf { it.startsWith(prefix) }?.let { JSONObject(it.removePrefix(prefix).removeSuffix(")")) }
        // A reply to another call, or no reply yet, keeps the loop going.
        if (reply?.getString("callbackId") == callbackId) return reply
        Thread.sleep(10)
    }
    // Ten seconds without a matching reply fails the calling test.
    throw AssertionError("no reply to $method")
}

/** Runs [block] off the main thread, idling the main looper (where OkdoneApi.warmUp goes) until it ends. */
fun <T> idlingMain(block: suspend () -> T): T {
    // The IO dispatcher keeps block off the test thread. Robolectric treats that thread as main,
    // and it must stay free to idle the looper.
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    while (!result.isCompleted) {
        // idleFor also moves Robolectric's clock ahead by 5 ms, so delayed messages come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        Thread.sleep(5)
    }
    // The result is already complete, so await returns at once and rethrows any failure from
    // block.
    return runBlocking { result.await() }
}

/**
 * The view and all of its descendants, depth first, with each parent before its children.
 */
fun views(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

/**
 * The text of every TextView in tree order, empty ones included.
 */
fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

/**
 * Places a widget as a launcher does: binds [id] to [receiver], which then renders it. Robolectric hands a broadcast
 * that names one receiver to every receiver whose filter takes its action, so Glance's own update action stands for
 * the system's APPWIDGET_UPDATE. WorkManager, which runs the widgets' sessions, starts as the manifest's startup
 * provider starts it.
 */
fun place(receiver: Class<*>, id: Int) {
    val context = RuntimeEnvironment.getApplication()
    // WorkManager.getInstance throws until WorkManager is initialised. The startup provider
    // initialises it once per app, so later calls skip this.
    if (runCatching { WorkManager.getInstance(context) }.isFailure) {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "app.okdone.androidx-startup")
    }
    val provider = ComponentName(context, receiver)
    val widgets = shadowOf(AppWidgetManager.getInstance(context))
    // Binding id to the provider is what lets the update and getViewFor find this widget.
    widgets.addBoundWidget(id, AppWidgetProviderInfo().also { it.provider = provider })
    // Robolectric's reapply onto the shown views sets no list adapter: each update is applied anew.
    widgets.setAlwaysRecreateViewsDuringUpdate(true)
    // EXTRA_APPWIDGET_IDS limits the update to this single id.
    context.sendBroadcast(
        Intent(GlanceAppWidgetReceiver.ACTION_DEBUG_UPDATE).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)),
    )
}

/** The texts that the placed widget [id] shows, laid out on a home screen, once [ready] (or ten seconds) has passed. */
fun shown(id: Int, ready: (List<String>) -> Boolean): List<String> {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        // Each round gives background work 100 ms while the main looper keeps being idled.
        idlingMain { delay(100) }
        val view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id)
        // Measuring and laying out at 800 by 800 lets any list create its rows, so their texts are
        // counted.
        val size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        view?.measure(size, size)
        view?.layout(0, 0, 800, 800)
        val shows = view?.let(::texts).orEmpty()
        // At the deadline this returns whatever is shown instead of failing, so callers assert on
        // the texts.
        if (ready(shows) || System.currentTimeMillis() > deadline) return shows
    }
}
