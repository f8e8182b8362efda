/*
 * Maps a numeric country code, given as a string, to a flag drawable resource id. Unknown codes
 * fall back to a default flag.
 */
package br.com.evmevo.capex.localdb

import br.com.evmevo.capex.R

class CapexFlagsDao {

    /**
     * Codes match as exact strings, so "01", " 1" or "1.0" do not match "1". Any code with no
     * branch gets flag_1, which is the same result as "1".
     */
    fun getFlag(countryCode: String): Int {
        // Default kept when no branch below matches.
        var flag = R.drawable.flag_1
        // Branches cover "1" to "60" and "67" to "73". For example, "45" gives flag_45, while "64"
        // matches no branch and gives flag_1.
        when (countryCode) {
            "1" -> flag = R.drawable.flag_1
            "2" -> flag = R.drawable.flag_2
            "3" -> flag = R.drawable.flag_3
            "4" -> flag = R.drawable.flag_4
            "5" -> flag = R.drawable.flag_5
            "6" -> flag = R.drawable.flag_6
            "7" -> flag = R.drawable.flag_7
            "8" -> flag = R.drawable.flag_8
            "9" -> flag = R.drawable.flag_9
            "10" -> flag = R.drawable.flag_10
            "11" -> flag = R.drawable.flag_11
            "12" -> flag = R.drawable.flag_12
            "13" -> flag = R.drawable.flag_13
            "14" -> flag = R.drawable.flag_14
            "15" -> flag = R.drawable.flag_15
            "16" -> flag = R.drawable.flag_16
            "17" -> flag = R.drawable.flag_17
            "18" -> flag = R.drawable.flag_18
            "19" -> flag = R.drawable.flag_19
            "20" -> flag = R.drawable.flag_20
            "21" -> flag = R.drawable.flag_21
            "22" -> flag = R.drawable.flag_22
            "23" -> flag = R.drawable.flag_23
            "24" -> flag = R.drawable.flag_24
            "25" -> flag = R.drawable.flag_25
            "26" -> flag = R.drawable.flag_26
            "27" -> flag = R.drawable.flag_27
            "28" -> flag = R.drawable.flag_28
            "29" -> flag = R.drawable.flag_29
            "30" -> flag = R.drawable.flag_30
            "31" -> flag = R.drawable.flag_31
            "32" -> flag = R.drawable.flag_32
            "33" -> flag = R.drawable.flag_33
            "34" -> flag = R.drawable.flag_34
            "35" -> flag = R.drawable.flag_35
            "36" -> flag = R.drawable.flag_36
            "37" -> flag = R.drawable.flag_37
            "38" -> flag = R.drawable.flag_38
            "39" -> flag = R.drawable.flag_39
            "40" -> flag = R.drawable.flag_40
            "41" -> flag = R.drawable.flag_41
            "42" -> flag = R.drawable.flag_42
            "43" -> flag = R.drawable.flag_43
            "44" -> flag = R.drawable.flag_44
            "45" -> flag = R.drawable.flag_45
            "46" -> flag = R.drawable.flag_46
            "47" -> flag = R.drawable.flag_47
            "48" -> flag = R.drawable.flag_48
            "49" -> flag = R.drawable.flag_49
            "50" -> flag = R.drawable.flag_50
            "51" -> flag = R.drawable.flag_51
            "52" -> flag = R.drawable.flag_52
            "53" -> flag = R.drawable.flag_53
            "54" -> flag = R.drawable.flag_54
            "55" -> flag = R.drawable.flag_55
            "56" -> flag = R.drawable.flag_56
            "57" -> flag = R.drawable.flag_57
            "58" -> flag = R.drawable.flag_58
            "59" -> flag = R.drawable.flag_59
            "60" -> flag = R.drawable.flag_60
            "67" -> flag = R.drawable.flag_67
            "68" -> flag = R.drawable.flag_68
            "69" -> flag = R.drawable.flag_69
            "70" -> flag = R.drawable.flag_70
            "71" -> flag = R.drawable.flag_71
            "72" -> flag = R.drawable.flag_72
            "73" -> flag = R.drawable.flag_73
        }
        // Always a valid drawable id; this method has no failure or null result.
        return flag
    }
}
