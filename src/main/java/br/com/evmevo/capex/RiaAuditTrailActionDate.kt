/*
 * Returns an audit trail's actionDate, the key RiaAuditTrailDateComparator compares.
 */
package br.com.evmevo.capex

import br.com.evmevo.capex.models.RiaAuditTrails

internal object RiaAuditTrailActionDate {

    operator fun invoke(a: RiaAuditTrails) = a.actionDate

}
