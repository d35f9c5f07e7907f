package cn.alvarel.alvarel2s.utils

import android.support.design.widget.Snackbar
import android.view.View

/** Shows a short hint at the bottom of the screen that holds the view. */
object HintUtils {
    @JvmStatic
    fun show(view: View, message: String?) {
        Snackbar.make(view, message ?: "", Snackbar.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showHint(view: View, message: String?) = show(view, message)
}
