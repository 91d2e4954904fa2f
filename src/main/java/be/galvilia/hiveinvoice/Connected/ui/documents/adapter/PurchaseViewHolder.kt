/*
 * Binds one purchase row of a RecyclerView: the commercial name, the amount in euros, the state
 * and payment-state texts, a badge colour picked from the payment-state code, and an icon with a
 * background picked from the state code. Rows are recycled, so each bind writes all of these views
 * again and applies defaults for codes it does not list. A tap stores the purchase in the shared
 * Context. It then either replaces the visible detail fragment in the pane beside the list,
 * clearing the cached product list, or navigates to the detail destination.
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
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ui.purchases.PurchaseDetailFragment
import be.galvilia.hiveinvoice.Model.Purchase
import be.galvilia.hiveinvoice.R

class PurchaseViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    private var activity: FragmentActivity
) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.row_purchase, parent, false)) {
    var mTitleView: TextView
    var textViewInvoiceAmount: TextView

    var textViewState: TextView
    var textViewStatus: TextView

    var imageView5: ImageView

    /**
     * Kept because the constructor argument is not a property; the click listener starts from this
     * RecyclerView to reach the enclosing fragment and the NavController.
     */
    private var parent: ViewGroup
    /**
     * Assigned only when a tap takes the navigation branch; as a lateinit property it throws if
     * read before then.
     */
    lateinit var navController: NavController

    fun bind(purchase: Purchase, position: Int) {
        // A name equal to the text "null" is shown as an empty title instead of being printed; any
        // other value is shown as is.
        if (purchase.commercialName != "null") {
            mTitleView.setText(purchase.commercialName)
        } else {
            mTitleView.setText("")
        }

        // The amount is joined with a space and the euro sign, so "12.50" is shown as "12.50 €".
        textViewInvoiceAmount.setText(purchase.totalAmount +" \u20AC")

        textViewState.setText(purchase.state)
        textViewStatus.setText(purchase.paymentState)

        // Reset first so that a payment code missing from the list below, such as "35", still
        // overwrites the colour the recycled view kept from its previous purchase.
        textViewStatus.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
        // Codes are compared as strings, so "10" matches but "010" falls through and keeps the
        // default set above.
        when (purchase.paymentStateNumber) {
            "0" -> textViewStatus.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            "10" -> textViewStatus.setBackgroundColor(Color.parseColor("#ffb136ff"))
            "20" -> textViewStatus.setBackgroundColor(Color.parseColor("#ff50b62d"))
            "30" -> textViewStatus.setBackgroundColor(Color.parseColor("#ffeb1613"))
            "40" -> textViewStatus.setBackgroundColor(Color.parseColor("#ff0db5c0"))
            "1000" -> textViewStatus.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            "1010" -> textViewStatus.setBackgroundColor(Color.parseColor("#ffb136ff"))
            "1020" -> textViewStatus.setBackgroundColor(Color.parseColor("#ff50b62d"))

        }

        // Unlike the payment badge, this has an else branch, so every code sets both image and
        // background. For example, "1010" shares the bell icon and background of "1000" and
        // "1020", while "35" gets the file_empty icon of the else branch.
        when (purchase.stateNumber) {
            "0" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.file_empty))
                imageView5.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }
            "10" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.file_text))
                imageView5.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }
            "20" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.paperplane))
                imageView5.setBackgroundColor(Color.parseColor("#ff38b1ec"))
            }
            "30" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.drawer_in))
                imageView5.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }
            "40" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.checkmark))
                imageView5.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }
            "50" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.alarm))
                imageView5.setBackgroundColor(Color.parseColor("#fffcca3a"))
            }
            "60" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.cross))
                imageView5.setBackgroundColor(Color.parseColor("#ffee3432"))
            }
            "70" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.checkmark))
                imageView5.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }
            "80" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.paste))
                imageView5.setBackgroundColor(Color.parseColor("#ff9778cb"))
            }
            "90" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.file_minus))
                imageView5.setBackgroundColor(Color.parseColor("#ff9778cb"))
            }
            "100" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.watch))
                imageView5.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }
            "1000" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.bell))
                imageView5.setBackgroundColor(Color.parseColor("#ffe58f40"))
            }
            "1010" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.bell))
                imageView5.setBackgroundColor(Color.parseColor("#ffe58f40"))
            }
            "1020" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.bell))
                imageView5.setBackgroundColor(Color.parseColor("#ffe58f40"))
            }
            "1030" -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.folder_open))
                imageView5.setBackgroundColor(Color.parseColor("#ffdb5f56"))
            }
            else -> {
                imageView5.setImageDrawable(activity.resources.getDrawable(R.drawable.file_empty))
                imageView5.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }

        }

        // Replaces the listener from any earlier bind, so a tap acts on the purchase currently
        // shown.
        itemView.setOnClickListener {
            Context.currentPurchase = purchase
            // The fragment manager that holds this screen's panes
            val panes = FragmentManager.findFragment<Fragment>(parent).parentFragmentManager
            val fragment: PurchaseDetailFragment? =
                panes.findFragmentById(R.id.frame_layout_detail_purchase) as PurchaseDetailFragment?

            // Split layout: show the detail in the side pane, otherwise navigate to the detail screen
            if (fragment != null && fragment.isVisible) {
                val bundle = Bundle()
                // The commercial name goes under the key "Product"; a null name would become the
                // text "null" through concatenation.
                bundle.putString("Product", "" + purchase.commercialName)
                val newFragment: Fragment = PurchaseDetailFragment()
                newFragment.arguments = bundle
                // The lines cached for the detail shown before belong to another document.
                Context.listProduct.clear()
                val transaction: FragmentTransaction = panes.beginTransaction()
                transaction.replace(R.id.frame_layout_detail_purchase, newFragment).commit()

            } else {
                // The navigation call passes no arguments; on this path the purchase assigned to
                // Context at the top of the listener is what the detail screen is left with.
                navController = Navigation.findNavController(parent)
                navController.navigate(R.id.action_purchaseSplitFragment_to_purchaseDetailFragment)

            }
        }
    }

    /**
     * Assigns the view fields declared without initializers. Kotlin runs init blocks during
     * construction, in order with the property initializers, so placing this after bind does not
     * delay it, and bind can only be called once it has run.
     */
    init {
        mTitleView = itemView.findViewById(R.id.mTitleView)
        textViewInvoiceAmount = itemView.findViewById(R.id.textViewInvoiceAmount)

        textViewState = itemView.findViewById(R.id.textViewState)
        textViewStatus = itemView.findViewById(R.id.textViewStatus)

        imageView5= itemView.findViewById(R.id.imageView5)

        this.parent = parent
    }
}
