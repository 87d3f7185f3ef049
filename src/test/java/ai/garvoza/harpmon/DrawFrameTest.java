/*
 * Checks DrawFrame's overlay pixel for pixel against one drawn here: a green box stroked 5 px wide
 * with a green 50 px label above it, after a 100x50 frame is scaled onto a 400x200 view. Each case
 * pairs a function id and one detection's JSON with the label DrawFrame must write, covering type
 * names, rounded confidences and server-given labels. The last check confirms that a response with
 * no objects yields a fully transparent overlay.
 */
package ai.garvoza.harpmon;

import static org.junit.Assert.assertTrue;

import ai.garvoza.harpmon.response.DetectResponse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawFrameTest {
    /**
     * This box is in frame pixels; scaled by 4 both ways, it spans (40, 80) to (120, 120).
     */
    private static final String BOX = "\"x\":10,\"y\":20,\"w\":20,\"h\":10";

    @Test
    public void labelFollowsTheFunctionId() {
        assertLabel(1, "{\"type\":1," + BOX + "}", "1. Red");
        assertLabel(1, "{\"type\":9," + BOX + "}", "9");
        assertLabel(3, "{\"type\":2," + BOX + "}", "2. 矩形");
        assertLabel(9, "{\"type\":7,\"confidence\":0.9345," + BOX + "}", "7(0.93)");
        assertLabel(14, "{\"type\":2,\"confidence\":0.9345," + BOX + "}", "Cc(2)(0.93)");
        assertLabel(17, "{\"type\":3,\"label\":\"12\"," + BOX + "}", "12(3)");
        assertLabel(30, "{\"type\":2,\"confidence\":0.5,\"label\":\"fist\"," + BOX + "}", "fist(2)(0.5)");
        assertLabel(31, "{\"type\":2,\"confidence\":0.5," + BOX + "}", "2(0.5)");
        assertLabel(5, "{\"type\":2," + BOX + "}", "2");
        // No objects: a blank overlay.
        assertTrue(draw("{\"id\":1}").sameAs(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
    }

    /** DrawFrame's overlay for one object on a 100x50 frame shown 400x200, against the box and label drawn here. */
    private static void assertLabel(int id, String object, String label) {
        Bitmap expected = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(expected);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawRect(40, 80, 120, 120, paint);
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setTextSize(50);
        // The label's baseline sits 10 px above the box's top edge (80 − 10 = 70).
        canvas.drawText(label, 40, 70, paint);
        assertTrue(label, expected.sameAs(draw("{\"id\":" + id + ",\"objects\":[" + object + "]}")));
    }

    private static Bitmap draw(String json) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The view needs its size before draw; 400x200 against the 100x50 frame gives a scale of 4
        // on both axes.
        view.layout(0, 0, 400, 200);
        new DrawFrame(view, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888))
                .draw(new Gson().fromJson(json, DetectResponse.class));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
