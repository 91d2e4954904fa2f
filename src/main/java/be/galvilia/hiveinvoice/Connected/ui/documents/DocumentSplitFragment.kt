/*
 * Hosts a list pane and, when the layout has one, a detail pane as child fragments. onCreateView
 * stores the inflated root in v and gets a DocumentViewModel scoped to this fragment. onResume
 * rebuilds both panes through childFragmentManager every time the fragment resumes, so coming back
 * to the screen replaces the earlier child instances with new ones. The detail pane is added only
 * when frame_layout_detail_document exists in the inflated layout, which lets this fragment serve
 * both single-pane and two-pane layouts.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R

class DocumentSplitFragment : Fragment() {
    private lateinit var documentViewModel: DocumentViewModel
    lateinit var navController: NavController
    private lateinit var documentDetail: DocumentDetailFragment
    private lateinit var documentList: DocumentListFragment

    /**
     * Set in onCreateView and read by the configure methods, so those methods must only run after
     * onCreateView.
     */
    private lateinit var v: View


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        documentViewModel = ViewModelProvider(this).get(DocumentViewModel::class.java)
        v = inflater.inflate(R.layout.fragment_split_document, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        Context.nameuser?.setOnClickListener { navController.navigate(R.id.action_documentSplitFragment_to_editUserFragment2) }
    }

     /**
      * The list pane is replaced first and the detail pane second. Both commits are asynchronous,
      * so neither child is attached when onResume returns.
      */
     override fun onResume() {
         super.onResume()
         configureAndShowListFragment()
         configureAndShowDetailFragment()
    }

    private fun configureAndShowDetailFragment() {
        // findViewById returns null when the layout has no detail container, and in that case no
        // detail fragment is created.
        if (v.findViewById<View>(R.id.frame_layout_detail_document) != null) {
            // Create the new fragment
            documentDetail = DocumentDetailFragment()

            // Replace the fragment using a FragmentTransaction
            val transaction = childFragmentManager.beginTransaction()
            // The transaction goes through this fragment's child FragmentManager, and commit()
            // applies it asynchronously rather than immediately.
            transaction.replace(R.id.frame_layout_detail_document, documentDetail).commit()
        }
    }

    private fun configureAndShowListFragment() {
        // Create the new fragment
        documentList = DocumentListFragment()

        // Replace the fragment using a FragmentTransaction
        val transaction = childFragmentManager.beginTransaction()
        // There is no existence check here, so every layout variant must contain
        // frame_layout_document, or the transaction fails when it runs.
        transaction.replace(R.id.frame_layout_document, documentList).commit()
    }
}
