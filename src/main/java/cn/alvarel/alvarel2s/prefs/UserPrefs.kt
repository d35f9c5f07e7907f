package cn.alvarel.alvarel2s.prefs

import android.content.Context

/** The signed-in user's preferences, such as the UserName that the sign-in saves. */
object UserPrefs {
    const val NAME = "user_prefs"

    @JvmStatic
    fun getString(context: Context, caller: Context, key: String, defaultValue: String): String =
            context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue) ?: defaultValue
}
