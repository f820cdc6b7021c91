/*
 * Remote-control screen for an infrared set-top box. The volume up/down, channel up/down and
 * standby buttons each build a command string with Cmd.getTVSTBCmd and hand it to the application
 * object to send. The box's code-table index, position, comes from the per-user command JSON in
 * shared preferences. That JSON is reread in onResume, so a match saved on ChooseActivity takes
 * effect when the user returns. Until an index is found, every command button only shows a toast.
 * Touch listeners on the four rocker buttons swap the background of their volume or channel group
 * while pressed.
 */
package com.yk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cmd.Cmd;
import com.yk.cmd.Const;
import com.yk.cmd.NativeCmd;
import com.yk.unit.Sp;

import org.json.JSONObject;

public class StbActivity extends Activity {
    /**
     * Application object that supplies the send channel, the user id that keys the stored JSON,
     * and the child-account flag.
     */
    MyApplication app;

    RelativeLayout volLayout, chLayout;
    ImageView switchImageView;

    /**
     * Index of the matched code set; -1 means no match yet, and that is the value isMatch tests
     * for. Only onResume assigns it.
     */
    int position = -1;
    NativeCmd nativeCmd = new NativeCmd();
    /**
     * Local power state used only to pick the switch icon; it starts as off each time the activity
     * is created and flips on each sent standby command.
     */
    boolean isOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();
        setContentView(R.layout.activity_stb);
        init();
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in that
     * layout.
     */
    private void init() {
        volLayout = (RelativeLayout) findViewById(R.id.volLayout);
        chLayout = (RelativeLayout) findViewById(R.id.chLayout);

        TextView backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setOnClickListener(onClickListener);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText("红外线盒子");

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText("红外线盒子");

        TextView tv_check = (TextView) findViewById(R.id.tv_check);
        tv_check.setText("红外线盒子开关");

        TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
        rightTextView.setOnClickListener(onClickListener);
        // The right-hand entry opens the matching screen, and child accounts do not get it.
        if (app.isChildAccount) {
            rightTextView.setVisibility(View.GONE);
        }

        // setCompoundDrawables draws with the bounds as given, and a fresh drawable's bounds are
        // all zero, so they are set to its minimum size first.
        Drawable drawable = getResources().getDrawable(R.drawable.tvs);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_name.setCompoundDrawables(drawable, null, null, null);

        ImageView volPlusImageView = (ImageView) findViewById(R.id.volPlusImageView);
        volPlusImageView.setOnClickListener(onClickListener);
        // The click listener sends the command and the touch listener only restyles the group;
        // onTouch returns false, so the click still fires.
        volPlusImageView.setOnTouchListener(onTouchListener);

        ImageView vollessImageView = (ImageView) findViewById(R.id.vollessImageView);
        vollessImageView.setOnClickListener(onClickListener);
        vollessImageView.setOnTouchListener(onTouchListener);

        ImageView chPlusImageView = (ImageView) findViewById(R.id.chPlusImageView);
        chPlusImageView.setOnClickListener(onClickListener);
        chPlusImageView.setOnTouchListener(onTouchListener);

        ImageView chLessImageView = (ImageView) findViewById(R.id.chLessImageView);
        chLessImageView.setOnClickListener(onClickListener);
        chLessImageView.setOnTouchListener(onTouchListener);

        switchImageView = (ImageView) findViewById(R.id.switchImageView);
        switchImageView.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backTextView:
                    finish();
                    break;

                case R.id.rightTextView:
                    // Calls the private startActivity(Class) below, which tags the intent with
                    // TYPE_STB so the chooser knows which device it is matching.
                    startActivity(ChooseActivity.class);
                    break;

                //音量+
                case R.id.volPlusImageView:
                    if (isMatch()) {
                        // Each button maps to one STB_* key constant; the device type and the
                        // matched index choose which code table entry is built.
                        String code = Cmd.getTVSTBCmd(Const.TYPE_STB, position, Const.STB_VOL_PLUS, nativeCmd);
                        app.SendCmd(code);
                    }
                    break;

                //音量-
                case R.id.vollessImageView:
                    if (isMatch()) {
                        String code = Cmd.getTVSTBCmd(Const.TYPE_STB, position, Const.STB_VOL_LESS, nativeCmd);
                        app.SendCmd(code);
                    }
                    break;

                //频道+
                case R.id.chPlusImageView:
                    if (isMatch()) {
                        String code = Cmd.getTVSTBCmd(Const.TYPE_STB, position, Const.STB_CH_PLUS, nativeCmd);
                        app.SendCmd(code);
                    }
                    break;

                //频道-
                case R.id.chLessImageView:
                    if (isMatch()) {
                        String code = Cmd.getTVSTBCmd(Const.TYPE_STB, position, Const.STB_CH_LESS, nativeCmd);
                        app.SendCmd(code);
                    }
                    break;

                //开关
                case R.id.switchImageView:
                    if (isMatch()) {
                        // Power uses the STB_WAIT key, the same command on every press, and the
                        // icon follows the local isOn flag rather than any reply from the box.
                        String code = Cmd.getTVSTBCmd(Const.TYPE_STB, position, Const.STB_WAIT, nativeCmd);
                        app.SendCmd(code);

                        if (isOn)
                            switchImageView.setImageResource(R.drawable.horizontal_off);
                        else
                            switchImageView.setImageResource(R.drawable.horizontal_on);
                        // Flipped after the icon is set: if isOn was false, the icon becomes
                        // horizontal_on and isOn becomes true.
                        isOn = isOn ? false : true;
                    }
                    break;
            }
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Visual feedback only. DOWN sets the pressed background on the group holding the
            // button, and UP or CANCEL restores it, so a drag off the button also clears the
            // pressed look.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.volPlusImageView || v.getId() == R.id.vollessImageView)
                        volLayout.setBackgroundResource(R.drawable.bg_control_press);

                    if (v.getId() == R.id.chPlusImageView || v.getId() == R.id.chLessImageView)
                        chLayout.setBackgroundResource(R.drawable.bg_control_press);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v.getId() == R.id.volPlusImageView || v.getId() == R.id.vollessImageView)
                        volLayout.setBackgroundResource(R.drawable.bg_control);

                    if (v.getId() == R.id.chPlusImageView || v.getId() == R.id.chLessImageView)
                        chLayout.setBackgroundResource(R.drawable.bg_control);
                    break;
            }
            // Leaving the event unconsumed lets the view's own click handling run.
            return false;
        }
    };

    /**
     * Returns true once an index is known; otherwise it shows the match-first toast and returns
     * false, so callers simply skip sending.
     */
    private boolean isMatch() {
        boolean isMatch = false;
        if (position != -1) {
            isMatch = true;
        } else
            Toast.makeText(getApplicationContext(), "请先匹配", Toast.LENGTH_SHORT).show();
        return isMatch;
    }

    /**
     * Opens a screen by class; the "key" extra carries the device type.
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.putExtra("key", Const.TYPE_STB);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including after ChooseActivity or a cloud download
        // rewrites the stored JSON.
        super.onResume();
        try {
            //获取匹配信息
            String cmd = Sp.getSp(this, "sp_cmd" + app.userId);
            System.out.println(cmd);
            JSONObject jsonObject = new JSONObject(cmd);
            // opt gives null when there is no "stb" entry, and position is then left unchanged.
            // Any exception from reading or parsing is printed and ignored, which also keeps the
            // previous position.
            if (jsonObject.opt("stb") != null)
                position = jsonObject.getJSONObject("stb").getInt("dataIndex");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
