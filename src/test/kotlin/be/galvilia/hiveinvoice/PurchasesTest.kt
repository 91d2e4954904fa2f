/*
 * Tests the purchases tab: listing and searching, opening a purchase's detail and saving edits to
 * it, the web rendering, adding a purchase by scanning a receipt, and the wide-screen layout. Most
 * tests start from a logged-in ConnectedActivity with the tab open. Activities that the app only
 * starts by intent (the web view and the scanner) are built by hand from the intent it recorded.
 * Results are read back through Context.hiveConnect. Context also holds the current document type,
 * and the scan test resets it before it queries.
 */
package be.galvilia.hiveinvoice

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ui.purchases.PurchaseWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

class PurchasesTest : AppTest() {

    private fun purchases() = logInToConnected().apply { openTab(R.id.navigation_purchases) }

    @Test
    fun thePurchasesTabListsTheServersDocumentsAndTheSearchFiltersThem() {
        val activity = purchases()
        val list = activity.find<RecyclerView>(R.id.recyclerviewdocument)
        assertEquals("Achats", activity.title())
        assertEquals(5, list.adapter!!.itemCount)
        // The first row's marker colour must equal this exact ARGB value. The Long literal is
        // turned into an Int because ColorDrawable.color returns an Int.
        assertEquals(0xffaaaaaa.toInt(), (list.row(0).find<View>(R.id.imageView5).background as ColorDrawable).color)

        activity.find<SearchView>(R.id.search).setQuery("verte", false)
        // Two purchases belong to the same supplier, so the search "verte" keeps both rows.
        assertEquals(listOf("Épicerie Verte", "Épicerie Verte"), list.texts(R.id.mTitleView))

        activity.openTab(R.id.navigation_dashboard)
        // After the tab is left, the activity that recreated() returns must still list all 5
        // purchases once the tab is opened again.
        val again = recreated().apply { openTab(R.id.navigation_purchases) }
        assertEquals(5, again.find<RecyclerView>(R.id.recyclerviewdocument).adapter!!.itemCount)
    }

    @Test
    fun aRowOpensItsDetailWithItsOwnLinesWhoseNameAndDateAreSaved() {
        val activity = logInToConnected()
        activity.openTab(R.id.navigation_documents)
        // An invoice is opened first, so the purchase detail that follows must show its own total,
        // 169.40 €, and not the invoice's 216.24 €.
        activity.tap(R.id.gotoinvoice)
        activity.find<RecyclerView>(R.id.recyclerviewdocument).row(0).performClick()
        idle()
        assertEquals("216.24 €", activity.find<TextView>(R.id.editTextInvoiceTVAC).text.toString())

        activity.openTab(R.id.navigation_purchases)
        activity.find<RecyclerView>(R.id.recyclerviewdocument).row(1).performClick()
        idle()
        // On a narrow screen a row click moves to the detail destination. Compare the wide-screen
        // test, where the destination stays the purchases tab.
        assertEquals(R.id.purchaseDetailFragment, activity.destination())
        val name = activity.find<EditText>(R.id.editTextTextPersonName)
        assertEquals("Café du Parc", name.text.toString())
        assertEquals("169.40 €", activity.find<TextView>(R.id.editTextInvoiceTVAC).text.toString())
        assertEquals(0xff38b1ec.toInt(), (activity.find<View>(R.id.imageView6).background as ColorDrawable).color)

        name.setText("Café du Parc Royal")
        activity.find<EditText>(R.id.editTextInvoicePayementDelay).setText("2026-12-01")
        activity.tap(R.id.buttonSave)

        // single throws unless exactly one purchase has id "3", the one edited above.
        val saved = Context.hiveConnect.getListPurchase().single { it.id == "3" }
        assertEquals(listOf("Café du Parc Royal", "2026-12-01"), listOf(saved.commercialName, saved.date))
    }

    @Test
    fun theWebButtonShowsTheServersRenderingOfThePurchase() {
        val activity = purchases()
        activity.find<RecyclerView>(R.id.recyclerviewdocument).row(1).performClick()
        idle()
        activity.tap(R.id.go_to_web_document)

        // Robolectric only records the intent, so the web activity is built from it to check the
        // page loaded into its WebView.
        val web = Robolectric.buildActivity(PurchaseWebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val page = shadowOf(web.find<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("Facture 2-0002") && page.contains("Épicerie Verte"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theAddButtonScansAReceiptAndUploadsIt() {
        val activity = purchases()
        activity.tap(R.id.addButton)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val camera = shadowOf(scan).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.action)

        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The camera reply puts the photo in the "data" extra, as IMAGE_CAPTURE does for a
        // thumbnail. The scan activity must then finish.
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertTrue(scan.isFinishing)

        // The shared document type is reset to 0 before the list is queried.
        Context.currentDocumentType = 0
        // Exactly one purchase whose name starts with "Ticket" must exist, and it must be named
        // "Ticket scanné".
        assertEquals(listOf("Ticket scanné"), Context.hiveConnect.getListPurchase().map { it.commercialName }.filter { it.startsWith("Ticket") })
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onAWideScreenTheListAndTheDetailShowSideBySide() {
        val activity = purchases()
        assertTrue(activity.find<View>(R.id.frame_layout_detail_purchase).isShown)

        activity.find<RecyclerView>(R.id.recyclerviewdocument).row(3).performClick()
        idle()
        assertEquals(R.id.navigation_purchases, activity.destination())
        // Row 3 is another purchase from the same supplier as row 1, but with its own total of
        // 96.80 €.
        assertEquals("Café du Parc", activity.find<TextView>(R.id.editTextTextPersonName).text.toString())
        assertEquals("96.80 €", activity.find<TextView>(R.id.editTextInvoiceTVAC).text.toString())
    }
}
