package cn.alvarel.alvarel2s.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/** Shows a menu entry's icon glyph. */
class IconTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
