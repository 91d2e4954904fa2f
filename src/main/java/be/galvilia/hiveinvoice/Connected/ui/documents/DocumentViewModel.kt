/*
 * Holds a single LiveData string set to a fixed text. It is exposed read-only through text, and
 * the mutable backing field stays private.
 */
package be.galvilia.hiveinvoice.Connected.ui.documents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DocumentViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text
}
