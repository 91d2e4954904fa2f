/*
 * Shows and edits the purchase held in Context.currentPurchase, which must be set before this
 * fragment's view is created. onViewCreated fills the fields, picks badge colours and an icon from
 * the purchase's two state codes, and loads its products into the shared Context.listProduct
 * cache. Totals are summed from those products, or taken from the purchase when it has none. Any
 * edit in the five watched fields reveals the save button. Saving writes the name and date back,
 * hands the purchase to Context.hiveConnect.createPurchase, and after a fixed delay hides the
 * showProgress spinner and the button and empties the product cache.
 */
package be.galvilia.hiveinvoice.Connected.ui.purchases

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Connected.ui.documents.DocumentDetailFragment
import be.galvilia.hiveinvoice.Model.Product
import be.galvilia.hiveinvoice.R
import be.galvilia.hiveinvoice.ScanActivity

/**
 * Bundle key under which newInstance stores its string argument; nothing in this class reads it
 * back.
 */
private const val ARG_PARAM1 = "Product"

class PurchaseDetailFragment : Fragment() {

    companion object {
        /**
         * Builds a DocumentDetailFragment whose arguments bundle holds text under ARG_PARAM1.
         */
        @JvmStatic
        fun newInstance(text: String): DocumentDetailFragment =
            DocumentDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, text)
                }
            }
    }

    /**
     * Assigned in onViewCreated from the inflated view, so the user-name click listener can only
     * run after that.
     */
    lateinit var navController: NavController

    /**
     * Holds the products last fetched from hiveConnect; it is only replaced when the shared cache
     * was empty.
     */
    var list: ArrayList<Product> = ArrayList<Product>()
    /**
     * Working copy read by the totals loop; cleared at the start of every onViewCreated so a
     * re-created view does not add the products twice.
     */
    var tempList: ArrayList<Product> = ArrayList<Product>()

    /**
     * At most one dialog is referenced at a time; showProgress(true) dismisses and replaces any
     * earlier one.
     */
    private var progress: ProgressDialog? = null

    lateinit var imageView6 : ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_purchase_detail, container, false)
    }

    /**
     * Assigned before any text watcher is attached, because every watcher reads its visibility.
     */
    lateinit var buttonSave: Button

    lateinit var editTextTextPersonName : EditText
    lateinit var editTextInvoicePayementDelay : EditText
    lateinit var editTextInvoiceBank : EditText
    lateinit var editTextInvoiceJournal : EditText
    lateinit var editTextInvoicePrePayement : EditText
    lateinit var go_to_web_document : Button
    lateinit var go_to_list_product : Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the shared add button while this screen is shown.
        Context.addButton?.visibility = View.GONE

        navController = Navigation.findNavController(view)

        // Re-registered on each view creation, so the click always navigates with this fragment's
        // current NavController.
        Context.nameuser?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                navController.navigate(R.id.action_purchaseDetailFragment_to_editUserFragment2)
            }
        })

        buttonSave = view.findViewById(R.id.buttonSave)

        val textViewInvoiceState = view.findViewById<TextView>(R.id.textViewInvoiceState)
        textViewInvoiceState.text = Context.currentPurchase.paymentState

        // Codes without a branch keep the layout's default background; "1000" and "0", "1010" and
        // "10", and "1020" and "20" get the same colours.
        when (Context.currentPurchase.paymentStateNumber) {
            "1000" -> {
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }
            "1010" -> {
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ffb136ff"))
            }
            "1020" -> {
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }
            "0" -> {
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }
            "10" -> {
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ffb136ff"))
            }
            "20" -> {
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }
            "30" -> {
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ffeb1613"))
            }
            "40" -> {
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ff0db5c0"))
            }
        }


        imageView6 = view.findViewById(R.id.imageView6)

        // Any code not listed falls to the else branch. "1000", "1010" and "1020" all show the
        // bell, and "40" and "70" share the checkmark and its colour.
        when (Context.currentPurchase.stateNumber) {
            "1000" -> {
                // If the fragment has no activity, the safe calls yield null and the image is
                // cleared.
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.bell))
                imageView6.setBackgroundColor(Color.parseColor("#ffe58f40"))
            }
            "1010" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.bell))
                imageView6.setBackgroundColor(Color.parseColor("#ffe58f40"))
            }
            "1020" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.bell))
                imageView6.setBackgroundColor(Color.parseColor("#ffe58f40"))
            }
            "1030" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.folder_open))
                imageView6.setBackgroundColor(Color.parseColor("#ffdb5f56"))
            }
            "0" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.file_empty))
                imageView6.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }
            "10" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.file_text))
                imageView6.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }
            "20" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.paperplane))
                imageView6.setBackgroundColor(Color.parseColor("#ff38b1ec"))
            }
            "30" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.drawer_in))
                imageView6.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }
            "40" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.checkmark))
                imageView6.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }
            "50" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.alarm))
                imageView6.setBackgroundColor(Color.parseColor("#fffcca3a"))
            }
            "60" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.cross))
                imageView6.setBackgroundColor(Color.parseColor("#ffee3432"))
            }
            "70" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.checkmark))
                imageView6.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }
            "80" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.paste))
                imageView6.setBackgroundColor(Color.parseColor("#ff9778cb"))
            }
            "90" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.file_minus))
                imageView6.setBackgroundColor(Color.parseColor("#ff9778cb"))
            }
            "100" -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.watch))
                imageView6.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }
            else -> {
                imageView6.setImageDrawable(this.activity?.resources?.getDrawable(R.drawable.file_empty))
                imageView6.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }
        }

        editTextTextPersonName = view.findViewById(R.id.editTextTextPersonName)

        // A commercial name stored as the literal text "null" is shown as an empty field.
        if(Context.currentPurchase.commercialName != "null") {
            editTextTextPersonName.setText(Context.currentPurchase.commercialName)
        }else {
            editTextTextPersonName.setText("")
        }

        // The text is set before this watcher is attached, so filling the field does not reveal
        // the save button; only later edits do.
        editTextTextPersonName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (buttonSave.visibility == View.GONE)
                    buttonSave.visibility = View.VISIBLE;
            }
        })

        val editTextInvoiceType = view.findViewById<EditText>(R.id.editTextInvoiceType)
        // Appending "" turns the value into text before it is shown; this field has no watcher and
        // is never saved.
        editTextInvoiceType.setText(Context.currentPurchase.typeDocument + "")

        editTextInvoicePayementDelay = view.findViewById(R.id.editTextInvoicePayementDelay)
        // The purchase's date fills this field, and saving writes the field's text back into date.
        editTextInvoicePayementDelay.setText(Context.currentPurchase.date + "")

        editTextInvoicePayementDelay.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (buttonSave.visibility == View.GONE)
                    buttonSave.visibility = View.VISIBLE;
            }
        })

        editTextInvoiceBank = view.findViewById(R.id.editTextInvoiceBank)
        // Bank, journal and prepayment start empty, and save copies none of them back; editing
        // them only reveals the button.
        editTextInvoiceBank.setText("")

        editTextInvoiceBank.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (buttonSave.visibility == View.GONE)
                    buttonSave.visibility = View.VISIBLE;
            }
        })

        editTextInvoiceJournal = view.findViewById(R.id.editTextInvoiceJournal)
        editTextInvoiceJournal.setText("")

        editTextInvoiceJournal.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (buttonSave.visibility == View.GONE)
                    buttonSave.visibility = View.VISIBLE;
            }
        })

        editTextInvoicePrePayement = view.findViewById(R.id.editTextInvoicePrePayement)
        editTextInvoicePrePayement.setText("")

        editTextInvoicePrePayement.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (buttonSave.visibility == View.GONE)
                    buttonSave.visibility = View.VISIBLE;
            }
        })

        tempList.clear()

        // Context.listProduct serves as a shared cache. It is reused when filled; otherwise the
        // products are fetched once through hiveConnect and stored there.
        if(Context.listProduct.isNotEmpty()) {
            tempList.addAll(Context.listProduct)
        }else {
            // Fetches the products for currentPurchase.id, keeps the result in list and seeds the
            // shared cache with it.
            list = Context.hiveConnect.getListProductsDocument(Context.currentPurchase.id)
            tempList.addAll(list)
            Context.listProduct.addAll(tempList)
        }

        val editTextInvoiceHTVA = view.findViewById<TextView>(R.id.editTextInvoiceHTVA)
        val editTextInvoiceTVA = view.findViewById<TextView>(R.id.editTextInvoiceTVA)
        val editTextInvoiceTVAC = view.findViewById<TextView>(R.id.editTextInvoiceTVAC)

        // Still empty after the fetch means the purchase has no products, so the stored total
        // strings are shown as they are, with a euro suffix.
        if (Context.listProduct.isEmpty()) {
            editTextInvoiceHTVA.text = Context.currentPurchase.totalExcludingVat + " €"
            editTextInvoiceTVA.text = Context.currentPurchase.totalVat + " €"
            editTextInvoiceTVAC.text = Context.currentPurchase.totalAmount + " €"
        } else {
            var totalExcludingVat: Double = 0.0
            var totalVat: Double = 0.0
            var totalIncludingVat: Double = 0.0

            // Example: salePrice 10.0, quantity 2, vatRate "21%" adds 20.0 to the net total and
            // 20.0 × 0.21 = 4.2 to the VAT total.
            for (product in tempList) {
                totalExcludingVat += product.salePrice * product.quantity

                val vat = product.vatRate
                // Strips the percent sign and parses the rest, so "21%" becomes 21.0 and then
                // 0.21. Text that is not a number after stripping throws NumberFormatException,
                // and nothing here catches it.
                val cleanVatPercentage = vat.replace("%", "").toDouble()
                val vatPercentage = cleanVatPercentage / 100

                totalVat += (product.salePrice * product.quantity) * vatPercentage

            }

            // Gross total is derived from the two sums rather than per product; for the example,
            // 20.0 + 4.2 = 24.2.
            totalIncludingVat = totalExcludingVat + totalVat

            // Rounds to two decimals using the default locale's separator, so 24.2 shows as
            // "24.20" or "24,20".
            val formattedNumber_HTVA = String.format("%.2f", totalExcludingVat)
            editTextInvoiceHTVA.text = formattedNumber_HTVA + " €"

            val formattedNumber_TVA = String.format("%.2f", totalVat)
            editTextInvoiceTVA.text = formattedNumber_TVA + " €"

            val formattedNumber_TVAC = String.format("%.2f", totalIncludingVat)
            editTextInvoiceTVAC.text = formattedNumber_TVAC + " €"
        }

        go_to_web_document = view.findViewById(R.id.go_to_web_document)
        go_to_web_document.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Starts the web view activity with no extras, so it receives nothing about the
                // purchase through the Intent.
                val intent = Intent(this@PurchaseDetailFragment.activity, PurchaseWebActivity::class.java)
                startActivity(intent)
            }
        })

        go_to_list_product = view.findViewById(R.id.go_to_list_product)
        go_to_list_product.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Uses Context.mainActivity as the Intent's context and passes no extras.
                val intent = Intent(Context.mainActivity, ScanActivity::class.java)
                startActivity(intent)
            }
        })

        buttonSave.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {

                // The dialog is neither cancelable nor dismissed by an outside touch, so it stays
                // until the delayed callback below closes it.
                showProgress(true)

                // Only the name and the date are copied from the form into the shared purchase
                // before it is sent.
                Context.currentPurchase.commercialName = editTextTextPersonName.getText().toString()
                Context.currentPurchase.date = editTextInvoicePayementDelay.getText().toString()

                // Nothing in this click reads a result from createPurchase; the UI reset below is
                // purely time-based.
                Context.hiveConnect.createPurchase(Context.currentPurchase)

                // Posts to the looper of the calling thread, the main thread for a click. After
                // 3000 ms the spinner and the button are hidden and the cache is emptied, so the
                // next onViewCreated fetches the products again.
                val handler = Handler()
                handler.postDelayed({
                    showProgress(false)
                    buttonSave.visibility = View.GONE
                    Context.listProduct.clear()
                }, 3000)
            }
        })

        // Runs last so the button starts hidden however the fields were filled above.
        buttonSave.visibility = View.GONE

    }

    /**
     * Passing true always shows a fresh spinner, closing any earlier one first. Passing false only
     * dismisses the current one.
     */
    fun showProgress(show: Boolean) {
        if(show) {
            if (null != progress) {
                progress!!.dismiss()
                progress = null
            }
            progress = ProgressDialog(activity)
            progress!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progress!!.setCancelable(false)
            progress!!.setCanceledOnTouchOutside(false)
            progress!!.setMessage("Enregistrement en cours")
            progress!!.show()
        }else {
            // The reference is kept after dismissing; the next showProgress(true) dismisses it
            // again and then replaces it.
            if (null != progress) {
                progress!!.dismiss()
            }
        }
    }

}
