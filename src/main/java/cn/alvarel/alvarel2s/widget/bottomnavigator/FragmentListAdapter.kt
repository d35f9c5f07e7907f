package cn.alvarel.alvarel2s.widget.bottomnavigator

import android.support.v4.app.Fragment
import cn.alvarel.alvarel2s.fragment.DevelopmentFragment

/** The home screens' tabs in bar order; where the school hides development, that tab has no fragment. */
class FragmentListAdapter(private val fragments: List<Fragment>, private val developmentVisible: Boolean = true) {

    fun getCount() = fragments.size

    fun getItem(position: Int): Fragment? =
            fragments[position].takeIf { developmentVisible || it !is DevelopmentFragment }
}
