package be.galvilia.hiveinvoice.Connected.ui.documents.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Model.Product

/**
 * Makes a ProductSelectViewHolder for each product of the list it is given; the caller changes that list in place
 * and calls notifyDataSetChanged().
 */
class ListAdapterProductSelect(private val list: List<Product>, private val activity: FragmentActivity) : RecyclerView.Adapter<ProductSelectViewHolder>() {

    private lateinit var navController: NavController

    fun setNavController(navController: NavController) {
        this.navController = navController
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductSelectViewHolder(LayoutInflater.from(parent.context), parent, activity)

    override fun onBindViewHolder(holder: ProductSelectViewHolder, position: Int) {
        holder.navController = navController
        holder.bind(list[position], position)
    }

    override fun getItemCount() = list.size
}
