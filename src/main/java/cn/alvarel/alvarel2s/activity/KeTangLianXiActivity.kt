package cn.alvarel.alvarel2s.activity

import org.androidannotations.annotations.EActivity

@EActivity
open class KeTangLianXiActivity : TitleActivity()
