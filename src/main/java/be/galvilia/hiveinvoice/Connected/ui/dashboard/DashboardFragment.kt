/*
 * Shows the server's mobile dashboard in a WebView. onCreateView inflates the layout and binds the
 * WebView; onViewCreated then links the shared user-name view to the profile screen, hides the
 * shared add button and fetches the dashboard with HTTP Basic credentials taken from Context. The
 * fetched body is loaded into the WebView with the dashboard URL as its base. Any failure is only
 * printed, and the WebView is left unloaded.
 */
package be.galvilia.hiveinvoice.Connected.ui.dashboard

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.text.Charsets
import org.apache.commons.codec.binary.Base64

@Suppress("DEPRECATION")
class DashboardFragment : Fragment() {
    /**
     * Bound in onCreateView and used in onViewCreated, so it is valid only after onCreateView has
     * run.
     */
    lateinit var web_view_dashboard : WebView
    lateinit var navController: NavController
    lateinit var root: View

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_dashboard, container, false)
        web_view_dashboard = root.findViewById(R.id.web_view_dashboard)
        return root


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize NavController
        navController = Navigation.findNavController(view)

        // Navigate to EditUserFragment when the name is clicked
        Context.nameuser?.setOnClickListener {
            navController.navigate(R.id.action_navigation_dashboard_to_editUserFragment2)
        }

        // Hide the add button
        Context.addButton?.visibility = View.GONE

        // Try fetching and displaying data
        try {

        // Credentials are joined as "username:password" and Base64-encoded for the Basic scheme;
        // for username "a" and password "b", the string "a:b" encodes to "YTpi".
        val authString = "${Context.username}:${Context.password}"
        val authStringEnc = Base64.encodeBase64(authString.toByteArray()).toString(Charsets.UTF_8)

            // The same address is passed as the base URL when loading, so relative links in the
            // returned page resolve against it.
            val url = URL(Context.hiveConnect.currentUrl+"/company/mobileDashboard")
        Log.i(Context.DPHI_TAG,url.toString())

        val urlConnection: HttpURLConnection = url.openConnection() as HttpURLConnection
        urlConnection.setRequestMethod("GET")
        urlConnection.setDoOutput(false)
        urlConnection.setRequestProperty("Accept","application/json");
        urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc)
        urlConnection.setRequestProperty("Content-Type","application/json");
        // Reading responseCode sends the request, so the method and all headers must be set above
        // this line; later reads reuse the same response.
        Log.i(Context.DPHI_TAG,"${urlConnection.responseCode} ${urlConnection.content}")
        Log.i(Context.DPHI_TAG,"${urlConnection.responseCode} ${urlConnection.responseMessage}")
        Log.i(Context.DPHI_TAG,"${urlConnection.responseCode} ${urlConnection.content.toString()}")
            // Lines are concatenated without their line breaks
            val json = StringBuilder()
            // For an error status, inputStream throws an IOException, which lands in the catch
            // below and skips loading.
            BufferedReader(InputStreamReader(urlConnection.inputStream, Charsets.UTF_8))
            .use {
                var line = it.readLine()
                while (line != null) {
                    json.append(line)
                    line = it.readLine()
                }
            }
            urlConnection.disconnect()

            Log.i(Context.DPHI_TAG,json.toString())


        // Load the fetched content into the WebView
        web_view_dashboard.settings.javaScriptEnabled = true
        // JavaScript is enabled first so scripts in the page run; the body is handed over as UTF-8
        // HTML with no history URL.
        web_view_dashboard.loadDataWithBaseURL(Context.hiveConnect.currentUrl+"/company/mobileDashboard", json.toString(), "text/html", "utf-8", null)

        } catch (e: Exception) {
            // Network and reading failures alike are only printed; no message reaches the user.
            e.printStackTrace()
        }

    }
}
