/*
 * Covers the quality report screen and its comment screen against the test server. Before each
 * test a school with code S0001, term 7 and stage 2 is stored; some tests store stage 1 again or
 * sign in a user whose student or grade id has been changed. Report loads are checked against the
 * REPORT template filled with term id and semester. The grade drawer is driven by pickGrade, and
 * the comment screen is launched with commentIntent, which fixes term 7, student 1001,
 * semester_id_local 2 and stage 2 and takes the semester to show.
 */
package cn.alvarel.alvarel2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2s.activity.SuZhiBaoGaoActivity_;
import cn.alvarel.alvarel2s.activity.SuZhiBaoGaoAddPingYuActivity_;
import cn.alvarel.alvarel2s.common.AppDataManager;
import cn.alvarel.alvarel2s.response.SchoolInfoModel;
import cn.alvarel.alvarel2s.utils.WebAppInterface;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The quality report and its comment screen. */
public class ReportScreensTest extends AppTestBase {
    /**
     * Template of the report page URL; the two %s take the term id and the semester, e.g. (7, 1)
     * for the first semester of the stored term.
     */
    private static final String REPORT = "https://s.reports.example/app/archives/app_archives/quality_report?student_id=1001&term_id=%s&semester=%s&grade_id=5&school_code=S0001&class_id=301&stage=2&phone_type=2&user_id=u1001";

    @Before
    public void storeSchool() {
        // Stage 2 is the default; tests that need stage 1 store the school again before launching.
        storeSchool(2);
    }

    @Test
    public void reportLoadsTheFirstGradeAndItsPage() {
        SuZhiBaoGaoActivity_ report = launch(SuZhiBaoGaoActivity_.class);
        assertTrue(texts(report).containsAll(java.util.Arrays.asList("五年级", "第一学期", "第二学期", "年级")));
        // On the first semester the publish button (rightMenuLeft) is hidden and the progress bar
        // is gone once loaded.
        assertEquals(View.GONE, report.findViewById(R.id.rightMenuLeft).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.topbar_progress).getVisibility());
        WebView page = report.findViewById(R.id.web_view);
        assertEquals(String.format(REPORT, 7, 1), shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // The page must have JavaScript on and a WebAppInterface exposed as addmsg.
        assertTrue(shadowOf(page).getJavascriptInterface("addmsg") instanceof WebAppInterface);
    }

    @Test
    public void aFailedLoadShowsTheMessage() {
        // Student 9999 is unknown to the server, so the screen must show the failure message.
        signIn(student(9999));
        assertTrue(texts(launch(SuZhiBaoGaoActivity_.class)).contains("未知的学生 9999"));
    }

    @Test
    public void semesterTabsAndTheGradeDrawerReloadTheReport() {
        SuZhiBaoGaoActivity_ report = launch(SuZhiBaoGaoActivity_.class);
        WebView page = report.findViewById(R.id.web_view);
        report.findViewById(R.id.right_term).performClick();
        // The second semester reloads with semester 2 and shows the 发表 button; going back to the
        // first hides it.
        assertEquals(String.format(REPORT, 7, 2), shadowOf(page).getLastLoadedUrl());
        assertEquals("发表", ((TextView) report.findViewById(R.id.rightMenuLeft)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.rightMenuLeft).getVisibility());
        report.findViewById(R.id.left_term).performClick();
        assertEquals(String.format(REPORT, 7, 1), shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, report.findViewById(R.id.rightMenuLeft).getVisibility());

        DrawerLayout drawer = report.findViewById(R.id.drawer_layout);
        report.findViewById(R.id.topbar_right).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        RecyclerView grades = report.findViewById(R.id.suzhi_recycler);
        // Picking row 1 must close the drawer, show 四年级, reload with term 6 and hide the
        // second-semester tab.
        pickGrade(report, 1);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertTrue(texts(report).contains("四年级"));
        assertEquals(String.format(REPORT, 6, 1), shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, report.findViewById(R.id.right_term).getVisibility());
        TextView first = grades.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_term);
        // After row 1 is picked, row 0's term text uses colour _4a4a4a.
        assertEquals(report.getResources().getColor(R.color._4a4a4a), first.getCurrentTextColor());
    }

    @Test
    public void stageOnePublishesOnBothSemestersOnceAGradeHasAReport() {
        // Stage 1 is stored before launching; after both semester tabs are clicked the publish
        // button must be visible.
        storeSchool(1);
        SuZhiBaoGaoActivity_ report = launch(SuZhiBaoGaoActivity_.class);
        report.findViewById(R.id.left_term).performClick();
        report.findViewById(R.id.right_term).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.rightMenuLeft).getVisibility());
        report.findViewById(R.id.topbar_right).performClick();
        pickGrade(report, 2);
        // Grade row 2 shows the content view and row 0 hides it, yet publishing still starts the
        // comment screen with request code 100.
        assertEquals(View.VISIBLE, report.findViewById(R.id.content).getVisibility());
        report.findViewById(R.id.topbar_right).performClick();
        pickGrade(report, 0);
        assertEquals(View.GONE, report.findViewById(R.id.content).getVisibility());
        report.findViewById(R.id.rightMenuLeft).performClick();
        assertEquals(100, shadowOf(report).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void withoutTermsOrSemestersTheGradesStillOpen() {
        // A user with grade 9 still gets the drawer; picking row 1 loads the report with grade_id
        // 9 and term 6.
        signIn(grade(9));
        SuZhiBaoGaoActivity_ report = launch(SuZhiBaoGaoActivity_.class);
        report.findViewById(R.id.topbar_right).performClick();
        pickGrade(report, 1);
        assertEquals(String.format(REPORT, 6, 1).replace("grade_id=5", "grade_id=9"),
                shadowOf((WebView) report.findViewById(R.id.web_view)).getLastLoadedUrl());

        signIn(grade(4));
        report = launch(SuZhiBaoGaoActivity_.class);
        report.findViewById(R.id.topbar_right).performClick();
        pickGrade(report, 1);
        assertEquals(View.VISIBLE, report.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void withoutGradesOrReportTheScreenHints() {
        storeSchool(1);
        // Student 1002 has neither grades nor a report: the drawer hints 暂无年级选项卡 and publishing
        // shows 暂无素质报告单 without starting any screen.
        signIn(student(1002));
        SuZhiBaoGaoActivity_ report = launch(SuZhiBaoGaoActivity_.class);
        report.findViewById(R.id.topbar_right).performClick();
        slide(report.findViewById(R.id.drawer_layout));
        assertTrue(texts(report).contains("暂无年级选项卡"));
        report.findViewById(R.id.rightMenuLeft).performClick();
        settle();
        assertTrue(texts(report).contains("暂无素质报告单"));
        assertNull(shadowOf(report).getNextStartedActivity());
    }

    @Test
    public void publishOpensTheCommentScreenAndReloadsOnItsResult() {
        SuZhiBaoGaoActivity_ report = launch(SuZhiBaoGaoActivity_.class);
        report.findViewById(R.id.right_term).performClick();
        report.findViewById(R.id.rightMenuLeft).performClick();
        // Publishing on semester 2 starts the comment screen for a result with request code 100,
        // passing both semester extras and the student id.
        ShadowActivity.IntentForResult comment = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(100, comment.requestCode);
        assertEquals(SuZhiBaoGaoAddPingYuActivity_.class.getName(), comment.intent.getComponent().getClassName());
        assertEquals(2, comment.intent.getIntExtra("semester_id", 0));
        assertEquals(2, comment.intent.getIntExtra("semester_id_local", 0));
        assertEquals(1001, comment.intent.getIntExtra("student_id", 0));

        WebView page = report.findViewById(R.id.web_view);
        // A cancelled result leaves the page alone; only RESULT_OK reloads it, exactly once.
        shadowOf(report).receiveResult(comment.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, shadowOf(page).getReloadInvocations());
        shadowOf(report).receiveResult(comment.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // The top bar's back button finishes the report.
        report.findViewById(R.id.topbar_back).performClick();
        assertTrue(report.isFinishing());
    }

    @Test
    public void commentScreenShowsTheOpinionsOfAnEarlierSemester() {
        // Semester 1 with semester_id_local 2 shows the stored parent opinion and hides the
        // publish action.
        SuZhiBaoGaoAddPingYuActivity_ comment = launch(SuZhiBaoGaoAddPingYuActivity_.class, commentIntent(1));
        EditText text = comment.findViewById(R.id.editText);
        assertEquals("孩子本学期进步很大。", text.getText().toString());
        assertTrue(texts(comment).containsAll(java.util.Arrays.asList("添加评语", "家长评语", "学生评语", "还可以输入130字")));
        assertEquals(View.GONE, comment.findViewById(R.id.toolbarRightText).getVisibility());
        // Switching to the student opinion clears the text; the counter reads 140 left, so the
        // 10-character parent text had left 130.
        comment.findViewById(R.id.xueshengPingYu).performClick();
        assertEquals("", text.getText().toString());
        assertEquals("还可以输入140字", ((TextView) comment.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void publishingSendsTheTrimmedOpinion() {
        SuZhiBaoGaoAddPingYuActivity_ comment = launch(SuZhiBaoGaoAddPingYuActivity_.class, commentIntent(2));
        assertTrue(texts(comment).contains("家长的意见与希望"));
        assertEquals(View.GONE, comment.findViewById(R.id.xueshengPingYu).getVisibility());
        ((EditText) comment.findViewById(R.id.editText)).setText("  好好学习  ");
        // The padded text is published; confirming the 发表成功 dialog must set RESULT_OK and finish
        // the screen.
        comment.findViewById(R.id.toolbarRightText).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("发表成功", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        assertTrue(comment.isFinishing());

        // Reopening the same semester must show what was sent, without the surrounding spaces.
        EditText again = launch(SuZhiBaoGaoAddPingYuActivity_.class, commentIntent(2)).findViewById(R.id.editText);
        assertEquals("好好学习", again.getText().toString());
    }

    @Test
    public void aFailedCommentLoadShowsTheMessage() {
        // The same intent with unknown student 9999 makes the load fail and shows the server
        // message.
        Intent intent = commentIntent(1).putExtra("student_id", 9999);
        SuZhiBaoGaoAddPingYuActivity_ comment = launch(SuZhiBaoGaoAddPingYuActivity_.class, intent);
        assertTrue(texts(comment).contains("未知的学生 9999"));
        comment.findViewById(R.id.xueshengPingYu).performClick();
        // After the failed load, tapping 学生评语 still changes its text colour to _D63E3E.
        assertEquals(comment.getResources().getColor(R.color._D63E3E),
                ((TextView) comment.findViewById(R.id.xueshengPingYu)).getCurrentTextColor());
    }

    /**
     * Replaces the stored school info with code S0001, term 7 and the given stage; every other
     * field keeps its default.
     */
    private void storeSchool(int stage) {
        SchoolInfoModel school = new SchoolInfoModel();
        school.setSchool_code("S0001");
        school.setTerm_id(7);
        school.setStage(stage);
        AppDataManager.getInstance().saveSchoolInfo(app, school);
    }

    /**
     * Copies the test server's user with details.student_id replaced, for signIn.
     */
    private JsonObject student(int id) {
        JsonObject user = server.user();
        user.getAsJsonObject("details").addProperty("student_id", id);
        return user;
    }

    /**
     * Copies the test server's user with details.grade_id replaced, for signIn.
     */
    private JsonObject grade(int id) {
        JsonObject user = server.user();
        user.getAsJsonObject("details").addProperty("grade_id", id);
        return user;
    }

    /** Picks a row of the open grade drawer and lets the drawer close. */
    private static void pickGrade(SuZhiBaoGaoActivity_ report, int position) {
        DrawerLayout drawer = report.findViewById(R.id.drawer_layout);
        // The first slide finishes the opening animation so the row can be clicked; the second
        // lets the drawer close after the pick.
        slide(drawer);
        ((RecyclerView) report.findViewById(R.id.suzhi_recycler)).findViewHolderForAdapterPosition(position).itemView.performClick();
        slide(drawer);
    }

    private Intent commentIntent(int semester) {
        return new Intent(app, SuZhiBaoGaoAddPingYuActivity_.class).putExtra("term_id", 7).putExtra("student_id", 1001)
                .putExtra("semester_id", semester).putExtra("semester_id_local", 2).putExtra("stage", 2);
    }
}
