/*
 * Shows and edits one opinion text for a student, term and semester, either the parent's or the
 * student's, and submits it to the server. After the views are injected, initViews reads the ids
 * from the intent, sets the hint tabs and starts two requests: one loads both stored opinions into
 * model, the other decides whether the toolbar publish text is shown. The fields currentType and
 * model are shared state: tab clicks change currentType and refill editText from model, and
 * submitOpinion uses currentType to choose the endpoint and parameter name. Each request shows
 * progress when it starts and hides it in onAfter.
 */
package cn.alvarel.alvarel2s.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.jiang.com.library.ws_ret
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import cn.alvarel.alvarel2s.BaseToolbarActivity
import cn.alvarel.alvarel2s.R
import cn.alvarel.alvarel2s.common.AppDataManager
import cn.alvarel.alvarel2s.response.BaseModel
import cn.alvarel.alvarel2s.response.NormalCallBack
import cn.alvarel.alvarel2s.response.SuZhiBaoGaoPingYuModel
import cn.alvarel.alvarel2s.response.SuzhiShangbaoModel
import cn.alvarel.alvarel2s.utils.HintUtils
import cn.alvarel.alvarel2s.utils.HttpRequestHelper
import kotlinx.android.synthetic.main.activity_szbg_add_pingyu.*
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity

@EActivity(R.layout.activity_szbg_add_pingyu)
open class SuZhiBaoGaoAddPingYuActivity : BaseToolbarActivity() {

    /**
     * Starts at PARENT_TYPE, so the parent opinion is shown and submitted until the student tab is
     * clicked.
     */
    var currentType: Int = PARENT_TYPE
    lateinit var model: SuZhiBaoGaoPingYuModel

    private var currentTermId: String = ""
    var termId: String = ""
    var stage = -1
    var studentId = ""
    var semesterId = ""
    private var semesterIdLocal = ""

    @AfterViews
    internal fun initViews() {
        // Compared with termId in handleReportStatus, so the publish text only appears when the
        // report's term matches the logged-in user's term.
        currentTermId = AppDataManager.getInstance().getUser(this).term_id.toString()
        // Each id is read as an Int with default 0 and turned into a String, so a missing extra is
        // sent as "0". stage is the only value kept as an Int.
        termId = intent.getIntExtra("term_id", 0).toString()
        studentId = intent.getIntExtra("student_id", 0).toString()
        semesterId = intent.getIntExtra("semester_id", 0).toString()
        stage = intent.getIntExtra("stage", 0)
        // Compared with semesterId in handleReportStatus; it is not sent to the server.
        semesterIdLocal = intent.getIntExtra("semester_id_local", 0).toString()

        setToolbarTitle("添加评语")

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // The label shows 140 minus the current length. For example, 25 characters give
                // 115 and 150 characters give -10. Only the label changes; the input is not cut.
                textView.setText("还可以输入" + (140 - charSequence!!.length).toString() + "字")
            }
        })

        // Runs before the requests, so the tab labels and visibility are set even if both requests
        // fail.
        updateHintViews()

        loadDiathesisInfo()

        loadReportStatus()
    }

    private fun updateHintViews() {
        // semesterId holds the string form of the intent Int, so it is compared with "2". Only
        // stage 2 with semester 2 hides the student tab. In that case the tab cannot be clicked,
        // so currentType stays PARENT_TYPE.
        if (stage == 2 && "2" == semesterId) {
            jiazhangPingYu.visibility = View.VISIBLE
            xueshengPingYu.visibility = View.GONE
            jiazhangPingYu.text = "家长的意见与希望"
        } else {
            jiazhangPingYu.visibility = View.VISIBLE
            xueshengPingYu.visibility = View.VISIBLE
            jiazhangPingYu.text = "家长评语"
            xueshengPingYu.text = "学生评语"
        }
    }

    fun loadReportStatus() {
        showProgress()
        // This result only changes the visibility of toolbarRightText. It does not touch model or
        // editText.
        HttpRequestHelper.requestBuilder(this, "record/archives/student_id_report_status")
                .addHeader("k12av", "1.1")
                .addParams("term_id", termId)
                .addParams("student_id", studentId)
                .addParams("semester", semesterId)
                .build()
                .execute(object : NormalCallBack() {
                    override fun onSuccess(result: Any?) {
                        // The cast is unchecked. handleReportStatus then uses model!!, so a null
                        // body throws inside the callback.
                        handleReportStatus(result as BaseModel<SuzhiShangbaoModel>?)
                    }

                    override fun onAfter() {
                        hideProgress()
                    }

                    override fun onFail(ret: ws_ret?) {
                    }

                    // The publish button is only offered for the current term and semester while the report is unpublished
                    fun handleReportStatus(model: BaseModel<SuzhiShangbaoModel>?) {
                        // For example, termId "5" and currentTermId "5", with semesterIdLocal "2"
                        // and semesterId "2" and status 0, show the text. Any other combination,
                        // or any other status, falls through to GONE.
                        if (termId == currentTermId && semesterIdLocal == semesterId) {
                            if (model!!.data.status == 0) {
                                toolbarRightText.visibility = View.VISIBLE
                                toolbarRightText.text = "发表"
                                return
                            }
                        }
                        toolbarRightText.visibility = View.GONE
                    }
                })
    }

    fun loadDiathesisInfo() {
        showProgress()
        HttpRequestHelper.requestBuilder(this, "record/archives_diathesis/connents_info")
                .addHeader("k12av", "1.1")
                .addParams("term_id", termId)
                .addParams("student_id", studentId)
                .addParams("semester", semesterId)
                .build()
                .execute(object : NormalCallBack() {
                    override fun onSuccess(result: Any?) {
                        handleDiathesisInfo(result as BaseModel<SuZhiBaoGaoPingYuModel>?)
                    }

                    override fun onAfter() {
                        hideProgress()
                    }

                    override fun onFail(ret: ws_ret) {
                        // The failure message is shown anchored to editText, and model stays
                        // uninitialised.
                        HintUtils.showHint(editText, ret.msg)
                    }

                    fun handleDiathesisInfo(baseModel: BaseModel<SuZhiBaoGaoPingYuModel>?) {
                        // model is lateinit and set only here; until this response arrives,
                        // showOpinion leaves the field as it is.
                        model = baseModel!!.data
                        // This uses currentType as it is when the response arrives. If the user
                        // switched tabs while the request was running, the text for that tab is
                        // shown.
                        showOpinion(currentType)
                    }
                })
    }


    fun showOpinion(type: Int) {
        if (!::model.isInitialized) return
        // Only 0 and 1 are handled; any other type leaves editText unchanged. An empty or null
        // opinion clears the field, so text from the other tab never stays.
        if (type == PARENT_TYPE) {
            if (!TextUtils.isEmpty(model.opinion)) {
                editText.setText(model.opinion)
            } else {
                editText.setText("")
            }

        } else if (type == STUDENT_TYPE) {
            if (!TextUtils.isEmpty(model.student_opinion)) {
                editText.setText(model.student_opinion)
            } else {
                editText.setText("")
            }
        }
    }


    /**
     * This overrides a hook from BaseToolbarActivity. Any type other than PARENT_TYPE goes to the
     * student endpoint.
     */
    override fun submitOpinion() {
        showProgress()
        var url = ""

        if (currentType == PARENT_TYPE) {
            url = "record/archives_diathesis/opinion_edit"
        } else {
            url = "record/archives_diathesis/student_opinion_edit"
        }

        val builder = HttpRequestHelper.editRequestBuilder(this, url)
                .addHeader("k12av", "1.1")
                .addParams("student_id", studentId)
                .addParams("term_id", termId)
                .addParams("semester", semesterId)

        // Uses the same test as the URL choice above, so "opinion" is always paired with
        // opinion_edit and "student_opinion" with student_opinion_edit.
        val paramName = if (currentType == PARENT_TYPE) "opinion" else "student_opinion"

        val value = editText.text.toString()

        // Spaces at both ends are trimmed before sending. An empty string is still sent.
        builder.addParams(paramName, value.trim())
                .build()
                .execute(object : NormalCallBack() {
                    override fun onSuccess(result: Any?) {
                        handleSubmitResult(result as BaseModel<Any>?)
                    }

                    override fun onAfter() {
                        super.onAfter()
                        hideProgress()
                    }

                    override fun onFail(ret: ws_ret) {
                        HintUtils.showHint(editText, ret.msg)
                    }

                    fun handleSubmitResult(baseModel: BaseModel<Any>?) {
                        // The dialog appears on every success, whatever the response holds.
                        // RESULT_OK is set and the activity finishes only when its button is
                        // pressed.
                        AlertDialog.Builder(this@SuZhiBaoGaoAddPingYuActivity)
                                .setMessage("发表成功")
                                .setPositiveButton("确定") { _, _ ->
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                                .show()
                    }
                })


    }

    /**
     * Both tabs share this handler. Each branch sets the type first, then the style and text,
     * because showOpinion reads the type it is passed.
     */
    @Click(R.id.jiazhangPingYu, R.id.xueshengPingYu)
    fun viewClick(view: View) {
        when (view.id) {
            R.id.jiazhangPingYu -> {
                currentType = PARENT_TYPE
                updateTabStyle(currentType)
                showOpinion(currentType)
            }
            R.id.xueshengPingYu -> {
                currentType = STUDENT_TYPE
                updateTabStyle(currentType)
                showOpinion(currentType)
            }
        }
    }

    /**
     * The selected tab gets the _D63E3E colour at 16sp and the other gets _9b9b9b at 14sp. The two
     * branches mirror each other, so the tabs never look selected together.
     */
    fun updateTabStyle(type: Int) {
        if (type == PARENT_TYPE) {
            jiazhangPingYu.setTextColor(resources.getColor(R.color._D63E3E))
            jiazhangPingYu.textSize = 16f
            xueshengPingYu.setTextColor(resources.getColor(R.color._9b9b9b))
            xueshengPingYu.textSize = 14f
        } else if (type == STUDENT_TYPE) {
            xueshengPingYu.setTextColor(resources.getColor(R.color._D63E3E))
            xueshengPingYu.textSize = 16f
            jiazhangPingYu.setTextColor(resources.getColor(R.color._9b9b9b))
            jiazhangPingYu.textSize = 14f
        }
    }

    /**
     * These are plain Int values that are compared with ==. Their order matters only where code
     * tests against PARENT_TYPE first.
     */
    companion object {

        val PARENT_TYPE = 0
        val STUDENT_TYPE = 1
    }

}
