package be.galvilia.hiveinvoice.Connected.ui.documents.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Model.Purchase

/**
 * Makes a PurchaseViewHolder for each purchase of the list it is given; the caller changes that list in place
 * and calls notifyDataSetChanged().
 */
class ListAdapterPurchase(private val list: List<Purchase>, private val activity: FragmentActivity) : RecyclerView.Adapter<PurchaseViewHolder>() {

    private lateinit var navController: NavController

    fun setNavController(navController: NavController) {
        this.navController = navController
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PurchaseViewHolder(LayoutInflater.from(parent.context), parent, activity)

    override fun onBindViewHolder(holder: PurchaseViewHolder, position: Int) {
        holder.navController = navController
        holder.bind(list[position], position)
    }

    override fun getItemCount() = list.size
}
