package cn.alvarel.alvarel2s.activity

import android.os.Bundle
import cn.alvarel.alvarel2s.BaseToolbarActivity
import cn.alvarel.alvarel2s.R

/** A screen that shows its title: the function_name that it is passed, else its label. */
open class TitleActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_topbar)
        setTitleText(intent.getStringExtra("function_name") ?: title)
    }
}
