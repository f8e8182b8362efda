/*
 * Renders an expandable accordion list inside a LinearLayout. add inflates one header row per
 * section, tags it with the ItemTag name and wires up a click handler. A tap first collapses every
 * row and then expands the tapped row, unless that row was the open one. It then notifies the
 * Events listener with the row, tag and title. The listener fills the opened row through
 * inflateLayoutContent, because collapsing empties each row's content area. The only shared state
 * is tagSelected, which records the open row by its tag string.
 */
package br.com.evmevo.capex.views

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import br.com.evmevo.capex.R

class RiaDetailsListView(private val riaDetailListViewLayout: LinearLayout,
                         private var riaDetailsListEvent: Events) {
    private val context: Context = riaDetailListViewLayout.context
    /**
     * Null means no row is open. Rows are matched by tag, so two rows added with the same ItemTag
     * count as one row for open and close toggling.
     */
    private var tagSelected: String? = null

    interface Events {
        fun onSelectDetailListItem(riaDetailListItemView: View, itemTag: ItemTag, title: String)
    }

    enum class ItemTag {
        PROJECT_DETAILS,
        CLASSIFICATION,
        SPENDING_DETAILS,
        BUDGETED_AND_REQUESTED,
        FINANCIALS,
        SUPPORTING_DOCUMENTS,
        REVIEWERS,
        AUDIT_TRAIL,
        BENEFITS
    }

    init {
        // Clears any views already in the container, so child indices and counts start from the
        // rows added through add.
        cleanItems()
    }

    fun add(itemTag: ItemTag, title: String) {
        View.inflate(context, R.layout.layout_ria_details_list_item, riaDetailListViewLayout)

        // Inflating with a parent attaches the new row at the end, so the last child is the row
        // just created.
        val riaDetailListItemView = riaDetailListViewLayout.getChildAt(riaDetailListViewLayout.childCount - 1)
        riaDetailListItemView.tag = itemTag.name

        val textViewTitle = riaDetailListItemView.findViewById<TextView>(R.id.textViewTitle)
        textViewTitle.text = title

        riaDetailListItemView.setOnClickListener { view ->
            updateSelected(riaDetailListItemView)
            // The listener is called after updateSelected, so content it inflates lands in an open
            // row and is not wiped by the collapse. It fires even when the tap closed the row.
            riaDetailsListEvent.onSelectDetailListItem(riaDetailListItemView, itemTag, title)
            view.requestFocusFromTouch()
        }
    }

    private fun cleanItems() {
        riaDetailListViewLayout.removeAllViews()
    }

    // Collapses every item, then expands the tapped one unless it was already open
    private fun updateSelected(riaDetailListItemSelected: View) {
        for (i in 0 until riaDetailListViewLayout.childCount) {
            closeOneRiaDetailItem(i)
        }
        if (tagSelected == riaDetailListItemSelected.tag) {
            tagSelected = null
        } else {
            openRiaDetailItem(riaDetailListItemSelected)
        }
    }

    private fun openRiaDetailItem(riaDetailListItemVewSelected: View) {
        tagSelected = riaDetailListItemVewSelected.tag as String?
        val layoutRiaDetailListItemHeard: RelativeLayout = riaDetailListItemVewSelected.findViewById(R.id.layoutRiaDetailListItemHeard)
        val imageViewRow: ImageView = riaDetailListItemVewSelected.findViewById(R.id.imageViewRow)
        val textViewTitle: TextView = riaDetailListItemVewSelected.findViewById(R.id.textViewTitle)
        val linearLayoutContent: LinearLayout = riaDetailListItemVewSelected.findViewById(R.id.linearLayoutContent)
        imageViewRow.setImageResource(R.drawable.ic_row_up)
        textViewTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
        layoutRiaDetailListItemHeard.setBackgroundColor(ContextCompat.getColor(context, R.color.selectedListItem))
        linearLayoutContent.visibility = View.VISIBLE
    }

    private fun closeOneRiaDetailItem(index: Int) {
        val riaDetailListItemView = riaDetailListViewLayout.getChildAt(index)

        val layoutRiaDetailListItemHeard: RelativeLayout = riaDetailListItemView.findViewById(R.id.layoutRiaDetailListItemHeard)
        val imageViewRow: ImageView = riaDetailListItemView.findViewById(R.id.imageViewRow)
        val textViewTitle: TextView = riaDetailListItemView.findViewById(R.id.textViewTitle)
        val linearLayoutContent: LinearLayout = riaDetailListItemView.findViewById(R.id.linearLayoutContent)
        imageViewRow.setImageResource(R.drawable.ic_row_down)
        textViewTitle.setTextColor(ContextCompat.getColor(context, R.color.black))
        layoutRiaDetailListItemHeard.setBackgroundColor(ContextCompat.getColor(context, R.color.notSelectedListItem))
        // Drops the previously inflated section content, so reopening a row needs a fresh
        // inflateLayoutContent call.
        linearLayoutContent.removeAllViews()
        linearLayoutContent.visibility = View.GONE
    }

    fun inflateLayoutContent(riaDetailListItemView: View, layoutResId: Int) {
        // Appends the layout to the row's content area without clearing it, so calling this twice
        // on an open row stacks two copies.
        val layout = riaDetailListItemView.findViewById<LinearLayout>(R.id.linearLayoutContent)
        View.inflate(context, layoutResId, layout)
    }
}
