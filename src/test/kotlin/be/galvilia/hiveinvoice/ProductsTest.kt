/*
 * Tests the products tab: the list and its search filter, creating a product and then finding it
 * in a document's product picker, editing a product from its row, and the side-by-side layout on a
 * wide screen. Each test starts from a logged-in ConnectedActivity with the products tab open.
 * Saves are checked by reading them back, either on another screen or through Context.hiveConnect.
 */
package be.galvilia.hiveinvoice

import android.view.View
import android.widget.EditText
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class ProductsTest : AppTest() {

    private fun products() = logInToConnected().apply { openTab(R.id.navigation_products) }

    @Test
    fun theProductsTabListsTheServersProductsAndTheSearchFiltersThem() {
        val activity = products()
        assertEquals("Produits", activity.title())
        val list = activity.find<RecyclerView>(R.id.recyclerviewproduct)
        assertEquals(listOf("MIEL-500", "CIRE-100", "VISITE"), list.texts(R.id.textViewProductName))

        // The query "cire" matches "CIRE-100", so the filter ignores case. An empty query then
        // brings back all 3 rows.
        activity.find<SearchView>(R.id.search).setQuery("cire", false)
        assertEquals(listOf("CIRE-100"), list.texts(R.id.textViewProductName))
        activity.find<SearchView>(R.id.search).setQuery("", false)
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun theAddButtonCreatesAProductThatThenAppearsInThePicker() {
        val activity = products()
        activity.tap(R.id.addButton)
        assertEquals("Détails produit", activity.title())
        // A new product opens with an empty reference rather than the fields of an earlier
        // product.
        assertEquals("", activity.find<EditText>(R.id.editTextProductReference).text.toString())

        activity.find<EditText>(R.id.editTextProductReference).setText("PROPOLIS")
        activity.find<EditText>(R.id.editTextProductDescription).setText("Propolis 30 ml")
        activity.find<EditText>(R.id.editTextProductPrice).setText("9.90")
        activity.find<EditText>(R.id.editTextProductVat).setText("6%")
        activity.tap(R.id.buttonSave)

        // The new product is checked through the document flow: gotoddevis, then a new document,
        // then its product list and the picker.
        activity.openTab(R.id.navigation_documents)
        activity.tap(R.id.gotoddevis)
        activity.tap(R.id.addButton)
        activity.tap(R.id.go_to_list_product)
        activity.tap(R.id.add_product)
        val picker = activity.find<RecyclerView>(R.id.recylerviewselectproduct)
        assertEquals("PROPOLIS", picker.texts(R.id.textViewProductName).last())
        // The price typed as "9.90" comes back in the picker's product_qty view with the euro sign
        // appended.
        assertEquals("9.90 €", picker.texts(R.id.product_qty).last())
    }

    @Test
    fun aRowOpensAProductWhoseEditsAreSaved() {
        val activity = products()
        // Row 0 is MIEL-500. idle() runs before the detail is read so that the opened screen has
        // filled its fields.
        activity.find<RecyclerView>(R.id.recyclerviewproduct).row(0).performClick()
        idle()
        val price = activity.find<EditText>(R.id.editTextProductPrice)
        assertEquals("8.5", price.text.toString())

        price.setText("9")
        activity.tap(R.id.buttonSave)

        val products = Context.hiveConnect.getListProducts()
        // Only the first product changes, from 8.5 to 9.0. The other two keep 12.0 and 40.0,
        // listed in the same order as the tab.
        assertEquals(listOf(9.0, 12.0, 40.0), products.map { it.salePrice })
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onAWideScreenTheListAndTheDetailShowSideBySide() {
        val activity = products()
        assertTrue(activity.find<View>(R.id.frame_layout_detail_product).isShown)

        activity.find<RecyclerView>(R.id.recyclerviewproduct).row(2).performClick()
        idle()
        // The destination is still the products tab, so the detail of row 2, VISITE, opened in the
        // side frame and not as a new screen.
        assertEquals(R.id.navigation_products, activity.destination())
        assertEquals("Visite du rucher", activity.find<EditText>(R.id.editTextProductDescription).text.toString())
    }
}
