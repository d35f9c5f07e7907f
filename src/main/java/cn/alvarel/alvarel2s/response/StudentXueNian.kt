package cn.alvarel.alvarel2s.response

/** A grade's terms and their semesters (record/archives_diathesis/term_list); visible 1 shows one. */
class StudentXueNian {
    var list = ArrayList<ListBean>()

    class ListBean {
        var term_id = 0
        var semester_list = ArrayList<SemesterBean>()
    }

    class SemesterBean {
        var semester = 0
        var semester_name = ""
        var visible = 0
    }
}
