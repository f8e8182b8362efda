/*
 * Orders financials entries by ascending year via compareValues, which places null years first.
 */
package br.com.evmevo.capex

import br.com.evmevo.capex.models.RiaFinancials

import java.util.Comparator

class RiaFinancialsYearComparator : Comparator<RiaFinancials> {

    override fun compare(a: RiaFinancials, b:RiaFinancials) =
        compareValues(RiaFinancialsYear(a), RiaFinancialsYear(b))

}
