/*
 * Builds one customer row for a RecyclerView and sends a tap on that row to the customer detail.
 * bind fills three text views, then sets a listener that stores the customer in
 * Context.currentCustomer. The listener then either swaps a new CustomerDetailFragment into a
 * visible detail pane or navigates to the detail destination.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ui.customers.CustomerDetailFragment
import be.galvilia.hiveinvoice.Model.Customer
import be.galvilia.hiveinvoice.R

class CustomerViewHolder(inflater: LayoutInflater, private var parent: ViewGroup, private var activity: FragmentActivity) : RecyclerView.ViewHolder(inflater.inflate(R.layout.row_customer, parent, false)) {

    var textView3CustomerContact: TextView = itemView.findViewById<TextView>(R.id.textView3CustomerContact)
    var textViewCustomerAddress: TextView = itemView.findViewById<TextView>(R.id.textViewCustomerAddress)
    var textViewCustomerCompany: TextView = itemView.findViewById<TextView>(R.id.textViewCustomerCompany)
    lateinit var navController: NavController

    fun bind(customer: Customer, position: Int) {


        // The test compares against the text "null", not a Kotlin null. If either name equals that
        // text, the line is set to empty rather than left alone, so a recycled row never shows the
        // previous customer's contact.
        if(customer.contactFirstName != "null" && customer.contactName != "null"){
            textView3CustomerContact.text = "${customer.contactFirstName} ${customer.contactName}"
        } else {
            textView3CustomerContact.text = ""
        }

        textViewCustomerAddress.text = customer.address
        textViewCustomerCompany.text = customer.fullName

        itemView.setOnClickListener({

            Context.currentCustomer = customer
            // The fragment manager that holds this screen's panes
            val panes = FragmentManager.findFragment<Fragment>(parent).parentFragmentManager
            // Casting to the nullable type lets an empty container return null, which sends the
            // tap to navigation. This happens, for example, on a layout without a detail pane.
            val detailFragment = panes.findFragmentById(R.id.frame_layout_detail_customer) as CustomerDetailFragment?

            // Si le fragment détail est visible, on remplace le fragment
            if (detailFragment != null && detailFragment.isVisible) {

                val bundle = Bundle()
                // Appending "" turns a null fullName into the text "null" instead of putting a
                // null extra in the bundle.
                bundle.putString("customer", customer.fullName + "")

                val frag = CustomerDetailFragment()
                frag.arguments = bundle

                panes.beginTransaction().replace(R.id.frame_layout_detail_customer, frag).commit()

            } else {
                // Sinon, navigation vers le détail depuis le parent
                navController = Navigation.findNavController(parent)
                navController.navigate(R.id.action_navigation_customers_to_customerDetailFragment)
            }
        })


    }

}
