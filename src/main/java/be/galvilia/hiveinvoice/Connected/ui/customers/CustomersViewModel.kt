/*
 * Holds a fixed placeholder string, exposed read-only as LiveData while the mutable _text stays
 * private.
 */
package be.galvilia.hiveinvoice.Connected.ui.customers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CustomersViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is customers Fragment"
    }
    val text: LiveData<String> = _text
}
