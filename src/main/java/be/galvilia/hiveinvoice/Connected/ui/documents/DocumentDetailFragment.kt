/*
 * Shows and edits the invoice held in Context.currentInvoice. onViewCreated colors the payment
 * state label and the state icon from the invoice's code strings, fills the form, and reveals the
 * save button once any watched field changes. Product lines come from Context.listProduct, or are
 * fetched into it when it is empty, and the totals are summed from them; with no products, the
 * invoice's own totals are shown. Saving writes the name and date back to currentInvoice and then
 * edits or creates the invoice through Context.hiveConnect. After a fixed delay it hides the
 * spinner and the save button and clears the product cache.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents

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
import be.galvilia.hiveinvoice.Connected.DocumentEditActivity
import be.galvilia.hiveinvoice.Model.Product
import be.galvilia.hiveinvoice.R

 /**
  * Bundle key under which newInstance stores its text argument.
  */
 private const val ARG_PARAM1 = "project"

class DocumentDetailFragment : Fragment() {

    /**
     * Hidden at the end of onViewCreated and shown again by any of the five text watchers, so it
     * appears only after the user edits a field.
     */
    lateinit var buttonSave : Button
    lateinit var go_to_web_document : Button
    lateinit var go_to_list_product : Button
    lateinit var editTextInvoiceBank : EditText
    lateinit var editTextInvoiceJournal : EditText
    lateinit var editTextInvoicePrePayement : EditText
    lateinit var editTextInvoicePayementDelay : EditText
    lateinit var editTextTextPersonName : EditText
    lateinit var imageView6:ImageView

    /**
     * Assigned only when products are fetched from hiveConnect; tempList holds the products that
     * the totals are computed from.
     */
    var list : ArrayList<Product> = arrayListOf()
    var tempList : ArrayList<Product> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_document_detail, container, false)
    }

    /**
     * At most one dialog is kept, because showProgress(true) dismisses any previous one before
     * creating the next.
     */
    private var progress: ProgressDialog? = null
    lateinit var navController : NavController
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Context.addButton?.visibility = View.GONE
        navController = Navigation.findNavController(view)
        Context.nameuser?.setOnClickListener { navController.navigate(R.id.action_documentDetailFragment_to_editUserFragment2) }


        buttonSave = view.findViewById<Button>(R.id.buttonSave)

        val textViewInvoiceState = view.findViewById<TextView>(R.id.textViewInvoiceState)
        textViewInvoiceState.text = Context.currentInvoice.paymentState
        // Each listed payment code picks a background color, and 1000, 1010 and 1020 reuse the
        // colors of 0, 10 and 20. Any other code, including an empty one, leaves the layout's
        // background unchanged.
        when (Context.currentInvoice.paymentStateNumber){
            "0"->{
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }

            "10"->{
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ffb136ff"))
            }

            "20"->{
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }

            "30"->{
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ffeb1613"))
            }

            "40"->{
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ff0db5c0"))
            }

            "1000"->{
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }

            "1010"->{
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ffb136ff"))
            }

            "1020"->{
                textViewInvoiceState.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }

        }


        imageView6 = view.findViewById<ImageView>(R.id.imageView6)

        // Each state code picks an icon and a background. Codes 40 and 70 share one look, as do
        // 1000, 1010 and 1020, and any unlisted code falls to the else branch with the file_empty
        // icon.
        when (Context.currentInvoice.stateNumber){
            "0"->{
                // When the fragment has no activity, the chain yields null, and
                // setImageDrawable(null) clears the image.
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.file_empty))
                imageView6.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }

            "10"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.file_text))
                imageView6.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }

            "20"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.paperplane))
                imageView6.setBackgroundColor(Color.parseColor("#ff38b1ec"))
            }

            "30"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.drawer_in))
                imageView6.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }

            "40"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.checkmark))
                imageView6.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }

            "50"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.alarm))
                imageView6.setBackgroundColor(Color.parseColor("#fffcca3a"))
            }

            "60"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.cross))
                imageView6.setBackgroundColor(Color.parseColor("#ffee3432"))
            }

            "70"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.checkmark))
                imageView6.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }

            "80"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.paste))
                imageView6.setBackgroundColor(Color.parseColor("#ff9778cb"))
            }

            "90"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.file_minus))
                imageView6.setBackgroundColor(Color.parseColor("#ff9778cb"))
            }

            "100"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.watch))
                imageView6.setBackgroundColor(Color.parseColor("#ffaaaaaa"))
            }

            "1000"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.bell))
                imageView6.setBackgroundColor(Color.parseColor("#ffe58f40"))
            }

            "1010"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.bell))
                imageView6.setBackgroundColor(Color.parseColor("#ffe58f40"))
            }

            "1020"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.bell))
                imageView6.setBackgroundColor(Color.parseColor("#ffe58f40"))
            }

            "1030"->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.folder_open))
                imageView6.setBackgroundColor(Color.parseColor("#ffdb5f56"))
            }

            else->{
                imageView6.setImageDrawable(activity?.resources?.getDrawable(R.drawable.file_empty))
                imageView6.setBackgroundColor(Color.parseColor("#ff50b62d"))
            }
        }


        editTextTextPersonName = view.findViewById<EditText>(R.id.editTextTextPersonName)
        // The name can hold the text "null" rather than a Kotlin null; that case shows an empty
        // field instead of the word.
        if (Context.currentInvoice.commercialName != "null"){
            editTextTextPersonName.setText(Context.currentInvoice.commercialName)
        }else{
            editTextTextPersonName.setText("")
        }

        // setText above runs before the watcher is attached, so filling the form doesn't reveal
        // the save button; only later edits do. The other four watchers follow the same pattern.
        editTextTextPersonName.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (buttonSave.visibility == View.GONE){
                    buttonSave.visibility = View.VISIBLE
                }


            }

            override fun afterTextChanged(s: Editable?) {


            }
        })


        // Shown for reference only: no watcher is attached, and the save handler doesn't read it
        // back.
        view.findViewById<EditText>(R.id.editTextInvoiceType).setText(""+Context.currentInvoice.typeDocument)

        editTextInvoicePayementDelay = view.findViewById<EditText>(R.id.editTextInvoicePayementDelay)
        // This field holds currentInvoice.date, and the save handler writes its text back to date.
        editTextInvoicePayementDelay.setText(""+Context.currentInvoice.date)

        editTextInvoicePayementDelay.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (buttonSave.visibility == View.GONE){
                    buttonSave.visibility = View.VISIBLE
                }

            }

            override fun afterTextChanged(s: Editable?) {


            }
        })

        editTextInvoiceBank = view.findViewById<EditText>(R.id.editTextInvoiceBank)
        // Bank, journal and prepayment start empty. Editing them reveals the save button, but the
        // save handler writes none of them to the invoice.
        editTextInvoiceBank.setText("")

        editTextInvoiceBank.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (buttonSave.visibility == View.GONE){
                    buttonSave.visibility = View.VISIBLE
                }

            }

            override fun afterTextChanged(s: Editable?) {


            }
        })

        editTextInvoiceJournal = view.findViewById<EditText>(R.id.editTextInvoiceJournal)
        editTextInvoiceJournal.setText("")

        editTextInvoiceJournal.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (buttonSave.visibility == View.GONE){
                    buttonSave.visibility = View.VISIBLE
                }

            }

            override fun afterTextChanged(s: Editable?) {


            }
        })

        editTextInvoicePrePayement = view.findViewById<EditText>(R.id.editTextInvoicePrePayement)
        editTextInvoicePrePayement.setText("")

        editTextInvoicePrePayement.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (buttonSave.visibility == View.GONE){
                    buttonSave.visibility = View.VISIBLE
                }

            }

            override fun afterTextChanged(s: Editable?) {


            }
        })



        // Context.listProduct acts as a shared cache. It is reused when it is non-empty. Otherwise
        // it is filled from hiveConnect.
        tempList.clear()
        // With a non-empty cache, no fetch happens and list keeps its previous value. tempList is
        // cleared just before, so a repeated view creation doesn't duplicate items.
        if (Context.listProduct.isNotEmpty()){
            tempList.addAll(Context.listProduct)
        }else{
            list = Context.hiveConnect.getListProductsDocument()
            tempList.addAll(list)
            Context.listProduct.addAll(tempList)
        }



        val editTextHTVA = view.findViewById<TextView>(R.id.editTextInvoiceHTVA)
        val editTextTVA = view.findViewById<TextView>(R.id.editTextInvoiceTVA)
        val editTextTVAC = view.findViewById<TextView>(R.id.editTextInvoiceTVAC)

        // The check runs after the cache may have been filled, so the stored totals show only when
        // the cache was empty and the fetch added nothing.
        if (Context.listProduct.isEmpty()){
            editTextHTVA.setText(""+Context.currentInvoice.totalExcludingVat + " €")
            editTextTVA.setText(""+Context.currentInvoice.totalVat + " €")
            editTextTVAC.setText(""+Context.currentInvoice.totalAmount + " €")
        }else{
            var amount = 0.0
            var vat= 0.0
            tempList.forEach {
                // Net is the sum of salePrice × quantity, and VAT is each line's net times its
                // rate. For one line at 10.0 × 3 with rate "21%", net is 30.0, VAT is 6.3 and the
                // total is 36.3, shown as "30.00 €", "6.30 €" and "36.30 €".
                amount = amount + (it.salePrice * it.quantity)
                val rate = ((it.vatRate.replace("%","")).toDouble())
                vat = vat + ((it.salePrice * it.quantity) * (rate / 100))
            }
            // format uses the default locale, so the decimal separator can be a comma, as in
            // "30,00".
            val amountString = "%.2f".format(amount)
            editTextHTVA.setText(amountString + " €")
            val vatString = "%.2f".format(vat)
            editTextTVA.setText(vatString + " €")
            val totalString = "%.2f".format(amount + vat)
            editTextTVAC.setText(totalString + " €")

        }

        go_to_web_document = view.findViewById<Button>(R.id.go_to_web_document)
        go_to_web_document.setOnClickListener {

            // The edit activity is started without extras.
            val editInvoice = Intent(activity, DocumentEditActivity::class.java)
            startActivity(editInvoice)

        }


        go_to_list_product = view.findViewById<Button>(R.id.go_to_list_product)
        go_to_list_product.setOnClickListener {

            navController.navigate(R.id.action_documentDetailFragment_to_listProductDetailFragment)

        }


        buttonSave.setOnClickListener {

                // The spinner can't be cancelled, so the screen stays blocked until the delayed
                // runnable below dismisses it.
                showProgress(true)

            Context.currentInvoice.commercialName = editTextTextPersonName.text.toString()
            Context.currentInvoice.date = editTextInvoicePayementDelay.text.toString()
            // An empty id means the invoice isn't yet on the server, so it is created; otherwise
            // the existing document is edited. Only the name and date are copied into
            // currentInvoice before the call.
            if (Context.currentInvoice.id != ""){
                Context.hiveConnect.editingDocument()
            }else{
                Context.hiveConnect.createDocument(Context.currentInvoice)
            }

            // Runs a fixed 3000 ms after the save call returns, not on a result from it. Clearing
            // listProduct makes the next detail view fetch products again instead of reusing the
            // cache.
            val runnable = object : Runnable {
                override fun run() {
                    showProgress(false)
                    buttonSave.visibility = View.GONE
                    Context.listProduct.clear()

                }
            }
            // The no-argument Handler binds to the current thread's Looper, here the main thread,
            // so the runnable touches views on that thread.
            Handler().postDelayed(runnable, 3000)

        }


        // Hidden last, so the form opens with no save button whatever the layout's default is.
        buttonSave.visibility = View.GONE

    }

    /**
     * Showing dismisses and replaces any existing dialog. Hiding dismisses it but keeps the
     * reference, which the next show replaces.
     */
    private fun showProgress(show: Boolean) {
        if (show) {

            if (progress != null) {
                progress!!.dismiss()
                progress = null
            }
            progress = ProgressDialog(activity)
            progress!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progress!!.setCancelable(false)
            progress!!.setCanceledOnTouchOutside(false)
            progress!!.setMessage("Enregistrement en cours")
            progress!!.show()
        } else {
            progress?.dismiss()
        }
    }


    companion object {

        @JvmStatic
        fun newInstance(text: String) =
            DocumentDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, text)
                }
            }
    }
}
