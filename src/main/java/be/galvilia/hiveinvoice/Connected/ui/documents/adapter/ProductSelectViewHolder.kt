/*
 * Shows one catalogue product in a selection list. When its row is tapped, it adds the product to
 * the shared Context.listProduct with quantity 1 and navigates back. A product is added only if no
 * entry in that list already has the same description, so tapping one already listed does nothing.
 * navController is lateinit and must be assigned before a row is clicked.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Model.Product
import be.galvilia.hiveinvoice.R

class ProductSelectViewHolder(
    inflater: LayoutInflater,
    private val parent: ViewGroup,
    activity: FragmentActivity
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.row_product_selected, parent, false)) {

    lateinit var navController: NavController

    private var activity : FragmentActivity

    var textViewProductName: TextView = itemView.findViewById(R.id.textViewProductName)
    var textViewProductDetail: TextView = itemView.findViewById(R.id.textViewProductDetail)
    var product_qty: TextView = itemView.findViewById(R.id.product_qty)

    init {
        this.activity = activity
    }

    @SuppressLint("SetTextI18n")
    fun bind(product: Product, position: Int) {
        textViewProductName.text = product.reference
        textViewProductDetail.text = product.description
        // The product_qty view shows the formatted sale price here, not a quantity.
        product_qty.text = String.format("%.2f", product.salePrice) +" €"
        itemView.setOnClickListener {
            if (!Context.listProduct.isNullOrEmpty()) {
                // Only add the product if no line with the same description exists yet
                var alreadyListed = false
                // Duplicates are matched by description, not by reference. The whole list is
                // scanned even after a match.
                for (prod in Context.listProduct) {
                    if (prod.description == product.description) {
                        alreadyListed = true
                    }

                }
                if (alreadyListed == false) {
                    // The quantity is reset to 1 before the product joins the shared list.
                    product.quantity = 1
                    Context.listProduct.add(product)
                    navController.navigateUp()
                }
            } else {
                // With an empty list there is nothing to compare, so the product is added straight
                // away.
                product.quantity = 1
                Context.listProduct.add(product)
                navController.navigateUp()
            }
        }
    }
}
