/*
 * Shows the products of the current document in a RecyclerView and offers the add-product action
 * only while Context.currentInvoice.state equals "Brouillon". onViewCreated sets up navigation,
 * the adapter over tempList and the buttons, then calls loadList. loadList fills tempList from the
 * shared Context.listProduct cache or from hiveConnect, then notifies the adapter. Because the
 * adapter holds tempList itself, loadList clears and refills that same list instead of assigning a
 * new one.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ui.documents.adapter.ListAdapterProductDocument
import be.galvilia.hiveinvoice.Model.Product
import be.galvilia.hiveinvoice.R

/**
 * A simple [Fragment] subclass.
 * Use the [ListProductDetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ListProductDetailFragment : Fragment() {
    lateinit var navController: NavController

    lateinit var add_product : Button
    lateinit var recyclerviewproduct: RecyclerView
    /**
     * Holds only the last result fetched from hiveConnect. The adapter reads tempList, not this
     * list.
     */
    var list: ArrayList<Product> = ArrayList()
    /**
     * The list handed to the adapter. It must be changed in place so the adapter sees the new
     * contents.
     */
    var tempList: ArrayList<Product> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product_detail_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)
        Context.addButton?.visibility = View.GONE
        navController= Navigation.findNavController(view)
        Context.nameuser?.setOnClickListener{navController.navigate(R.id.action_listProductDetailFragment_to_editUserFragment2)}

        add_product = view.findViewById<Button>(R.id.add_product)
        add_product.setOnClickListener { navController.navigate(R.id.action_listProductDetailFragment_to_listProductSelectFragment)  }
        // This is an exact string comparison, so any other state, including a different letter
        // case, hides the button.
        if(Context.currentInvoice.state == "Brouillon")
            add_product.visibility = View.VISIBLE
        else
            add_product.visibility = View.GONE
        recyclerviewproduct = view.findViewById(R.id.recyclerviewproduct)
        // this creates a vertical layout Manager
        recyclerviewproduct.layoutManager = LinearLayoutManager(activity)

        // The adapter is created over tempList while it is still empty. Rows appear only after
        // loadList fills the list.
        recyclerviewproduct.adapter = activity?.let { ListAdapterProductDocument(tempList, it) }
        (recyclerviewproduct.adapter as ListAdapterProductDocument).navController = Navigation.findNavController(view)
        loadList()
        Context.addButton?.visibility = View.GONE
    }
    /**
     * Context.listProduct acts as a shared cache. When it is non-empty it is copied. When it is
     * empty it is filled from hiveConnect.getListProductsDocument().
     */
    fun loadList(){
        // Clearing first stops repeated calls from adding duplicate rows.
        tempList.clear()
        // When the cache is not empty it is copied as is and hiveConnect is not called, so once
        // filled the cache is never refreshed from here.
        if(!Context.listProduct.isEmpty()){
            tempList.addAll(Context.listProduct)
        } else {
            list = Context.hiveConnect.getListProductsDocument()
            tempList.addAll(list)
            // Filling the cache makes later calls take the first branch. If hiveConnect returns an
            // empty list, the cache stays empty and the next call fetches again.
            Context.listProduct.addAll(tempList)
        }
        // notifyDataSetChanged redraws every row because the whole list may have changed.
        recyclerviewproduct.adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Creates a new instance of this fragment with empty arguments.
         */
        @JvmStatic
        fun newInstance() =
            ListProductDetailFragment().apply {
                // The bundle is empty, so the arguments block in onCreate has nothing to read.
                arguments = Bundle().apply {
                }
            }
    }
}
