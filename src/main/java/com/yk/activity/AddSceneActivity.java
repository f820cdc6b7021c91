/*
 * Lets the user pick a device from a six-tile grid and record an on or off setting for it inside a
 * named scene. The scene key and the title come from the launching intent, and tapping a tile
 * opens one of six near-identical dialogs chosen by grid position. Each dialog flips the shared
 * isOn flag when its image is tapped. On confirm it calls saveInSf, which merges the device and
 * its state into a JSON object stored through Sp under a key built from the current user id.
 * Cancel only closes the dialog.
 */
package com.yk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yk.adapter.MainAdapter;
import com.yk.cmd.Const;
import com.yk.data.MainData;
import com.yk.unit.Sp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddSceneActivity extends Activity {
    /**
     * Six tiles whose order fixes which dialog each grid position opens.
     */
    List<MainData> mDatas = new ArrayList<>();
    MainAdapter mAdapter;
    String sceneName;
    /**
     * Application object, used for its userId when building the storage key.
     */
    MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast to MyApplication here, before any dialog can be confirmed, because saveInSf reads
        // app.userId.
        app= (MyApplication) getApplication();
        setContentView(R.layout.activity_add_scene);
        // initData runs before init so that the adapter created there sees the full tile list.
        initData();
        init();
    }

    private void init() {
        TextView backTextView=(TextView) findViewById(R.id.backTextView);
        backTextView.setOnClickListener(onClickListener);
        TextView titleTextView=(TextView) findViewById(R.id.titleTextView);
        TextView rightTextView=(TextView) findViewById(R.id.rightTextView);
        rightTextView.setVisibility(View.GONE);
        GridView gv_control=(GridView) findViewById(R.id.gv_control);
        gv_control.setOnItemClickListener(onItemClickListener);
        mAdapter=new MainAdapter(AddSceneActivity.this,mDatas);
        gv_control.setAdapter(mAdapter);
        // Scene key under which saveInSf stores device states; it is read once here and reused by
        // every dialog.
        sceneName=getIntent().getStringExtra("scene_name");
        String sceneTitle=getIntent().getStringExtra("scene_title");
        // The visible title comes from a separate extra, so it can differ from the stored scene
        // key.
        titleTextView.setText(sceneTitle);
    }

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.backTextView:
                    finish();
                    break;
            }
        }
    };
    /**
     * Grid tap handler that picks a dialog by position, not by the tapped item's data.
     */
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order of entries in initData (light, box, TV, air conditioning,
            // socket, security), so adding or reordering tiles there means changing these cases
            // too; a position past 5 opens nothing.
            switch (position){
                case 0:
                    //智慧灯
                    showLightDialog();
                    break;
                case 1:
                    //机顶盒
                    showStbDialog();
                    break;
                case 2:
                    //电视
                    showTvDialog();
                    break;
                case 3:
                    //空调
                    showArcDialog();
                    break;
                case 4:
                    //插座
                    showSocketDialog();
                    break;
                case 5:
                    //安防
                    showSecurityDialog();
                    break;
            }
        }
    };

    /**
     * Pending on/off choice for the dialog being edited: every show*Dialog resets it to true, its
     * image listener toggles it, and its confirm button reads it.
     */
    boolean isOn=true;
    /**
     * 控制智慧灯
     */
    private void showLightDialog() {
        // Content is set on the dialog's window after show(), and all the views below are looked
        // up from that window rather than from the activity.
        final AlertDialog dialog = new AlertDialog.Builder(AddSceneActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_light);
        TextView dialogTitleTextView=(TextView) window.findViewById(R.id.dialogTitleTextView);
        dialogTitleTextView.setText("智慧灯");
        final ImageView lightImageView=(ImageView)window.findViewById(R.id.lightImageView);
        // Each opening starts from on, whatever was chosen in an earlier dialog.
        isOn=true;
        lightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: opening the dialog sets isOn to true; one tap makes it false and shows
                // horizontal_off, and a second tap restores true and horizontal_on.
                isOn=!isOn;
                System.out.println("isOn = "+isOn);
                if(isOn){
                    lightImageView.setImageResource(R.drawable.horizontal_on);
                }else{
                    lightImageView.setImageResource(R.drawable.horizontal_off);
                }
            }
        });
        // Cancel closes without touching storage; isOn keeps its value, but the next dialog resets
        // it.
        TextView cancelTextView=(TextView)window.findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView sureTextView=(TextView)window.findViewById(R.id.sureTextView);
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("isOn = "+isOn);
                // The stored device key is the literal string passed here, so a device must keep
                // using the same string for later writes to overwrite its entry rather than add a
                // new one.
                if(isOn){
                    saveInSf(sceneName,"智慧灯",Const.DEVICE_ON);
                }else{
                    saveInSf(sceneName,"智慧灯",Const.DEVICE_OFF);
                }
                // The dialog closes after the save attempt, whether or not saveInSf succeeded.
                dialog.dismiss();
            }
        });
    }
    /**
     * 控制机顶盒
     */
    private void showStbDialog() {
        // Same layout and flow as the light dialog, with its own title; on confirm it stores under
        // the key 红外线盒子.
        final AlertDialog dialog = new AlertDialog.Builder(AddSceneActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // Every device dialog reuses dialog_light and its view ids, so that layout must keep the
        // title, image, cancel and confirm ids.
        window.setContentView(R.layout.dialog_light);
        TextView dialogTitleTextView=(TextView) window.findViewById(R.id.dialogTitleTextView);
        dialogTitleTextView.setText("红外线盒子");
        final ImageView lightImageView=(ImageView)window.findViewById(R.id.lightImageView);
        isOn=true;
        lightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOn=!isOn;
                if(isOn){
                    lightImageView.setImageResource(R.drawable.horizontal_on);
                }else{
                    lightImageView.setImageResource(R.drawable.horizontal_off);
                }
            }
        });
        TextView cancelTextView=(TextView)window.findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView sureTextView=(TextView)window.findViewById(R.id.sureTextView);
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOn){
                    saveInSf(sceneName,"红外线盒子",Const.DEVICE_ON);
                }else{
                    saveInSf(sceneName,"红外线盒子",Const.DEVICE_OFF);
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * 控制电视机
     */
    private void showTvDialog() {
        // Same flow as the light dialog; the title shown is 电视机, while the key written on confirm
        // is 电视.
        final AlertDialog dialog = new AlertDialog.Builder(AddSceneActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_light);
        TextView dialogTitleTextView=(TextView) window.findViewById(R.id.dialogTitleTextView);
        dialogTitleTextView.setText("电视机");
        final ImageView lightImageView=(ImageView)window.findViewById(R.id.lightImageView);
        isOn=true;
        lightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOn=!isOn;
                if(isOn){
                    lightImageView.setImageResource(R.drawable.horizontal_on);
                }else{
                    lightImageView.setImageResource(R.drawable.horizontal_off);
                }
            }
        });
        TextView cancelTextView=(TextView)window.findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView sureTextView=(TextView)window.findViewById(R.id.sureTextView);
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOn){
                    saveInSf(sceneName,"电视",Const.DEVICE_ON);
                }else{
                    saveInSf(sceneName,"电视",Const.DEVICE_OFF);
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * 控制空调
     */
    private void showArcDialog() {
        // Same flow again, storing under the key 空调.
        final AlertDialog dialog = new AlertDialog.Builder(AddSceneActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_light);
        TextView dialogTitleTextView=(TextView) window.findViewById(R.id.dialogTitleTextView);
        dialogTitleTextView.setText("空调");
        final ImageView lightImageView=(ImageView)window.findViewById(R.id.lightImageView);
        isOn=true;
        lightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOn=!isOn;
                if(isOn){
                    lightImageView.setImageResource(R.drawable.horizontal_on);
                }else{
                    lightImageView.setImageResource(R.drawable.horizontal_off);
                }
            }
        });
        TextView cancelTextView=(TextView)window.findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView sureTextView=(TextView)window.findViewById(R.id.sureTextView);
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOn){
                    saveInSf(sceneName,"空调",Const.DEVICE_ON);
                }else{
                    saveInSf(sceneName,"空调",Const.DEVICE_OFF);
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * 控制插座
     */
    private void showSocketDialog() {
        // Same flow, with the title and the stored key both 智能插座.
        final AlertDialog dialog = new AlertDialog.Builder(AddSceneActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_light);
        TextView dialogTitleTextView=(TextView) window.findViewById(R.id.dialogTitleTextView);
        dialogTitleTextView.setText("智能插座");
        final ImageView lightImageView=(ImageView)window.findViewById(R.id.lightImageView);
        isOn=true;
        lightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOn=!isOn;
                if(isOn){
                    lightImageView.setImageResource(R.drawable.horizontal_on);
                }else{
                    lightImageView.setImageResource(R.drawable.horizontal_off);
                }
            }
        });
        TextView cancelTextView=(TextView)window.findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView sureTextView=(TextView)window.findViewById(R.id.sureTextView);
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOn){
                    saveInSf(sceneName,"智能插座",Const.DEVICE_ON);
                }else{
                    saveInSf(sceneName,"智能插座",Const.DEVICE_OFF);
                }
                dialog.dismiss();
            }
        });
    }
    /**
     * 控制安防
     */
    private void showSecurityDialog() {
        // Same flow, with the title and the stored key both 安防.
        final AlertDialog dialog = new AlertDialog.Builder(AddSceneActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_light);
        TextView dialogTitleTextView=(TextView) window.findViewById(R.id.dialogTitleTextView);
        dialogTitleTextView.setText("安防");
        final ImageView lightImageView=(ImageView)window.findViewById(R.id.lightImageView);
        isOn=true;
        lightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOn=!isOn;
                if(isOn){
                    lightImageView.setImageResource(R.drawable.horizontal_on);
                }else{
                    lightImageView.setImageResource(R.drawable.horizontal_off);
                }
            }
        });
        TextView cancelTextView=(TextView)window.findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView sureTextView=(TextView)window.findViewById(R.id.sureTextView);
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOn){
                    saveInSf(sceneName,"安防",Const.DEVICE_ON);
                }else{
                    saveInSf(sceneName,"安防",Const.DEVICE_OFF);
                }
                dialog.dismiss();
            }
        });
    }

    private void initData() {
        // Only this first entry passes a fourth argument to MainData, the string 回家.
        mDatas.add(new MainData(R.drawable.light,getString(R.string.light),getResources().getColor(R.color.light),"回家"));
        mDatas.add(new MainData(R.drawable.box,getString(R.string.box),getResources().getColor(R.color.box)));
        mDatas.add(new MainData(R.drawable.tv,getString(R.string.tv),getResources().getColor(R.color.tv)));
        mDatas.add(new MainData(R.drawable.air_conditioning,getString(R.string.air_conditioning),getResources().getColor(R.color.air_conditioning)));
        mDatas.add(new MainData(R.drawable.socket,getString(R.string.socket),getResources().getColor(R.color.socket)));
        mDatas.add(new MainData(R.drawable.security,getString(R.string.security),getResources().getColor(R.color.security)));

    }

    /**
     * Read-modify-write of the scene table. It loads the JSON string stored under sp_cmd plus the
     * user id, creates the scene's child object if it is absent, puts deviceName with Status into
     * it, and writes the whole object back. Example: starting from {}, a call for scene A with
     * device 空调 and DEVICE_ON gives {"A":{"空调":DEVICE_ON}}. A later call for A with 电视 adds a
     * second key, and repeating 空调 overwrites its value.
     */
    private void saveInSf(String sceneName, String deviceName, int Status) {
        String scene=Sp.getSp(AddSceneActivity.this, "sp_cmd"+app.userId);
        System.out.println(scene);
        try {
            // The stored text must parse as a JSON object; the whole table for this user is parsed
            // again on each save.
            JSONObject jsonObject=new JSONObject(scene);
            // opt returns null when the scene key is missing, so a new child object is created
            // only for a scene not yet stored.
            if (jsonObject.opt(sceneName)==null){
                JSONObject childJsonObject=new JSONObject();
                childJsonObject.put(deviceName,Status);
                jsonObject.put(sceneName,childJsonObject);
            }else{
                // getJSONObject returns the nested object held inside jsonObject, so putting into
                // it changes what toString writes below.
                JSONObject childJsonObject=jsonObject.getJSONObject(sceneName);
                childJsonObject.put(deviceName,Status);
            }
            // Nothing is written unless every step above succeeds.
            Sp.setSp(AddSceneActivity.this, "sp_cmd"+app.userId,jsonObject.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
