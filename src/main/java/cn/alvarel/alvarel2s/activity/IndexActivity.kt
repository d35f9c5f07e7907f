/*
 * Main phone screen. On creation it tags crash reports in Bugly with the cached user name,
 * registers with EventBus, and starts two requests: one for school info and one for the class
 * course list. Each result, or a fallback, is saved through AppDataManager. It then builds a
 * four-tab fragment navigator whose bottom bar and content container are kept in step by
 * selectTab. A back press inside 2000 ms of the previous prompt exits the app. An Int event of 403
 * opens LoginOutActivity_.
 */
package cn.alvarel.alvarel2s.activity

import android.jiang.com.library.ws_ret
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.KeyEvent
import android.view.View

import cn.alvarel.alvarel2s.BaseActivity
import cn.alvarel.alvarel2s.R
import cn.alvarel.alvarel2s.event.RefreshEvent
import cn.alvarel.alvarel2s.prefs.UserPrefs
import cn.alvarel.alvarel2s.common.AppDataManager
import cn.alvarel.alvarel2s.fragment.DevelopmentFragment
import cn.alvarel.alvarel2s.fragment.DynamicFragment
import cn.alvarel.alvarel2s.fragment.RecordFragment
import cn.alvarel.alvarel2s.fragment.StudyFragment
import cn.alvarel.alvarel2s.response.BaseModel
import cn.alvarel.alvarel2s.response.CourseModel
import cn.alvarel.alvarel2s.response.MainModel
import cn.alvarel.alvarel2s.response.NormalCallBack
import cn.alvarel.alvarel2s.response.SchoolInfoModel
import cn.alvarel.alvarel2s.utils.HttpRequestHelper
import cn.alvarel.alvarel2s.utils.LogUtil
import cn.alvarel.alvarel2s.utils.Utils
import cn.alvarel.alvarel2s.widget.bottomnavigator.BottomNavigatorView
import cn.alvarel.alvarel2s.widget.bottomnavigator.FragmentListAdapter
import cn.alvarel.alvarel2s.widget.bottomnavigator.FragmentNavigator

import com.tencent.bugly.crashreport.CrashReport

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexActivity : BaseActivity(), BottomNavigatorView.OnItemClickListener {

    private lateinit var fragmentManager: FragmentManager
    private lateinit var mNavigator: FragmentNavigator
    private var selectedIndex = 0
    /**
     * Time in ms of the last back press that showed the exit prompt. It starts at 0, so the first
     * press always prompts.
     */
    private var lastBackPressTime: Long = 0
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    private val mainModels = ArrayList<MainModel>()
    /**
     * Filled once in initNavigator in tab order: dynamic, study, development, record. Tab index n
     * shows the fragment at position n.
     */
    private val fragments = ArrayList<Fragment>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index)

        // The cached user name, or "default" when none is stored, becomes the Bugly user id below,
        // so crash reports carry it.
        val cacheUserName = UserPrefs.getString(this, this@IndexActivity, "UserName", "default")

        Utils.initSdk(this)

        // 设置用户标签
        CrashReport.setUserId(cacheUserName)

        // 注册 EventBus
        EventBus.getDefault().register(this)

        loadInitialData()

        Utils.refreshData(this@IndexActivity)

        // initNavigator uses findViewById, so it must run after setContentView.
        initNavigator(savedInstanceState)

    }

    private fun initNavigator(savedInstanceState: Bundle?) {
        fragmentManager = supportFragmentManager
        fragments.add(DynamicFragment.newInstance())
        fragments.add(StudyFragment.newInstance())
        fragments.add(DevelopmentFragment.newInstance())
        fragments.add(RecordFragment.newInstance())
        val adapter = FragmentListAdapter(fragments)
        mNavigator = FragmentNavigator(fragmentManager, adapter, R.id.container)
        mNavigator.setDefaultIndex(selectedIndex)
        // restoreState runs after setDefaultIndex. The selectTab call below uses getCurrentIndex()
        // rather than selectedIndex, so the tab shown follows the navigator's state after any
        // restore.
        mNavigator.restoreState(savedInstanceState)
        val bottomNavigatorView = findViewById<BottomNavigatorView>(R.id.bottomNavigatorView)
        bottomNavigatorView.setOnBottomNavigatorViewItemClickListener(this)
        selectTab(mNavigator.getCurrentIndex())
    }

    override fun onNavigatorItemClick(position: Int, view: View?) {
        selectTab(position)
    }

    /**
     * Startup and tab clicks both come through here. navigateTo swaps the fragment in the
     * container and selectItem highlights the same index in the bar, so the two cannot drift
     * apart.
     */
    private fun selectTab(index: Int) {
        mNavigator.navigateTo(index)
        val bottomNavigatorView = findViewById<BottomNavigatorView>(R.id.bottomNavigatorView)
        bottomNavigatorView.selectItem(index)
    }

    /**
     * class_id is read from the stored personal model, so that model must already hold details. On
     * success a "全科" entry is put at index 0 before saving, so a server list [A, B] is saved as
     * [全科, A, B]. On failure or no data, a list holding only that entry is saved.
     */
    private fun loadCourses() {
        HttpRequestHelper
                .request(this@IndexActivity, "school_public/class_course")
                .addParams("class_id", Utils.getPersonalModel(this@IndexActivity)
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
                        // Every step is null-safe. If the response, its data or its list is null,
                        // nothing is prepended and saveCourses receives the data as it is, which
                        // may be null.
                        t?.data?.list?.add(0, CourseModel.ListEntity(0, "全科", true))
                        saveCourses(t?.data)
                    }

                    override fun onNoData(ret: ws_ret?) {
                        useDefaultCourses()
                    }
                })
    }

    private fun saveCourses(courseModel: CourseModel?) {
        AppDataManager.getInstance().saveCourses(this@IndexActivity, courseModel)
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

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
        }
        return false
    }

    /**
     * Two-press exit. First press at 10000 ms with lastBackPressTime 0: the gap is 10000 > 2000,
     * so the toast shows and 10000 is stored. A press at 11500 has a gap of 1500, so exitApp runs.
     * A gap of exactly 2000 also exits, because the test is strictly greater.
     */
    private fun handleBackPress() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("再按一次退出程序")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            Utils.exitApp(this@IndexActivity)
        }
    }

    /**
     * Matches the register call in onCreate. Passing null to removeCallbacksAndMessages drops
     * every queued callback and message on mHandler.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacksAndMessages(null)

    }

    /* 学校信息  */
    private fun loadSchoolInfo() {
        // On success the model is logged, a "全部" category is put at index 0 of activity_category,
        // and the result is saved. On failure or no data, a model holding only that category is
        // saved. The success path reads data and activity_category without null checks, so it
        // expects both to be present.
        HttpRequestHelper
                .request(this@IndexActivity, "school_public/school_info")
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

    private fun saveSchoolInfo(schoolInfoModel: SchoolInfoModel?) {
        AppDataManager.getInstance().saveSchoolInfo(this@IndexActivity, schoolInfoModel)
        Utils.refreshData(this@IndexActivity)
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
     * Runs on the main thread for bare Int events. Only 403 acts; null or any other code does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEventBus(code: Int?) {
        if (code == 403) {
            LoginOutActivity_.intent(this@IndexActivity).start()
        }

    }

    /**
     * 接收eventBus事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveRefreshEvent(event: RefreshEvent) {
        event.getCode()
    }
}
