package cn.alvarel.alvarel2s.utils

import android.content.Context
import com.google.gson.Gson

/** Keeps objects as JSON in the app's preferences, so that they outlast a restart. */
object CacheUtils {
    private val gson = Gson()

    @JvmStatic
    fun save(context: Context, key: String, value: Any?) {
        prefs(context).edit().putString(key, gson.toJson(value)).apply()
    }

    fun <T> read(context: Context, key: String, type: Class<T>): T? =
            gson.fromJson(prefs(context).getString(key, null), type)

    private fun prefs(context: Context) = context.getSharedPreferences("cache", Context.MODE_PRIVATE)
}
