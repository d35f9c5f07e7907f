/*
 * Checks that loading an avatar with an empty or null URL leaves a placeholder whose colour
 * depends on the sex code, by drawing the view's top-level drawable into a 20×20 bitmap and
 * reading its centre pixel. The same view is reused for both loads, so the second load must
 * replace the first placeholder.
 */
package cn.alvarel.alvarel2s;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import cn.alvarel.alvarel2s.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Utils.loadAvatar without an avatar: the placeholder tells a boy from a girl. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AppTestBase {

    @Test
    public void thePlaceholderFollowsTheSex() {
        SimpleDraweeView view = new SimpleDraweeView(app);
        // The view gets a parent before loading; its drawable's bounds are set later by centre(),
        // so this 1×1 size does not decide the pixel that is read.
        new FrameLayout(app).addView(view, 1, 1);
        Utils.loadAvatar(app, "李明", "1", view, "", 20);
        // Sex "1" with an empty URL must give 0x3A7BD5 and sex "2" with null must give 0xE05C94,
        // so both empty and null count as no avatar.
        assertEquals(0x3A7BD5, centre(view));
        Utils.loadAvatar(app, "李红", "2", view, null, 20);
        assertEquals(0xE05C94, centre(view));
    }

    private static int centre(SimpleDraweeView view) {
        Drawable drawable = view.getTopLevelDrawable();
        drawable.setVisible(true, false); // as a window shows it; this view has none
        drawable.setBounds(0, 0, 20, 20);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // Masking with 0xFFFFFF drops the alpha byte so only RGB is compared; (10, 10) is the
        // centre of the 20×20 bitmap.
        return bitmap.getPixel(10, 10) & 0xFFFFFF;
    }
}
