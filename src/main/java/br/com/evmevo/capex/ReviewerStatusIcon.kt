/*
 * Picks the status icon on a reviewer row from activityStatus: "Past" shows the checked radio,
 * "Future" the unchecked one, and any other value the red unchecked one.
 */
package br.com.evmevo.capex

import android.view.View
import android.widget.ImageView

import br.com.evmevo.capex.models.RiaReviewers

internal object ReviewerStatusIcon {

    operator fun invoke(lastReviewerAdded: View, reviewer: RiaReviewers) {

        val activityStatus = reviewer.activityStatus
        val icon: ImageView = lastReviewerAdded.findViewById(R.id.imageViewReviewersActivityStatus)
        when (activityStatus) {
            "Past" -> icon.setImageResource(R.drawable.ic_radio_button_checked)
            "Future" -> icon.setImageResource(R.drawable.ic_radio_button_unchecked)
            else -> icon.setImageResource(R.drawable.ic_radio_button_unchecked_red)
        }

    }

}
