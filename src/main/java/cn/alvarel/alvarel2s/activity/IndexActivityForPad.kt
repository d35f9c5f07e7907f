/*
 * Tablet version of the main screen. It does the same startup as the phone screen: it sets the
 * Bugly user id, registers with EventBus, and loads school info and courses, saving either the
 * result or a fallback whose list holds only the "全部" or "全科" entry. It also fills a toolbar and
 * an end-side drawer header from the stored personal model, and routes their clicks through
 * onClick. The navigator gets a DynamicFragmentForPad first tab plus a visibility flag. On a
 * RefreshEvent with code DATA_CHANGED, both avatars are reloaded from the stored model. Back
 * closes the drawer if it is open, and a second press within 2000 ms exits.
 */
package cn.alvarel.alvarel2s.activity

import android.jiang.com.library.ws_ret
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import cn.alvarel.alvarel2s.BaseActivity
import cn.alvarel.alvarel2s.R
import cn.alvarel.alvarel2s.event.RefreshEvent
import cn.alvarel.alvarel2s.prefs.UserPrefs
import cn.alvarel.alvarel2s.common.AppDataManager
import cn.alvarel.alvarel2s.fragment.DevelopmentFragment
import cn.alvarel.alvarel2s.fragment.DynamicFragmentForPad
import cn.alvarel.alvarel2s.fragment.RecordFragment
import cn.alvarel.alvarel2s.fragment.StudyFragment
import cn.alvarel.alvarel2s.response.BaseModel
import cn.alvarel.alvarel2s.response.CourseModel
import cn.alvarel.alvarel2s.response.NormalCallBack
import cn.alvarel.alvarel2s.response.PersonalModel
import cn.alvarel.alvarel2s.response.SchoolInfoModel
import cn.alvarel.alvarel2s.utils.HttpRequestHelper
import cn.alvarel.alvarel2s.utils.LogUtil
import cn.alvarel.alvarel2s.utils.Utils
import cn.alvarel.alvarel2s.widget.bottomnavigator.BottomNavigatorView
import cn.alvarel.alvarel2s.widget.bottomnavigator.FragmentListAdapter
import cn.alvarel.alvarel2s.widget.bottomnavigator.FragmentNavigator

import com.facebook.drawee.view.SimpleDraweeView
import com.tencent.bugly.crashreport.CrashReport

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexActivityForPad : BaseActivity(), View.OnClickListener, BottomNavigatorView.OnItemClickListener {

    private lateinit var fragmentManager: FragmentManager
    private lateinit var mNavigator: FragmentNavigator
    private var selectedIndex = 0
    /**
     * Header view of the navigation drawer. It is assigned in bindDrawerHeader during onCreate,
     * and refreshUserViews reads it later, so it must be set before any DATA_CHANGED event is
     * handled.
     */
    private lateinit var mDrawerView: View

    private var lastBackPressTime: Long = 0
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    private val fragments = ArrayList<Fragment>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index_pad)

        val cacheUserName = UserPrefs.getString(this, this@IndexActivityForPad, "UserName", "default")
        Utils.initSdk(this)
        // 设置用户标签
        CrashReport.setUserId(cacheUserName)
        // 注册 EventBus
        EventBus.getDefault().register(this)
        // Order matters here. initNavigator and loadUserProfile both call findViewById, so they
        // follow setContentView. loadUserProfile runs last, and its bindDrawerHeader call sets
        // mDrawerView.
        loadInitialData()
        initNavigator(savedInstanceState)
        loadUserProfile()

    }

    /**
     * Reads the stored personal model once and fills the toolbar: school name, student name and
     * avatar. Both the avatar and the name open the drawer on click. The same model is then passed
     * to bindDrawerHeader, so the toolbar and drawer start out showing the same data.
     */
    private fun loadUserProfile() {
        val model = AppDataManager.getInstance().getPersonalModel(this@IndexActivityForPad)

        val toolBarSchoolName = findViewById<TextView>(R.id.toolbar_school_name)
        toolBarSchoolName.text = model.school_name
        val toolBarUserName = findViewById<TextView>(R.id.toolbar_stu_name)
        toolBarUserName.text = model.details.name
        val toolBarUserIcon = findViewById<SimpleDraweeView>(R.id.toolbar_usericon)
        // The toolbar and drawer avatar loads differ only in the last argument: 20 here and 35 in
        // the drawer. refreshUserViews repeats the same pair of calls.
        Utils.loadAvatar(this@IndexActivityForPad, model.details.name, model.details.sex.toString(), toolBarUserIcon, model.details.avatar, 20)
        toolBarUserIcon.setOnClickListener(this)
        toolBarUserName.setOnClickListener(this)
        bindDrawerHeader(model)
    }

    /**
     * The header is index 0 of the NavigationView. Its three row layouts register this activity as
     * their click listener, and onClick dispatches on their ids.
     */
    private fun bindDrawerHeader(model: PersonalModel) {
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        mDrawerView = navigationView.getHeaderView(0)
        val tv_username = mDrawerView.findViewById<TextView>(R.id.drawer_username)
        tv_username.text = model.details.name
        val icon = mDrawerView.findViewById<SimpleDraweeView>(R.id.drawer_icon)
        Utils.loadAvatar(this@IndexActivityForPad, model.details.name, model.details.sex.toString(), icon, model.details.avatar, 35)
        val schoolName = mDrawerView.findViewById<TextView>(R.id.drawer_school_name)
        schoolName.text = model.school_name
        val rl_grxx = mDrawerView.findViewById<RelativeLayout>(R.id.drawer_grxx_layout)
        rl_grxx.setOnClickListener(this)
        val rl_xtsz = mDrawerView.findViewById<RelativeLayout>(R.id.drawer_xtsz_layout)
        rl_xtsz.setOnClickListener(this)
        val rl_zhaq = mDrawerView.findViewById<RelativeLayout>(R.id.drawer_zhaq_layout)
        rl_zhaq.setOnClickListener(this)

    }


    /**
     * Toggles the drawer at Gravity.END. If it is open it closes; otherwise it opens. The layout
     * is looked up again on each call.
     */
    private fun toggleDrawer() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout_pad).isDrawerOpen(Gravity.END)) {
            findViewById<DrawerLayout>(R.id.drawer_layout_pad).closeDrawer(Gravity.END)
        } else {
            findViewById<DrawerLayout>(R.id.drawer_layout_pad).openDrawer(Gravity.END)
        }
    }

    /**
     * Dispatches on the clicked view's id. Both toolbar ids toggle the drawer, and each drawer row
     * starts its own activity. A null view, or any other id, matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            cn.alvarel.alvarel2s.yibin.R.id.toolbar_usericon, cn.alvarel.alvarel2s.yibin.R.id.toolbar_stu_name -> {
                toggleDrawer()
            }
            cn.alvarel.alvarel2s.yibin.R.id.drawer_grxx_layout -> {
                PersonInfoActivity.start(this)
            }

            cn.alvarel.alvarel2s.yibin.R.id.drawer_xtsz_layout -> {
                SystemSettingActivity.start(this)
            }

            cn.alvarel.alvarel2s.yibin.R.id.drawer_zhaq_layout -> {
                SecuritySetActivity_.intent(this).start()
            }
        }

    }


    private fun initNavigator(savedInstanceState: Bundle?) {
        fragmentManager = supportFragmentManager
        fragments.add(DynamicFragmentForPad.newInstance())
        fragments.add(StudyFragment.newInstance())
        fragments.add(DevelopmentFragment.newInstance())
        fragments.add(RecordFragment.newInstance())
        // All four fragments are added regardless of this flag. The result of
        // Utils.isDevelopmentVisible is handed to the adapter together with the list.
        val developmentVisible = Utils.isDevelopmentVisible(this@IndexActivityForPad)
        val adapter = FragmentListAdapter(fragments, developmentVisible)
        mNavigator = FragmentNavigator(fragmentManager, adapter, R.id.container)
        mNavigator.setDefaultIndex(selectedIndex)
        mNavigator.restoreState(savedInstanceState)
        val bottomNavigatorView = findViewById<BottomNavigatorView>(R.id.bottomNavigatorView)
        bottomNavigatorView.setOnBottomNavigatorViewItemClickListener(this)
        // Uses the navigator's current index rather than selectedIndex, so the bar and container
        // follow the navigator's state after restoreState runs.
        selectTab(mNavigator.getCurrentIndex())
    }

    override fun onNavigatorItemClick(position: Int, view: View?) {
        selectTab(position)
    }

    /**
     * Single path for both startup and bottom-bar clicks. It moves the container and the bar
     * highlight to the same index.
     */
    private fun selectTab(index: Int) {
        mNavigator.navigateTo(index)
        val bottomNavigatorView = findViewById<BottomNavigatorView>(R.id.bottomNavigatorView)
        bottomNavigatorView.selectItem(index)
    }

    /**
     * class_id comes from the stored personal model's details. On success "全科" is put at index 0,
     * so a server list [A, B] is saved as [全科, A, B]. On failure or no data, useDefaultCourses
     * saves a list holding only that entry.
     */
    private fun loadCourses() {
        HttpRequestHelper
                .request(this@IndexActivityForPad, "school_public/class_course")
                .addParams("class_id",
                        Utils.getPersonalModel(this@IndexActivityForPad)
                                .details.class_id.toString())
                .addHeader("k12av", "1.1")
                .build()
                .execute(object : NormalCallBack() {
                    override fun onSuccess(t: Any?) {
                        handleCourses(t as BaseModel<CourseModel>?)
                    }

                    override fun onFail(ret: ws_ret?) {
                        useDefaultCourses()
                    }

                    private fun handleCourses(t: BaseModel<CourseModel>?) {
                        // If the response, its data or its list is null, nothing is prepended, and
                        // saveCourses may receive null.
                        t?.data?.list?.add(0, CourseModel.ListEntity(0, "全科", true))
                        saveCourses(t?.data)
                    }

                    override fun onNoData(ret: ws_ret?) {
                        useDefaultCourses()
                    }
                })
    }

    private fun saveCourses(courseModel: CourseModel?) {
        AppDataManager.getInstance().saveCourses(this@IndexActivityForPad, courseModel)
    }

    private fun useDefaultCourses() {
        val listEntityArrayList = ArrayList<CourseModel.ListEntity>()
        listEntityArrayList.add(0, CourseModel.ListEntity(0, "全科", true))
        val courseModel = CourseModel()
        courseModel.list = listEntityArrayList
        saveCourses(courseModel)
    }

    private fun loadInitialData() {
        loadSchoolInfo()
        loadCourses()
    }

    /**
     * Closing the drawer does not use up the press. handleBackPress still runs afterwards, so a
     * press that closes the drawer also arms or triggers the two-press exit. The method returns
     * false for every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<DrawerLayout>(R.id.drawer_layout_pad).isDrawerOpen(Gravity.END)) {
                findViewById<DrawerLayout>(R.id.drawer_layout_pad).closeDrawer(Gravity.END)
            }
            handleBackPress()
        }
        return false
    }

    /**
     * The window is 2000 ms and the test is strictly greater. Press at 5000 with lastBackPressTime
     * 0: the gap is 5000 > 2000, so the toast shows and 5000 is stored. A press at 6999 has a gap
     * of 1999, so exitApp runs.
     */
    private fun handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("再按一次退出程序")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            Utils.exitApp(this@IndexActivityForPad)
        }
    }

    /**
     * Undoes the EventBus register from onCreate. removeCallbacksAndMessages(null) clears every
     * pending item on mHandler.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacksAndMessages(null)

    }

    /* 学校信息  */
    private fun loadSchoolInfo() {
        // On success the model is logged, "全部" is put at index 0 of activity_category, and the
        // result is saved. Failure or no data saves a model holding only that category. The
        // success path dereferences data and activity_category directly, so it expects both to be
        // non-null.
        HttpRequestHelper
                .request(this@IndexActivityForPad, "school_public/school_info")
                .addHeader("k12av", "1.1")
                .build()
                .execute(object : NormalCallBack() {
                    override fun onSuccess(t: Any?) {
                        handleSchoolInfo(t as BaseModel<SchoolInfoModel>)
                    }

                    override fun onFail(ret: ws_ret) {
                        useDefaultActivityCategories()
                    }

                    fun handleSchoolInfo(t: BaseModel<SchoolInfoModel>) {
                        LogUtil.d(t.toString())
                        t.data.activity_category.add(0, SchoolInfoModel.ActivityCategoryEntity(0, 1, "全部", true))
                        saveSchoolInfo(t.data)
                    }

                    override fun onNoData(ret: ws_ret) {
                        useDefaultActivityCategories()
                    }
                })
    }

    /**
     * Every school-info save, whether a real result or the fallback, is followed by
     * Utils.refreshData.
     */
    private fun saveSchoolInfo(schoolInfoModel: SchoolInfoModel?) {
        AppDataManager.getInstance().saveSchoolInfo(this@IndexActivityForPad, schoolInfoModel)
        Utils.refreshData(this@IndexActivityForPad)
    }

    /** 默认活动类型  */
    private fun useDefaultActivityCategories() {
        val categoryEntityArrayList = ArrayList<SchoolInfoModel.ActivityCategoryEntity>()
        categoryEntityArrayList.add(0, SchoolInfoModel.ActivityCategoryEntity(0, 1, "全部", true))
        val schoolInfoModel = SchoolInfoModel()
        schoolInfoModel.activity_category = categoryEntityArrayList
        saveSchoolInfo(schoolInfoModel)
    }

    /**
     * Delivered on the main thread for bare Int events. Code 403 opens LoginOutActivity_; null or
     * any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEventBus(code: Int?) {
        if (code == 403) {
            LoginOutActivity_.intent(this@IndexActivityForPad).start()
        }

    }

    /**
     * 接收eventBus事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveRefreshEvent(event: RefreshEvent) {
        LogUtil.i("receiveRefreshEvent")
        // Only DATA_CHANGED refreshes the avatars. Other RefreshEvent codes are only logged.
        when (event.getCode()) {
            Utils.DATA_CHANGED -> {
                refreshUserViews()
            }
        }

    }

    /**
     * Re-reads the personal model from AppDataManager for every argument, so the avatars reflect
     * whatever was most recently stored. The drawer icon is found through mDrawerView and the
     * toolbar icon through the activity, using the same 35 and 20 values as at startup. The names
     * and school-name text views are not updated here.
     */
    private fun refreshUserViews() {
        Utils.loadAvatar(this@IndexActivityForPad,
                AppDataManager.getInstance().getPersonalModel(this@IndexActivityForPad).details.name,
                AppDataManager.getInstance().getPersonalModel(this@IndexActivityForPad).details.sex.toString(),
                mDrawerView.findViewById(R.id.drawer_icon),
                AppDataManager.getInstance().getPersonalModel(this@IndexActivityForPad).details.avatar, 35)

        Utils.loadAvatar(this@IndexActivityForPad,
                AppDataManager.getInstance().getPersonalModel(this@IndexActivityForPad).details.name,
                AppDataManager.getInstance().getPersonalModel(this@IndexActivityForPad).details.sex.toString(),
                findViewById(R.id.toolbar_usericon),
                AppDataManager.getInstance().getPersonalModel(this@IndexActivityForPad).details.avatar, 20)

    }
}
