/*
 * Lists the documents from Context.hiveConnect and filters them as the user types. The adapter is
 * given tempList once, so each filter or reload clears and refills that same list in place and
 * then notifies the adapter; list keeps the full fetched set that filtering reads from. The shared
 * add button puts a new draft invoice of the current document type in Context.currentInvoice and
 * opens the detail screen, which reads it.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ui.documents.adapter.ListAdapterDocument
import be.galvilia.hiveinvoice.Model.Invoice
import be.galvilia.hiveinvoice.R
import java.util.Locale

/**
 * A simple [Fragment] subclass.
 * Use the [DocumentListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class DocumentListFragment : Fragment(), SearchView.OnQueryTextListener {

    private lateinit var v: View
    private lateinit var recyclerviewdocument: RecyclerView
    lateinit var navController: NavController
    private lateinit var search: SearchView
    /**
     * The full fetched set; filtering reads it and never changes it.
     */
    var list = ArrayList<Invoice>()
    /**
     * Shared by reference with the adapter, so it must be changed in place, never reassigned.
     */
    var tempList = ArrayList<Invoice>()


    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens on each change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false

    }

    /**
     * Keeps invoices whose toString contains the query, ignoring case in the default locale: the
     * query "FAC" keeps an invoice whose text contains "Facture". An empty query restores the full
     * list; a null one throws at the !! check.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        tempList.clear()
        if (newText!!.length > 0){
            for (mo: Invoice in list){
                if (mo.toString().toLowerCase(Locale.getDefault()).contains(newText.toLowerCase(Locale.getDefault()))){
                    tempList.add(mo)
                }
            }
        }else{
            tempList.addAll(list)
        }
        recyclerviewdocument.adapter?.notifyDataSetChanged()
        return false
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            DocumentListFragment()
    }

    /**
     * Fills tempList before the adapter exists; loadList in onViewCreated fetches again and
     * replaces this content.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_document_list, container, false)

        // Initialize list and tempList
        list = Context.hiveConnect.getListDoc()
        tempList.addAll(list)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize navController
        navController = Navigation.findNavController(view)

        // Handle name click to navigate to edit user profile
        Context.nameuser?.setOnClickListener {
            navController.navigate(R.id.action_documentSplitFragment_to_editUserFragment2)
        }

        // Initialize search and set query listener
        search = view.findViewById(R.id.search)
        // This fragment is the listener, so onQueryTextChange runs on each change to the query
        // text.
        search.setOnQueryTextListener(this)

        // Set up RecyclerView and its adapter
        recyclerviewdocument = view.findViewById(R.id.recyclerviewdocument)
        recyclerviewdocument.layoutManager = LinearLayoutManager(activity)

        // The adapter holds this tempList, so later in-place changes appear after
        // notifyDataSetChanged.
        recyclerviewdocument.adapter = activity?.let { ListAdapterDocument(tempList, it) }
        (recyclerviewdocument.adapter as ListAdapterDocument).setNavController(Navigation.findNavController(view))

        // Load initial list
        loadList()

        // Show and configure "add" button
        Context.addButton?.visibility = View.VISIBLE
        Context.addButton?.setOnClickListener {
            val invoice = Invoice()

            // Codes 1, 2, 6 and 7 map to a type name; any other code gets the same name as 1.
            invoice.typeDocument = when (Context.currentDocumentType) {
                1 -> "Devis"
                2 -> "Facture"
                6 -> "Rappel"
                7 -> "Note de crédit"
                else -> "Devis"
            }

            invoice.state = "Brouillon"
            // currentInvoice must be set before navigating, because the detail screen reads it
            // when its view is created.
            Context.currentInvoice = invoice
            navController.navigate(R.id.action_documentSplitFragment_to_documentDetailFragment)
        }
    }

    /**
     * Clearing the product cache makes the detail screen fetch the products of whichever invoice
     * is opened next, since it reuses the cache when it is non-empty.
     */
    private fun loadList() {
        // Fetch and update the list data
        list = Context.hiveConnect.getListDoc()
        tempList.clear()
        tempList.addAll(list)
        recyclerviewdocument.adapter?.notifyDataSetChanged()

        // Clear product list if applicable
        if (Context.listProduct.isNotEmpty()) {
            Context.listProduct.clear()
        }
    }
}
