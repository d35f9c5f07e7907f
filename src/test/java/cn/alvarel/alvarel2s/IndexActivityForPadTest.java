/*
 * Exercises the tablet home screen under the large qualifier: the launcher routes to it, the top
 * bar and end drawer show the signed-in user, back closes an open drawer instead of leaving, a
 * RefreshEvent reloads the avatar, and a school with development hidden ignores the third tab.
 * Drawer moves are animated, so each open or close is followed by slide() before its state is
 * asserted. Started screens are read back with nextStarted() right after each click, in click
 * order.
 */
package cn.alvarel.alvarel2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.activity.IndexActivityForPad;
import cn.alvarel.alvarel2s.activity.LauncherActivity;
import cn.alvarel.alvarel2s.activity.PersonInfoActivity;
import cn.alvarel.alvarel2s.activity.SecuritySetActivity_;
import cn.alvarel.alvarel2s.activity.SystemSettingActivity;
import cn.alvarel.alvarel2s.event.RefreshEvent;
import cn.alvarel.alvarel2s.response.SchoolInfoModel;
import cn.alvarel.alvarel2s.common.AppDataManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The tablet's home screen. */
@Config(qualifiers = "large")
public class IndexActivityForPadTest extends AppTestBase {

    @Test
    public void launcherOpensTheTabletHomeScreen() {
        launch(LauncherActivity.class);
        // With the large qualifier the launcher must start the tablet screen rather than
        // IndexActivity.
        assertEquals(IndexActivityForPad.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void topBarAndDrawerShowTheStoredUser() {
        IndexActivityForPad activity = launch(IndexActivityForPad.class);
        assertEquals("实验小学", ((android.widget.TextView) activity.findViewById(R.id.toolbar_school_name)).getText());
        assertTrue(texts(activity).contains("李明"));
        SimpleDraweeView avatar = activity.findViewById(R.id.toolbar_usericon);
        // The stored user has no avatar URL, so only a placeholder is expected.
        assertTrue(avatar.getHierarchy().hasPlaceholderImage());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_pad);
        // Tapping the avatar opens the drawer at the end edge.
        avatar.performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertTrue(texts(activity).containsAll(java.util.Arrays.asList("李明", "实验小学", "个人信息", "系统设置", "账号安全")));
        // A tap on the student name while the drawer is open must close it.
        activity.findViewById(R.id.toolbar_stu_name).performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));

        // Each drawer row starts its own screen; nextStarted() is checked after every click so
        // each intent is matched to its row.
        activity.findViewById(R.id.drawer_grxx_layout).performClick();
        assertEquals(PersonInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.drawer_xtsz_layout).performClick();
        assertEquals(SystemSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.drawer_zhaq_layout).performClick();
        assertEquals(SecuritySetActivity_.class.getName(), nextStarted().getComponent().getClassName());
        // The person info screen is also launched to check that its title shows.
        assertTrue(texts(launch(PersonInfoActivity.class)).contains("个人信息"));
    }

    @Test
    public void backClosesAnOpenDrawer() {
        IndexActivityForPad activity = launch(IndexActivityForPad.class);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_pad);
        drawer.openDrawer(Gravity.END);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        // Back with an open drawer must close it and leave the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void avatarsReloadWhenTheUserChanges() {
        IndexActivityForPad activity = launch(IndexActivityForPad.class);
        JsonObject user = server.user();
        // The test checks only that the avatar controller refers to this URL, not that the image
        // loads.
        user.getAsJsonObject("details").addProperty("avatar", "http://127.0.0.1:1/avatar.png");
        signIn(user);
        // A RefreshEvent with code 10025 after signIn must make the screen read the new avatar
        // URL.
        EventBus.getDefault().post(new RefreshEvent(10025));
        SimpleDraweeView avatar = activity.findViewById(R.id.toolbar_usericon);
        assertTrue(avatar.getController().toString().contains("avatar.png"));
    }

    @Test
    public void aSchoolWithoutDevelopmentKeepsTheCurrentTab() {
        SchoolInfoModel school = new SchoolInfoModel();
        // With development visibility 0 the third tab must not open: tab_0 stays visible and no
        // tab_2 fragment is added.
        school.setDevelopment_visible(0);
        AppDataManager.getInstance().saveSchoolInfo(app, school);
        IndexActivityForPad activity = launch(IndexActivityForPad.class);
        ViewGroup bar = activity.findViewById(R.id.bottomNavigatorView);
        // Child 2 of the bottom bar is the 发展 tab.
        bar.getChildAt(2).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab_0").isVisible());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("tab_2"));
    }
}
