/*
 * Runs a full-screen CameraX preview, streams analysed frames as base64 JPEG over a WebSocket to a
 * server, and draws the server's replies back over the preview. Connecting starts a handshake:
 * onOpen sends a VERSION message, and the first parsed reply marks the device connected and
 * triggers a FUNC message with the stored function id. A SUCCESS setting reply then sets
 * isSetting, and only after that does the analyzer send IMAGE frames, one at a time. The flags
 * isConnectServer, isSetting and detect are shared by the analyzer thread, the socket thread and
 * the UI thread, and they decide how each incoming message is parsed. Server address, uuid,
 * function id and the log switch live in ServerSP, and choosing a menu entry saves its id and
 * reconnects so the handshake sends it.
 */
package ai.garvoza.harpmon;

import ai.garvoza.harpmon.databinding.ActivityMainBinding;
import ai.garvoza.harpmon.databinding.ItemFunBinding;
import ai.garvoza.harpmon.response.AddDeviceResponse;
import ai.garvoza.harpmon.response.DetectResponse;
import ai.garvoza.harpmon.response.SettingResponse;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The socket follows visibility: onResume connects when both address and uuid are set, and onPause
 * and onDestroy close it, so each return to the screen starts a fresh handshake.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * View binding for the layout; FunAdapter's click handler also reaches textViewFun through
     * this field, since the adapter is an inner class.
     */
    public ActivityMainBinding binding;
    /**
     * Rebuilt on every startCamera and bound with preview and analysis; takePhoto reads it, so
     * startCamera must have completed its binding first or this is null.
     */
    private ImageCapture mImageCapture;
    /**
     * Display size in pixels, used as the target resolution for preview and analysis and printed
     * in the debug log next to the analysed frame size.
     */
    private Size resolution;
    /**
     * Path returned by the media scanner for the last saved photo; it round-trips through the
     * instance state bundle under the key photoPath.
     */
    private String mPhotoPath;
    /**
     * Latest analysed frame, already mirrored for the front lens; written on the analysis thread
     * and read by the reply handler for drawing.
     */
    private Bitmap bitmap;
    /**
     * Set on the UI thread once a reply after opening parses as an AddDeviceResponse; while false,
     * every incoming message is parsed as that device reply.
     */
    private boolean isConnectServer = false;
    private WebSocketClient webSocketClient;
    /**
     * Matched in onRequestPermissionsResult so only the result of this request starts the camera
     * or finishes the activity.
     */
    private final int REQUEST_CODE_PERMISSIONS = 101;
    private final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Lens passed to requireLensFacing; the switch toggle sets it to front or back and calls
     * startCamera to rebind.
     */
    private int switchCameraState = CameraSelector.LENS_FACING_BACK;
    /**
     * Round-trips through the instance state bundle under the key zoomState.
     */
    private float mZoomState = 0;
    /**
     * Static, so it outlives this instance and is shared with any other. It turns true after the
     * server answers the FUNC message with a SUCCESS header and is reset in onClose and onError;
     * while true, replies are parsed as DetectResponse.
     */
    public static boolean isSetting = false;
    /**
     * Gate for the single frame awaiting a reply; connectWebSocketClient resets it to true so a
     * new connection can send at once.
     */
    private boolean detect = true;
    /**
     * Mirrors whether the function menu's scroll view is currently visible.
     */
    private boolean showFunMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        //全螢幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Stops the screen from dimming or locking while frames stream without touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        binding.imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the activity and removes its task; the resulting onPause and onDestroy
                // close the socket.
                finishAndRemoveTask();
            }
        });

        binding.textViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening another activity pauses this one and closes the socket; coming back runs
                // onResume, which rereads the stored address and uuid and reconnects.
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        binding.textViewConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click already runs on the UI thread, so runOnUiThread runs the block at
                // once; the button label is switched later by the device reply, onClose or
                // onError, not here.
                if (isConnectServer) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeWebSocketClient();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectWebSocketClient();
                        }
                    });
                }
            }
        });


        binding.recyclerViewMappingCourse.setHasFixedSize(true);
        // Removes at most one previously added decoration, the one at index 0, so the list is
        // drawn without it.
        if (binding.recyclerViewMappingCourse.getItemDecorationCount() > 0) {
            binding.recyclerViewMappingCourse.removeItemDecorationAt(0);
        }

        // Menu entries in display order. The ids are not contiguous and are sent to the server as
        // the FUNC id, so each must be a numeric string; for example, the entry with id 6 later
        // yields {"header":"FUNC","id":6}.
        ArrayList<Fun> funList = new ArrayList<>();

        Fun fun1 = new Fun();
        fun1.setName("顏色辨識");
        fun1.setId("1");
        funList.add(fun1);

        Fun fun2 = new Fun();
        fun2.setName("顏色組合偵測");
        fun2.setId("2");
        funList.add(fun2);

        Fun fun3 = new Fun();
        fun3.setName("形狀偵測");
        fun3.setId("3");
        funList.add(fun3);


        Fun fun4 = new Fun();
        fun4.setName("球體偵測");
        fun4.setId("4");
        funList.add(fun4);

        Fun fun5 = new Fun();
        fun5.setName("模板匹配");
        fun5.setId("6");
        funList.add(fun5);

        Fun fun6 = new Fun();
        fun6.setName("特徵點偵測");
        fun6.setId("8");
        funList.add(fun6);

        Fun fun7 = new Fun();
        fun7.setName("AprilTag(16h5)");
        fun7.setId("10");
        funList.add(fun7);

        Fun fun8 = new Fun();
        fun8.setName("神經網路辨識");
        fun8.setId("9");
        funList.add(fun8);

        Fun fun9 = new Fun();
        fun9.setName("交通號誌辨識");
        fun9.setId("12");
        funList.add(fun9);

        Fun fun10 = new Fun();
        fun10.setName("手寫數字辨識");
        fun10.setId("13");
        funList.add(fun10);

        Fun fun11 = new Fun();
        fun11.setName("手寫字母辨識");
        fun11.setId("14");
        funList.add(fun11);

        Fun fun12 = new Fun();
        fun12.setName("數字運算");
        fun12.setId("17");
        funList.add(fun12);

        Fun fun14 = new Fun();
        fun14.setName("人臉偵測");
        fun14.setId("11");
        funList.add(fun14);

        Fun fun16 = new Fun();
        fun16.setName("手勢辨識");
        fun16.setId("30");
        funList.add(fun16);

        Fun fun17 = new Fun();
        fun17.setName("人臉身分辨識");
        fun17.setId("31");
        funList.add(fun17);

        // The adapter keeps this list as its data; tapping a row stores that row's id and
        // reconnects.
        binding.recyclerViewMappingCourse.setAdapter(new FunAdapter(funList));

        binding.textViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and the scroll view's visibility change together, so each tap flips the
                // menu between shown and hidden.
                if (showFunMenu) {
                    showFunMenu = false;
                    binding.nestedScrollView.setVisibility(View.GONE);
                } else {
                    showFunMenu = true;
                    binding.nestedScrollView.setVisibility(View.VISIBLE);
                }
            }
        });

        binding.toggleButtonSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each change goes through startCamera, which unbinds every use case before
                // binding the new lens.
                if (binding.toggleButtonSwitchCamera.isChecked() == true) {
                    switchCameraState = CameraSelector.LENS_FACING_FRONT;
                    startCamera();
                } else {
                    switchCameraState = CameraSelector.LENS_FACING_BACK;
                    startCamera();
                }
            }
        });

        binding.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is visible only in log mode; each click drops the connection and
                // reconnects 500 ms later.
                reConnectWebSocket();
            }
        });

        binding.textViewVersion.setText("v1.1.1");
        binding.textViewVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored log flag and recreates the activity; recreation pauses this
                // instance, closing the socket, and the new instance's onResume applies the flag
                // and reconnects.
                ServerSP.getInstance(App.getContext())
                        .edit()
                        .setIsShowLog(!ServerSP.getInstance(App.getContext()).getIsShowLog())
                        .commit();
                recreate();
            }
        });

        // Request camera permissions
        if (allPermissionsGranted()) {
            // With permission already held the camera starts now; otherwise
            // onRequestPermissionsResult either starts it or finishes the activity.
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A uuid equal to that string resource is treated as no uuid and cleared, so the check
        // below does not connect with it.
        if (ServerSP.getInstance(App.getContext()).getUuid().equals(getString(R.string.zxing_msg_default_status))){
            ServerSP.getInstance(App.getContext())
                    .edit()
                    .setUuid("")
                    .commit();
        }

        Logger.d(ServerSP.getInstance(App.getContext()).getServerAddress() + "\n" +
                ServerSP.getInstance(App.getContext()).getUuid());

        // Connects only when both address and uuid are non-empty; otherwise the connect button is
        // hidden and no socket is opened.
        if (!ServerSP.getInstance(App.getContext()).getServerAddress().equals("") &&
                !ServerSP.getInstance(App.getContext()).getUuid().equals("")) {
            binding.textViewConnect.setVisibility(View.VISIBLE);
            connectWebSocketClient();
        } else {
            binding.textViewConnect.setVisibility(View.GONE);
        }

        // In log mode the sent frame and raw messages are shown and the reconnect checkbox is
        // available; outside it, the debug image and log text are emptied.
        if (ServerSP.getInstance(App.getContext()).getIsShowLog()) {
            binding.checkBox.setVisibility(View.VISIBLE);
            binding.textViewVersion.setTextColor(getColor(R.color.red));
        } else {
            binding.checkBox.setVisibility(View.GONE);
            binding.imageIvewDrawFrameDebug.setImageBitmap(null);
            binding.textViewLog.setText("");
            binding.textViewVersion.setTextColor(getColor(R.color.blue));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the connect in onResume so no socket stays open while the activity is in the
        // background.
        closeWebSocketClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After onPause the client field is already null, so this second close does nothing.
        closeWebSocketClient();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Keys must match those read in onRestoreInstanceState.
        outState.putString("photoPath", mPhotoPath);
        outState.putInt("cameraState", switchCameraState);
        outState.putFloat("zoomState", mZoomState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        mPhotoPath = savedInstanceState.getString("photoPath");
        switchCameraState = savedInstanceState.getInt("cameraState");
        mZoomState = savedInstanceState.getFloat("zoomState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void startCamera() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A ratio of 1 keeps the full display size; for example, a 1080 by 2400 display gives a
        // 1080 by 2400 target resolution and a 360 by 800 debug view.
        float ratio = (float) 1 / (float) 1;
        int screenWidth = (int) (metrics.widthPixels * ratio);
        int screenHeight = (int) (metrics.heightPixels * ratio);
        resolution = new Size(screenWidth, screenHeight);

        // The debug view takes a third of the display in each direction, pinned to the parent's
        // start edge just below the close button.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(screenWidth / 3, screenHeight / 3);
        params.startToStart = ConstraintSet.PARENT_ID;
        params.topToBottom = binding.imageViewClose.getId();
        params.topMargin = 10;
        binding.imageIvewDrawFrameDebug.setLayoutParams(params);
        // Display rotation read once per call and given to both preview and analysis as their
        // target rotation.
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        //preview
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The provider future completes asynchronously; the listener runs on the main executor,
        // where the lifecycle binding below happens.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider processCameraProvider = cameraProviderFuture.get();

                Preview preview = new Preview.Builder()
                        .setTargetResolution(resolution)
                        .setTargetRotation(rotation)
                        .build();

                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(switchCameraState)
                        .build();

                // Bound with preview and analysis on the same camera so takePhoto can capture from
                // it.
                mImageCapture = new ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .build();

                // Keep-only-latest drops frames that arrive while analyze is still running, so a
                // slow encode never builds a backlog; frames come as YUV for BitmapUtils to
                // convert.
                ImageAnalysis analysis = new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                        .setTargetResolution(resolution).setTargetRotation(rotation)
                        .build();

                // A direct executor, so analyze runs on the thread CameraX delivers each frame on;
                // the field writes below happen off the UI thread.
                analysis.setAnalyzer(Runnable::run, new ImageAnalysis.Analyzer() {
                    @Override
                    public void analyze(@NonNull ImageProxy image) {
                        image.getFormat();

                        bitmap = BitmapUtils.getBitmap(image);


                        // The selector's lens was fixed when startCamera built it, so this matches
                        // switchCameraState as it was at that call.
                        if (cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_FRONT) {
                            Matrix matrix = new Matrix();
                            // -1 on x mirrors the image horizontally
                            matrix.postScale(-1, 1);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        }

                        // Compressed to JPEG at quality 60 and base64-encoded once; the same
                        // string feeds both the debug view and the IMAGE message.
                        String base64 = Utils.bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 60);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ServerSP.getInstance(App.getContext()).getIsShowLog()) {
                                    // Decoding the string back shows exactly the payload the
                                    // server receives, including the JPEG loss.
                                    binding.imageIvewDrawFrameDebug.setImageBitmap(Utils.base64ToBitmap(base64));
                                }
                            }
                        });

                        // Only one frame is in flight at a time. The flag is cleared before a send
                        // and set again only when a DetectResponse arrives or a new connection
                        // starts, so frames are dropped rather than queued while the server works.
                        // Frames go only once the server has accepted the function, so no
                        // detection reply is read as the setting reply.
                        if (isConnectServer && isSetting && detect) {
                            String wsendMessage = "{\"header\":\"IMAGE\",\"img\":\"" + base64 + "\"}";
                            detect = false;
                            webSocketClientSendMessage(wsendMessage);
                        }

                        // Closing the proxy releases its buffer; CameraX gives the analyzer no
                        // further frames until it is closed.
                        image.close();
                    }
                });
                // Clears use cases left by an earlier startCamera, so a lens switch replaces the
                // bound camera rather than adding to it.
                processCameraProvider.unbindAll();
                Camera camera = processCameraProvider.bindToLifecycle(this, cameraSelector, preview, mImageCapture, analysis);
                camera.getCameraControl();

                // The preview surface is attached after binding; from here frames appear in
                // previewView.
                preview.setSurfaceProvider(binding.previewView.getSurfaceProvider());
            } catch (ExecutionException | InterruptedException e) {
                // A failed provider future is only printed, and the camera then stays unbound.
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Saves a capture as Pictures/CameraX/<current millis>.png on external storage, then registers
     * it with the media scanner and shows its path in a toast.
     */
    private void takePhoto() {
        //儲存目錄
        File photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraX");
        boolean doSave = true;
        if (!photoDir.exists()) {
            // mkdirs returns false when the folder cannot be created, which skips the capture
            // below.
            doSave = photoDir.mkdirs();
        }

        if (doSave) {
            //檔案名稱
            File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                    "/CameraX", System.currentTimeMillis() + ".png");

            ImageCapture.OutputFileOptions.Builder builder =
                    new ImageCapture.OutputFileOptions.Builder(photoFile);
            ImageCapture.OutputFileOptions fileOptions = builder.build();
            // Direct executor again: the callbacks run on the capture's own thread, which is why
            // the toast is posted to the UI thread.
            mImageCapture.takePicture(fileOptions, Runnable::run, new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                    // Scanning adds the file to the media store, and its callback supplies the
                    // indexed path kept in mPhotoPath.
                    MediaScannerConnection.scanFile(MainActivity.this, new String[]{photoFile.toString()}, null,
                            (path, uri) -> {
                                mPhotoPath = path;
                                runOnUiThread(() -> Toast.makeText(MainActivity.this, "Picture saved: " + mPhotoPath,
                                        Toast.LENGTH_LONG).show());
                            });
                }

                @Override
                public void onError(@NonNull ImageCaptureException exception) {
                    exception.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission set is checked again rather than read from grantResults.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera();
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                // Without camera permission the activity shows a toast and closes.
                finish();
            }
        }
    }

    /**
     * Returns false at the first permission not granted, and true when every one is granted.
     */
    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a new client for the stored address on each call and connects without blocking.
     * Callbacks run on the client's own thread, so UI and most flag updates go through
     * runOnUiThread. URI.create throws IllegalArgumentException for an address that is not a valid
     * URI.
     */
    public void connectWebSocketClient() {
        Logger.d("connectWebSocketClient");

        URI uri = URI.create(ServerSP.getInstance(App.getContext()).getServerAddress());
        // A fresh connection may send its first frame at once, even if the last connection ended
        // with a frame still awaiting a reply.
        detect = true;
        webSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Logger.d("WebSocketClient handshakedata");

                // First message after the handshake identifies the device by the stored uuid; the
                // server's reply advances to the FUNC step. The uuid is inserted unescaped, so it
                // must not contain double quotes.
                String wsendMessage = "{\"devname\":\"android\",\"header\":\"VERSION\",\"id\":99,\"uuid\":\"" + ServerSP.getInstance(App.getContext()).getUuid() + "\"}";
                webSocketClientSendMessage(wsendMessage);
            }

            @Override
            public void onMessage(String message) {
                Logger.d(message);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The raw text of each message is shown in log mode; otherwise the debug
                        // views are kept empty.
                        if (ServerSP.getInstance(App.getContext()).getIsShowLog()) {
                            binding.textViewLog.setText(message);
                        } else {
                            binding.imageIvewDrawFrameDebug.setImageBitmap(null);
                            binding.textViewLog.setText("");
                        }
                    }
                });

                // Connection state picks the parser: not connected means a device reply, connected
                // without a function means a setting reply, and connected with a function means a
                // detection reply.
                if (isConnectServer) {
                    if (isSetting) {
                        // Any message that Gson maps to a non-null DetectResponse counts as a
                        // reply and reopens the gate, so the next frame can be sent.
                        DetectResponse detectResponse = new Gson().fromJson(message, DetectResponse.class);
                        if (detectResponse != null) {
                            Logger.d("DetectResponse：" + detectResponse.getId());
                            detect = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Detections are drawn over the frame in bitmap when this
                                    // runnable runs, which may be newer than the frame that was
                                    // sent.
                                    DrawFrame drawFrame = new DrawFrame(binding.imageIvewDrawFrame,bitmap);
                                    try {
                                        drawFrame.draw(detectResponse);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (ServerSP.getInstance(App.getContext()).getIsShowLog()) {
                                        // Appends the target resolution and the analysed frame's
                                        // width and height, one pair per line, below the raw
                                        // message.
                                        binding.textViewLog.append("\n" + resolution.getWidth() + " " + resolution.getHeight() + "\n" + bitmap.getWidth() + " " + bitmap.getHeight());
                                        DrawFrame drawFrameDebug = new DrawFrame(binding.imageIvewDrawFrameDebug, bitmap);
                                        try {
                                            drawFrameDebug.draw(detectResponse);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        SettingResponse settingResponse = new Gson().fromJson(message, SettingResponse.class);
                        if (settingResponse != null) {
                            Logger.d("SettingResponse：" + settingResponse.getHeader() + "\n" + settingResponse.getId());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Maps the confirmed id back to its menu label: 100 gives
                                    // none, and any id not listed gives an empty label. Id 16 has
                                    // a label here but no entry in the menu.
                                    String funName = settingResponse.getId() == 100 ? "none"
                                            : settingResponse.getId() == 1 ? "顏色辨識"
                                            : settingResponse.getId() == 2 ? "顏色組合偵測"
                                            : settingResponse.getId() == 3 ? "形狀偵測"
                                            : settingResponse.getId() == 4 ? "球體偵測"
                                            : settingResponse.getId() == 6 ? "模板匹配"
                                            : settingResponse.getId() == 8 ? "特徵點偵測"
                                            : settingResponse.getId() == 10 ? "AprilTag(16h5)"
                                            : settingResponse.getId() == 9 ? "神經網路辨識"
                                            : settingResponse.getId() == 12 ? "交通號誌辨識"
                                            : settingResponse.getId() == 13 ? "手寫數字辨識"
                                            : settingResponse.getId() == 14 ? "手寫字母辨識"
                                            : settingResponse.getId() == 17 ? "數字運算"
                                            : settingResponse.getId() == 16 ? "車道偵測"
                                            : settingResponse.getId() == 11 ? "人臉偵測"
                                            : settingResponse.getId() == 30 ? "手勢辨識"
                                            : settingResponse.getId() == 31 ? "人臉身分辨識" : "";
                                    binding.textViewFun.setText(funName);
                                }
                            });

                            // Only a SUCCESS header starts frame sending; any other header leaves
                            // isSetting false, so later messages are still parsed as setting
                            // replies.
                            if (settingResponse.getHeader().equalsIgnoreCase("SUCCESS")) {
                                isSetting = true;
                                if (settingResponse.getId() == 1 || settingResponse.getId() == 11) {
                                    isSetting = true;
                                }
                            }
                        }
                    }
                } else {
                    // While not connected, the first message that parses to a non-null
                    // AddDeviceResponse completes the device step.
                    AddDeviceResponse addDeviceResponse = new Gson().fromJson(message, AddDeviceResponse.class);

                    if (addDeviceResponse != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("AddDeviceResponse：" + addDeviceResponse.getHeader() + "\n" + addDeviceResponse.getFirmware() + "\n" + addDeviceResponse.getProduct());
                                // The flag is set inside this UI runnable, so a message that
                                // arrives before it runs is still parsed as a device reply.
                                isConnectServer = true;
                                binding.textViewConnect.setText("斷線");

                                binding.textViewConnect.setTextColor(getColor(R.color.red));
                                binding.textViewConnectionStatus.setText("已連線(" + ServerSP.getInstance(App.getContext()).getServerAddress() + ")");
                                binding.textViewConnectionStatus.setTextColor(getColor(R.color.green));

                                // The stored id is written as a bare JSON number; for example, id
                                // 13 gives {"header":"FUNC","id":13}. The server's answer is then
                                // parsed as a SettingResponse.
                                String wsendMessage = "{\"header\":\"FUNC\",\"id\":" + ServerSP.getInstance(App.getContext()).getFuncId() + "}";
                                webSocketClientSendMessage(wsendMessage);
                            }
                        });
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Logger.d("WebSocketClient onClose");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resets both flags, so a later connection starts again from the device
                        // step; detect is reset in connectWebSocketClient instead.
                        isConnectServer = false;
                        binding.textViewConnect.setText("連線");
                        binding.textViewConnect.setTextColor(getColor(R.color.green));
                        isSetting = false;
                        binding.textViewConnectionStatus.setText("未連線");
                        binding.textViewConnectionStatus.setTextColor(getColor(R.color.red));
                        binding.imageIvewDrawFrame.setImageBitmap(null);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
                Logger.d("WebSocketClient onError");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same reset as onClose, and the debug frame is cleared as well.
                        isConnectServer = false;

                        binding.textViewConnect.setText("連線");
                        binding.textViewConnect.setTextColor(getColor(R.color.green));
                        isSetting = false;
                        binding.textViewConnectionStatus.setText("未連線");
                        binding.textViewConnectionStatus.setTextColor(getColor(R.color.red));
                        binding.imageIvewDrawFrame.setImageBitmap(null);
                        binding.imageIvewDrawFrameDebug.setImageBitmap(null);
                    }
                });
            }
        };
        // 使用非同步方式連接到 WebSocket 伺服器
        webSocketClient.connect();
    }

    /**
     * Sends only on an open connection; otherwise the message is dropped, with no retry or queue.
     */
    public void webSocketClientSendMessage(String message) {
        // 确保在有效的连接上发送消息
        if (webSocketClient != null && webSocketClient.isOpen()) {
            webSocketClient.send(message);
        }
    }

    /**
     * Closes the current client and nulls the field even if close throws, so later sends are
     * ignored until the next connect. The flags are reset by the client's onClose callback, not
     * here.
     */
    public void closeWebSocketClient() {
        Logger.d("closeWebSocketClient");
        try {
            if (webSocketClient != null) {
                webSocketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            webSocketClient = null;
        }
    }

    /**
     * Same teardown as closeWebSocketClient, then a new connection is started 500 ms later on the
     * main looper.
     */
    public void reConnectWebSocket() {
        Logger.d("reConnectWebSocket");
        try {
            if (webSocketClient != null) {
                webSocketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            webSocketClient = null;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectWebSocketClient();
                }
            }, 500);
        }
    }

    /**
     * Shows one text row per Fun; tapping a row saves its id as the function, shows its label and
     * reconnects so the new handshake sends that id.
     */
    private class FunAdapter extends RecyclerView.Adapter<FunAdapter.ViewHolder> {
        private ArrayList<Fun> funList;

        public FunAdapter(ArrayList<Fun> funList) {
            this.funList = funList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            ItemFunBinding binding = ItemFunBinding.inflate(layoutInflater, parent, false);
            return new ViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(FunAdapter.ViewHolder holder, final int position) {

            // The click listener captures this position and reads the entry at that index when
            // tapped.
            holder.text_view.setText(funList.get(position).getName());

            holder.text_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d(funList.get(position).getId());
                    // The id is stored before reconnecting, and the FUNC message is only built
                    // after the new connection's device reply, so it carries this id.
                    ServerSP.getInstance(App.getContext())
                            .edit()
                            .setFuncId(funList.get(position).getId())
                            .commit();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.textViewFun.setText(funList.get(position).getName());
                            reConnectWebSocket();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return funList.size();
        }

        /**
         * Only the binding constructor sets text_view, which onBindViewHolder writes into.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView text_view;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            public ViewHolder(ItemFunBinding itemFunBinding) {
                super(itemFunBinding.getRoot());
                text_view = itemFunBinding.textView;
            }
        }
    }

    /**
     * One menu entry: a display label and the function id as a string, which is written unquoted
     * into the FUNC message.
     */
    class Fun {
        String name;
        String id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
