/*
 * Drives HttpRequestHelper's builder against the test server and records, in the shared calls
 * list, which NormalCallBack method each reply reaches. requestCourses builds a
 * school_public/class_course request for one class id, optionally ties it to an owner, executes it
 * and settles before returning, so entries appear in request order. The list is an instance field,
 * so each test starts with it empty.
 */
package cn.alvarel.alvarel2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.jiang.com.library.ws_ret;

import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.HttpRequestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the callbacks get of the server's replies. */
public class HttpRequestHelperTest extends AppTestBase {
    /**
     * Filled by the callbacks in the order they fire; tests compare the whole list at once.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void eachReplyReachesItsCallbackThenOnAfter() {
        requestCourses("301", null);
        requestCourses("999", null);
        requestCourses("302", null);
        // Class 301 must give data, 999 a failure carrying the server's message, and 302 no data,
        // each followed by onAfter.
        assertEquals(Arrays.asList("success CourseModel", "after", "fail 未知的班级 999", "after", "noData", "after"), calls);
    }

    @Test
    public void aScreenThatIsGoneIsNotCalledBack() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Destroyed before the request is made, so when the reply comes no callback may run, not
        // even onAfter.
        screen.destroy();
        requestCourses("301", screen.get());
        assertTrue(calls.isEmpty());
    }

    private void requestCourses(String classId, Object owner) {
        HttpRequestHelper.Builder builder = HttpRequestHelper.request(app, "school_public/class_course");
        // With a null owner with() is skipped and the request is not tied to any screen.
        if (owner != null) {
            builder.with(owner);
        }
        builder.addParams("class_id", classId).build().execute(new NormalCallBack() {
            @Override
            public void onSuccess(Object result) {
                // Records the simple class name of the model's data, e.g. CourseModel for class
                // 301.
                calls.add("success " + ((BaseModel<?>) result).getData().getClass().getSimpleName());
            }

            @Override
            public void onFail(ws_ret ret) {
                calls.add("fail " + ret.getMsg());
            }

            @Override
            public void onNoData(ws_ret ret) {
                calls.add("noData");
            }

            @Override
            public void onAfter() {
                calls.add("after");
            }
        });
        // Settling here delivers this reply before the next request starts, which keeps the
        // asserted order.
        settle();
    }
}
