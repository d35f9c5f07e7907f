package cn.alvarel.alvarel2s.common

import android.content.Context
import cn.alvarel.alvarel2s.response.CourseModel
import cn.alvarel.alvarel2s.response.PersonalModel
import cn.alvarel.alvarel2s.response.SchoolInfoModel
import cn.alvarel.alvarel2s.utils.CacheUtils

/** The stored data: the signed-in user (as the sign-in left it under USER), the school's info and the courses. */
class AppDataManager private constructor() {

    fun saveCourses(context: Context, courseModel: CourseModel?) = CacheUtils.save(context, COURSES, courseModel)

    fun saveSchoolInfo(context: Context, schoolInfoModel: SchoolInfoModel?) =
            CacheUtils.save(context, SCHOOL_INFO, schoolInfoModel)

    fun getSchoolInfo(context: Context) =
            CacheUtils.read(context, SCHOOL_INFO, SchoolInfoModel::class.java) ?: SchoolInfoModel()

    fun getPersonalModel(context: Context) = CacheUtils.read(context, USER, PersonalModel::class.java) ?: PersonalModel()

    fun getPersonModel(context: Context) = getPersonalModel(context)

    fun getUser(context: Context) = getPersonalModel(context)

    fun getUserInfo(context: Context) = getPersonalModel(context)

    companion object {
        const val USER = "user"
        private const val SCHOOL_INFO = "school_info"
        private const val COURSES = "courses"
        private val instance = AppDataManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
