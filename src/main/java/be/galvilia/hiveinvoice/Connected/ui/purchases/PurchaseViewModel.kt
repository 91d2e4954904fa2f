/*
 * Exposes a fixed greeting string as read-only LiveData, keeping the mutable holder private.
 */
package be.galvilia.hiveinvoice.Connected.ui.purchases

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PurchaseViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text
}
