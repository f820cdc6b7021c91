/*
 * Remote-control screen for a television, driven by the infrared command tables. Volume, channel
 * and power buttons build a command with Cmd.getTVSTBCmd using TYPE_TV and the matched index, then
 * pass it to the application object to send. The index comes from the "tv" entry of the per-user
 * command JSON in shared preferences and is reloaded in onResume. Until a match exists, each
 * command button shows a prompt instead of sending. Touch listeners give the volume and channel
 * groups a pressed background while a finger is down.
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

public class TvActivity extends Activity {
    /**
     * Application object that supplies SendCmd, userId for the preferences key, and
     * isChildAccount.
     */
    MyApplication app;

    RelativeLayout volLayout, chLayout;
    ImageView switchImageView;

    /**
     * Matched TV code index; -1 means unmatched, which blocks every command through isMatch. Only
     * onResume assigns it.
     */
    int position = -1;
    NativeCmd nativeCmd = new NativeCmd();
    /**
     * Drives only the switch icon; it starts as off for each new activity and toggles after every
     * power command sent.
     */
    boolean isOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplication();
        setContentView(R.layout.activity_tv);
        init();
    }

    /**
     * Has to run after setContentView, because every lookup here targets that layout.
     */
    private void init() {
        volLayout = (RelativeLayout) findViewById(R.id.volLayout);
        chLayout = (RelativeLayout) findViewById(R.id.chLayout);

        TextView backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setOnClickListener(onClickListener);

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText("电视");

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText("电视");

        TextView tv_check = (TextView) findViewById(R.id.tv_check);
        tv_check.setText("电视开关");

        TextView rightTextView = (TextView) findViewById(R.id.rightTextView);
        rightTextView.setOnClickListener(onClickListener);
        // Child accounts cannot open the matching screen, so its entry is hidden.
        if (app.isChildAccount) {
            rightTextView.setVisibility(View.GONE);
        }

        // A fresh drawable has zero bounds and setCompoundDrawables uses them as given, so the
        // minimum size is set first or the icon would not show.
        Drawable drawable = getResources().getDrawable(R.drawable.tvs);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_name.setCompoundDrawables(drawable, null, null, null);

        ImageView volPlusImageView = (ImageView) findViewById(R.id.volPlusImageView);
        volPlusImageView.setOnClickListener(onClickListener);
        // The click listener sends the command and the touch listener only changes the group
        // background; onTouch returns false, so the click still fires.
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
                    // The private overload below adds TYPE_TV under "key" so the chooser matches a
                    // TV.
                    startActivity(ChooseActivity.class);
                    break;

                //音量+
                case R.id.volPlusImageView:
                    if (isMatch()) {
                        // Each button sends one TV_* key constant from the table row picked by the
                        // device type and position.
                        String code = Cmd.getTVSTBCmd(Const.TYPE_TV, position, Const.TV_VOL_PLUS, nativeCmd);
                        app.SendCmd(code);
                    }
                    break;

                //音量-
                case R.id.vollessImageView:
                    if (isMatch()) {
                        String code = Cmd.getTVSTBCmd(Const.TYPE_TV, position, Const.TV_VOL_LESS, nativeCmd);
                        app.SendCmd(code);
                    }
                    break;

                //频道+
                case R.id.chPlusImageView:
                    if (isMatch()) {
                        String code = Cmd.getTVSTBCmd(Const.TYPE_TV, position, Const.TV_CH_PLUS, nativeCmd);
                        app.SendCmd(code);
                    }
                    break;

                //频道-
                case R.id.chLessImageView:
                    if (isMatch()) {
                        String code = Cmd.getTVSTBCmd(Const.TYPE_TV, position, Const.TV_CH_LESS, nativeCmd);
                        app.SendCmd(code);
                    }
                    break;

                //开关
                case R.id.switchImageView:
                    if (isMatch()) {
                        // Power sends the single TV_POWER code each time; the icon tracks the
                        // local isOn flag, not the set's real state.
                        String code = Cmd.getTVSTBCmd(Const.TYPE_TV, position, Const.TV_POWER, nativeCmd);
                        System.out.println(code);
                        app.SendCmd(code);

                        if (isOn)
                            switchImageView.setImageResource(R.drawable.horizontal_off);
                        else
                            switchImageView.setImageResource(R.drawable.horizontal_on);
                        // Toggled after the icon change; for example, when isOn is true the icon
                        // shows horizontal_off and isOn becomes false.
                        isOn = isOn ? false : true;
                    }
                    break;
            }
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // DOWN marks the button's group as pressed, and UP or CANCEL restores it, so sliding
            // off the button also resets the look.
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
            // The event is left unconsumed so the view still dispatches its click.
            return false;
        }
    };

    /**
     * Shows the match-first toast and returns false when position is -1; callers then send
     * nothing.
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
     * Opens the given class with the device type in the "key" extra.
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.putExtra("key", Const.TYPE_TV);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Repeats on every resume, so a match made in ChooseActivity or a cloud download is picked
        // up when the user returns.
        super.onResume();
        try {
            //获取匹配信息
            String cmd = Sp.getSp(this, "sp_cmd" + app.userId);
            System.out.println(cmd);
            JSONObject jsonObject = new JSONObject(cmd);
            // With no "tv" entry, opt yields null and position stays as it was. Any exception is
            // printed and swallowed, also keeping the old value.
            if (jsonObject.opt("tv") != null)
                position = jsonObject.getJSONObject("tv").getInt("dataIndex");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
