/*
 * Makes the divider invisible only on the row at the last index of riaDocuments, so no divider
 * trails the list.
 */
package br.com.evmevo.capex

import android.view.View

import br.com.evmevo.capex.models.RiaDocument

internal class SupportingDocumentLastHider(private val riaDocuments: List<RiaDocument>) {

    operator fun invoke(i: Int, lastSupportingDocumentView: View) {
        if (i != riaDocuments.size - 1) return
        lastSupportingDocumentView
            .findViewById<View>(R.id.viewSupportingDocumentDivider)
            .apply { visibility = View.INVISIBLE }
    }

}
