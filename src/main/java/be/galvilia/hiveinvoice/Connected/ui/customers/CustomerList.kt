/*
 * Shows a searchable list of customers. The full set from Context.hiveConnect.getListCustomer() is
 * kept in list, and tempList is the list the adapter actually holds, so searching only rewrites
 * tempList and calls notifyDataSetChanged. onCreateView first fills tempList, then onViewCreated
 * wires the search box, recycler and adapter, and reloads the list.
 */
package be.galvilia.hiveinvoice.Connected.ui.customers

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
import be.galvilia.hiveinvoice.Connected.ui.documents.adapter.ListAdapterCustomer
import be.galvilia.hiveinvoice.Model.Customer
import be.galvilia.hiveinvoice.R
import java.util.Locale

class CustomerList : Fragment(), SearchView.OnQueryTextListener{

    lateinit var navController: NavController

    private lateinit var v: View

    private lateinit var recyclerviewcustomer:RecyclerView

    private lateinit var search:SearchView

    lateinit var list : List<Customer>

    // Customers currently shown by the adapter (filtered by the search query)
    lateinit var tempList: ArrayList<Customer>

    /**
     * Gives both lists values at construction so they can be read before the lifecycle callbacks
     * assign them.
     */
    init{
        list = ArrayList()
        tempList = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        arguments?.let{
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        v =  inflater.inflate(R.layout.fragment_customer_list, container, false)

        list = Context.hiveConnect.getListCustomer()
        tempList.addAll(list)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)

        // Context.nameuser may be null, in which case no click handler is set.
        Context.nameuser?.setOnClickListener {
            navController.navigate(R.id.action_navigation_customers_to_editUserFragment2)
        }

        search = view.findViewById(R.id.search)
        search.setOnQueryTextListener(this)

        recyclerviewcustomer = view.findViewById(R.id.recyclerviewcustomer)
        recyclerviewcustomer.layoutManager = LinearLayoutManager(activity)


        // The adapter gets the tempList object itself, so later clear and add calls on it appear
        // after a notifyDataSetChanged.
        recyclerviewcustomer.adapter = activity?.let { ListAdapterCustomer(tempList, it) }

        (recyclerviewcustomer.adapter as ListAdapterCustomer).setNavController(Navigation.findNavController(view))

        loadList()

        // Shows the shared add button and points it at creating a customer.
        Context.addButton?.setVisibility(View.VISIBLE);
        Context.addButton?.setOnClickListener {
            // Stores a new empty Customer as the shared current customer before going to the
            // detail screen.
            val customer = Customer()
            Context.currentCustomer = customer
            navController.navigate(R.id.action_navigation_customers_to_customerDetailFragment)
        }
    }

    private fun loadList() {
        list = Context.hiveConnect.getListCustomer()
        // The clear is needed because onCreateView already added list to tempList; without it,
        // every customer would appear twice.
        tempList.clear()
        tempList.addAll(list)
        recyclerviewcustomer.adapter?.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = CustomerList().apply {
            arguments = Bundle().apply {

            }
        }
    }

    /**
     * Matches the lowercased query against each customer's lowercased toString(). For example,
     * "Jo" becomes "jo" and keeps any customer whose text contains "John" or "JOSEPH".
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        tempList.clear()
        if(newText!!.length > 0) {
            val searchText = newText.toLowerCase(Locale.getDefault())
            for(customer in list)
            {
                val customerInfoString = customer.toString()
                if(customerInfoString.toLowerCase(Locale.getDefault()).contains(searchText)) {
                    tempList.add(customer)
                }
            }
        }else{
            tempList.addAll(list)
        }

        recyclerviewcustomer.adapter?.notifyDataSetChanged()

        // Returning false leaves SearchView's default handling in place.
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }
}
