package cn.alvarel.alvarel2s.activity

import android.webkit.WebView
import cn.alvarel.alvarel2s.BaseToolbarActivity
import cn.alvarel.alvarel2s.R
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity

/** Shows the page at the url that it is passed, under the title when one is passed. */
@EActivity(R.layout.activity_web_view)
open class WebViewForOneActivity : BaseToolbarActivity() {
    @AfterViews
    fun loadPage() {
        setTitleText(intent.getStringExtra("title"))
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("url"))
    }
}
