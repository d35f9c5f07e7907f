package cn.alvarel.alvarel2s.activity

import android.content.Context
import android.content.Intent

class PersonInfoActivity : TitleActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PersonInfoActivity::class.java))
        }
    }
}
