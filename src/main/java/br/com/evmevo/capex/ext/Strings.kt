package br.com.evmevo.capex.ext

/**
 * @return the digits 0..9 within this String as an Int, or -1 if there are none
 */
fun String.getOnlyDigits() = this.replace("\\D+".toRegex(), "").run {
    // For example, "RIA-0123" gives 123 and leading zeros are lost. More digits than an Int can
    // hold make toInt throw NumberFormatException.
    if (this.isNotEmpty()) {
        toInt()
    } else {
        -1
    }
}
