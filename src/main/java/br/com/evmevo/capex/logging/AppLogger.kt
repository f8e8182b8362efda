package br.com.evmevo.capex.logging

import android.util.Log

/**
 * The app's debug log: every message goes to logcat under its tag.
 */
object AppLogger {

    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
