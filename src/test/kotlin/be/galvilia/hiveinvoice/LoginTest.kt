/*
 * Drives the login screen and the connected screens under Robolectric through AppTest's helpers,
 * and compares what a user sees with the data the test server returns. It covers a password login,
 * a wrong password, a fingerprint login after a remembered login, the document counts and a
 * profile edit. Some tests clear fields of the shared Context object before they act, so that a
 * result cannot come from values an earlier step left there. The last test calls
 * hiveConnect.login() again to read back what the save sent.
 */
package be.galvilia.hiveinvoice

import android.Manifest
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import be.galvilia.hiveinvoice.Commons.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class LoginTest : AppTest() {

    @Test
    fun goodCredentialsReachTheDashboardWithTheServersPageAndTheUserName() {
        val activity = logInToConnected()

        assertEquals(R.id.navigation_dashboard, activity.destination())
        assertEquals("Tableau de bord", activity.title())
        assertEquals("Anne Dupont", activity.find<TextView>(R.id.textViewLoginUser).text.toString())
        val page = shadowOf(activity.find<WebView>(R.id.web_view_dashboard)).lastLoadDataWithBaseURL.data
        // The server's company name must appear HTML-escaped in the dashboard page, and the
        // invoice row must read 2.
        assertTrue(page, page.contains("Abeille &amp; Co") && page.contains("<td>Factures</td><td>2</td>"))
    }

    @Test
    fun aWrongPasswordStaysOnTheLoginScreenAndSaysSo() {
        val main = logIn(password = "wrong")

        // A rejected login starts no activity, and the toast shows the failure message.
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Échec de la connexion"))
    }

    @Test
    fun afterARememberedLoginAFingerprintLogsInAndAFailureShowsTheError() {
        // Emptied before the remembered login, so that the fingerprint login later in this test
        // cannot reuse them from memory.
        Context.user = ""
        Context.passwordUser = ""
        connected(logIn(remember = true))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(
            RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        // With these cleared, the username the field shows after a successful scan cannot come
        // from these in-memory values.
        Context.username = ""
        Context.password = ""

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A failed scan shows the not-recognized text and starts nothing. After two idle seconds
        // the status goes back to the hint.
        fingerprints.authenticationFails()
        assertEquals(main.getString(R.string.fingerprint_not_recognized), main.find<TextView>(R.id.fingerprint_status).text.toString())
        assertNull(shadowOf(main).nextStartedActivity)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(main.getString(R.string.fingerprint_hint), main.find<TextView>(R.id.fingerprint_status).text.toString())

        // A successful scan, followed by one idle second, fills the username field with the test
        // login and leads to the connected screen.
        fingerprints.authenticationSucceeds()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(AppTest.LOGIN, main.find<EditText>(R.id.username).text.toString())
        connected(main)
    }

    @Test
    fun withoutRememberMeNoFingerprintIsOffered() {
        connected(logIn(remember = false))
        Shadow.extract<ShadowFingerprintManager>(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java))
            .setIsHardwareDetected(true)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The hardware is reported as present, yet the icon stays GONE because the previous login
        // was not remembered.
        assertEquals(View.GONE, main.find<ImageView>(R.id.fingerprint_icon).visibility)
    }

    @Test
    fun theDocumentsTabShowsTheCountsTheServerComputed() {
        val activity = logInToConnected()
        activity.openTab(R.id.navigation_documents)

        // The total is the sum of the four type counts checked next: 1 + 2 + 1 + 1 = 5.
        assertEquals("Actuellement 5 document(s) en cours sur les 6 derniers mois", activity.find<TextView>(R.id.textViewDocAll).text.toString())
        assertEquals(listOf("1", "2", "1", "1"), listOf(R.id.textViewDocDevis, R.id.textViewDocFact, R.id.textViewDocRappel, R.id.textViewDocCredit)
            .map { activity.find<TextView>(it).text.toString() })
    }

    @Test
    fun theUserNameOpensTheProfileWhoseEditIsSavedAndWhichShowsTheLogo() {
        val activity = logInToConnected()
        activity.openTab(R.id.navigation_customers)
        activity.tap(R.id.textViewLoginUser)

        assertEquals("Informations", activity.title())
        assertNotNull(activity.find<ImageView>(R.id.imageViewLogo).drawable)
        val name = activity.find<EditText>(R.id.editTextEmployeeName)
        assertEquals("Dupont", name.text.toString())
        name.setText("Martin")
        activity.tap(R.id.buttonSave)

        // Cleared and then refilled by a new hiveConnect.login(), so "Martin" can only come back
        // from what buttonSave sent to the server.
        Context.userApp.employee_name = ""
        assertTrue(Context.hiveConnect.login())
        assertEquals("Martin", Context.userApp.employee_name)
    }
}
