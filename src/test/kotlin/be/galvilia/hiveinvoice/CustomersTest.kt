/*
 * Drives the customers tab through a logged-in ConnectedActivity against the stub server, which
 * AppTest restarts from its data before each test, so every test starts with the same three
 * customers. The tests cover the list and its search, creating a customer from the add button,
 * editing one from a row, and the two-pane layout on a wide screen. Saved data is checked by
 * reading the server's list through HiveConnect rather than from the screen.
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

class CustomersTest : AppTest() {

    private fun customers() = logInToConnected().apply { openTab(R.id.navigation_customers) }

    @Test
    fun theCustomersTabListsTheServersCustomersAndTheSearchFiltersThem() {
        val activity = customers()
        val list = activity.find<RecyclerView>(R.id.recyclerviewcustomer)
        assertEquals(listOf("Boulangerie Lune", "Épicerie Verte", "Café du Parc"), list.texts(R.id.textViewCustomerCompany))
        assertEquals("Marc Lambert", list.texts(R.id.textView3CustomerContact)[0])

        // "liège" is in none of the shown company names, so the match comes from another part of
        // the customer's text.
        activity.find<SearchView>(R.id.search).setQuery("liège", false)
        assertEquals(listOf("Épicerie Verte"), list.texts(R.id.textViewCustomerCompany))

        activity.openTab(R.id.navigation_dashboard)
        // After leaving the tab and recreating the activity, all three customers show again,
        // because the search filter is not carried over.
        val again = recreated().apply { openTab(R.id.navigation_customers) }
        assertEquals(3, again.find<RecyclerView>(R.id.recyclerviewcustomer).adapter!!.itemCount)
    }

    @Test
    fun theAddButtonOpensAnEmptyCustomerThatIsCreatedWhenSaved() {
        val activity = customers()
        activity.tap(R.id.addButton)
        assertEquals("Détails client", activity.title())
        val company = activity.find<EditText>(R.id.editTextCustomerFullName)
        assertEquals("", company.text.toString())

        company.setText("Miellerie Nord")
        activity.find<EditText>(R.id.editTextCustomerEmail).setText("info@nord.example")
        activity.tap(R.id.buttonSave)

        val created = Context.hiveConnect.getListCustomer().single { it.fullName == "Miellerie Nord" }
        // The expected id 4 comes right after the three customers the stub starts with.
        assertEquals(listOf("4", "info@nord.example"), listOf(created.id, created.email))
    }

    @Test
    fun aRowOpensACustomerWhoseEditsAreSaved() {
        val activity = customers()
        // Row 2 is the third customer, Café du Parc, whose server id is checked below as 3.
        activity.find<RecyclerView>(R.id.recyclerviewcustomer).row(2).performClick()
        idle()
        val phone = activity.find<EditText>(R.id.editTextCustomerPhone)
        assertEquals("+32 2 333 33 33", phone.text.toString())

        phone.setText("+32 2 444 44 44")
        activity.tap(R.id.buttonSave)

        val customers = Context.hiveConnect.getListCustomer()
        // There are still three customers: a customer opened from a row has an id, so saving edits
        // it and does not create a copy.
        assertEquals(3, customers.size)
        assertEquals("+32 2 444 44 44", customers.single { it.id == "3" }.contactPhoneNumber)
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onAWideScreenTheListAndTheDetailShowSideBySide() {
        val activity = customers()
        assertTrue(activity.find<View>(R.id.frame_layout_detail_customer).isShown)

        activity.find<RecyclerView>(R.id.recyclerviewcustomer).row(1).performClick()
        idle()
        // The destination stays on the customers tab, because on a wide screen a row fills the
        // detail pane instead of navigating.
        assertEquals(R.id.navigation_customers, activity.destination())
        assertEquals("Épicerie Verte", activity.find<EditText>(R.id.editTextCustomerFullName).text.toString())
    }
}
