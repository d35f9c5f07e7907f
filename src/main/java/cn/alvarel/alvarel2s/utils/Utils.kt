package cn.alvarel.alvarel2s.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import cn.alvarel.alvarel2s.R
import cn.alvarel.alvarel2s.common.AppDataManager
import cn.alvarel.alvarel2s.event.RefreshEvent
import com.facebook.drawee.view.SimpleDraweeView
import com.tencent.bugly.crashreport.CrashReport
import org.greenrobot.eventbus.EventBus

object Utils {
    /** RefreshEvent's code for "the stored data changed". */
    const val DATA_CHANGED = 10025

    /** Starts Bugly with the app id that the bugly_app_id setting holds. */
    @JvmStatic
    fun initSdk(context: Context) {
        CrashReport.initCrashReport(context.applicationContext, context.getString(R.string.bugly_app_id), false)
    }

    /** Tells the open screens that the stored data changed. */
    @JvmStatic
    fun refreshData(context: Context) {
        EventBus.getDefault().post(RefreshEvent(DATA_CHANGED))
    }

    /** Closes the app's screens; the process goes on. */
    @JvmStatic
    fun exitApp(context: Context) {
        (context as Activity).finishAffinity()
    }

    /** Shows the avatar at sizeDp, or, when the user has none, the placeholder for the sex (1 is a boy). */
    @JvmStatic
    fun loadAvatar(context: Context, name: String, sex: String, view: SimpleDraweeView, avatar: String?, sizeDp: Int) {
        val size = (sizeDp * context.resources.displayMetrics.density).toInt()
        view.layoutParams = view.layoutParams.apply {
            width = size
            height = size
        }
        if (avatar.isNullOrEmpty()) {
            view.hierarchy.setPlaceholderImage(if (sex == "1") R.drawable.avatar_boy else R.drawable.avatar_girl)
            view.setImageURI(null as String?)
        } else {
            view.setImageURI(avatar)
        }
    }

    @JvmStatic
    fun isTablet(context: Context) = (context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /** Whether the stored school shows the development tab; it does unless it says otherwise. */
    @JvmStatic
    fun isDevelopmentVisible(context: Context) = AppDataManager.getInstance().getSchoolInfo(context).development_visible != 0

    @JvmStatic
    fun getPersonalModel(context: Context) = AppDataManager.getInstance().getPersonalModel(context)

    @JvmStatic
    fun getUserInfo(context: Context) = getPersonalModel(context)
}
