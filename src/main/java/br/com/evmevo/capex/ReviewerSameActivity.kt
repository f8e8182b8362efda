/*
 * True when the previous reviewer has the same activityName; index 0 always gives false.
 */
package br.com.evmevo.capex

import br.com.evmevo.capex.models.RiaReviewers

internal object ReviewerSameActivity {



    operator fun invoke(i: Int, reviewers: List<RiaReviewers>, reviewer: RiaReviewers) =
        (i > 0) && (reviewers[i - 1].activityName == reviewer.activityName)

}
