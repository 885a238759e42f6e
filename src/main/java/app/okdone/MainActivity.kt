/*
 * Launcher activity in which Capacitor's BridgeActivity hosts the web app, with OkdonePlugin
 * registered ahead of super.onCreate.
 */
package app.okdone

import android.os.Bundle
import com.getcapacitor.BridgeActivity

/** The Capacitor shell that shows the web app; its plugin is registered before the bridge starts. */
class MainActivity : BridgeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        registerPlugin(OkdonePlugin::class.java)
        super.onCreate(savedInstanceState)
    }
}
