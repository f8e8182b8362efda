/*
 * For the row at the last index of reviewers, makes both the lower status line and the divider
 * invisible; every other index returns without touching the view.
 */
package br.com.evmevo.capex

import android.view.View

import br.com.evmevo.capex.models.RiaReviewers

internal class ReviewerLastLineHider(private val reviewers: List<RiaReviewers>) {

    operator fun invoke(lastReviewerAdded: View, i: Int) {
        if (i != reviewers.size - 1) return
        lastReviewerAdded
            .findViewById<View>(R.id.viewReviewersActivityStatusLine2)
            .apply { visibility = View.INVISIBLE }
        lastReviewerAdded
            .findViewById<View>(R.id.viewReviewersDivider)
            .apply { visibility = View.INVISIBLE }
    }
}
