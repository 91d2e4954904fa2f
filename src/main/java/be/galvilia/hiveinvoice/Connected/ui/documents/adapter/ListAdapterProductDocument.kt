/*
 * Adapts a document's product lines to a RecyclerView and passes itself to each holder, so a
 * holder can reach listProduct and the adapter. navController is lateinit and is read on every
 * bind, so it must be set before the list lays out its first row.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Model.Product

/**
 * Makes a ProductDocumentViewHolder for each line of a document. The holders remove a deleted line
 * from listProduct themselves.
 */
class ListAdapterProductDocument(var listProduct: ArrayList<Product>, private val activity: FragmentActivity) :
    RecyclerView.Adapter<ProductDocumentViewHolder>() {

    lateinit var navController: NavController

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductDocumentViewHolder(LayoutInflater.from(parent.context), parent, activity, this)

    override fun onBindViewHolder(holder: ProductDocumentViewHolder, position: Int) {
        holder.navController = navController
        // The position goes with the product so the holder knows which row of listProduct it
        // shows.
        holder.bind(listProduct[position], position)
    }

    override fun getItemCount() = listProduct.size
}
