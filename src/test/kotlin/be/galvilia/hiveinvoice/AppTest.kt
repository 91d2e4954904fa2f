package be.galvilia.hiveinvoice

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ConnectedActivity
import be.galvilia.hiveinvoice.Model.Invoice
import be.galvilia.hiveinvoice.Model.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs the app from MainActivity against the server of stubs/, started afresh from its data file
 * before each test on the port that hiveinvoice.url names.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        const val LOGIN = "anne@abeille.example"
        const val PASSWORD = "miel2026"

        private fun stopServer() = System.getProperty("hiveinvoice.stub.pid")?.let { pid ->
            ProcessHandle.of(pid.toLong()).ifPresent { it.destroy(); it.onExit().get() }
        }

        fun restartServer() {
            stopServer()
            val port = System.getProperty("hiveinvoice.url")?.substringAfterLast(':')
                ?: "0".also { Runtime.getRuntime().addShutdownHook(Thread { stopServer() }) }
            val process = ProcessBuilder("python3", "stubs/server.py", port)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val line = process.inputStream.bufferedReader().readLine() ?: error("the server of stubs/ did not start")
            System.setProperty("hiveinvoice.url", line.substringAfter("listening on "))
            System.setProperty("hiveinvoice.stub.pid", process.pid().toString())
        }
    }

    /** Each test starts afresh, as a new process would: the server from its data, Context empty. */
    @Before
    fun freshStart() {
        restartServer()
        Context.currentDocumentType = 0
        Context.listProduct.clear()
        Context.currentInvoice = Invoice()
        Context.currentPurchase = Purchase()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : View> View.find(id: Int): T = findViewById(id)

    fun <T : View> android.app.Activity.find(id: Int): T = findViewById(id)

    /** Types the credentials into a new MainActivity and taps the login button. */
    fun logIn(password: String = PASSWORD, remember: Boolean = false): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.find<EditText>(R.id.username).setText(LOGIN)
        main.find<EditText>(R.id.password).setText(password)
        main.find<CheckBox>(R.id.remimber).isChecked = remember
        main.find<Button>(R.id.buttonLogin).performClick()
        return main
    }

    private lateinit var controller: ActivityController<ConnectedActivity>

    /** The ConnectedActivity that MainActivity started, brought up as Android would. */
    fun connected(main: MainActivity): ConnectedActivity {
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ConnectedActivity::class.java.name, intent?.component?.className)
        controller = Robolectric.buildActivity(ConnectedActivity::class.java, intent).setup()
        idle()
        return controller.get()
    }

    /** The ConnectedActivity made anew, as on a rotation, with its fragments restored. */
    fun recreated(): ConnectedActivity = controller.recreate().get().also { idle() }

    fun logInToConnected() = connected(logIn())

    fun ConnectedActivity.openTab(id: Int) {
        find<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        idle()
    }

    fun ConnectedActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

    fun ConnectedActivity.title() = find<TextView>(R.id.textView34).text.toString()

    fun ConnectedActivity.tap(id: Int) {
        find<View>(id).performClick()
        idle()
    }

    /** Lays the list out and gives the row at that position. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The texts of one view in every row of the list. */
    fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).find<TextView>(id).text.toString() }
}
