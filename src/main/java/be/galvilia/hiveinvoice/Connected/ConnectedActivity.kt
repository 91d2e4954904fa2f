/*
 * Hosts the signed-in screens: a bottom navigation bar plus a navigation host whose controller
 * drives every screen change. On creation it stores the add button, the activity itself and the
 * user-name label in the shared Context object, so other code can reach them, and a tap on the
 * user name opens the user-edit screen. Each destination change rewrites the header title from the
 * destination id and refreshes the shown user name from Context.userApp. Up navigation goes
 * through the same controller.
 */
package be.galvilia.hiveinvoice.Connected

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class ConnectedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces light mode before the layout is inflated; the setting applies to the whole app,
        // not only this activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(R.layout.activity_connected)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        val title :TextView =findViewById(R.id.textView34)
        val textViewUser :TextView =findViewById(R.id.textViewLoginUser)
        textViewUser.setOnClickListener{
            navController.navigate(R.id.action_navigation_dashboard_to_editUserFragment2)
        }
        val addButton : ImageButton= findViewById(R.id.addButton)
        Context.addButton=addButton
        Context.currentActivity=this
        Context.nameuser=textViewUser

        // Définir le listener pour les changements de destination
        navController.addOnDestinationChangedListener { _, destination, _ ->
            title.text = when (destination.id) {
                R.id.navigation_dashboard -> "Tableau de bord"
                R.id.navigation_documents -> "Documents"
                R.id.navigation_purchases -> "Achats"
                R.id.navigation_customers -> "Clients"
                R.id.navigation_products -> "Produits"
                R.id.documentDetailFragment -> "Détails"
                R.id.purchaseDetailFragment -> "Détails"
                R.id.customerDetailFragment -> "Détails client"
                R.id.productDetailFragment -> "Détails produit"
                R.id.editUserFragment2 -> "Informations"
                R.id.documentSplitFragment -> "Devis"
                R.id.documentSplitFragment2 -> "Factures"
                R.id.documentSplitFragment4 -> "Notes de crédit"
                R.id.documentSplitFragment3 -> "Rappel"
                R.id.listProductSelectFragment -> "Sélection de produit"
                R.id.listProductDetailFragment -> "Produits du document"
                else -> "Default title"  // Une valeur par défaut au cas où aucune condition ne correspond
            }
            this.title=title.text ;
            // The name is read again on every destination change, so edits made on the user screen
            // appear after the next navigation.
            textViewUser.text=Context.userApp.employee_firstName+" "+Context.userApp.employee_name

        }

        // Passing each menu ID as a set of IDs because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.navigation_dashboard, R.id.navigation_documents, R.id.navigation_purchases,R.id.navigation_customers,R.id.navigation_products
            )
        )
        navView.setupWithNavController(navController)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // The navigation controller pops its own back stack first, and the default activity
        // handling runs only when there is nothing left to pop.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }
}
