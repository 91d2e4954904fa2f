/*
 * Full-screen activity that shows the purchase document as HTML in a WebView, under an "Achats"
 * title and the logged-in employee's name taken from Context.userApp.
 */
package be.galvilia.hiveinvoice.Connected.ui.purchases

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R

class PurchaseWebActivity : AppCompatActivity() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setDefaultNightMode applies to the whole app process, so this forces light theme before
        // the layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        this.setContentView(R.layout.activity_purchase)

        findViewById<TextView>(R.id.textView34).text = "Achats"
        findViewById<TextView>(R.id.textViewLoginUser).text = Context.userApp.employee_firstName + " " + Context.userApp.employee_name
        val myWebView: WebView = findViewById(R.id.web_view)
        // The HTML string from getpdfPurchase is rendered directly as UTF-8 text/html, and
        // relative links inside it resolve against the given base URL.
        myWebView.loadDataWithBaseURL("notreal/",Context.hiveConnect.getpdfPurchase(),"text/html","utf-8",null)

    }

}
