package cn.alvarel.alvarel2s.response

/** A quality report's state (record/archives/student_id_report_status): 0 while unpublished. */
class SuzhiShangbaoModel {
    var status = 0
}
