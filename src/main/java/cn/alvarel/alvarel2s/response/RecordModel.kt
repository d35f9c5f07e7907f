package cn.alvarel.alvarel2s.response

/** The growth-record menu (school_public/2c_app_growth_menu). */
class RecordModel {
    var list = ArrayList<ListBean>()

    /** A menu entry: its event says what a tap opens (see the fragments' openItem). */
    open class ListBean {
        var function_id = 0
        var function_name = ""
        var icon = ""
        var colour = ""
        var event = ""
        var url = ""
        var android_package = ""
        var package_parameter = ""
    }
}
