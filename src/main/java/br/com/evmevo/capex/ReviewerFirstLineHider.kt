package br.com.evmevo.capex

import android.view.View

internal object ReviewerFirstLineHider {

    operator fun invoke(lastReviewerAdded: View, i: Int) {
        // Only the first row hides its upper connector; later rows keep it.
        if (i > 0) return
        lastReviewerAdded
            .findViewById<View>(R.id.viewReviewersActivityStatusLine1)
            .apply { visibility = View.INVISIBLE }
    }

}
