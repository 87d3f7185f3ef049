/*
 * Robolectric tests that drive SettingActivity through its view binding, then read back what
 * ServerSP has stored. Each test builds a fresh activity after setUp has emptied the preferences
 * and presses buttons or the spinner as a user would. It then compares the stored address, UUID
 * and server list with the spinner's item count and the result text. The search test also runs a
 * VisionServer on loopback and waits for the activity to report it, and the QR test answers the
 * activity's request for QrcodeActivity by hand.
 */
package ai.garvoza.harpmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.garvoza.harpmon.databinding.ActivitySettingBinding;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import standin.VisionServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static final String FIRST = "ws://127.0.0.1:9001";
    private static final String SECOND = "ws://127.0.0.1:9002";
    private ServerSP serverSP;

    @Before
    public void setUp() {
        serverSP = ServerSP.getInstance(App.getContext());
        // Empties the stored preferences before each test, using commit so the write is done
        // before any activity reads them; otherwise entries from an earlier test would change the
        // lists and spinner counts asserted below.
        serverSP.mPreferences.edit().clear().commit();
    }

    @Test
    public void saveStoresAddressAndUuidAndAnEmptyAddressClearsIt() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        ActivitySettingBinding binding = controller.get().binding;
        binding.editTextServerAddress.setText(FIRST);
        binding.editTextUuid.setText("uuid-1");
        binding.buttonSaveServerAddress.performClick();
        binding.buttonSaveServerAddress.performClick();
        assertEquals(FIRST, serverSP.getServerAddress());
        assertEquals("uuid-1", serverSP.getUuid());
        // Saved twice, listed once.
        assertEquals(Collections.singletonList(FIRST), serverSP.getServerList());
        assertEquals(1, binding.spinnerServerList.getCount());
        assertTrue(binding.textViewResult.getText().toString().startsWith("已儲存"));

        // Saving with the address field emptied leaves an empty stored address and a result
        // message different from a normal save.
        binding.editTextServerAddress.setText("");
        binding.buttonSaveServerAddress.performClick();
        assertEquals("", serverSP.getServerAddress());
        assertEquals("已清除伺服器位址", binding.textViewResult.getText().toString());

        // The close image ends the screen, which shows as isFinishing on the controller's
        // activity.
        binding.imageViewClose.performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void spinnerFillsTheAddressAndLongPressRemovesItsEntry() {
        serverSP.edit().putServerList(FIRST).commit();
        // Stored in this order, FIRST sits at spinner position 0 and SECOND at 1; SECOND is also
        // the current address, which the newly built activity shows in its address field.
        serverSP.edit().putServerList(SECOND).putServerAddress(SECOND).commit();
        ActivitySettingBinding binding = Robolectric.buildActivity(SettingActivity.class).setup().get().binding;
        assertEquals(SECOND, binding.editTextServerAddress.getText().toString());

        binding.spinnerServerList.setSelection(0);
        // The spinner's selection reaches its listener through the main looper, so the looper is
        // idled before the address field is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FIRST, binding.editTextServerAddress.getText().toString());

        // The long press removes the entry selected at position 0, FIRST, from both the stored
        // list and the spinner.
        binding.spinnerServerList.performLongClick();
        assertEquals(Collections.singletonList(SECOND), serverSP.getServerList());
        assertEquals(1, binding.spinnerServerList.getCount());
    }

    @Test
    public void searchAddsTheAnnouncedServer() throws Exception {
        VisionServer server = VisionServer.launch();
        try {
            serverSP.edit().putServerList(FIRST).commit();
            ActivitySettingBinding binding = Robolectric.buildActivity(SettingActivity.class).setup().get().binding;
            binding.buttonSearchServer.performClick();
            // The search result reaches the screen asynchronously, so the assertions wait on
            // Idle.until for the result text to begin with the found message.
            Idle.until(() -> binding.textViewResult.getText().toString().startsWith("找到"));
            assertEquals("找到 1 個伺服器", binding.textViewResult.getText().toString());
            // The found address is appended after the entry that was already stored, so FIRST
            // stays first.
            assertEquals(Arrays.asList(FIRST, server.address()), serverSP.getServerList());
            assertEquals(2, binding.spinnerServerList.getCount());
        } finally {
            // Stopped in finally so that a failed assertion still shuts the server down.
            server.stop();
        }
    }

    @Test
    public void scannedUuidIsStored() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.binding.buttonQrcode.performClick();
        // The QR button must start QrcodeActivity for a result; Robolectric records that start
        // instead of running the activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QrcodeActivity.class.getName(), started.intent.getComponent().getClassName());

        // receiveResult matches the request code through the intent started above and passes
        // 0x1333 as the result code with a UUID extra; the activity must then both show and store
        // that UUID.
        shadowOf(activity).receiveResult(started.intent, 0x1333, new Intent().putExtra("UUID", "uuid-qr"));
        assertEquals("uuid-qr", activity.binding.editTextUuid.getText().toString());
        assertEquals("uuid-qr", serverSP.getUuid());
    }
}
