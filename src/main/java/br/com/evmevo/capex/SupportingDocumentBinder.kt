/*
 * Inflates one supporting-document row per call, fills its name and size, lets
 * SupportingDocumentLastHider hide the divider on the last row, and forwards taps to the details
 * activity with the ria id.
 */
package br.com.evmevo.capex

import android.widget.LinearLayout
import android.widget.TextView

import br.com.evmevo.capex.models.Ria
import br.com.evmevo.capex.models.RiaDocument

internal class SupportingDocumentBinder(private val activity: RiaDetailsActivity,
                                        private val linearLayoutSupportingDocuments: LinearLayout,
                                        private val hideWhenLastSupportingDocument: SupportingDocumentLastHider,
                                        private val ria: Ria) {

    operator fun invoke(i: Int, riaDocument: RiaDocument) {
        // Inflating with a root attaches the row to the layout, so the new row is the last child
        // read next.
        activity.layoutInflater.inflate(R.layout.layout_ria_details_supporting_documents_item, linearLayoutSupportingDocuments)
        linearLayoutSupportingDocuments.getChildAt(linearLayoutSupportingDocuments.childCount - 1).apply {
            findViewById<TextView>(R.id.textViewDocumentName).apply {
                text = riaDocument.documentName
            }
            findViewById<TextView>(R.id.textViewEstimatedDocumentSize).apply {
                // Shows the size in whole kilobytes of 1000 bytes: 2499 gives 2.499, printed as "2
                // KB".
                text = String.format("%.0f KB", riaDocument.estimateDocumentSize / 1000.0)
            }
            hideWhenLastSupportingDocument(i, this)
            setOnClickListener {
                activity.onRiaSupportingDocumentSelected(ria.riaId, riaDocument)
            }
        }
    }

}
