/*
 * Works on the layout's last child, which must already exist: first lets ReviewerLastLineHider
 * hide its trailing lines, then appends the reviewer's name to the current name text, so "Ann"
 * with reviewer "Bob" becomes "Ann ", a line break, then " Bob".
 */
package br.com.evmevo.capex

import android.widget.LinearLayout
import android.widget.TextView

import br.com.evmevo.capex.models.RiaReviewers

internal class ReviewerNameFormatter(private val linearLayoutReviewers: LinearLayout, private val hideWhenLastLineItem: ReviewerLastLineHider) {

    operator fun invoke(i: Int, reviewer: RiaReviewers) {
        val lastReviewerAdded = linearLayoutReviewers.getChildAt(linearLayoutReviewers.childCount - 1)
        hideWhenLastLineItem(lastReviewerAdded, i)

        lastReviewerAdded.findViewById<TextView>(R.id.textViewReviewersDisplayName).apply {
            text = String.format(
                "%s \n %s",
                findViewById<TextView>(R.id.textViewReviewersDisplayName).text,
                reviewer.displayName
            )
        }
    }

}
