/*
 * Drives the documents tab. Each tile opens one list of the stub server's documents, a row opens
 * its detail, and the detail leads to the document's product lines and to a web rendering. A new
 * document is built by going from the list to the detail, then to the lines, to the product picker
 * and back, and it reaches the server only when Save is tapped on the detail. Results are checked
 * on screen and also by reading the server's documents of one type afresh, which the helper
 * selects by setting Context.currentDocumentType.
 */
package be.galvilia.hiveinvoice

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ConnectedActivity
import be.galvilia.hiveinvoice.Connected.DocumentEditActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

class DocumentsTest : AppTest() {

    /**
     * Every tile leads to the same list view; which documents it holds depends on the tile tapped.
     */
    private fun ConnectedActivity.openTile(tile: Int): RecyclerView {
        openTab(R.id.navigation_documents)
        tap(tile)
        return find(R.id.recyclerviewdocument)
    }

    /**
     * Idles after back so that the navigation pop has finished before the next step runs.
     */
    private fun ConnectedActivity.back() {
        onBackPressed()
        idle()
    }

    private fun ConnectedActivity.text(id: Int) = find<TextView>(id).text.toString()

    /** The server's documents of the current type, read afresh. */
    private fun serverDocuments(type: Int) = Context.run { currentDocumentType = type; hiveConnect.getListDoc() }

    @Test
    fun eachTileListsTheDocumentsOfItsTypeAndTheSearchFiltersThem() {
        val activity = logInToConnected()
        // The first list's five rows are the other four lists joined in the order given: 1 + 2 + 1
        // + 1.
        val expected = mapOf(
            R.id.constraintLayoutAllDoc to listOf("Boulangerie Lune", "Épicerie Verte", "Café du Parc", "Café du Parc", "Épicerie Verte"),
            R.id.gotoddevis to listOf("Boulangerie Lune"),
            R.id.gotoinvoice to listOf("Épicerie Verte", "Café du Parc"),
            R.id.gotorappel to listOf("Café du Parc"),
            R.id.gotocredit to listOf("Épicerie Verte"))
        for ((tile, names) in expected) {
            assertEquals(names, activity.openTile(tile).texts(R.id.mTitleView))
            activity.back()
        }

        val list = activity.openTile(R.id.gotoinvoice)
        assertEquals("Factures", activity.title())
        assertEquals(0xff38b1ec.toInt(), (list.row(0).find<View>(R.id.imageView5).background as ColorDrawable).color)
        // The search ignores case: "PARC" keeps only Café du Parc.
        activity.find<SearchView>(R.id.search).setQuery("PARC", false)
        assertEquals(listOf("Café du Parc"), list.texts(R.id.mTitleView))
        activity.find<SearchView>(R.id.search).setQuery("", false)
        assertEquals(2, list.adapter!!.itemCount)

        activity.openTab(R.id.navigation_dashboard)
        // After the activity is recreated, the invoice tile shows both rows again and no filtered
        // list is left over.
        assertEquals(2, recreated().openTile(R.id.gotoinvoice).adapter!!.itemCount)
    }

    @Test
    fun aNewDraftIsSavedWithTheLinesPickedOnTheWay() {
        val activity = logInToConnected()
        activity.openTile(R.id.gotoinvoice)
        activity.tap(R.id.addButton)
        assertEquals(R.id.documentDetailFragment, activity.destination())
        assertEquals("Facture", activity.text(R.id.editTextInvoiceType))

        activity.tap(R.id.go_to_list_product)
        val lines = activity.find<RecyclerView>(R.id.recyclerviewproduct)
        fun pick(position: Int) {
            activity.tap(R.id.add_product)
            activity.find<RecyclerView>(R.id.recylerviewselectproduct).row(position).performClick()
            idle()
        }
        pick(1)
        // Picking row 1 a second time leaves the picker open, because a product already among the
        // lines is not added again; row 0 is then picked from the picker that is still open.
        pick(1)
        assertEquals("a product is picked once", R.id.listProductSelectFragment, activity.destination())
        activity.find<RecyclerView>(R.id.recylerviewselectproduct).row(0).performClick()
        idle()
        assertEquals(listOf("Bougie en cire d'abeille", "Miel de fleurs 500 g"), lines.texts(R.id.textViewProductName))
        assertEquals(listOf("Quantité : 1", "Quantité : 1"), lines.texts(R.id.product_qty))

        val candle = lines.row(0)
        // Two plus taps and one minus tap take the candle from 1 to 2.
        candle.find<View>(R.id.button_plus).performClick()
        candle.find<View>(R.id.button_plus).performClick()
        candle.find<View>(R.id.button_minor).performClick()
        assertEquals("Quantité : 2", candle.find<TextView>(R.id.product_qty).text.toString())
        // Minus on a line at quantity 1 asks for confirmation to delete the line instead of going
        // to 0.
        lines.row(1).find<View>(R.id.button_minor).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Êtes-vous sur de supprimer Miel de fleurs 500 g ?", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Bougie en cire d'abeille"), lines.texts(R.id.textViewProductName))

        // Back leaves the lines for the detail; Save there sends the lines as edited.
        activity.back()
        activity.find<EditText>(R.id.editTextTextPersonName).setText("Ferme des Prés")
        activity.find<EditText>(R.id.editTextInvoicePayementDelay).setText("2026-12-20")
        activity.tap(R.id.buttonSave)

        val saved = serverDocuments(2).single { it.commercialName == "Ferme des Prés" }
        // Only the candle line is left, 2 units at 24.00 excluding VAT in all, and 29.04 = 24.00 ×
        // 1.21.
        assertEquals(listOf("2026-12-20", "Brouillon", "24.00", "29.04"), listOf(saved.date, saved.state, saved.totalExcludingVat, saved.totalAmount))
    }

    @Test
    fun theDetailShowsTheTotalsComputedFromTheLines() {
        val activity = logInToConnected()
        activity.openTile(R.id.gotoddevis).row(0).performClick()
        idle()

        // The detail computes its totals from the lines: 109.00 excluding VAT + 10.14 VAT =
        // 119.14.
        assertEquals(listOf("109.00 €", "10.14 €", "119.14 €"),
            listOf(R.id.editTextInvoiceHTVA, R.id.editTextInvoiceTVA, R.id.editTextInvoiceTVAC).map { activity.text(it) })
        assertEquals(0xffaaaaaa.toInt(), (activity.find<View>(R.id.imageView6).background as ColorDrawable).color)
    }

    @Test
    fun anExistingDraftShowsItsLinesAndItsEditsAreSaved() {
        val activity = logInToConnected()
        activity.openTile(R.id.gotoddevis).row(0).performClick()
        idle()
        assertEquals("Boulangerie Lune", activity.text(R.id.editTextTextPersonName))

        activity.tap(R.id.go_to_list_product)
        val lines = activity.find<RecyclerView>(R.id.recyclerviewproduct)
        assertEquals(listOf("Quantité : 10", "Quantité : 2"), lines.texts(R.id.product_qty))
        // Plus takes the second line from 2 to 3. The saved totals below rise from 109.00 to
        // 121.00 and from 119.14 to 133.66, so one unit adds 12.00, and 12.00 × 1.21 = 14.52
        // including VAT.
        lines.row(1).find<View>(R.id.button_plus).performClick()
        activity.back()
        activity.find<EditText>(R.id.editTextTextPersonName).setText("Boulangerie du Soleil")
        activity.tap(R.id.buttonSave)

        // single() also shows that the edit replaced the draft and did not add a second document
        // of that type.
        val saved = serverDocuments(1).single()
        assertEquals(listOf("Boulangerie du Soleil", "121.00", "133.66"), listOf(saved.commercialName, saved.totalExcludingVat, saved.totalAmount))
    }

    @Test
    fun aDocumentThatIsNotADraftOffersNoLineChanges() {
        val activity = logInToConnected()
        activity.openTile(R.id.gotoinvoice).row(0).performClick()
        idle()
        activity.tap(R.id.go_to_list_product)

        val lines = activity.find<RecyclerView>(R.id.recyclerviewproduct)
        assertEquals(listOf("Quantité : 24"), lines.texts(R.id.product_qty))
        // The lines of a non-draft invoice are still listed, but the add button and each line's
        // plus button are hidden.
        assertEquals(View.GONE, activity.find<View>(R.id.add_product).visibility)
        assertEquals(View.GONE, lines.row(0).find<View>(R.id.button_plus).visibility)
    }

    @Test
    fun theWebButtonShowsTheServersRenderingOfTheDocument() {
        val activity = logInToConnected()
        activity.openTile(R.id.gotoddevis).row(0).performClick()
        idle()
        activity.tap(R.id.go_to_web_document)

        // The web button starts DocumentEditActivity through an intent; Robolectric does not
        // launch started activities, so the test builds it from that intent.
        val intent = shadowOf(activity).nextStartedActivity
        val web = Robolectric.buildActivity(DocumentEditActivity::class.java, intent).setup().get()
        val page = shadowOf(web.find<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data
        // The rendered page must carry the document's title and the same including-VAT total that
        // the detail showed, 119.14 €.
        assertTrue(page, page.contains("Devis 1-0001") && page.contains("Total TVAC : 119.14 €"))
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onAWideScreenTheListAndTheDetailShowSideBySideAndARowReplacesTheDetail() {
        val activity = logInToConnected()
        val list = activity.openTile(R.id.gotoinvoice)
        assertTrue(activity.find<View>(R.id.frame_layout_detail_document).isShown)

        list.row(1).performClick()
        idle()
        // The destination stays on the split screen: a row only replaces the content of the detail
        // pane.
        assertEquals(R.id.documentSplitFragment2, activity.destination())
        assertEquals("Café du Parc", activity.text(R.id.editTextTextPersonName))
        assertEquals("169.40 €", activity.text(R.id.editTextInvoiceTVAC))
        // Tapping another row replaces the pane again, so both the name and the total change to
        // those of the first invoice.
        list.row(0).performClick()
        idle()
        assertEquals("Épicerie Verte", activity.text(R.id.editTextTextPersonName))
        assertEquals("216.24 €", activity.text(R.id.editTextInvoiceTVAC))
    }
}
