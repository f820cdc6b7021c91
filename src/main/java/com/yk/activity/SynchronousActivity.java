/*
 * Syncs the user's stored command JSON with a cloud server in both directions. Upload adds the
 * current MAC and IP to the preferences JSON, writes it to cmd.txt on external storage and posts
 * it from a worker thread. Download asks the server for a file path, fetches that file and stores
 * its text back into preferences. Each background step reports through the shared handler with a
 * what code (UPDATE, SYNCHRONOUS or GET_FILE), so parsing and UI changes happen on the main
 * thread. The isLoad flag stops a second request from starting while one runs, and a spinning
 * image shows progress until stopRotation.
 */
package com.yk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.unit.NetThread;
import com.yk.unit.Sp;
import com.yk.unit.Upload;
import com.yk.unit.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SynchronousActivity extends Activity {
    MyApplication app;
    ImageView waitImageView;
    TextView statusTextView;

    /**
     * Set when either button starts a request, and both buttons check it; jsonUpdate and
     * jsonSynchronization clear it.
     */
    boolean isLoad = false;

    /**
     * Message what codes; each names the step whose result arrives in msg.obj as a string.
     */
    private static final int UPDATE = 1;
    private static final int SYNCHRONOUS = 2;
    private static final int GET_FILE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronous);
        app = (MyApplication) getApplication();
        init();
    }

    private void init() {
        TextView backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setOnClickListener(onClickListener);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.synchronous);

        TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
        rightTextView.setVisibility(View.GONE);

        Button updateButton = (Button) findViewById(R.id.updateButton);
        updateButton.setOnClickListener(onClickListener);

        Button downButton = (Button) findViewById(R.id.downButton);
        downButton.setOnClickListener(onClickListener);

        waitImageView = (ImageView) findViewById(R.id.waitImageView);
        statusTextView = (TextView) findViewById(R.id.statusTextView);

        // Child accounts may only download, so the upload button is hidden.
        if (app.isChildAccount) {
            updateButton.setVisibility(View.GONE);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backTextView:
                    finish();
                    break;

                case R.id.updateButton:
                    System.out.println("isLoad = " + isLoad);
                    if (!isLoad) {
                        // The status text is hidden before each request and shown again only on
                        // success.
                        statusTextView.setVisibility(View.INVISIBLE);
                        isLoad = true;
                        setCmdInSD();
                        startRotation();
                    }
                    break;

                case R.id.downButton:
                    if (!isLoad) {
                        statusTextView.setVisibility(View.INVISIBLE);
                        isLoad = true;
                        getSynchronization();
                        startRotation();
                    }
                    break;
            }
        }
    };

    /**
     * File and network work run off the main thread. The message is sent on every path, carrying
     * the server reply or "" after any exception, so jsonUpdate always runs.
     */
    private void setCmdInSD() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = UPDATE;
                try {
                    // The same path is later handed to Upload.postFile under the part name
                    // "cmd.txt".
                    String path = Environment.getExternalStorageDirectory().getPath() + "/cmd.txt";
                    File file = new File(path);
                    if(!file.exists()){
                        file.createNewFile();
                    }
                    String s = Sp.getSp(SynchronousActivity.this, "sp_cmd" + app.userId);
                    System.out.println(s);
                    JSONObject jsonObject = new JSONObject(s);
                    // put replaces any existing key, so either way the written file carries the
                    // current app.mac and app.ip.
                    if (jsonObject.opt("settingMAC") == null)
                        jsonObject.put("settingMAC", app.mac);
                    else
                        jsonObject.put("settingMAC", app.mac);
                    if (jsonObject.opt("settingIP") == null)
                        jsonObject.put("settingIP", app.ip);
                    else
                        jsonObject.put("settingIP", app.ip);
                    s = jsonObject.toString();
                    System.out.println(s);
                    // try-with-resources closes the stream before the upload reads the file;
                    // getBytes encodes with the platform default charset.
                    try (OutputStream outputStream = new FileOutputStream(file)) {
                        outputStream.write(s.getBytes());
                    }

                    //上传到服务器
                    String url = Urls.getUploadCloud();
                    Map<String, String> param = new HashMap<>();
                    param.put("userId", "" + app.userId);
                    Map<String, File> fileMap = new HashMap<>();
                    fileMap.put("cmd.txt", new File(path));
                    // The reply text becomes msg.obj, and jsonUpdate expects JSON with a retCode
                    // field.
                    String result = Upload.postFile(url, param, fileMap);
                    message.obj = result;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.obj = "";
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Stops the spinner and clears isLoad before parsing, so any reply, even one that fails to
     * parse, re-enables both buttons.
     */
    private void jsonUpdate(String s) {
        System.out.println(s);
        stopRotation();
        isLoad = false;
        try {
            JSONObject jsonObject = new JSONObject(s);
            // Only retCode 200 counts as success. Other codes and parse failures, including the ""
            // from a failed upload thread, show the failure toast.
            if (jsonObject.getInt("retCode") == 200) {
                statusTextView.setVisibility(View.VISIBLE);
                Toast.makeText(this, "已经同步到云端", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, "上传失败，请稍后尝试", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "上传失败，请稍后尝试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First download step: a GetDataThread fetches this user's sync URL and posts the reply with
     * what SYNCHRONOUS.
     */
    private void getSynchronization() {
        String url = Urls.getSynchronization(app.userId);
        new Thread(new NetThread.GetDataThread(handler, url, SYNCHRONOUS)).start();
    }

    /**
     * isLoad is cleared at once, so the buttons accept clicks while the file fetch runs. On
     * retCode 200 the reply's "path" is fetched by a second GetDataThread, whose result returns as
     * GET_FILE, and the spinner keeps turning until jsonFile.
     */
    private void jsonSynchronization(String s) {
        isLoad = false;
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getInt("retCode") == 200) {
                String url = jsonObject.getString("path");
                new Thread(new NetThread.GetDataThread(handler, url, GET_FILE)).start();
            } else {
                stopRotation();
                Toast.makeText(this, "同步失败，请稍后尝试", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopRotation();
            Toast.makeText(this, "同步失败，请稍后尝试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so every branch here may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE:
                    jsonUpdate(msg.obj.toString());
                    break;

                case SYNCHRONOUS:
                    jsonSynchronization(msg.obj.toString());
                    break;

                case GET_FILE:
                    jsonFile(msg.obj.toString());
                    break;

                case 0:
                    break;
            }
        }
    };

    /**
     * Overwrites the local command JSON with the fetched file; the device screens read it back in
     * onResume. A failed fetch ("") keeps the local copy.
     */
    private void jsonFile(String s) {
        // Stops the spinner before the empty check, so both the failure path and the success path
        // end it.
        stopRotation();
        if (s.equals("")) {
            Toast.makeText(this, "同步失败，请稍后尝试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The text is stored without being parsed here; the device screens parse it in onResume
        // and ignore it if that fails.
        Sp.setSp(this, "sp_cmd" + app.userId, s);
        statusTextView.setVisibility(View.VISIBLE);
        Toast.makeText(this, "已经同步到本地", Toast.LENGTH_SHORT).show();
    }

    //旋转图片
    private void startRotation() {
        // Loads the rotation animation and forces a linear interpolator so the spin keeps a
        // constant speed instead of easing in and out.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotation);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        waitImageView.startAnimation(operatingAnim);
    }

    private void stopRotation() {
        // Clears the animation started by startRotation; calling it with none running has no
        // effect.
        waitImageView.clearAnimation();
    }
}
