// Stand-in for Kotlin Android Extensions, whose compiler plugin no longer loads: the views of
// activity_szbg_add_pingyu that SuZhiBaoGaoAddPingYuActivity uses, looked up by id.
package kotlinx.android.synthetic.main.activity_szbg_add_pingyu

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import cn.alvarel.alvarel2s.R

/**
 * Finds the view on every read; Kotlin Android Extensions caches it instead.
 */
val Activity.editText: EditText get() = findViewById(R.id.editText)
val Activity.textView: TextView get() = findViewById(R.id.textView)
val Activity.jiazhangPingYu: TextView get() = findViewById(R.id.jiazhangPingYu)
val Activity.xueshengPingYu: TextView get() = findViewById(R.id.xueshengPingYu)
val Activity.toolbarRightText: TextView get() = findViewById(R.id.toolbarRightText)
