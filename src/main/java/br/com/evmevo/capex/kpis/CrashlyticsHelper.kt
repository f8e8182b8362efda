/*
 * Reports caught errors. Every overload writes a debug log entry with the message and stack trace,
 * and sends the exception to Crashlytics as a non-fatal. The two overloads that take a View also
 * show a long Snackbar with the general_error text on that view.
 */
package br.com.evmevo.capex.kpis

import android.support.design.widget.Snackbar
import android.util.Log
import android.view.View

import br.com.evmevo.capex.R

import com.crashlytics.android.Crashlytics

class CrashlyticsHelper {

    companion object {
        private const val TAG = "CrashlyticsHelper"

        fun general(showSnackRootView: View, exception: Exception) {
            Log.d(TAG, exception.message, exception)
            Crashlytics.logException(exception)
            Snackbar.make(showSnackRootView, showSnackRootView.context.getString(R.string.general_error), Snackbar.LENGTH_LONG).show()
        }

        /**
         * Kotlin picks the Exception overload for Exception arguments because it is the more
         * specific match. This one receives the remaining Throwables.
         */
        fun general(showSnackRootView: View, exception: Throwable) {
            Log.d(TAG, exception.message, exception)
            Crashlytics.logException(exception)
            Snackbar.make(showSnackRootView, showSnackRootView.context.getString(R.string.general_error), Snackbar.LENGTH_LONG).show()
        }

        /**
         * For callers that have no view to attach a Snackbar to; it only logs and reports.
         */
        fun general(exception: Exception) {
            Log.d(TAG, exception.message, exception)
            Crashlytics.logException(exception)
        }

        fun general(exception: Throwable) {
            Log.d(TAG, exception.message, exception)
            Crashlytics.logException(exception)
        }
    }
}
