/*
 * Checks the 学习 tab (bar index 1) and the 成长记录 tab (index 3): titles, row names, group dividers,
 * icons, refresh state, cached menu data, and what each row starts when tapped. openTab launches a
 * fresh IndexActivity into the activity field and clicks the bar; row scrolls the list so the
 * wanted position is bound before its view is read; tap clicks a row and returns the next started
 * intent, or null when nothing was started. Every helper settles after acting, so views and
 * intents are ready when read.
 */
package cn.alvarel.alvarel2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2s.activity.ActiveListActivity_;
import cn.alvarel.alvarel2s.activity.IndexActivity;
import cn.alvarel.alvarel2s.activity.IndexActivityForPad;
import cn.alvarel.alvarel2s.activity.KeTangActivity_;
import cn.alvarel.alvarel2s.activity.SuZhiBaoGaoActivity_;
import cn.alvarel.alvarel2s.activity.WebViewForOneActivity_;
import cn.alvarel.alvarel2s.utils.HttpRequestHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 学习 and 成长记录 tabs and what their rows open. */
public class MenuTabsTest extends AppTestBase {
    /**
     * Set by openTab to the latest home screen; tests read toasts and texts from it.
     */
    private IndexActivity activity;

    @Test
    public void studyTabListsItsGroups() {
        View tab = openTab(1);
        assertEquals("学习", ((TextView) tab.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("课堂", "练习", "课程表", "测评", "学科活动", "口语练习", "阅读", "听力练习", "学习报告"), names(tab));
        // A divider shows on the first row of each group and is hidden on the rest: rows 0 and 3
        // start groups and row 1 does not.
        assertEquals(View.VISIBLE, row(tab, 0).findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE, row(tab, 1).findViewById(R.id.divider).getVisibility());
        assertEquals(View.VISIBLE, row(tab, 3).findViewById(R.id.divider).getVisibility());
        TextView icon = row(tab, 0).findViewById(R.id.menu_icon);
        // The icon is a text glyph, U+270E, tinted #3A7BD5, rather than an image.
        assertEquals("\u270E", icon.getText().toString());
        assertEquals(Color.parseColor("#3A7BD5"), icon.getCurrentTextColor());
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.mStudyRefresh)).isRefreshing());
        // The loaded menu is also kept in the cache preferences under study_index; the record tab
        // uses record_index.
        assertTrue(app.getSharedPreferences("cache", 0).getString("study_index", "").contains("课程表"));
    }

    @Test
    public void recordTabListsItsEntries() {
        View tab = openTab(3);
        assertEquals("成长记录", ((TextView) tab.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("素质报告单", "学籍卡", "成长足迹", "班级活动", "口语练习"), names(tab));
        assertEquals(View.VISIBLE, row(tab, 0).findViewById(R.id.divider).getVisibility());
        assertEquals(View.GONE, row(tab, 1).findViewById(R.id.divider).getVisibility());
        assertTrue(app.getSharedPreferences("cache", 0).getString("record_index", "").contains("学籍卡"));
    }

    @Config(qualifiers = "large")
    @Test
    public void onATabletTheTabsHideTheirTitleBar() {
        // On a large screen the tablet home screen hosts the same tabs, and their own app bar is
        // hidden.
        View tab = openTabOf(launch(IndexActivityForPad.class), 1);
        assertEquals(View.GONE, tab.findViewById(R.id.app_bar_layout).getVisibility());
    }

    @Test
    public void studyRowsOpenWhatTheirEventSays() {
        View tab = openTab(1);
        Intent keTang = tap(tab, 0);
        assertEquals(KeTangActivity_.class.getName(), keTang.getComponent().getClassName());
        // The intent is written to a Parcel and read back so the course_list extra must survive
        // serialising; setExtrasClassLoader lets the list's element classes resolve.
        Parcel parcel = Parcel.obtain();
        keTang.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent parcelled = Intent.CREATOR.createFromParcel(parcel);
        parcelled.setExtrasClassLoader(getClass().getClassLoader());
        // Two courses must reach the 课堂 screen.
        assertEquals(2, ((List<?>) parcelled.getSerializableExtra("course_list")).size());
        assertTrue(texts(launch(KeTangActivity_.class, keTang)).contains("课堂"));

        Intent active = tap(tab, 4);
        assertEquals(ActiveListActivity_.class.getName(), active.getComponent().getClassName());
        assertEquals("http://s.school.example/app/activity/app_activity/index", active.getStringExtra("url"));

        // Row 6 opens a web page titled 阅读; launching that intent checks the WebView really loads
        // the URL.
        Intent page = tap(tab, 6);
        assertEquals("阅读", page.getStringExtra("title"));
        WebViewForOneActivity_ web = launch(WebViewForOneActivity_.class, page);
        assertTrue(texts(web).contains("阅读"));
        assertEquals("http://s.school.example/app/reading/index",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("http://s.school.example/app/report/index", tap(tab, 8).getStringExtra("url"));
    }

    @Test
    public void anAppRowOpensTheInstalledAppWithItsParameters() {
        View tab = openTab(1);
        // With no launcher activity resolvable for the app's package, tapping row 5 starts nothing
        // and a hint naming the app is shown.
        assertEquals(null, tap(tab, 5));
        assertTrue(texts(activity).contains("请先下载应用口语练习"));

        // Registers a launcher activity for com.example.speaking with the shadow package manager
        // so the row can resolve and start it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.speaking";
        info.activityInfo.name = "com.example.speaking.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.speaking"), info);
        Intent launched = tap(tab, 5);
        assertEquals("com.example.speaking", launched.getComponent().getPackageName());
        // The app is started with student id 1001 and mode practice as string extras.
        assertEquals("1001", launched.getStringExtra("student_id"));
        assertEquals("practice", launched.getStringExtra("mode"));
        // Row 7 of 学习 and row 4 of 成长记录 open the same app package.
        assertEquals("com.example.speaking", tap(tab, 7).getComponent().getPackageName());
        assertEquals("com.example.speaking", tap(openTab(3), 4).getComponent().getPackageName());
    }

    @Test
    public void recordRowsOpenWhatTheirEventSays() {
        View tab = openTab(3);
        assertEquals(SuZhiBaoGaoActivity_.class.getName(), tap(tab, 0).getComponent().getClassName());
        Intent card = tap(tab, 1);
        assertEquals("李明的学籍卡", card.getStringExtra("title"));
        // The title is the student's name followed by 的学籍卡, and the URL ends with the student's
        // id, 1001.
        assertTrue(card.getStringExtra("url").endsWith("app_archives/cards?student_id=1001"));
        assertEquals(ActiveListActivity_.class.getName(), tap(tab, 3).getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsTheMessage() {
        HttpRequestHelper.setBaseUrl("http://127.0.0.1:1/");
        View tab = openTab(3);
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.mStudyRefresh)).isRefreshing());
        // The connection error, beginning Failed to connect, is shown and refreshing has stopped.
        assertTrue(texts(activity).stream().anyMatch(text -> text.startsWith("Failed to connect")));
    }

    private View openTab(int index) {
        activity = launch(IndexActivity.class);
        return openTabOf(activity, index);
    }

    private View openTabOf(android.support.v4.app.FragmentActivity home, int index) {
        ((ViewGroup) home.findViewById(R.id.bottomNavigatorView)).getChildAt(index).performClick();
        settle();
        // Each tab fragment is tagged tab_ plus its bar index, e.g. tab_3 for 成长记录.
        return home.getSupportFragmentManager().findFragmentByTag("tab_" + index).getView();
    }

    private static View row(View tab, int position) {
        RecyclerView list = tab.findViewById(R.id.mStudyRv);
        // A RecyclerView has holders only for bound positions, so scrolling first keeps
        // findViewHolderForAdapterPosition from returning null for rows off screen.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(View tab) {
        List<String> names = new ArrayList<>();
        // The count comes from the adapter, not from the visible children, so rows off screen are
        // included.
        for (int i = 0; i < ((RecyclerView) tab.findViewById(R.id.mStudyRv)).getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(tab, i).findViewById(R.id.menu_name)).getText().toString());
        }
        return names;
    }

    private Intent tap(View tab, int position) {
        row(tab, position).performClick();
        settle();
        // Read right after the click so each intent is matched to its row; null means the row
        // started nothing.
        return nextStarted();
    }
}
