/*
 * Shows a student's quality report in a WebView, with a right-side drawer of grades and two
 * semester tabs that choose which report is loaded. After the views are bound, loadUserInfo reads
 * school and person data and starts two chained requests. The grade options fill gradeList and
 * build the drawer. The term list, requested from the first request's onAfter, picks the starting
 * tab and tab visibility before the WebView is set up and loaded. termId, semester, semesterId and
 * hasReport are shared state that the drawer, the tabs and the publish button change, and
 * loadReportUrl reads termId and semester each time it builds the report address.
 */
package cn.alvarel.alvarel2s.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.jiang.com.library.ws_ret
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import cn.alvarel.alvarel2s.BaseToolbarActivity
import cn.alvarel.alvarel2s.R
import cn.alvarel.alvarel2s.adapter.BaseAdapter
import cn.alvarel.alvarel2s.adapter.BaseViewHolder
import cn.alvarel.alvarel2s.common.AppDataManager
import cn.alvarel.alvarel2s.response.BaseModel
import cn.alvarel.alvarel2s.response.GradeOptonModel
import cn.alvarel.alvarel2s.response.NormalCallBack
import cn.alvarel.alvarel2s.response.PersonalModel
import cn.alvarel.alvarel2s.response.StudentXueNian
import cn.alvarel.alvarel2s.utils.HintUtils
import cn.alvarel.alvarel2s.utils.HttpRequestHelper
import cn.alvarel.alvarel2s.utils.Utils
import cn.alvarel.alvarel2s.utils.WebAppInterface

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity

@EActivity(R.layout.activity_su_zhi_bao_gao)
open class SuZhiBaoGaoActivity : BaseToolbarActivity() {
    /**
     * Resolves to the activity itself; it serves as the Context for data lookups and is what
     * getInstance returns.
     */
    private val instanceLazy by lazy {
        this@SuZhiBaoGaoActivity
    }
    /**
     * Set from the first semester of the term list's first year entry and only read to decide
     * whether the page starts on the second tab.
     */
    private var termMode: Int = 0
    private var personalModel: PersonalModel? = null
    private var studentId: Int = 0
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var drawerOpen: Boolean = false
    private var termId: Int = 0
    /**
     * Holds the server's term list; until the term request succeeds it is null and
     * updateTermVisibility returns without changing anything.
     */
    private var xueNian: StudentXueNian? = null
    private var gradeId: Int = 0
    private var classId: Int = 0
    /**
     * School stage read in loadUserInfo; it decides who sees the publish button and is sent in the
     * report address and to the publish screen.
     */
    private var stage: Int = 0
    private var semesterChars = charArrayOf('1', '2', '3')
    private val phoneType = 2
    /**
     * Currently picked tab, 1 for left and 2 for right, used as the semester parameter of every
     * report load.
     */
    private var semester = 1
    /**
     * Grade entries shown in the drawer; after a click, onItemClick leaves isSelected true on the
     * clicked entry only.
     */
    private val gradeList = ArrayList<GradeOptonModel.ListBean>()
    /**
     * Cleared when the matched term has no displayable semester, so the publish button shows a
     * hint instead of opening the publish screen.
     */
    private var hasReport = true
    private var schoolCode = ""
    private var userId = ""
    private var schoolName = ""
    /**
     * Derived from the matched term's visible semesters in updateTermVisibility, separate from
     * semester, and passed to the publish screen as semester_id_local.
     */
    private var semesterId = 1
    private var semesterName = ""

    open fun getInstance(): SuZhiBaoGaoActivity {
        return instanceLazy
    }

    @AfterViews
    open fun loadUserInfo() {
        termId = AppDataManager.getInstance().getSchoolInfo(instanceLazy).term_id
        gradeId = Utils.getPersonalModel(instanceLazy).details.grade_id
        schoolCode = AppDataManager.getInstance().getSchoolInfo(instanceLazy).school_code
        schoolName = AppDataManager.getInstance().getSchoolInfo(instanceLazy).school_name
        stage = AppDataManager.getInstance().getSchoolInfo(instanceLazy).stage
        userId = AppDataManager.getInstance().getPersonModel(instanceLazy).user_id
        classId = AppDataManager.getInstance().getPersonModel(instanceLazy).details.class_id
        loadGradeOptions()
    }

    private fun loadGradeOptions() {
        // The loading indicator stays up across both requests; only the term-list callbacks hide
        // it.
        showLoading()
        // Every request below depends on studentId.
        personalModel = Utils.getPersonalModel(instanceLazy)
        studentId = personalModel!!.details.student_id

        HttpRequestHelper.createRequest(instanceLazy, "record/grade_option")
                .with(this)
                .addParams("student_id", studentId.toString())
                .addHeader("k12av", "1.1")
                .build()
                .execute(object : NormalCallBack() {
                    override fun onSuccess(result: Any?) {
                        val model = result as BaseModel<GradeOptonModel>?
                        handleGradeOptions(model)
                    }

                    override fun onFail(ret: ws_ret) {
                        HintUtils.show(findViewById<DrawerLayout>(R.id.drawer_layout), ret.msg)
                    }

                    // Preselects the first grade and shows its name as the title. An empty or null
                    // list leaves gradeList empty, which the drawer reports with a hint when
                    // opened, and the drawer is built either way.
                    fun handleGradeOptions(model: BaseModel<GradeOptonModel>?) {
                        val list = model!!.data.list
                        if (list != null && list.size != 0) {
                            setTitleText(list[0].name)
                            list[0].isSelected = true
                            gradeList.addAll(list)
                        }
                        initDrawer()
                    }

                    // The term list is requested here rather than in onSuccess, chaining it behind
                    // the grade request.
                    override fun onAfter() {
                        loadTermList()
                    }

                    override fun onNoData(ret: ws_ret) {}
                })

    }

    private fun loadTermList() {
        HttpRequestHelper.createRequest(instanceLazy, "record/archives_diathesis/term_list")
                .with(this)
                .addParams("grade_id", gradeId.toString())
                .addParams("student_id", studentId.toString())
                .addHeader("k12av", "1.1")
                .build()
                .execute(object : NormalCallBack() {
                    override fun onSuccess(result: Any?) {
                        val model = result as BaseModel<StudentXueNian>?
                        handleTermList(model)
                    }

                    override fun onFail(ret: ws_ret?) {
                        hideLoading()
                    }

                    fun handleTermList(model: BaseModel<StudentXueNian>?) {
                        hideLoading()
                        xueNian = model!!.data
                        // Takes the first semester of the first year entry; without a year or a
                        // semester, termMode stays as it is. A value of 2 starts the page on the
                        // second-semester tab.
                        termMode = xueNian!!.list.getOrNull(0)?.semester_list?.getOrNull(0)?.semester ?: termMode
                        // Example: a first entry whose first semester is 2 sets semester to 2,
                        // loads that report and colours the right tab as picked; initWebView in
                        // onAfter then loads with semester 2 again.
                        if (termMode == 2) {
                            semester = 2
                            loadReportUrl(semester)
                            findViewById<TextView>(R.id.left_term).setTextColor(ContextCompat.getColor(instanceLazy, R.color._9b9b9b))
                            findViewById<TextView>(R.id.right_term).setTextColor(ContextCompat.getColor(instanceLazy, R.color._D63E3E))
                        }

                        // termId still holds the school's current term here, so the tabs reflect
                        // that term rather than the drawer's preselected grade.
                        updateTermVisibility(termId)
                    }

                    // updateRightMenu reads semester, so it has to run after handleTermList may
                    // have switched it to 2.
                    override fun onAfter() {
                        hideLoading()
                        updateRightMenu()
                        initWebView()
                    }
                })
    }

    // Shows the semester tabs that are visible for the given term.
    private fun updateTermVisibility(selectedTermId: Int?) {

        val list = xueNian?.list ?: return

        val indexList = ArrayList<Int>()

        for (i in list.indices) {

            if (selectedTermId != null && selectedTermId == list[i].term_id) {
                indexList.add(i)
            }
        }

        // If several entries share the term id, the last one decides the tabs, semesterId and
        // whether there is a report. If none match, nothing here changes.
        for (index in indexList) {
            hasReport = true
            findViewById<TextView>(R.id.content).visibility = View.GONE
            // Example: one visible semester whose name equals the literal shows only the right tab
            // and sets semesterId 2; one visible semester with any other name shows only the left
            // tab and sets semesterId 1.
            if (list[index].semester_list.size == 1 && list[index].semester_list[0].visible == 1) {
                semesterName = list[index].semester_list[0].semester_name
                if ("第二学期" == semesterName) {
                    findViewById<TextView>(R.id.left_term).visibility = View.GONE
                    findViewById<TextView>(R.id.right_term).visibility = View.VISIBLE
                    semesterId = 2
                } else {
                    findViewById<TextView>(R.id.left_term).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.right_term).visibility = View.GONE
                    semesterId = 1
                }

            } else if (list[index].semester_list.size == 2 && list[index].semester_list[0].visible == 1 && list[index].semester_list[1].visible == 1) {
                findViewById<TextView>(R.id.left_term).visibility = View.VISIBLE
                findViewById<TextView>(R.id.right_term).visibility = View.VISIBLE
                semesterId = 2
            } else {
                semesterId = 1
                findViewById<TextView>(R.id.content).visibility = View.VISIBLE
                hasReport = false
            }
        }
    }

    /**
     * The publish button shows only for stage 1, or for stage 2 on semester 2. For example, stage
     * 2 with semester 1 hides it, and stage 3 hides it on either tab.
     */
    private fun updateRightMenu() {
        topbarRight.visibility = View.VISIBLE
        topbarRight.isClickable = true
        topbarRight.text = getString(R.string.icon_physical_right_menu)
        topbarRight.textSize = 16f
        topbarRight.paint.isFakeBoldText = true
        if (stage != 1 && (stage != 2 || semester != 2)) {
            rightMenuLeft.visibility = View.GONE

        } else {
            rightMenuLeft.visibility = View.VISIBLE
            rightMenuLeft.text = getString(R.string.icon_growth_publish)
        }
    }


    /**
     * AndroidAnnotations binds this to these five views, and the view is taken as non-null.
     */
    @Click(R.id.topbar_back, R.id.topbar_right, R.id.left_term, R.id.right_term, R.id.rightMenuLeft)
    open fun viewClick(view: View?) {
        when (view!!.id) {
            R.id.topbar_back -> finish()
            R.id.left_term -> {
                semester = 1
                loadReportUrl(semester)
                findViewById<TextView>(R.id.left_term).setTextColor(ContextCompat.getColor(instanceLazy, R.color._D63E3E))
                findViewById<TextView>(R.id.right_term).setTextColor(ContextCompat.getColor(instanceLazy, R.color._9b9b9b))
                // Picking the first semester hides the publish button, except for stage 1, which
                // always sees it. Picking the second shows it for stage 2.
                if (stage != 1) rightMenuLeft.visibility = View.GONE
            }
            R.id.right_term -> {
                semester = 2
                loadReportUrl(semester)
                findViewById<TextView>(R.id.left_term).setTextColor(ContextCompat.getColor(instanceLazy, R.color._9b9b9b))
                findViewById<TextView>(R.id.right_term).setTextColor(ContextCompat.getColor(instanceLazy, R.color._D63E3E))
                if (stage == 2) {
                    rightMenuLeft.visibility = View.VISIBLE
                    rightMenuLeft.text = getString(R.string.icon_growth_publish)
                }
            }
            // semester_id_local carries semesterId from the term data and semester_id carries the
            // tab now picked; request code 100 is matched in onActivityResult.
            R.id.rightMenuLeft -> if (hasReport) {
                SuZhiBaoGaoAddPingYuActivity_.intent(instanceLazy)
                        .extra("semester_id_local", semesterId)
                        .extra("term_id", termId)
                        .extra("student_id", studentId)
                        .extra("semester_id", semester)
                        .extra("stage", stage)
                        .startForResult(100)
            } else {
                HintUtils.show(findViewById<TextView>(R.id.left_term), "暂无素质报告单")
            }

            // Checks the drawer's real state at the end edge rather than the drawerOpen flag that
            // toggleDrawer uses.
            R.id.topbar_right -> {
                val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
                if (drawerLayout.isDrawerOpen(Gravity.END))
                    drawerLayout.closeDrawer(Gravity.END)
                else
                    drawerLayout.openDrawer(Gravity.END)
            }
            else -> {
            }
        }

    }

    /**
     * Only a RESULT_OK return for request code 100, the publish screen, reloads the current report
     * page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            findViewById<WebView>(R.id.web_view).reload()
        }
    }

    /**
     * Relies on drawerOpen, which the drawer callbacks and a grade click set when the drawer opens
     * or closes.
     */
    override fun toggleDrawer() {
        @Suppress("SENSELESS_COMPARISON")
        if (findViewById<DrawerLayout>(R.id.drawer_layout) != null) {
            if (drawerOpen) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<RecyclerView>(R.id.suzhi_recycler))
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(findViewById<RecyclerView>(R.id.suzhi_recycler))
            }
        }

    }


    /**
     * Called when the grade request succeeds. The adapter reads gradeList directly, so the list
     * must be filled before this runs or the adapter notified afterwards.
     */
    open fun initDrawer() {
        drawerToggle = object : ActionBarDrawerToggle(
                this,
                findViewById<DrawerLayout>(R.id.drawer_layout),
                R.string.app_name,
                R.string.app_name) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                drawerOpen = true
                if (gradeList.isEmpty()) {
                    HintUtils.show(findViewById<DrawerLayout>(R.id.drawer_layout), "暂无年级选项卡")
                }

            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                drawerOpen = false
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(drawerToggle as ActionBarDrawerToggle)
        findViewById<RecyclerView>(R.id.suzhi_recycler).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.suzhi_recycler).adapter = object : BaseAdapter() {
            override fun getItemCount(): Int {
                return gradeList.size
            }

            // Binding the selected row also sets the title, so a new selection reaches the title
            // once notifyDataSetChanged rebinds.
            override fun onBindView(holder: BaseViewHolder?, position: Int) {
                val tvTerm = holder?.getView(R.id.tv_term) as TextView
                tvTerm.text = gradeList[position].name

                if (gradeList[position].isSelected) {
                    tvTerm.setTextColor(ContextCompat.getColor(this@SuZhiBaoGaoActivity, R.color._D63E3E))
                    setTitleText(gradeList[position].name)
                } else {
                    tvTerm.setTextColor(ContextCompat.getColor(this@SuZhiBaoGaoActivity, R.color._4a4a4a))
                }
            }

            // Example: clicking row 2 of three marks only that row selected, takes its term_id as
            // termId, reshapes the tabs and reloads with the semester already picked, which is
            // kept rather than reset.
            override fun onItemClick(view: View?, position: Int) {
                for (index in gradeList.indices) {
                    gradeList[index].isSelected = index == position
                }
                notifyDataSetChanged()

                termId = gradeList[position].term_id
                updateTermVisibility(termId)
                loadReportUrl(semester)
                // Set here directly as well as by onDrawerClosed.
                drawerOpen = false
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(findViewById<RecyclerView>(R.id.suzhi_recycler))
            }

            override fun isItemClickable(): Boolean {
                return true
            }

            override fun getLayoutId(viewType: Int): Int {
                return R.layout.suzhi_term_item
            }
        }


    }

    /**
     * Enables JavaScript and multiple windows and exposes a WebAppInterface to page scripts under
     * the name addmsg, then loads the report for the current semester.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    open fun initWebView() {
        val settings = findViewById<WebView>(R.id.web_view).settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportMultipleWindows(true)
        findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.web_view).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.web_view).addJavascriptInterface(WebAppInterface(), "addmsg")
        loadReportUrl(semester)

    }

    /**
     * Builds the report address from nine positional values. student_id comes from the
     * AppDataManager person model and grade_id from the personal model, not from gradeId or the
     * drawer choice, while termId and semesterNo follow the current selection.
     */
    open fun loadReportUrl(semesterNo: Int) {
        val url = String.format("https://s.reports.example/app/archives/app_archives/quality_report?student_id=%1\$s&term_id=%2\$s&semester=%3\$s&grade_id=%4\$s&school_code=%5\$s&class_id=%6\$s&stage=%7\$s&phone_type=%8\$s&user_id=%9\$s", AppDataManager.getInstance().getPersonModel(instanceLazy).details.student_id, termId, semesterNo, Utils.getPersonalModel(instanceLazy).details.grade_id, schoolCode, classId, stage, phoneType, userId)
        findViewById<WebView>(R.id.web_view).loadUrl(url)
    }

}
