/*
 * Shows a dashboard of document counts taken from the shared Context totals and makes each summary
 * panel a way into the document screens. onViewCreated fills a total line and four per-type
 * counts. It then gives each panel a click listener that writes a type code into
 * Context.currentDocumentType before navigating, so the destination can read the code once it has
 * been set. It also points the shared nameuser view at the user editing screen and hides the
 * shared add button.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R

class DocumentMainFragment : Fragment() {
    lateinit var navController: NavController

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_main_document, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)

        var text = view.findViewById<TextView>(R.id.textViewDocAll)
        // Each count is converted with toInt() before the four are added, so counts of 2, 3, 0 and
        // 1 produce the text "Actuellement 6 document(s)…". The text is built once, when the view
        // is created, and does not change if the Context values change later.
        text.text = "Actuellement ${Context.dash_estimate.toInt() + Context.dash_invoice.toInt() + Context.dash_creditNote.toInt() + Context.dash_reminder.toInt()} document(s) en cours sur les 6 derniers mois"

        text = view.findViewById(R.id.textViewDocDevis)
        text.text = Context.dash_estimate.toInt().toString()

        text = view.findViewById(R.id.textViewDocFact)
        text.text = Context.dash_invoice.toInt().toString()

        text = view.findViewById(R.id.textViewDocRappel)
        text.text = Context.dash_reminder.toInt().toString()

        text = view.findViewById(R.id.textViewDocCredit)
        text.text = Context.dash_creditNote.toInt().toString()

        var lay = view.findViewById<ConstraintLayout>(R.id.constraintLayoutAllDoc)
        lay.setOnClickListener {
            // The type code has to be written before navigate, because the destination reads it
            // from Context. The all-documents panel sets 0 and uses the same action as the
            // gotoddevis panel.
            Context.currentDocumentType = 0
            navController.navigate(R.id.action_navigation_documents_to_documentSplitFragment)
        }

        lay = view.findViewById(R.id.gotoddevis)
        // nameuser lives in Context and is shared, so this listener replaces any listener set by a
        // previous screen.
        Context.nameuser?.setOnClickListener { navController.navigate(R.id.action_navigation_documents_to_editUserFragment2) }
        lay.setOnClickListener {
            Context.currentDocumentType = 1
            navController.navigate(R.id.action_navigation_documents_to_documentSplitFragment)
        }
        lay = view.findViewById(R.id.gotoinvoice)
        lay.setOnClickListener {
            Context.currentDocumentType = 2
            // The gotoinvoice, gotorappel and gotocredit panels each use their own numbered
            // navigation action, but all of them lead to a split fragment.
            navController.navigate(R.id.action_navigation_documents_to_documentSplitFragment2)
        }

        lay = view.findViewById(R.id.gotorappel)
        lay.setOnClickListener {
            Context.currentDocumentType = 6
            navController.navigate(R.id.action_navigation_documents_to_documentSplitFragment3)
        }

        lay = view.findViewById(R.id.gotocredit)
        lay.setOnClickListener {
            Context.currentDocumentType = 7
            navController.navigate(R.id.action_navigation_documents_to_documentSplitFragment4)
        }

        // addButton is shared, so it stays hidden until some other code sets its visibility again.
        Context.addButton?.visibility = View.GONE
    }
}
