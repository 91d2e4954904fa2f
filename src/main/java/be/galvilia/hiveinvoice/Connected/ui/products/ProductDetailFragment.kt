/*
 * Fills a form from the shared current product and writes it back on save. The four text
 * properties share one list of view-to-property pairs, used both to fill the views and to copy
 * them back; the price is a number and is handled apart. Context.currentProduct is read once, when
 * the view is made, so it must be set before navigating here.
 */
package be.galvilia.hiveinvoice.Connected.ui.products

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R

/**
 * Shows and saves the fields of Context.currentProduct that HiveConnect sends: a product with an
 * empty id is created, any other is edited.
 */
class ProductDetailFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_product_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val product = Context.currentProduct
        val fields = listOf(
            view.findViewById<EditText>(R.id.editTextProductReference) to product::reference,
            view.findViewById<EditText>(R.id.editTextProductDescription) to product::description,
            view.findViewById<EditText>(R.id.editTextProductPCMN) to product::PCMN,
            view.findViewById<EditText>(R.id.editTextProductVat) to product::vatRate
        )
        fields.forEach { (editText, field) -> editText.setText(field.get()) }
        val price = view.findViewById<EditText>(R.id.editTextProductPrice)
        price.setText(product.salePrice.toString())

        view.findViewById<Button>(R.id.buttonSave).setOnClickListener {
            fields.forEach { (editText, field) -> field.set(editText.text.toString()) }
            // A comma is accepted as the decimal separator, so "12,50" becomes "12.50" and then
            // 12.5; text that still does not parse, such as an empty field, saves 0.0.
            product.salePrice = price.text.toString().replace(",", ".").toDoubleOrNull() ?: 0.0
            // editingProduct() takes no argument; the edits are in the shared product object that
            // was changed just above.
            val saved = if (product.id == "") Context.hiveConnect.createProduct(product) else Context.hiveConnect.editingProduct()
            Toast.makeText(activity, if (saved) "Produit enregistré" else "Échec de l'enregistrement", Toast.LENGTH_SHORT).show()
        }
    }
}
