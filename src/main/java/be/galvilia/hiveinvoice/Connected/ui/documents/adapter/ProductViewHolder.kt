/*
 * Binds one product row of a RecyclerView to a Product and handles taps on it. A tap stores the
 * product in the shared Context. It then either swaps a fresh detail fragment into the enclosing
 * fragment's visible detail pane, or navigates to the detail screen.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ui.products.ProductDetailFragment
import be.galvilia.hiveinvoice.Model.Product
import be.galvilia.hiveinvoice.R

class ProductViewHolder (inflater: LayoutInflater, parent: ViewGroup,
                     private var activity:FragmentActivity) : RecyclerView.ViewHolder(inflater.inflate(R.layout.row_product, parent, false)){
    var textViewProductName: TextView
    var textViewProductDetail: TextView

    /**
     * Kept because the constructor argument is not a property; the click listener starts from this
     * RecyclerView to reach the enclosing fragment and the NavController.
     */
    private var parent: ViewGroup
    /**
     * Assigned only when a tap takes the navigation branch; as a lateinit property it throws if
     * read before then.
     */
    lateinit var navController: NavController


    init{
        textViewProductName = itemView.findViewById(R.id.textViewProductName)
        textViewProductDetail = itemView.findViewById(R.id.textViewProductDetail)
        this.parent = parent

    }

    /**
     * Called for each product the recycled row shows, so the listener is replaced every time and
     * refers to the latest product.
     */
    fun bind(product: Product, position: Int) {
        textViewProductName.setText(product.reference)
        textViewProductDetail.setText(product.description)

        itemView.setOnClickListener {
            Context.currentProduct = product
            // The fragment manager that holds this screen's detail pane
            val panes = FragmentManager.findFragment<Fragment>(parent).childFragmentManager
            val fragment: ProductDetailFragment? = panes.findFragmentById(R.id.frame_layout_detail_product) as ProductDetailFragment?

            // Split layout: show the detail in the side pane, otherwise navigate to the detail screen
            if (fragment != null && fragment.isVisible) {
                val bundle = Bundle()
                // Concatenation with an empty string turns the value into text; a null PCMN would
                // become the text "null".
                bundle.putString("Product", "" + product.PCMN)
                val newFragment: Fragment = ProductDetailFragment()
                newFragment.arguments = bundle
                val transaction: FragmentTransaction = panes.beginTransaction()
                transaction.replace(R.id.frame_layout_detail_product, newFragment).commit()

            } else {
                navController = Navigation.findNavController(parent)
                // The navigation call passes no arguments, so on this path the selection reaches
                // the detail only through the Context set above. findNavController throws if
                // parent has no NavController.
                navController.navigate(R.id.action_navigation_products_to_productDetailFragment)

            }
        }

    }

}
