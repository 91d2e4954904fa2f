/*
 * Shows the purchases returned by Context.hiveConnect.getListPurchase() in a RecyclerView, filters
 * them as the search text changes, and sets the shared add button to start ScanActivity with a new
 * draft Invoice. list holds the full fetched data, while tempList is the copy the adapter
 * displays. Filtering and reloading empty tempList, refill it, then notify the adapter.
 * onCreateView fills both lists before the view exists. onViewCreated wires the views and then
 * calls loadList to fetch again.
 */
package be.galvilia.hiveinvoice.Connected.ui.purchases

import android.content.Intent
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
import be.galvilia.hiveinvoice.Connected.ui.documents.adapter.ListAdapterPurchase
import be.galvilia.hiveinvoice.Model.Invoice
import be.galvilia.hiveinvoice.Model.Purchase
import be.galvilia.hiveinvoice.R
import be.galvilia.hiveinvoice.ScanActivity
import java.util.Locale

class PurchaseListFragment : Fragment() , SearchView.OnQueryTextListener {

    companion object {
        @JvmStatic
        fun newInstance() =
            PurchaseListFragment()
    }

    private lateinit var recyclerviewdocument: RecyclerView
    private lateinit var search: SearchView
    private lateinit var v: View
    var list = ArrayList<Purchase>()
    /**
     * This instance is handed to ListAdapterPurchase, so it is only cleared and refilled in place;
     * reassigning it would leave the adapter showing the old list.
     */
    var tempList = ArrayList<Purchase>()
    lateinit var navController : NavController

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_purchase_list, container, false)
        list = Context.hiveConnect.getListPurchase()

        tempList.addAll(list)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        Context.nameuser?.setOnClickListener {
            navController.navigate(R.id.action_purchaseSplitFragment_to_editUserFragment2)
        }

        search = view.findViewById(R.id.search)
        search.setOnQueryTextListener(this)

        recyclerviewdocument = view.findViewById(R.id.recyclerviewdocument)
        recyclerviewdocument.layoutManager = LinearLayoutManager(activity)

        // The adapter receives tempList itself, so later changes show up after
        // notifyDataSetChanged.
        recyclerviewdocument.adapter = activity?.let { ListAdapterPurchase(tempList, it) }

        val adapter  = recyclerviewdocument.adapter as ListAdapterPurchase

        adapter.setNavController(Navigation.findNavController(view))

        loadList()
        Context.addButton?.visibility = View.VISIBLE
        Context.addButton?.setOnClickListener {
            val currentInvoice = Invoice()
            var typedoc = "Devis"
            // Maps the current document type to its label, e.g. 2 gives "Facture" and 7 gives
            // "Note de crédit"; any value other than 1, 2, 6 or 7 keeps the "Devis" default.
            when (Context.currentDocumentType) {
                1 -> {
                    typedoc = "Devis"
                }
                2 -> {
                    typedoc = "Facture"

                }
                6 -> {
                    typedoc = "Rappel"

                }
                7 -> {
                    typedoc = "Note de crédit"

                }
            }
            currentInvoice.typeDocument = typedoc
            currentInvoice.state = "Brouillon"
            // ScanActivity is started without extras, so the new draft is passed only through
            // Context.currentInvoice.
            Context.currentInvoice = currentInvoice
            val intent = Intent(Context.mainActivity, ScanActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * Fetches the purchases again and resets the shown list to the full set, then empties the
     * shared Context.listProduct.
     */
    private fun loadList() {
        list = Context.hiveConnect.getListPurchase()
        tempList.clear()
        tempList.addAll(list)
        recyclerviewdocument.adapter?.notifyDataSetChanged()
        if (!Context.listProduct.isNullOrEmpty()) {
            Context.listProduct.clear()
            
        }
    }



    override fun onQueryTextSubmit(p0: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(p0: String?): Boolean {
        tempList.clear()
        // Matching ignores case: the query "ABC" becomes "abc" and keeps every purchase whose
        // toString(), once lowercased, contains "abc"; an empty query shows the whole list again.
        if (p0!!.isNotEmpty()) {
            val s = p0.lowercase(Locale.getDefault())
            list.forEach {item ->
                val textSearchable = item.toString().lowercase(Locale.getDefault())
                if (textSearchable.contains(s)) {
                    tempList.add(item)
                }
            }

        } else {
            tempList.addAll(list)
        }
        recyclerviewdocument.adapter?.notifyDataSetChanged()
        // Returning false lets the SearchView also apply its default handling.
        return false
    }

}
