/*
 * Lets the user fill in the server address and uuid in four ways: typing them, picking a saved
 * address from a spinner, listening for UDP announcements, or scanning a QR code through
 * QrcodeActivity. Saving commits the address, the uuid and, if the address is new, a list entry in
 * one commit; a long press on the spinner deletes the selected entry. Each change to the stored
 * list ends with refreshServerList. searchServers runs on a worker thread and passes its results
 * to the UI thread before it touches preferences or views.
 */
package ai.garvoza.harpmon;

import ai.garvoza.harpmon.databinding.ActivitySettingBinding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Stores the server address and the device uuid that MainActivity connects with. Its onResume
 * reconnects with them once this screen closes.
 */
public class SettingActivity extends AppCompatActivity {
    public ActivitySettingBinding binding;
    /**
     * onActivityResult checks this code to pick out the answer from the QR scan.
     */
    private final int REQUEST_CODE_QRCODE = 102;
    // How long a search listens for server announcements.
    private final int SEARCH_MILLIS = 3000;

    /**
     * This only fills the text field; nothing is stored until the save button commits.
     */
    private final AdapterView.OnItemSelectedListener onServerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            binding.editTextServerAddress.setText(parent.getItemAtPosition(position).toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String address = ServerSP.getInstance(App.getContext()).getServerAddress();
        // The default URL fills the field only for display when nothing is stored; it is saved
        // only if the user then presses save.
        if (address.equals("") && Config.USE_DEFAULT_URL) {
            address = Config.DEFAULT_SERVER_URL;
        }
        binding.editTextServerAddress.setText(address);
        binding.editTextUuid.setText(ServerSP.getInstance(App.getContext()).getUuid());
        // This runs after the address field is filled, so the spinner can preselect the matching
        // entry.
        refreshServerList();

        binding.buttonSaveServerAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = binding.editTextServerAddress.getText().toString();
                // An empty field clears only the stored address; the uuid and the saved list stay
                // as they are.
                if (address.equals("")) {
                    ServerSP.getInstance(App.getContext()).edit().clearServerAddress().commit();
                    binding.textViewResult.setText("已清除伺服器位址");
                    return;
                }
                ServerSP.Editor editor = ServerSP.getInstance(App.getContext())
                        .edit()
                        .putServerAddress(address)
                        .setUuid(binding.editTextUuid.getText().toString());
                // The check reads the committed list, so saving an address that is already listed
                // adds no duplicate entry.
                if (!ServerSP.getInstance(App.getContext()).getServerList().contains(address)) {
                    editor.putServerList(address);
                }
                editor.commit();
                // The list is rebuilt after the commit so that a newly added address shows up and
                // is selected.
                refreshServerList();
                binding.textViewResult.setText("已儲存(" + address + ")");
            }
        });

        binding.spinnerServerList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Object selected = binding.spinnerServerList.getSelectedItem();
                // An empty list has no selection; returning false leaves the long press
                // unconsumed.
                if (selected == null) {
                    return false;
                }
                ServerSP.getInstance(App.getContext()).edit().removeServerAddress(selected.toString()).commit();
                refreshServerList();
                binding.textViewResult.setText("已移除(" + selected + ")");
                return true;
            }
        });

        binding.buttonSearchServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.textViewResult.setText("搜尋中...");
                // The search blocks for up to SEARCH_MILLIS, so it runs off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        searchServers();
                    }
                }).start();
            }
        });

        binding.buttonQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(SettingActivity.this, QrcodeActivity.class), REQUEST_CODE_QRCODE);
            }
        });

        binding.imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QrcodeActivity answers with 0x1333, not RESULT_OK.
        if (requestCode == REQUEST_CODE_QRCODE && resultCode == 0x1333 && data != null) {
            String uuid = data.getStringExtra("UUID");
            binding.editTextUuid.setText(uuid);
            // The uuid is stored right away, unlike a typed address, which waits for the save
            // button.
            ServerSP.getInstance(App.getContext()).edit().setUuid(uuid).commit();
            binding.textViewResult.setText("已讀取 UUID(" + uuid + ")");
        }
    }

    /**
     * Listens on Config.BROADCAST_PORT for SEARCH_MILLIS. Each datagram's text is one server
     * address; the new ones join the stored list. Nothing is sent.
     */
    private void searchServers() {
        ArrayList<String> found = new ArrayList<>();
        String error = null;
        // Any IOException, including a failure to bind the port, ends the search and reports its
        // message; addresses heard before the error still join the list.
        try (DatagramSocket socket = new DatagramSocket(Config.BROADCAST_PORT)) {
            long end = System.currentTimeMillis() + SEARCH_MILLIS;
            byte[] buffer = new byte[1024];
            // left is the time remaining until end, and each receive waits no longer than that, so
            // the search stays within SEARCH_MILLIS however many packets arrive; a packet at 1200
            // ms leaves 1800 ms for the next one. The left > 0 test also keeps the timeout off
            // zero, which would mean waiting forever.
            for (long left = SEARCH_MILLIS; left > 0; left = end - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                // Only the received length is decoded, because buffer is reused between packets;
                // datagrams longer than 1024 bytes are cut off, and trim drops surrounding
                // whitespace and newlines.
                String address = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                // Blank datagrams and repeats within one search are skipped.
                if (!address.equals("") && !found.contains(address)) {
                    found.add(address);
                }
            }
        } catch (IOException e) {
            error = e.getMessage();
        }
        // found.size() counts the distinct addresses heard, including addresses already stored.
        String result = error == null ? "找到 " + found.size() + " 個伺服器" : "搜尋失敗(" + error + ")";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One commit per address: putServerList reads only the committed list.
                for (String address : found) {
                    if (!ServerSP.getInstance(App.getContext()).getServerList().contains(address)) {
                        ServerSP.getInstance(App.getContext()).edit().putServerList(address).commit();
                    }
                }
                refreshServerList();
                binding.textViewResult.setText(result);
            }
        });
    }

    /**
     * Reloads the spinner with the address field's entry selected. The listener is off meanwhile,
     * so only a user's choice changes the address field.
     */
    private void refreshServerList() {
        ArrayList<String> serverList = ServerSP.getInstance(App.getContext()).getServerList();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, serverList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spinnerServerList.setOnItemSelectedListener(null);
        binding.spinnerServerList.setAdapter(adapter);
        // indexOf gives -1 when the field's address is not listed, and Math.max turns that into
        // the first entry; false skips the animated jump.
        binding.spinnerServerList.setSelection(Math.max(0, serverList.indexOf(binding.editTextServerAddress.getText().toString())), false);
        binding.spinnerServerList.setOnItemSelectedListener(onServerSelected);
    }
}
