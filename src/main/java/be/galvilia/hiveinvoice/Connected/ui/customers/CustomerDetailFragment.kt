/*
 * Binds six text fields to the properties of the shared current customer through property
 * references, so one list both fills the form and writes it back. Context.currentCustomer is read
 * once, when the view is made, so whoever opens this screen must set that customer first. Saving
 * copies every field into that same object before HiveConnect is called, so the object holds the
 * typed values even when the save fails.
 */
package be.galvilia.hiveinvoice.Connected.ui.customers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R

/**
 * Shows and saves the fields of Context.currentCustomer that HiveConnect sends: a customer with
 * an empty id is created, any other is edited.
 */
class CustomerDetailFragment : Fragment() {

    lateinit var navController: NavController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_customer_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        // Context.nameuser may be null; then the user-name view gets no listener and only the form
        // below is set up.
        Context.nameuser?.setOnClickListener {
            navController.navigate(R.id.action_navigation_customers_to_editUserFragment2)
        }

        val customer = Context.currentCustomer
        val fields = listOf(
            view.findViewById<EditText>(R.id.editTextCustomerFullName) to customer::fullName,
            view.findViewById<EditText>(R.id.editTextCustomerFirstName) to customer::contactFirstName,
            view.findViewById<EditText>(R.id.editTextCustomerName) to customer::contactName,
            view.findViewById<EditText>(R.id.editTextCustomerPhone) to customer::contactPhoneNumber,
            view.findViewById<EditText>(R.id.editTextCustomerEmail) to customer::email,
            view.findViewById<EditText>(R.id.editTextCustomerVat) to customer::vat
        )
        fields.forEach { (editText, field) -> editText.setText(field.get()) }

        view.findViewById<Button>(R.id.buttonSave).setOnClickListener {
            fields.forEach { (editText, field) -> field.set(editText.text.toString()) }
            // editingCustomer() is given no customer; the edits made just above are to the shared
            // Context.currentCustomer object itself.
            val saved = if (customer.id == "") Context.hiveConnect.createCustomer(customer) else Context.hiveConnect.editingCustomer()
            Toast.makeText(activity, if (saved) "Client enregistré" else "Échec de l'enregistrement", Toast.LENGTH_SHORT).show()
        }
    }
}
