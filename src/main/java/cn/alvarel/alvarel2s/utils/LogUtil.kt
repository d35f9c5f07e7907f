package cn.alvarel.alvarel2s.utils

import android.util.Log

object LogUtil {
    private const val TAG = "alvarel2s"

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun i(message: String) {
        Log.i(TAG, message)
    }
}
