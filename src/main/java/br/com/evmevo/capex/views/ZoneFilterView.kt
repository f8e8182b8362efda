/*
 * Shows a horizontal strip of selectable zone chips, always headed by a synthetic all-zones entry.
 * setZones rebuilds the ordered list, and updateView reinflates one chip per entry and selects the
 * first. A chip tap restyles the strip through updateSelectedZone and then reports the zone to the
 * listener.
 */
package br.com.evmevo.capex.views

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import br.com.evmevo.capex.R
import br.com.evmevo.capex.models.RiaZone

const val ALL_ZONE_CODE = "ALL"

class ZoneFilterView(private var zoneFilterLinearLayout: LinearLayout, var zoneFilterViewEvent: Events) {
    interface Events {
        fun onSelectZone(riaZone: RiaZone)
    }

    private val context: Context = zoneFilterLinearLayout.context

    private val allRiaZone = RiaZone(ALL_ZONE_CODE, zoneFilterLinearLayout.context.getString(R.string.zone_filter_view_all_zone_item))
    private var listRiaZone = ArrayList<RiaZone>()

    init {
        cleanZoneFilterItems()
    }

    // The "all" entry comes first, followed by the global zone when present
    fun setZones(listRiaZone: List<RiaZone> ){
        this.listRiaZone.clear()
        this.listRiaZone.add(allRiaZone)

        val globalZone = getGlobalZone(listRiaZone)
        // For example, [A, GHQ, B] becomes [all, GHQ, A, B], while [A, B] becomes [all, A, B]. The
        // minus operator drops only the first element equal to the matched zone.
        if( globalZone.zoneName == "GHQ" ) {
            this.listRiaZone.add(globalZone)
            this.listRiaZone.addAll(listRiaZone - globalZone)
        } else {
            this.listRiaZone.addAll(listRiaZone)
        }

        updateView()
    }

    fun getGlobalZone(listRiaZone: List<RiaZone>) = listRiaZone.find { zone ->
        zone.zoneName == "GHQ"
    } ?: RiaZone("", "")

    private fun updateView() {
        cleanZoneFilterItems()

        listRiaZone.forEachIndexed { i, zone ->

            View.inflate(context, R.layout.layout_zone_filter_item, zoneFilterLinearLayout)
            // Children were cleared first and each inflate appends one chip, so child i is the
            // chip for listRiaZone[i].
            val zoneFilterItem = zoneFilterLinearLayout.getChildAt(i)
            val textViewZoneName = zoneFilterItem.findViewById<TextView>(R.id.textViewZoneName)
            textViewZoneName.text = zone.zoneName

            zoneFilterItem.background = context.getDrawable(R.drawable.rounded_edge)
            zoneFilterItem.setOnClickListener {
                updateSelectedZone(i)
                zoneFilterViewEvent.onSelectZone(zone)
            }
        }
        // Index 0 always exists because the all entry is added first, so the strip starts with
        // that entry highlighted.
        updateSelectedZone(0)
    }

    private fun cleanZoneFilterItems() {
        zoneFilterLinearLayout.removeAllViews()
    }

    internal fun updateSelectedZone(selectedIndex: Int) {
        // Resets every chip to black text and the plain background before highlighting only the
        // selected index.
        for (index in 0 until zoneFilterLinearLayout.childCount) {
            zoneFilterLinearLayout
                .getChildAt(index)
                .findViewById<TextView>(R.id.textViewZoneName)
                .setTextColor(Color.BLACK)

            val zoneFilterChild = zoneFilterLinearLayout.getChildAt(index)
            zoneFilterChild.background = context.getDrawable(R.drawable.rounded_edge)
        }
        zoneFilterLinearLayout.getChildAt(selectedIndex).findViewById<TextView>(R.id.textViewZoneName).setTextColor(Color.WHITE)

        val zoneFilterChild = zoneFilterLinearLayout.getChildAt(selectedIndex)
        zoneFilterChild.background = context.getDrawable(R.drawable.rounded_edge_selected)
    }
}
