/*
 * Holds app-wide mutable state in one singleton: the current invoice, purchase, customer and
 * product, the dashboard totals, and references to the main and connected activities. The user,
 * passwordUser and rememberMe properties also mirror their values into the default
 * SharedPreferences, keyed by string resources. They reach storage only through mainActivity, so
 * it must be set before these accessors can load or save anything. Storage errors are printed and
 * swallowed rather than thrown. FingerprintHandler reads user and passwordUser from here after a
 * successful scan.
 */
package be.galvilia.hiveinvoice.Commons

import android.preference.PreferenceManager
import android.widget.ImageButton
import android.widget.TextView

import be.galvilia.hiveinvoice.Connected.ConnectedActivity
import be.galvilia.hiveinvoice.MainActivity
import be.galvilia.hiveinvoice.Model.Customer
import be.galvilia.hiveinvoice.Model.Invoice
import be.galvilia.hiveinvoice.Model.Product
import be.galvilia.hiveinvoice.Model.Purchase
import be.galvilia.hiveinvoice.Model.UserApp
import be.galvilia.hiveinvoice.R

import java.io.Serializable
import java.util.ArrayList

import org.json.JSONArray

object Context : Serializable {

    var currentDocumentType = 0

    // Falls back to the stored login when the in-memory value is blank
    var user: String = ""
        get() {
            // Preferences are read only when the cached value is blank; the trim drops every char
            // up to and including space, so "  " counts as blank. A non-blank cached value is
            // returned without touching storage.
            if (field.trim { it <= ' ' } == "") {
                try {
                    // If the lookup throws, the exception is printed and the blank value stays in
                    // the field.
                    field = PreferenceManager.getDefaultSharedPreferences(mainActivity)
                        .getString(mainActivity?.resources?.getString(R.string.login_login), "").toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return field
        }
        set(loginUser) {
            // The field is assigned before saving, so the in-memory value changes even if
            // persisting fails.
            field = loginUser
            try {
                val editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit()
                editor.putString(mainActivity?.resources?.getString(R.string.login_login), field)
                // commit() writes synchronously and returns only after the store is updated.
                editor.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    // Falls back to the stored password when the in-memory value is blank
    var passwordUser: String = ""
        get() {
            // Uses the same blank-check and lazy load as user, under the password_login key.
            if (field.trim { it <= ' ' } == "") {
                try {
                    field = PreferenceManager.getDefaultSharedPreferences(mainActivity)
                        .getString(mainActivity?.resources?.getString(R.string.password_login), "").toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return field
        }
        set(passwordUser) {
            // Like user, memory is updated first, then the value is saved under the password_login
            // key.
            field = passwordUser
            try {
                val editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit()
                editor.putString(mainActivity?.resources?.getString(R.string.password_login), field)
                editor.commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    var currentInvoice: Invoice = Invoice()
    var currentPurchase: Purchase = Purchase()
    var currentCustomer: Customer = Customer()
    var currentProduct: Product = Product()
    var listProduct: ArrayList<Product> = arrayListOf()
    var nameuser: TextView? = null
    var dash_litigation_nb: Int = 0
    var dash_litigation_amount: Double = 0.0
    var dash_invoice: Double = 0.0
    var dash_estimate: Double = 0.0
    var dash_creditNote: Double = 0.0
    var dash_reminder: Double = 0.0
    var dash_total: Double = 0.0
    var dash_sale = JSONArray()

    val hiveConnect: HiveConnect = HiveConnect()
    val DPHI_TAG = "DPHI_TAG"

    //FINGERPRINT DATAS
    var addButton: ImageButton? = null
    var fingerprintHandler: FingerprintHandler? = null

    //REMEMBER ME
    var rememberMe: Boolean = false
        get() {
            try {
                // Unlike user, this getter reads storage on every access and overwrites the field;
                // if the read throws, the last field value is returned.
                field = PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean(mainActivity?.resources?.getString(R.string.remimber),false)
            }catch (e: Exception){
                e.printStackTrace()
            }
            return field
        }
        set(rememberMe){
            field = rememberMe
            try {
                val editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit()
                editor.putBoolean(mainActivity?.resources?.getString(R.string.remimber), field)
                editor.commit()
            }catch (e: Exception){e.printStackTrace()}
        }
    var username: String = ""
    var password: String = ""
    var currentActivity: ConnectedActivity? = null
    var userApp: UserApp = UserApp()
    var mainActivity: MainActivity? = null
}
