/*
 * Builds one invoice row for a RecyclerView and sends a tap on that row to the document detail.
 * bind writes the name, amount and both state labels. It then maps paymentStateNumber to a
 * background for the status label, and stateNumber to an icon and background for imageView5. The
 * click listener stores the invoice in Context.currentInvoice. It then either replaces a visible
 * DocumentDetailFragment in the sibling pane, clearing Context.listProduct first, or navigates to
 * the detail destination through the parent's nav controller. Every view gets a value on each
 * bind, so a recycled holder shows nothing of its previous invoice.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents.adapter

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ui.documents.DocumentDetailFragment
import be.galvilia.hiveinvoice.Model.Invoice
import be.galvilia.hiveinvoice.R

/**
 * activity is kept so the state icons can be loaded from its resources. parent is kept to find the
 * hosting fragment manager and nav controller at tap time.
 */
class DocumentViewHolder(inflater: LayoutInflater, private var parent: ViewGroup, private var activity: FragmentActivity) : RecyclerView.ViewHolder(inflater.inflate(R.layout.row_document, parent, false)) {

    var mTitleView: TextView = itemView.findViewById<TextView>(R.id.mTitleView)
    var textViewInvoiceAmount: TextView = itemView.findViewById<TextView>(R.id.textViewInvoiceAmount)
    var textViewState: TextView = itemView.findViewById<TextView>(R.id.textViewState)
    var textViewStatus: TextView = itemView.findViewById<TextView>(R.id.textViewStatus)
    var imageView5: ImageView = itemView.findViewById<ImageView>(R.id.imageView5)
    lateinit var navController: NavController

    fun bind(invoice: Invoice, position: Int) {



        // The comparison is with the text "null", not a Kotlin null. A matching name gives an
        // empty title, so the row never keeps a stale one.
        if(invoice.commercialName != "null"){
            mTitleView.text = invoice.commercialName
        } else {
            mTitleView.text = ""
        }

        // The amount is shown in its plain string form with a euro sign appended, and no rounding
        // or locale formatting is applied. For example, a value that prints as 12.5 shows as "12.5
        // €".
        textViewInvoiceAmount.text = "${invoice.totalAmount} €"

        textViewState.text = invoice.state

        textViewStatus.text = invoice.paymentState

        // Styles liées aux états de paiement des factures
        textViewStatus.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
        // If no branch matches, the default set just above stays, so an unlisted code such as "50"
        // still replaces the colour a recycled row had. Matching is on exact strings, so "010"
        // would not hit the "10" branch.
        when(invoice.paymentStateNumber){
            "0" -> { textViewStatus.setBackgroundColor(Color.parseColor("#ffaaaaaa")) }
            "10" -> { textViewStatus.setBackgroundColor(Color.parseColor("#ffb136ff")) }
            "20" -> { textViewStatus.setBackgroundColor(Color.parseColor("#ff50b62d")) }
            "30" -> { textViewStatus.setBackgroundColor(Color.parseColor("#ffeb1613")) }
            "40" -> { textViewStatus.setBackgroundColor(Color.parseColor("#ff0db5c0")) }
            "1000" -> { textViewStatus.setBackgroundColor(Color.parseColor("#ffaaaaaa")) }
            "1010" -> { textViewStatus.setBackgroundColor(Color.parseColor("#ffb136ff")) }
            "1020" -> { textViewStatus.setBackgroundColor(Color.parseColor("#ff50b62d")) }
        }



        // Styles liées aux états de documents
        when(invoice.stateNumber){
            "0" -> {
                // Each branch sets both the icon and the background, so nothing from a previous
                // invoice survives a rebind.
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_empty))
                imageView5.setBackgroundColor(Color.parseColor("#ffaaaaaa"));
            }
            "10" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_text))
                imageView5.setBackgroundColor(Color.parseColor("#ff50b62d"));
            }
            "20" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.paperplane))
                imageView5.setBackgroundColor(Color.parseColor("#ff38b1ec"));
            }
            "30" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.drawer_in))
                imageView5.setBackgroundColor(Color.parseColor("#ffaaaaaa"));
            }
            "40" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.checkmark))
                imageView5.setBackgroundColor(Color.parseColor("#ff50b62d"));
            }
            "50" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.alarm))
                imageView5.setBackgroundColor(Color.parseColor("#fffcca3a"));
            }
            "60" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.cross))
                imageView5.setBackgroundColor(Color.parseColor("#ffee3432"));
            }
            "70" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.checkmark))
                imageView5.setBackgroundColor(Color.parseColor("#ff50b62d"));
            }
            "80" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.paste))
                imageView5.setBackgroundColor(Color.parseColor("#ff9778cb"));
            }
            "90" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_minus))
                imageView5.setBackgroundColor(Color.parseColor("#ff9778cb"));
            }
            "100" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.watch))
                imageView5.setBackgroundColor(Color.parseColor("#ffaaaaaa"));
            }
            "1000" -> {
                // Codes "1000", "1010" and "1020" produce identical output, as do "40" and "70".
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.bell))
                imageView5.setBackgroundColor(Color.parseColor("#ffe58f40"));
            }
            "1010" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.bell))
                imageView5.setBackgroundColor(Color.parseColor("#ffe58f40"));
            }
            "1020" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.bell))
                imageView5.setBackgroundColor(Color.parseColor("#ffe58f40"));
            }
            "1030" -> {
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.folder_open))
                imageView5.setBackgroundColor(Color.parseColor("#ffdb5f56"));
            }
            else -> {
                // Any unlisted state, for example "110", gets the same icon as "0" but a different
                // background.
                imageView5.setImageDrawable(activity.getResources().getDrawable(R.drawable.file_empty))
                imageView5.setBackgroundColor(Color.parseColor("#ff50b62d"));
            }
        }

        itemView.setOnClickListener({

            Context.currentInvoice = invoice
            // The fragment manager that holds this screen's panes
            val panes = FragmentManager.findFragment<Fragment>(parent).parentFragmentManager
            val detailFragment = panes.findFragmentById(R.id.frame_layout_detail_document) as DocumentDetailFragment?

            // Si le fragment détail est visible, on remplace le fragment
            if (detailFragment != null && detailFragment.isVisible) {

                val bundle = Bundle()
                // Appending "" turns a null commercialName into the text "null" instead of putting
                // a null extra in the bundle.
                bundle.putString("project", invoice.commercialName + "")

                val frag = DocumentDetailFragment()
                frag.arguments = bundle
                // The lines cached for the detail shown before belong to another document.
                Context.listProduct.clear()

                // commit() schedules the replacement rather than running it at once, so the new
                // fragment is attached after this listener returns. Context.currentInvoice is
                // already set by then.
                panes.beginTransaction().replace(R.id.frame_layout_detail_document, frag).commit()

            } else {
                // Sinon, navigation vers le détail depuis le parent
                navController = Navigation.findNavController(parent)
                // This navigate call passes no arguments, so the detail destination relies on
                // Context.currentInvoice set above. findNavController throws if parent is not
                // inside a NavHost.
                navController.navigate(R.id.action_documentSplitFragment_to_documentDetailFragment)
            }
        })


    }

}
