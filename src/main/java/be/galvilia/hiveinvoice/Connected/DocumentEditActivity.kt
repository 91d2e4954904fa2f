/*
 * Shows a document as HTML in a web view, under a header fixed to "Documents" and the signed-in
 * user's name, both taken from the shared Context.
 */
package be.galvilia.hiveinvoice.Connected

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R

class DocumentEditActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(R.layout.activity_document_edit)

        val title :TextView =findViewById(R.id.textView34)
        val textViewUser :TextView =findViewById(R.id.textViewLoginUser)
        title.text="Documents"
        textViewUser.text= Context.userApp.employee_firstName+" "+Context.userApp.employee_name


            // The HTML string returned by Context.hiveConnect.getpdf() is rendered directly with a
            // relative base URL, UTF-8 encoding and no history URL, rather than fetched as a page.
            val webView = findViewById<WebView>(R.id.web_view)
            // The content is loaded as an HTML string.
            webView.loadDataWithBaseURL(
                "notreal/",
                Context.hiveConnect.getpdf(),
                "text/html",
                "utf-8",
                null
            );

    }
}
