package app.okdone

import android.content.pm.PackageInfo
import android.os.Looper
import app.okdone.server.OkdoneServer
import com.getcapacitor.MessageHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** The server stand-in, started before OkdoneApi first reads its origin. */
object Backend {
    val server = OkdoneServer().also { System.setProperty("okdone.origin", it.origin) }
}

/** Launches MainActivity as the launcher does, with a WebView package installed. */
fun startShell(): MainActivity {
    ShadowWebView.setCurrentWebViewPackage(
        PackageInfo().apply {
            packageName = "com.google.android.webview"
            versionName = "130.0.6723.102"
        },
    )
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/**
 * Calls the Okdone plugin as the web app does, through `androidBridge`; returns what `window.Capacitor.fromNative`
 * gets. [whileWaiting] runs after each idling of the main looper, e.g. to answer a permission prompt.
 */
fun MainActivity.call(method: String, options: JSONObject = JSONObject(), whileWaiting: () -> Unit = {}): JSONObject {
    val webView = shadowOf(bridge.webView)
    val callbackId = System.nanoTime().toString()
    val message = JSONObject().put("callbackId", callbackId).put("pluginId", "Okdone").put("methodName", method).put("options", options)
    (webView.getJavascriptInterface("androidBridge") as MessageHandler).postMessage(message.toString())
    val prefix = "window.Capacitor.fromNative("
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        whileWaiting()
        val reply = webView.lastEvaluatedJavascript?.takeIf { it.startsWith(prefix) }?.let { JSONObject(it.removePrefix(prefix).removeSuffix(")")) }
        if (reply?.getString("callbackId") == callbackId) return reply
        Thread.sleep(10)
    }
    throw AssertionError("no reply to $method")
}

/** Runs [block] off the main thread, idling the main looper (where OkdoneApi.warmUp goes) until it ends. */
fun <T> idlingMain(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.IO).async { block() }
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return runBlocking { result.await() }
}
