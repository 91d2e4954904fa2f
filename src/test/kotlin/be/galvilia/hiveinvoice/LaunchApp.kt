package be.galvilia.hiveinvoice

import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import be.galvilia.hiveinvoice.Connected.ConnectedActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app under Robolectric as Android would, from its launcher intent, against the server
 * that -Dhiveinvoice.url names; logs in with -Dhiveinvoice.login and -Dhiveinvoice.password and
 * prints the screen it reaches. Not part of the suite: the README runs it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        println("launcher: ${launcher?.component?.className}")
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        main.findViewById<EditText>(R.id.username).setText(System.getProperty("hiveinvoice.login", AppTest.LOGIN))
        main.findViewById<EditText>(R.id.password).setText(System.getProperty("hiveinvoice.password", AppTest.PASSWORD))
        main.findViewById<Button>(R.id.buttonLogin).performClick()

        val next = shadowOf(main).nextStartedActivity
        assertNotNull("still on the login screen: ${ShadowToast.getTextOfLatestToast()}", next)
        val connected = Robolectric.buildActivity(ConnectedActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("screen: " + connected.findViewById<TextView>(R.id.textView34).text +
            ", user: " + connected.findViewById<TextView>(R.id.textViewLoginUser).text)
        println(shadowOf(connected.findViewById<WebView>(R.id.web_view_dashboard)).lastLoadDataWithBaseURL?.data)
    }
}
