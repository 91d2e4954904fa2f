package be.galvilia.hiveinvoice

import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import be.galvilia.hiveinvoice.Commons.Context

/**
 * Takes a photo of a receipt through the system's camera and uploads it as a new purchase, then
 * returns.
 */
class ScanActivity : AppCompatActivity() {

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { image ->
        if (image != null) {
            val sent = Context.hiveConnect.createPurchaseWithImage(image)
            Toast.makeText(this, if (sent) "Ticket envoyé" else "Échec de l'envoi du ticket", Toast.LENGTH_LONG).show()
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            takePicture.launch(null)
        }
    }
}
