package br.com.evmevo.capex

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import java.io.PrintWriter
import java.io.StringWriter

/**
 * Puts the full stack trace, causes included, on the clipboard as plain text.
 */
internal fun Throwable.copyToClipboard(context: Context) {
	val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
	val clip = ClipData.newPlainText("Capex error", asString())
	clipboard.setPrimaryClip(clip)
}

private fun Throwable.asString() =
	StringWriter().also {
		printStackTrace(PrintWriter(it))
	}.toString()
