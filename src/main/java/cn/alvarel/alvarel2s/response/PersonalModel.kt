package cn.alvarel.alvarel2s.response

/** The signed-in user, as the sign-in stores it. sex 1 is a boy. */
class PersonalModel {
    var user_id = ""
    var school_name = ""
    var term_id = 0
    var details = Details()

    class Details {
        var name = ""
        var sex = 0
        var avatar = ""
        var class_id = 0
        var grade_id = 0
        var student_id = 0
    }
}
