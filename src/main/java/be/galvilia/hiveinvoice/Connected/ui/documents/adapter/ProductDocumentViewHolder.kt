/*
 * Renders one product line of a document list and, while the current invoice is a draft, lets the
 * user change its quantity in place. bind fills the name, unit price, quantity and line total,
 * then wires the minus and plus buttons. A tap changes the quantity by one. A long press starts a
 * Timer that repeats the step every 100 ms on the UI thread until the button is released. Lowering
 * the quantity from 1 opens a confirmation dialog that either removes the line at its position
 * from both the shared Context.listProduct and the adapter's list, or resets the quantity to 1.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Model.Product
import be.galvilia.hiveinvoice.R
import java.util.Timer
import java.util.TimerTask

class ProductDocumentViewHolder(
    inflater: LayoutInflater,
    private val parent: ViewGroup,
    activity: FragmentActivity,
    adapter: ListAdapterProductDocument
    ) : RecyclerView.ViewHolder(inflater.inflate(R.layout.row_product_document, parent, false)){

    lateinit var navController: NavController

    /**
     * Used only after a confirmed deletion, to drop the row from the adapter's own list and
     * refresh it.
     */
    var adapterList : ListAdapterProductDocument

    /**
     * Needed both as the dialog's context and to post timer ticks back to the main thread.
     */
    private var activity : FragmentActivity

    var textViewProductName: TextView = itemView.findViewById(R.id.textViewProductName)
    var price_unit: TextView = itemView.findViewById(R.id.price_unit)
    var product_qty: TextView = itemView.findViewById(R.id.product_qty)
    var button_minor: Button = itemView.findViewById(R.id.button_minor)
    var button_plus: Button = itemView.findViewById(R.id.button_plus)
    var price_total: TextView = itemView.findViewById(R.id.price_total)

    init {
        this.adapterList = adapter
        this.activity = activity
    }

    @SuppressLint("SetTextI18n")
    fun bind(product: Product, position: Int) {
        textViewProductName.text = product.description
        // String.format without a locale uses the device default, so 3.5 shows as "3.50" or "3,50"
        // depending on the locale.
        price_unit.text = "Prix unitaire : "+String.format("%.2f", product.salePrice)+" €"
        product_qty.text = "Quantité : "+product.quantity
        // The line total is recomputed from quantity times unit price, e.g. 3 × 2.50 gives "7.50
        // €".
        price_total.text = String.format("%.2f", product.quantity * product.salePrice)+" €"

        // Quantity buttons are shown only when the invoice state equals "Brouillon". Otherwise
        // they are hidden (see the else branch).
        if (Context.currentInvoice.state == "Brouillon") {

            button_minor.visibility = View.VISIBLE
            button_plus.visibility = View.VISIBLE

            button_minor.setOnClickListener {
                // The minus button never takes the quantity below 1. At 1 it asks whether to
                // delete the line instead.
                if (product.quantity > 1) {
                    product.quantity--
                    product_qty.text = "Quantité : "+product.quantity
                    price_total.text = String.format("%.2f", product.quantity * product.salePrice)+" €"

                } else if (product.quantity == 1) {
                    alertShowDialog(product, position)
                }
            }

            button_minor.setOnLongClickListener {
                // Each long press gets its own Timer. The first tick comes after 100 ms and then
                // one every 100 ms, so holding for one second steps about ten times.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // Ticks run on the timer's background thread. Once the button is no longer
                        // pressed, the timer stops itself.
                        if (!button_minor.isPressed) {
                            timer.cancel()
                            return
                        }
                        try {
                            // View updates must happen on the main thread, so each step is posted
                            // there.
                            activity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    if (product.quantity > 1) {
                                        product.quantity--
                                        product_qty.text = "Quantité : "+product.quantity
                                        price_total.text = String.format("%.2f", product.quantity * product.salePrice)+" €"
                                    } else if (product.quantity == 1) {
                                        // The timer is cancelled before the dialog opens, so later
                                        // ticks cannot open further dialogs.
                                        timer.cancel()
                                        alertShowDialog(product, position)
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            e.printStackTrace();
                        }
                    }
                }, 100, 100)
                // Returning true consumes the long press, so the click listener does not also fire
                // on release.
                return@setOnLongClickListener true
            }

            button_plus.setOnClickListener {
                    product.quantity++
                    product_qty.text = "Quantité : "+product.quantity
                    price_total.text = String.format("%.2f", product.quantity * product.salePrice)+" €"
            }

            button_plus.setOnLongClickListener {
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        if (!button_plus.isPressed) {
                            timer.cancel()
                            return
                        }
                        try {
                            activity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    product.quantity++
                                    product_qty.text = "Quantité : "+product.quantity
                                    price_total.text = String.format("%.2f", product.quantity * product.salePrice)+" €"
                                }
                            })
                        } catch (e: Exception) {
                            e.printStackTrace();
                        }
                    }
                }, 100, 100)
                return@setOnLongClickListener true
            }
        } else {
            button_minor.visibility = View.GONE
            button_plus.visibility = View.GONE
        }
    }

    private fun alertShowDialog(product: Product, position: Int) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Suppression de produit")
        builder.setMessage("Êtes-vous sur de supprimer "+product.description+" ?")
        builder.setPositiveButton("Oui") { di: DialogInterface, i: Int ->
            // User clicked OK button
            if (!Context.listProduct.isNullOrEmpty()) {
                // The same index is removed from the shared list and from the adapter's list, so
                // both keep the same rows.
                Context.listProduct.removeAt(position)
                adapterList.listProduct.removeAt(position)
                adapterList.notifyDataSetChanged()
            }
        }
        builder.setNegativeButton("Non") { di: DialogInterface, i: Int ->
            // User cancelled the dialog
            if (!Context.listProduct.isNullOrEmpty()) {
                // Choosing "Non" keeps the line, with its quantity set back to 1 in both the
                // shared list and this product.
                Context.listProduct[position].quantity = 1
                product.quantity = 1

            }
        }
        // 3. Get the AlertDialog from create()
        val dialog: AlertDialog = builder.create()
        // A non-cancelable dialog cannot be dismissed by back or an outside touch, so the user
        // must pick one of the two buttons.
        dialog.setCancelable(false)
        dialog.show()
    }

}
