package app.okdone

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class ShellTest {
    @Test
    fun startedShellAnswersTheWebAppsCall() {
        val reply = startShell().call("biometryAvailable")
        assertEquals(true, reply.getBoolean("success"))
        assertEquals("""{"available":false,"kind":"none"}""", reply.getJSONObject("data").toString())
    }
}
