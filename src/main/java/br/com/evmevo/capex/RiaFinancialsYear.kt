/*
 * Returns a financials entry's year, the key RiaFinancialsYearComparator compares.
 */
package br.com.evmevo.capex

import br.com.evmevo.capex.models.RiaFinancials

internal object RiaFinancialsYear {

    operator fun invoke(f: RiaFinancials) = f.year

}
