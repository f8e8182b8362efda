/*
 * Fills one task summary row from a TaskSummary: the icon, project number, title, amount in
 * thousands, status and budget year. Views are looked up on each bind, and every field is written
 * on each call, so a recycled row shows no text from an earlier task.
 */
package br.com.evmevo.capex.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import br.com.evmevo.capex.R
import br.com.evmevo.capex.RiaDetailsActivity
import br.com.evmevo.capex.localdb.CapexFlagsDao
import br.com.evmevo.capex.models.TaskSummary

class UserTaskHolder(
        itemView: View
) : RecyclerView.ViewHolder(itemView) {

    fun bindView(taskSummary: TaskSummary) {
        // zxCode 0 takes the flag for the country code from CapexFlagsDao; any other value shows
        // the fixed zx drawable.
        if (taskSummary.zxCode == 0) {
            itemView.findViewById<ImageView>(R.id.imageViewCountry)
                    .setImageResource(CapexFlagsDao().getFlag(taskSummary.countryCode))
        } else {
            itemView.findViewById<ImageView>(R.id.imageViewCountry)
                    .setImageResource(R.drawable.zx)
        }

        val textViewRia = itemView.findViewById<TextView>(R.id.riaNumber)
        textViewRia.text = "Project ID - ${taskSummary.riaNumber}"

        val textViewTitle = itemView.findViewById<TextView>(R.id.title)
        textViewTitle.text = taskSummary.riaTitle

        val textViewTotal = itemView.findViewById<TextView>(R.id.total)
        textViewTotal.text = "${RiaDetailsActivity.formatKValue(taskSummary.amountToBeApproved)}(K$)"

        val textViewStatus = itemView.findViewById<TextView>(R.id.status)
        textViewStatus.text = taskSummary.status

        val textViewBudgetYear = itemView.findViewById<TextView>(R.id.budgetYear)
        // Non-associated tasks get an empty string rather than being skipped, so a recycled row
        // drops an earlier budget year.
        textViewBudgetYear.text = if (taskSummary.isAssociatedToMe) {
            "Budget Year - ${taskSummary.budgetYear}"
        } else ""
    }
}
