package cn.alvarel.alvarel2s.response

/** The study menu (school_public/2c_app_studies_menu): groups of entries and the class's courses. */
class StudentMenuModel {
    var studies = StudiesEntity()

    class StudiesEntity {
        var course = ArrayList<CourseModel.ListEntity>()
        var function = ArrayList<FunctionEntity>()

        class FunctionEntity {
            var list = ArrayList<ListBean>()

            class ListBean : RecordModel.ListBean() {
                var count = 0
                var isHeader = false
            }
        }
    }
}
