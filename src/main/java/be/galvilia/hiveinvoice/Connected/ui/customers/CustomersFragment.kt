/*
 * Hosts the customer screen as a split layout. It inflates fragment_split_customers, and on every
 * onResume it puts a new CustomerList in frame_layout_customer. When the inflated layout also has
 * frame_layout_detail_customer, it puts a new CustomerDetailFragment there as well. onViewCreated
 * links the shared user-name view to the edit-user destination. A CustomersViewModel is obtained
 * but not read here.
 */
package be.galvilia.hiveinvoice.Connected.ui.customers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R

class CustomersFragment : Fragment() {

    lateinit var navController: NavController
    private lateinit var customerList:CustomerList
    private lateinit var customerDetail:CustomerDetailFragment

    private lateinit var root: View

    private lateinit var customersViewModel: CustomersViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        customersViewModel =
            ViewModelProvider(this).get(CustomersViewModel::class.java)
        root = inflater.inflate(R.layout.fragment_split_customers, container, false)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)

        Context.nameuser?.setOnClickListener {
            navController.navigate(R.id.action_navigation_customers_to_editUserFragment2)
        }
    }

    /**
     * Runs on every return to this screen, so both panes are replaced by new instances each time.
     */
    override fun onResume() {
        super.onResume()
        configureAndShowListFragment()
        configureAndShowDetailFragment()
    }

    private fun configureAndShowDetailFragment() {
        // This container exists only in layout variants that show a detail pane; otherwise the
        // lookup returns null and the pane is skipped.
        if(root.findViewById<View?>(R.id.frame_layout_detail_customer) !=null){
            customerDetail = CustomerDetailFragment()
            // The panes are this fragment's children; commit() runs asynchronously.
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.frame_layout_detail_customer, customerDetail).commit()
        }
    }

    private fun configureAndShowListFragment() {
        customerList = CustomerList()
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.frame_layout_customer, customerList).commit()
    }
}
