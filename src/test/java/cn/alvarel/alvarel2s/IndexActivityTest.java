/*
 * Exercises the phone home screen: launcher routing, bottom-bar tab switching kept across a
 * recreate, the school info and course cache written at start-up from the server or from defaults
 * when it fails, the double-back exit, and the sign-out screen on an HTTP 403. The test instance
 * subscribes itself to the default EventBus only around one launch, collecting RefreshEvent codes
 * into refreshCodes. courseNames reads the cached course list and current finds the fragment that
 * is shown.
 */
package cn.alvarel.alvarel2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.activity.IndexActivity;
import cn.alvarel.alvarel2s.activity.LauncherActivity;
import cn.alvarel.alvarel2s.activity.LoginOutActivity_;
import cn.alvarel.alvarel2s.common.AppDataManager;
import cn.alvarel.alvarel2s.event.RefreshEvent;
import cn.alvarel.alvarel2s.fragment.DynamicFragment;
import cn.alvarel.alvarel2s.fragment.RecordFragment;
import cn.alvarel.alvarel2s.response.CourseModel;
import cn.alvarel.alvarel2s.utils.HttpRequestHelper;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's home screen. */
public class IndexActivityTest extends AppTestBase {
    /**
     * Collected by onRefresh only while this test is registered with EventBus.
     */
    private final List<Integer> refreshCodes = new ArrayList<>();

    /**
     * EventBus calls this for every RefreshEvent posted while the test is registered; subscriber
     * methods must be public for EventBus to find them.
     */
    @Subscribe
    public void onRefresh(RefreshEvent event) {
        refreshCodes.add(event.getCode());
    }

    @Test
    public void launcherOpensThePhoneHomeScreen() {
        launch(LauncherActivity.class);
        assertEquals(IndexActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tabsFollowTheBarAndSurviveARotation() {
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity activity = controller.get();
        ViewGroup bar = activity.findViewById(R.id.bottomNavigatorView);
        // Entries 1 to 4 of the screen's texts must be the four tab labels in bar order.
        assertEquals(Arrays.asList("动态", "学习", "发展", "成长记录"), texts(activity).subList(1, 5));
        assertTrue(bar.getChildAt(0).isSelected());
        assertTrue(current(activity) instanceof DynamicFragment);

        bar.getChildAt(3).performClick();
        assertTrue(current(activity) instanceof RecordFragment);
        assertTrue(bar.getChildAt(3).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());

        // recreate() rebuilds the activity as a rotation would; settle() lets the restored
        // fragments attach before the tab is checked, and tab 3 must still be current and
        // selected.
        IndexActivity recreated = controller.recreate().get();
        settle();
        assertTrue(current(recreated) instanceof RecordFragment);
        assertTrue(((ViewGroup) recreated.findViewById(R.id.bottomNavigatorView)).getChildAt(3).isSelected());
        controller.destroy();
    }

    @Test
    public void savesTheSchoolAndTheCoursesWithTheirFirstEntries() {
        // Registered only around the launch so that exactly the start-up events are counted, and
        // unregistered before any assertion can fail.
        EventBus.getDefault().register(this);
        launch(IndexActivity.class);
        EventBus.getDefault().unregister(this);
        assertEquals("实验小学", AppDataManager.getInstance().getSchoolInfo(app).getSchool_name());
        assertEquals("全部", AppDataManager.getInstance().getSchoolInfo(app).getActivity_category().get(0).getName());
        assertEquals(Arrays.asList("全科", "语文", "数学", "英语"), courseNames());
        // Start-up must post code 10025 twice.
        assertEquals(Arrays.asList(10025, 10025), refreshCodes);
    }

    @Test
    public void savesTheDefaultsWhenTheServerFails() {
        // Pointing the helper at port 1 on loopback makes start-up requests fail, so the defaults
        // are stored: a single 全部 category and only the 全科 course.
        HttpRequestHelper.setBaseUrl("http://127.0.0.1:1/");
        launch(IndexActivity.class);
        assertEquals("全部", AppDataManager.getInstance().getSchoolInfo(app).getActivity_category().get(0).getName());
        assertEquals(1, AppDataManager.getInstance().getSchoolInfo(app).getActivity_category().size());
        assertEquals(Arrays.asList("全科"), courseNames());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheApp() {
        IndexActivity activity = launch(IndexActivity.class);
        // The first back only shows the toast; a second press within two seconds finishes the
        // activity, and here both presses come at once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void a403ReplyOpensTheSignOutScreen() throws Exception {
        // A local server on a free port (0) answers every path with 403 and no body, since a
        // length of -1 means no response body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        refusing.start();
        HttpRequestHelper.setBaseUrl("http://127.0.0.1:" + refusing.getAddress().getPort() + "/");
        launch(IndexActivity.class);
        // Stopped once the launch has handled the 403 replies; a delay of 0 stops it at once.
        refusing.stop(0);
        // A 403 reply must start the sign-out screen, which then shows 登录已失效.
        assertEquals(LoginOutActivity_.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(texts(launch(LoginOutActivity_.class)).contains("登录已失效"));
    }

    private List<String> courseNames() {
        List<String> names = new ArrayList<>();
        // Reads the courses entry that start-up wrote to the cache.
        CourseModel courses = cn.alvarel.alvarel2s.utils.CacheUtils.INSTANCE.read(app, "courses", CourseModel.class);
        for (CourseModel.ListEntity course : courses.getList()) {
            names.add(course.getName());
        }
        return names;
    }

    /**
     * Returns the first fragment that is not hidden, or null if all are; the home screen keeps
     * several tab fragments and shows one, so this is the current tab.
     */
    private static android.support.v4.app.Fragment current(IndexActivity activity) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }
}
