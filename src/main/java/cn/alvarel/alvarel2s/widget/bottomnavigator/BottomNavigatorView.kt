package cn.alvarel.alvarel2s.widget.bottomnavigator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** The home screens' bottom bar: each child is one tab's item, in the order of the tabs. */
class BottomNavigatorView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onNavigatorItemClick(position: Int, view: View?)
    }

    fun setOnBottomNavigatorViewItemClickListener(listener: OnItemClickListener) {
        for (i in 0 until childCount) {
            getChildAt(i).setOnClickListener { listener.onNavigatorItemClick(i, it) }
        }
    }

    fun selectItem(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
        }
    }
}
