package be.galvilia.hiveinvoice.Connected.ui.documents.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Model.Invoice

/**
 * Makes a DocumentViewHolder for each document of the list it is given; the caller changes that list in place
 * and calls notifyDataSetChanged().
 */
class ListAdapterDocument(private val list: List<Invoice>, private val activity: FragmentActivity) : RecyclerView.Adapter<DocumentViewHolder>() {

    private lateinit var navController: NavController

    fun setNavController(navController: NavController) {
        this.navController = navController
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DocumentViewHolder(LayoutInflater.from(parent.context), parent, activity)

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        holder.navController = navController
        holder.bind(list[position], position)
    }

    override fun getItemCount() = list.size
}
