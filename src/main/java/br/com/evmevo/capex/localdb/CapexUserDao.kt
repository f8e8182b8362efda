/*
 * Stores the signed-in user's unique id, display name, email and auth token in the private
 * "UserAccount" SharedPreferences file. setUser compares the new unique name with the stored one.
 * When they differ, it clears both task lists in the Room database before saving, so tasks cached
 * for the previous account are removed.
 */
package br.com.evmevo.capex.localdb

import android.content.Context
import android.content.SharedPreferences

import br.com.evmevo.capex.models.RiaUserAccount

class CapexUserDao(private val context: Context) {

    companion object {
        private const val GLOBAL_USER_ID = "globalUserId"
        private const val USER_DISPLAY_NAME = "userDisplayName"
        private const val EMAIL = "email"
        private const val AUTHTOKEN = "authtoken"
    }

    private val preferences: SharedPreferences = context.getSharedPreferences("UserAccount", Context.MODE_PRIVATE)

    fun getUser(): RiaUserAccount {
        // Keys that are not saved yet come back as the empty default. Values are read fresh on
        // each call.
        return RiaUserAccount(preferences.getString(GLOBAL_USER_ID, ""), preferences.getString(USER_DISPLAY_NAME, ""), preferences.getString(EMAIL, ""))
    }

    fun setUser(uniqueName: String, userDisplayName: String, email: String) {
        val globalUserID = preferences.getString(GLOBAL_USER_ID, "")

        // When no id is stored yet, the default also differs from any non-empty name, so the first
        // setUser clears the tables too.
        if (isChangedUser(globalUserID, uniqueName)) {
            deleteAllRias()
        }

        preferences.edit().apply {
            putString(GLOBAL_USER_ID, uniqueName)
            putString(USER_DISPLAY_NAME, userDisplayName)
            putString(EMAIL, email)
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a getUser call right after already sees the new user.
            apply()
        }
    }

    fun setAuth(token: String) {
        preferences.edit().apply {
            putString(AUTHTOKEN, token)
            apply()
        }
    }

    private fun isChangedUser(currentGlobalUserID: String?, uniqueName: String): Boolean {
        return currentGlobalUserID != uniqueName
    }

    private fun deleteAllRias() {
        AppDatabase.getInstance(context).tasksSummaryDao().apply {
            deleteAllAssignedToMe()
            deleteAllAssociatedToMe()
        }
    }

    fun getAuth(): String {
        // Gives the empty default until setAuth has been called.
        return preferences.getString(AUTHTOKEN, "")
    }
}
