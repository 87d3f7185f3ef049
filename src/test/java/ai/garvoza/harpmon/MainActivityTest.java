/*
 * Drives MainActivity under Robolectric against a VisionServer, with camera frames taken from a
 * scene image named by a system property. setUp wipes stored settings and the static isSetting
 * flag so no test sees another's state; tearDown pauses the activity, waits for the disconnect to
 * show, then stops the activity and the server. Helpers store an address and uuid before launch
 * and poll through Idle until the server has a detection and the overlay is drawn. The tests cover
 * the permission answer, connection status colours, the function menu, lens switching with
 * mirroring, the debug log toggle and closing.
 */
package ai.garvoza.harpmon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.garvoza.harpmon.databinding.ActivityMainBinding;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.VisionServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is null in tests that never build the activity, so tearDown skips it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Only tests that launch a server set this; tearDown stops it if it is set.
     */
    private VisionServer server;

    @Before
    public void setUp() {
        // Each test starts with no stored address, uuid, function id or log flag.
        ServerSP.getInstance(App.getContext()).mPreferences.edit().clear().commit();
        // isSetting is static and so outlives each activity; it is reset here for every test.
        MainActivity.isSetting = false;
        // The stand-in camera sees a red 60x50 rectangle at (40, 30) on a white 160x120 scene.
        System.setProperty("camera.image", "stubs/scene.png");
        // The permission is granted up front so setup starts the camera without a request; the
        // permission test denies it on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause();
            // The close callback clears the static isSetting; it runs here, not in the next test.
            Idle.until(() -> controller.get().binding.textViewConnectionStatus.getText().toString().equals("未連線"));
            controller.stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Starts the stand-in server, answering FUNC with funcHeader, stores its address and a uuid, as
     * the settings screen does, and starts the app.
     */
    private void startWithServer(String funcHeader) throws Exception {
        server = VisionServer.launch();
        server.funcHeader = funcHeader;
        // The address and uuid are committed before the activity is built, so it connects to this
        // server when it starts.
        ServerSP.getInstance(App.getContext()).edit().putServerAddress(server.address()).setUuid("device-1").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts as startWithServer does, with the function accepted, and waits for the first drawn detection. */
    private ActivityMainBinding startConnected() throws Exception {
        startWithServer("SUCCESS");
        // Waiting for both a recorded detection and a drawn overlay means the whole round trip has
        // completed.
        Idle.until(() -> server.lastDetection != null && overlay(controller.get().binding) != null);
        return controller.get().binding;
    }

    private static Bitmap overlay(ActivityMainBinding binding) {
        return bitmap(binding.imageIvewDrawFrame);
    }

    private static Bitmap bitmap(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * This is the x of the first object in the last detection the server sent, in frame pixels;
     * the red rectangle's left edge gives 40.
     */
    private int detectedX() {
        return JsonParser.parseString(server.lastDetection).getAsJsonObject()
                .getAsJsonArray("objects").get(0).getAsJsonObject().get("x").getAsInt();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    @Test
    public void startShowsTheMainScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityMainBinding binding = controller.get().binding;
        assertEquals("未連線", binding.textViewConnectionStatus.getText().toString());
        assertEquals(color(R.color.red), binding.textViewConnectionStatus.getCurrentTextColor());
        assertEquals("v1.1.1", binding.textViewVersion.getText().toString());
        assertTrue(binding.previewView.isShown() && binding.textViewMenu.isShown()
                && binding.textViewSetting.isShown() && binding.imageViewClose.isShown());
        // Nothing stored yet: no connect text.
        assertFalse(binding.textViewConnect.isShown());
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void cameraPermissionRefusedClosesAndGrantedStartsTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Robolectric records the request instead of showing a dialog, and the test answers it by
        // calling onRequestPermissionsResult directly.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions not granted by the user.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // startCamera sizes the debug view to a third of the screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 3,
                activity.binding.imageIvewDrawFrameDebug.getLayoutParams().width);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void detectionOfTheCameraFrameIsDrawnOverThePreview() throws Exception {
        ActivityMainBinding binding = startConnected();
        assertEquals("已連線(" + server.address() + ")", binding.textViewConnectionStatus.getText().toString());
        assertEquals(color(R.color.green), binding.textViewConnectionStatus.getCurrentTextColor());
        assertEquals("斷線", binding.textViewConnect.getText().toString());
        assertEquals("顏色辨識", binding.textViewFun.getText().toString());
        // The default function, colour recognition, reports the rectangle as Red.
        assertTrue(server.lastDetection, server.lastDetection.contains("\"label\":\"Red\""));
        // The box's left edge runs at frame x 40, its right edge at 100, scaled to the view.
        Bitmap overlay = overlay(binding);
        // These factors scale frame coordinates to the overlay. y 55 is the middle of the
        // rectangle's 30–80 span and x 70 its centre, which stays transparent because the box is
        // only stroked.
        float scaleX = overlay.getWidth() / 160f, scaleY = overlay.getHeight() / 120f;
        assertEquals(Color.GREEN, overlay.getPixel(Math.round(40 * scaleX), Math.round(55 * scaleY)));
        assertEquals(Color.GREEN, overlay.getPixel(Math.round(100 * scaleX), Math.round(55 * scaleY)));
        assertEquals(Color.TRANSPARENT, overlay.getPixel(Math.round(70 * scaleX), Math.round(55 * scaleY)));
    }

    @Test
    public void refusedFunctionGetsNoDetectionDrawn() throws Exception {
        // FAIL refuses the function: the app still shows the function's name, but no frame should
        // reach the server.
        startWithServer("FAIL");
        Idle.until(() -> controller.get().binding.textViewFun.getText().toString().equals("顏色辨識"));
        // This waits one more second so that any frame sent by mistake would have time to arrive
        // before the asserts.
        long end = System.currentTimeMillis() + 1000;
        Idle.until(() -> System.currentTimeMillis() > end);
        assertFalse(MainActivity.isSetting);
        assertNull(server.lastDetection);
        assertNull(overlay(controller.get().binding));
    }

    @Test
    public void connectTextClosesAndReopensTheConnection() throws Exception {
        ActivityMainBinding binding = startConnected();
        // The first click disconnects, turning the text to connect, the status to red and clearing
        // the overlay; the second click reconnects to the stored server.
        binding.textViewConnect.performClick();
        Idle.until(() -> binding.textViewConnect.getText().toString().equals("連線"));
        assertEquals(color(R.color.green), binding.textViewConnect.getCurrentTextColor());
        assertEquals("未連線", binding.textViewConnectionStatus.getText().toString());
        assertEquals(color(R.color.red), binding.textViewConnectionStatus.getCurrentTextColor());
        assertNull(overlay(binding));

        binding.textViewConnect.performClick();
        Idle.until(() -> binding.textViewConnectionStatus.getText().toString().startsWith("已連線"));
    }

    @Test
    public void functionMenuPicksTheServerFunction() throws Exception {
        ActivityMainBinding binding = startConnected();
        binding.textViewMenu.performClick();
        // The wait lets the RecyclerView lay out its third row before it is clicked.
        Idle.until(() -> binding.recyclerViewMappingCourse.findViewHolderForAdapterPosition(2) != null);
        assertEquals(View.VISIBLE, binding.nestedScrollView.getVisibility());
        assertEquals(15, binding.recyclerViewMappingCourse.getAdapter().getItemCount());

        // Position 2 is function id 3; the click stores that id, and later frames reach the server
        // under it.
        binding.recyclerViewMappingCourse.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.text_view).performClick();
        assertEquals("3", ServerSP.getInstance(App.getContext()).getFuncId());
        Idle.until(() -> server.lastDetection.contains("\"id\":3"));
        assertEquals("形狀偵測", binding.textViewFun.getText().toString());

        binding.textViewMenu.performClick();
        // A second tap on the menu hides the list again.
        assertEquals(View.GONE, binding.nestedScrollView.getVisibility());
    }

    @Test
    public void frontLensFramesAreMirroredAndTheLensSurvivesRecreation() throws Exception {
        ActivityMainBinding binding = startConnected();
        assertEquals(40, detectedX(), 2);
        // Switching to the front lens mirrors frames horizontally before they are sent.
        binding.toggleButtonSwitchCamera.performClick();
        // Mirrored in the 160-wide frame: 160 - 40 - 60.
        Idle.until(() -> Math.abs(detectedX() - 60) <= 2);

        // Recreation must keep the front lens; clearing lastDetection ensures the wait sees a
        // frame sent after recreation, and that frame must still be mirrored.
        controller.recreate();
        server.lastDetection = null;
        Idle.until(() -> server.lastDetection != null);
        assertEquals(60, detectedX(), 2);

        controller.get().binding.toggleButtonSwitchCamera.performClick();
        Idle.until(() -> Math.abs(detectedX() - 40) <= 2);
    }

    @Test
    public void versionTapTogglesTheDebugLog() throws Exception {
        ActivityMainBinding first = startConnected();
        // Tapping the version flips the stored log flag and recreates the activity, so the test
        // waits for a new binding object.
        first.textViewVersion.performClick();
        Idle.until(() -> controller.get().binding != first);
        assertTrue(ServerSP.getInstance(App.getContext()).getIsShowLog());
        ActivityMainBinding shown = controller.get().binding;
        assertEquals(color(R.color.red), shown.textViewVersion.getCurrentTextColor());
        assertTrue(shown.checkBox.isShown());
        // With the log on, the frame size "160 120" appears on its own line and the debug view
        // gets a bitmap.
        Idle.until(() -> shown.textViewLog.getText().toString().contains("\n160 120")
                && bitmap(shown.imageIvewDrawFrameDebug) != null);

        // Ticking the checkbox makes the app disconnect and then reconnect, and the test waits for
        // each state in turn.
        shown.checkBox.performClick();
        Idle.until(() -> shown.textViewConnectionStatus.getText().toString().equals("未連線"));
        Idle.until(() -> shown.textViewConnectionStatus.getText().toString().startsWith("已連線"));

        // A second tap turns the log off: blue version text, hidden checkbox, empty log and no
        // debug bitmap.
        shown.textViewVersion.performClick();
        Idle.until(() -> controller.get().binding != shown);
        ActivityMainBinding hidden = controller.get().binding;
        assertFalse(ServerSP.getInstance(App.getContext()).getIsShowLog());
        assertEquals(color(R.color.blue), hidden.textViewVersion.getCurrentTextColor());
        assertFalse(hidden.checkBox.isShown());
        assertEquals("", hidden.textViewLog.getText().toString());
        assertNull(bitmap(hidden.imageIvewDrawFrameDebug));
    }

    @Test
    public void closeEndsTheApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().binding.imageViewClose.performClick();
        assertTrue(controller.get().isFinishing());
    }
}
