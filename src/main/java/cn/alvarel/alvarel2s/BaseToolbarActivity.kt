package cn.alvarel.alvarel2s

import android.view.View
import android.widget.TextView

/** A screen under the shared top bar (layout_topbar): back, title, one loading indicator, right-hand views. */
open class BaseToolbarActivity : BaseActivity() {
    lateinit var topbarRight: TextView
    lateinit var rightMenuLeft: TextView

    override fun onContentChanged() {
        super.onContentChanged()
        topbarRight = findViewById(R.id.topbar_right)
        rightMenuLeft = findViewById(R.id.rightMenuLeft)
        findViewById<View>(R.id.topbar_back).setOnClickListener { finish() }
        findViewById<View>(R.id.toolbarRightText).setOnClickListener { submitOpinion() }
    }

    fun showLoading() = showProgress()

    fun hideLoading() = hideProgress()

    fun showProgress() {
        findViewById<View>(R.id.topbar_progress).visibility = View.VISIBLE
    }

    fun hideProgress() {
        findViewById<View>(R.id.topbar_progress).visibility = View.GONE
    }

    fun setTitleText(title: CharSequence?) {
        findViewById<TextView>(R.id.topbar_title).text = title
    }

    fun setToolbarTitle(title: CharSequence?) = setTitleText(title)

    open fun toggleDrawer() {}

    open fun submitOpinion() {}
}
