package cn.alvarel.alvarel2s.response

import java.io.Serializable

/** The class's courses (school_public/class_course). */
class CourseModel {
    var list = ArrayList<ListEntity>()

    class ListEntity(var id: Int = 0, var name: String = "", var isSelected: Boolean = false) : Serializable
}
