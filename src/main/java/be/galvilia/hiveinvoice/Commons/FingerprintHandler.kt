/*
 * Runs a fingerprint scan for the login screen and shows its outcome on an icon and a status text.
 * startAuth begins the scan; the system then calls the AuthenticationCallback overrides, which
 * show an error, a hint or success. mIcon, mErrorTextView and mCallback must be assigned before
 * any callback arrives, because each is dereferenced with !!. After a success delay, it notifies
 * mCallback, fills the login fields from Context's stored credentials and calls
 * mainActivity.goToConnected.
 */
package be.galvilia.hiveinvoice.Commons

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat

import be.galvilia.hiveinvoice.MainActivity
import be.galvilia.hiveinvoice.R

class FingerprintHandler (private val context: android.content.Context,
                          private var mainActivity: MainActivity) : FingerprintManager.AuthenticationCallback() {

    private var cancellationSignal: CancellationSignal? = null
    var mCallback: Callback? = null
    var mErrorTextView: TextView? = null
    var mIcon: ImageView? = null

    fun startAuth(manager: FingerprintManager, cryptoObject: FingerprintManager.CryptoObject?) {
        // Cancels any scan still running so only one signal is live; a fresh signal is created
        // even when the permission check below then returns.
        cancellationSignal?.cancel()
        cancellationSignal = CancellationSignal()
        // Without USE_FINGERPRINT permission no scan starts and no callback ever fires.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null)
    }

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        showError(errString!!)
    }

    override fun onAuthenticationFailed() {
        showError(mIcon!!.resources.getString(R.string.fingerprint_not_recognized))
        // After a failed match, mCallback.onError runs 1600 ms later, matching the time the error
        // text stays visible.
        mIcon!!.postDelayed({
            mCallback!!.onError()
        }, ERROR_TIMEOUT_MILLIS)
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
        showError(helpString!!)
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
        mIcon!!.setImageResource(R.drawable.ic_fingerprint_success)
        mErrorTextView!!.setTextColor(
            mErrorTextView!!.resources
                .getColor(R.color.success_color, null))
        mErrorTextView!!.text = mErrorTextView!!.resources.getString(R.string.fingerprint_success)
        // The 500 ms delay lets the success icon and text show before the screen changes.
        mIcon!!.postDelayed({
            mCallback!!.onAuthenticated()
            // Exceptions from the field lookup or navigation are printed, not rethrown;
            // onAuthenticated has already run by then.
            try {
                mainActivity.findViewById<EditText>(R.id.username).setText(Context.user)
                mainActivity.findViewById<TextView>(R.id.password).setText(Context.passwordUser)
                mainActivity.goToConnected()
            }catch (e: Exception){e.printStackTrace()}
        }, SUCCESS_DELAY_MILLIS)
    }

    private fun showError(error: CharSequence) {
        mIcon!!.setImageResource(R.drawable.ic_fingerprint_error)
        mErrorTextView!!.text = error
        mErrorTextView!!.setTextColor(
            mErrorTextView!!.resources.getColor(R.color.warning_color,null))
        // Removing the pending reset first restarts the 1600 ms timer, so each new error stays
        // visible for the full time.
        mErrorTextView!!.removeCallbacks(mResetErrorTextRunnable)
        mErrorTextView!!.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS)
    }

    /**
     * Restores the idle hint text, hint color and default fingerprint icon.
     */
    private val mResetErrorTextRunnable = Runnable {
        mErrorTextView!!.setTextColor(
            mErrorTextView!!.resources
                .getColor(R.color.hint_color, null))
        mErrorTextView!!.text = mErrorTextView!!.resources.getString(R.string.fingerprint_hint)
        mIcon!!.setImageResource(R.drawable.ic_fp_40px)
    }

    interface Callback {
        fun onAuthenticated()
        fun onError()
    }

    companion object {
        private const val ERROR_TIMEOUT_MILLIS: Long =  1600
        private const val SUCCESS_DELAY_MILLIS: Long = 500
    }
}
