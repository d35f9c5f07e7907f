package cn.alvarel.alvarel2s.response

/** The opinions on a quality report (record/archives_diathesis/connents_info). */
class SuZhiBaoGaoPingYuModel {
    var opinion = ""
    var student_opinion = ""
}
