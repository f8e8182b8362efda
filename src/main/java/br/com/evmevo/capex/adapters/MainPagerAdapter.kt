/*
 * Shows two fixed pages in a view pager, each an existing view already in the activity's layout
 * and found by id rather than inflated. isViewFromObject matches by identity because
 * instantiateItem returns that same view as the page key.
 */
package br.com.evmevo.capex.adapters

import android.app.Activity
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import br.com.evmevo.capex.R

const val INDEX_PAGE_ASSIGNED_TO_ME = 0
const val INDEX_PAGE_ASSOCIATED_TO_ME = 1

class MainPagerAdapter(private val activity: Activity) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // A position other than the two page constants falls to 0, which getCount of 2 keeps the
        // pager from asking for.
        val resId = when (position) {
            INDEX_PAGE_ASSIGNED_TO_ME -> R.id.layoutTasksPageAssignedToMe
            INDEX_PAGE_ASSOCIATED_TO_ME -> R.id.layoutTasksPageAssociatedToMe
            else -> 0
        }
        return activity.findViewById<View>(resId)
    }

    override fun isViewFromObject(view: View, key: Any): Boolean {
        return view === key
    }

    override fun getCount(): Int {
        return 2
    }
}
