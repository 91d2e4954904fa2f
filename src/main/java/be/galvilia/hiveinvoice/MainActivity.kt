package be.galvilia.hiveinvoice

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import be.galvilia.hiveinvoice.Commons.Context
import be.galvilia.hiveinvoice.Commons.FingerprintHandler
import be.galvilia.hiveinvoice.Connected.ConnectedActivity

/**
 * The launcher: logs in with the typed credentials, or with the remembered ones after a
 * fingerprint, and opens ConnectedActivity.
 */
class MainActivity : AppCompatActivity(), FingerprintHandler.Callback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        setContentView(R.layout.activity_main)
        // Context reads the preference keys through this activity's resources.
        Context.mainActivity = this

        val rememberBox: CheckBox = findViewById(R.id.remimber)
        rememberBox.isChecked = Context.rememberMe
        rememberBox.setOnCheckedChangeListener { _, checked -> Context.rememberMe = checked }
        findViewById<Button>(R.id.buttonLogin).setOnClickListener { goToConnected() }

        val manager = getSystemService(FingerprintManager::class.java)
        if (Context.rememberMe && manager != null && manager.isHardwareDetected) {
            val handler = FingerprintHandler(this, this)
            handler.mIcon = findViewById<ImageView>(R.id.fingerprint_icon).apply { visibility = View.VISIBLE }
            handler.mErrorTextView = findViewById<TextView>(R.id.fingerprint_status).apply { visibility = View.VISIBLE }
            handler.mCallback = this
            Context.fingerprintHandler = handler
            handler.startAuth(manager, null)
        }
    }

    /**
     * Logs in with the fields' credentials; on success, keeps them when remember me is set and
     * opens ConnectedActivity, else stays here and says so.
     */
    fun goToConnected() {
        Context.username = findViewById<EditText>(R.id.username).text.toString()
        Context.password = findViewById<EditText>(R.id.password).text.toString()
        if (Context.hiveConnect.login()) {
            if (Context.rememberMe) {
                Context.user = Context.username
                Context.passwordUser = Context.password
            }
            startActivity(Intent(this, ConnectedActivity::class.java))
        } else {
            Toast.makeText(this, "Échec de la connexion : identifiant ou mot de passe incorrect", Toast.LENGTH_LONG).show()
        }
    }

    // FingerprintHandler fills the fields and calls goToConnected() itself.
    override fun onAuthenticated() {}

    override fun onError() {}
}
