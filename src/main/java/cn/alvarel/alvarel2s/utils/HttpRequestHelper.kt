package cn.alvarel.alvarel2s.utils

import android.app.Activity
import android.content.Context
import android.jiang.com.library.ws_ret
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import cn.alvarel.alvarel2s.response.BaseModel
import cn.alvarel.alvarel2s.response.CourseModel
import cn.alvarel.alvarel2s.response.GradeOptonModel
import cn.alvarel.alvarel2s.response.NormalCallBack
import cn.alvarel.alvarel2s.response.RecordModel
import cn.alvarel.alvarel2s.response.SchoolInfoModel
import cn.alvarel.alvarel2s.response.StudentMenuModel
import cn.alvarel.alvarel2s.response.StudentXueNian
import cn.alvarel.alvarel2s.response.SuZhiBaoGaoPingYuModel
import cn.alvarel.alvarel2s.response.SuzhiShangbaoModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import java.io.IOException

/**
 * Sends a path with its parameters and headers to the school's server, off the main thread, and
 * reports the reply to a NormalCallBack on the main thread, with the path's model as the data.
 */
object HttpRequestHelper {

    /** The server's base address; runs and tests point it at another server. */
    @JvmStatic
    var baseUrl = "http://s.school.example/"

    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    private val models = mapOf<String, Class<*>>(
            "school_public/school_info" to SchoolInfoModel::class.java,
            "school_public/class_course" to CourseModel::class.java,
            "school_public/2c_app_studies_menu" to StudentMenuModel::class.java,
            "school_public/2c_app_growth_menu" to RecordModel::class.java,
            "record/grade_option" to GradeOptonModel::class.java,
            "record/archives_diathesis/term_list" to StudentXueNian::class.java,
            "record/archives/student_id_report_status" to SuzhiShangbaoModel::class.java,
            "record/archives_diathesis/connents_info" to SuZhiBaoGaoPingYuModel::class.java)

    @JvmStatic
    fun request(context: Context?, path: String) = Builder(path)

    @JvmStatic
    fun createRequest(context: Context?, path: String) = request(context, path)

    @JvmStatic
    fun requestBuilder(context: Context?, path: String) = request(context, path)

    @JvmStatic
    fun editRequestBuilder(context: Context?, path: String) = request(context, path)

    class Builder(private val path: String) {
        private var owner: Any? = null
        private val params = FormBody.Builder()
        private val request = Request.Builder()

        /** Ties the request to a screen: once the screen is gone, nothing is called back. */
        fun with(owner: Any) = apply { this.owner = owner }

        fun addParams(name: String, value: String) = apply { params.add(name, value) }

        fun addHeader(name: String, value: String) = apply { request.addHeader(name, value) }

        fun build() = RequestCall(request.url(baseUrl + path).post(params.build()).build(), owner,
                models[path] ?: Any::class.java)
    }

    class RequestCall(private val request: Request, private val owner: Any?, private val model: Class<*>) {

        fun execute(callBack: NormalCallBack) {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    deliver(callBack) { onFail(ws_ret(e.message)) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = response.use { it.body!!.string() }
                    if (response.code == 403) {
                        mainHandler.post { EventBus.getDefault().post(403) }
                    }
                    if (!response.isSuccessful) {
                        deliver(callBack) { onFail(ws_ret("HTTP " + response.code)) }
                        return
                    }
                    val reply = try {
                        gson.fromJson<BaseModel<*>>(body, TypeToken.getParameterized(BaseModel::class.java, model).type)
                    } catch (e: RuntimeException) {
                        deliver(callBack) { onFail(ws_ret(e.message)) }
                        return
                    }
                    deliver(callBack) {
                        when {
                            reply.code != 0 -> onFail(ws_ret(reply.msg))
                            reply.data == null -> onNoData(ws_ret(reply.msg))
                            else -> onSuccess(reply)
                        }
                    }
                }
            })
        }

        private fun deliver(callBack: NormalCallBack, result: NormalCallBack.() -> Unit) {
            mainHandler.post {
                if (!isGone(owner)) {
                    callBack.result()
                    callBack.onAfter()
                }
            }
        }

        private fun isGone(owner: Any?) = when (owner) {
            is Activity -> owner.isDestroyed
            is Fragment -> !owner.isAdded
            else -> false
        }
    }
}
