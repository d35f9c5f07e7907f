package cn.alvarel.alvarel2s.response

/** A student's grades (record/grade_option), each with its term. */
class GradeOptonModel {
    var list = ArrayList<ListBean>()

    class ListBean {
        var name = ""
        var term_id = 0
        var isSelected = false
    }
}
