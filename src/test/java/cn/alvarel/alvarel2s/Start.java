/*
 * Runs the app under Robolectric at the default and the large screen size and prints what its home
 * screen holds. Both tests share show(), which opens the launcher, follows the intent it started
 * to the next activity, then reads the bottom bar's tabs and, through AppDataManager and
 * CacheUtils, the school info and courses the app has kept. launch, nextStarted, texts and app are
 * inherited from AppTestBase.
 */
package cn.alvarel.alvarel2s;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2s.activity.LauncherActivity;
import cn.alvarel.alvarel2s.common.AppDataManager;
import cn.alvarel.alvarel2s.response.CourseModel;
import cn.alvarel.alvarel2s.response.SchoolInfoModel;
import cn.alvarel.alvarel2s.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, with Robolectric as the host: AppTestBase starts the stand-in school server, points
 * the app at it and signs its user in; this opens the launcher, lets the replies arrive and prints
 * the home screen. Run by name: mvn test -Dtest=Start#phone (or #tablet).
 */
public class Start extends AppTestBase {

    @Test
    public void phone() throws Exception {
        show();
    }

    /**
     * Robolectric's large qualifier makes resources from large-size folders apply, so this run
     * differs from phone only in its screen size class.
     */
    @Config(qualifiers = "large")
    @Test
    public void tablet() throws Exception {
        show();
    }

    private void show() throws Exception {
        launch(LauncherActivity.class);
        Intent home = nextStarted();
        // getComponent() is null for an implicit intent, so this needs the launcher to start an
        // explicit one; any activity class it names is opened with that same intent.
        Activity screen = launch(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home);
        ViewGroup bar = screen.findViewById(R.id.bottomNavigatorView);
        List<String> tabs = new ArrayList<>();
        // Every child of the bar is cast to TextView, so a child of another type throws; the
        // selected tab is bracketed, so tabs A and B with B selected print as "A [B]".
        for (int i = 0; i < bar.getChildCount(); i++) {
            String name = ((TextView) bar.getChildAt(i)).getText().toString();
            tabs.add(bar.getChildAt(i).isSelected() ? "[" + name + "]" : name);
        }
        SchoolInfoModel school = AppDataManager.getInstance().getSchoolInfo(app);
        List<String> categories = new ArrayList<>();
        for (SchoolInfoModel.ActivityCategoryEntity category : school.getActivity_category()) {
            categories.add(category.getName());
        }
        List<String> courses = new ArrayList<>();
        for (CourseModel.ListEntity course : CacheUtils.INSTANCE.read(app, "courses", CourseModel.class).getList()) {
            courses.add(course.getName());
        }
        System.out.println("home screen: " + screen.getClass().getSimpleName()
                + "\nshows: " + String.join(" | ", texts(screen))
                + "\ntabs: " + String.join(" ", tabs)
                + "\nfrom the server: school " + school.getSchool_name() + " (" + school.getSchool_code()
                + "), activity categories " + categories + ", courses " + courses);
    }
}
