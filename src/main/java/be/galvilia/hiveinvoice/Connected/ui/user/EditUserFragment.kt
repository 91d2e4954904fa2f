/*
 * Binds seven text fields to properties of the shared Context.userApp through one list of
 * view-to-property pairs, which fills the form when the view is made and copies it back on save.
 * The logo is fetched from HiveConnect and shown each time the view is created, but it is not
 * edited here. Saving changes Context.userApp in place before the server call, so the new values
 * stay in memory even if the server refuses them.
 */
package be.galvilia.hiveinvoice.Connected.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R

/**
 * The profile ("Informations"): shows and saves the fields of Context.userApp that
 * HiveConnect.editingProfile() sends, with the company's logo.
 */
class EditUserFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_edit_user, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The add button is shared through Context and the products list shows it; this screen has
        // nothing to add, so it hides the button.
        Context.addButton?.visibility = View.GONE

        val user = Context.userApp
        val fields = listOf(
            view.findViewById<EditText>(R.id.editTextCompanyName) to user::company_name,
            view.findViewById<EditText>(R.id.editTextCompanyVat) to user::company_vat,
            view.findViewById<EditText>(R.id.editTextCompanyWebSite) to user::company_webSite,
            view.findViewById<EditText>(R.id.editTextEmployeeFirstName) to user::employee_firstName,
            view.findViewById<EditText>(R.id.editTextEmployeeName) to user::employee_name,
            view.findViewById<EditText>(R.id.editTextEmployeePhone) to user::employee_phoneNumber,
            view.findViewById<EditText>(R.id.editTextEmployeeEmail) to user::employee_email
        )
        fields.forEach { (editText, field) -> editText.setText(field.get()) }
        view.findViewById<ImageView>(R.id.imageViewLogo).setImageBitmap(Context.hiveConnect.getLogoCompany())

        view.findViewById<Button>(R.id.buttonSave).setOnClickListener {
            fields.forEach { (editText, field) -> field.set(editText.text.toString()) }
            val saved = Context.hiveConnect.editingProfile()
            Toast.makeText(activity, if (saved) "Profil enregistré" else "Échec de l'enregistrement", Toast.LENGTH_SHORT).show()
        }
    }
}
