/*
 * Hosts the purchase screens inside this fragment. PurchaseListFragment always goes into
 * frame_layout_purchase. PurchaseDetailFragment is added only when the inflated layout contains
 * frame_layout_detail_purchase. Both children are newly created and swapped in on every onResume,
 * so each return to this screen builds a list fragment that fetches the purchases again. The
 * user-name view in Context is pointed at the user-editing destination once the view exists.
 */
package be.galvilia.hiveinvoice.Connected.ui.purchases

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R

class PurchaseSplitFragment : Fragment() {

    private lateinit var purchaseViewModel: PurchaseViewModel
    private lateinit var v: View
    private lateinit var purchaseList: PurchaseListFragment
    private lateinit var purchaseDetail: PurchaseDetailFragment
    lateinit var navController : NavController
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        purchaseViewModel =
            ViewModelProvider(this)[PurchaseViewModel::class.java]

        v = inflater.inflate(R.layout.fragment_split_purchase, container, false)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller is looked up from this fragment's own view, and the click handler on the
        // shared name view navigates through it.
        navController = Navigation.findNavController(view)
        Context.nameuser?.setOnClickListener {
            navController.navigate(R.id.action_purchaseSplitFragment_to_editUserFragment2)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each call commits its own transaction; replace discards any child fragment already in
        // that container, so resuming does not stack copies.
        configureAndShowListFragment()
        configureAndShowDetailFragment()
    }

    private fun configureAndShowDetailFragment() {
        // The lookup may return null because only some layouts declare this container; that null
        // check decides between list-only and list-plus-detail display.
        val detailFrameLayout: FrameLayout? = v.findViewById(R.id.frame_layout_detail_purchase)
        if (detailFrameLayout != null) { // expanded mode
            purchaseDetail = PurchaseDetailFragment()
            // The child fragment manager resolves the container id in this fragment's view.
            childFragmentManager.beginTransaction().replace(
                R.id.frame_layout_detail_purchase,
                purchaseDetail
            ).commit()
        }
    }

    private fun configureAndShowListFragment() {
        purchaseList = PurchaseListFragment()
        childFragmentManager.beginTransaction()
            .replace(R.id.frame_layout_purchase, purchaseList).commit()

    }
}
