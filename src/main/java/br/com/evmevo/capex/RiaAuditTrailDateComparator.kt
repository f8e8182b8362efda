/*
 * Orders audit trails by ascending actionDate via compareValues, which places null dates first.
 */
package br.com.evmevo.capex

import br.com.evmevo.capex.models.RiaAuditTrails

import java.util.Comparator

class RiaAuditTrailDateComparator : Comparator<RiaAuditTrails> {

    override fun compare(a: RiaAuditTrails, b:RiaAuditTrails) =
        compareValues(RiaAuditTrailActionDate(a), RiaAuditTrailActionDate(b))

}
