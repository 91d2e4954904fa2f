package be.galvilia.hiveinvoice.Connected.ui.documents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ui.documents.adapter.ListAdapterProductSelect
import be.galvilia.hiveinvoice.Model.Product
import be.galvilia.hiveinvoice.R

/**
 * A simple [Fragment] subclass.
 * Use the [ListProductSelectFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ListProductSelectFragment : Fragment() {

    private lateinit var recylerviewselectproduct: RecyclerView
    private var v: View? = null
    lateinit var navController: NavController

    /**
     * The full product set from the last load. The adapter is never given this list.
     */
    var list: ArrayList<Product> = ArrayList<Product>()
    /**
     * This instance is handed to the adapter. loadList refills it in place, so it must not be
     * reassigned or the adapter would keep the old list.
     */
    var tempList: ArrayList<Product> = ArrayList<Product>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list_product_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Récupère le controlleur de navigation
        this.navController = Navigation.findNavController(view)

        // Panel utilisateur si activé
        Context.nameuser?.setOnClickListener {
            navController.navigate(R.id.action_listProductSelectFragment_to_editUserFragment2)
        }

        // Récupère la recyclerview
        recylerviewselectproduct = view.findViewById(R.id.recylerviewselectproduct)
        // The RecyclerView needs a layout manager before it can lay out any rows.
        recylerviewselectproduct.layoutManager = LinearLayoutManager(activity)




        // On crée l'adaptateur
        recylerviewselectproduct.adapter = activity?.let { ListAdapterProductSelect(tempList, it) }
        (recylerviewselectproduct.adapter as ListAdapterProductSelect).setNavController(Navigation.findNavController(view))

        // Met à jours la liste
        loadList()
    }


    /**
     * Copies every product from Context.hiveConnect into tempList.
     */
    private fun loadList() {
        list = Context.hiveConnect.getListProducts()
        // Clearing first keeps a second load from duplicating rows, since addAll appends.
        tempList.clear()
        tempList.addAll(list)

        // The list was changed behind the adapter's back, so a full refresh is needed for the rows
        // to show it.
        recylerviewselectproduct.adapter?.notifyDataSetChanged()

    }



    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ListProductSelectFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ListProductSelectFragment().apply {
                    arguments = Bundle().apply {

                    }
                }
    }

}
