package cn.alvarel.alvarel2s.widget.bottomnavigator

import android.os.Bundle
import android.support.v4.app.FragmentManager

/** Shows one tab's fragment in the container and keeps the others that were shown added but hidden. */
class FragmentNavigator(private val fragmentManager: FragmentManager, private val adapter: FragmentListAdapter,
                        private val containerViewId: Int) {

    private var currentIndex = 0

    fun setDefaultIndex(index: Int) {
        currentIndex = index
    }

    fun getCurrentIndex() = currentIndex

    /** After a recreation the tabs' fragments come back hidden but the one that showed. */
    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        for (i in 0 until adapter.getCount()) {
            val fragment = fragmentManager.findFragmentByTag(tag(i))
            if (fragment != null && !fragment.isHidden) currentIndex = i
        }
    }

    /** Shows the tab; a tab without a fragment leaves the current one showing. */
    fun navigateTo(index: Int) {
        val fragment = fragmentManager.findFragmentByTag(tag(index)) ?: adapter.getItem(index) ?: return
        val transaction = fragmentManager.beginTransaction()
        for (i in 0 until adapter.getCount()) {
            fragmentManager.findFragmentByTag(tag(i))?.takeIf { it !== fragment }?.let { transaction.hide(it) }
        }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(containerViewId, fragment, tag(index))
        transaction.commitNow()
        currentIndex = index
    }

    private fun tag(index: Int) = "tab_$index"
}
