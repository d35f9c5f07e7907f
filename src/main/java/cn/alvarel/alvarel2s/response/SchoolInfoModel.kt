package cn.alvarel.alvarel2s.response

/** The school's info (school_public/school_info). development_visible 0 hides the development tab. */
class SchoolInfoModel {
    var school_name = ""
    var school_code = ""
    var term_id = 0
    var stage = 0
    var development_visible = 1
    var activity_category = ArrayList<ActivityCategoryEntity>()

    class ActivityCategoryEntity(var id: Int = 0, var type: Int = 0, var name: String = "", var isSelected: Boolean = false)
}
