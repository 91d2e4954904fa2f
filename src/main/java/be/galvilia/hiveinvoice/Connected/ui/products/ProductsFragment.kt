/*
 * Keeps two lists. list holds every product from the last fetch. tempList is the list the adapter
 * was built with, so the code only clears and refills tempList and never replaces it. Fetching
 * happens in onResume, after onViewCreated has built the adapter; filtering happens in
 * onQueryTextChange and works over list. The add button, held in Context and shared with other
 * screens, is shown and rewired here to open an empty product.
 */
package be.galvilia.hiveinvoice.Connected.ui.products

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ui.documents.adapter.ListAdapterProduct
import be.galvilia.hiveinvoice.Model.Product
import be.galvilia.hiveinvoice.R
import java.util.Locale

/**
 * The products tab: the server's products with a search box and, on a wide screen, the detail
 * beside them.
 */
class ProductsFragment : Fragment(), SearchView.OnQueryTextListener {

    lateinit var navController: NavController
    private lateinit var root: View
    private lateinit var recyclerviewproduct: RecyclerView
    /**
     * The full result of the last fetch; the search filters from here, never from tempList.
     */
    var list: List<Product> = ArrayList()
    // Products shown by the adapter (filtered by the search query), changed in place
    var tempList = ArrayList<Product>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_products, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        view.findViewById<SearchView>(R.id.search).setOnQueryTextListener(this)

        recyclerviewproduct = view.findViewById(R.id.recyclerviewproduct)
        recyclerviewproduct.layoutManager = LinearLayoutManager(activity)
        val adapter = ListAdapterProduct(tempList, requireActivity())
        adapter.setNavController(navController)
        recyclerviewproduct.adapter = adapter

        Context.addButton?.visibility = View.VISIBLE
        Context.addButton?.setOnClickListener {
            Context.currentProduct = Product()
            navController.navigate(R.id.action_navigation_products_to_productDetailFragment)
        }
    }

    /**
     * Reads the products again on every resume, so a product saved on the detail shows up.
     */
    override fun onResume() {
        super.onResume()
        list = Context.hiveConnect.getListProducts()
        tempList.clear()
        tempList.addAll(list)
        recyclerviewproduct.adapter?.notifyDataSetChanged()
        // Only a layout with this container places the detail beside the list; the detail is
        // replaced on every resume, so it is rebuilt from the current Context.currentProduct.
        if (root.findViewById<View?>(R.id.frame_layout_detail_product) != null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.frame_layout_detail_product, ProductDetailFragment()).commit()
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        tempList.clear()
        val searchText = newText.orEmpty().lowercase(Locale.getDefault())
        // Matches on the product's toString(), lower-cased in the default locale: the query "MIEL"
        // becomes "miel" and keeps any product whose text contains it; a null or empty query keeps
        // every product.
        list.filterTo(tempList) { it.toString().lowercase(Locale.getDefault()).contains(searchText) }
        recyclerviewproduct.adapter?.notifyDataSetChanged()
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean = false
}
