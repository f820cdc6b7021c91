/*
 * Shows a back link, a fixed title and a grid of fifteen device tiles. onCreate sets the layout,
 * fills mDatas with one MainData per device, then init wires the header views and hands the list
 * to a MainAdapter on the grid. Each MainData takes an icon, a label string and a colour from
 * resources. The back link is the only click this class handles, and it finishes the activity.
 */
package com.yk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.yk.adapter.MainAdapter;
import com.yk.data.MainData;

import java.util.ArrayList;
import java.util.List;

public class AddDeciveActivity extends Activity {
    /**
     * Tile list shared by initData and the adapter; the order of this list is the order the grid
     * receives.
     */
    List<MainData> mDatas = new ArrayList<>();
    MainAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_decive);
        // initData must run before init, because init builds the adapter from mDatas; swapping the
        // two calls would give the adapter an empty list.
        initData();
        init();
    }

    private void init() {
        TextView backTextView=(TextView) findViewById(R.id.backTextView);
        backTextView.setOnClickListener(onClickListener);
        TextView titleTextView=(TextView) findViewById(R.id.titleTextView);
        titleTextView.setText("悦控");
        TextView rightTextView=(TextView) findViewById(R.id.rightTextView);
        // The header's right-hand text is hidden, leaving only the back link and the title.
        rightTextView.setVisibility(View.GONE);
        GridView gv_control=(GridView) findViewById(R.id.gv_control);
        // The adapter is given the application context rather than the activity.
        mAdapter=new MainAdapter(getApplicationContext(),mDatas);
        gv_control.setAdapter(mAdapter);
    }

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is registered only on the back link, so any other id falls through the
            // switch with no effect.
            switch (v.getId()){
                case R.id.backTextView:
                    finish();
                    break;
            }
        }
    };

    /**
     * Adds fifteen entries, each taking its drawable, label string and colour from resources with
     * matching names.
     */
    private void initData() {
        mDatas.add(new MainData(R.drawable.light,getString(R.string.light),getResources().getColor(R.color.light)));
        mDatas.add(new MainData(R.drawable.air_conditioning,getString(R.string.air_conditioning),getResources().getColor(R.color.air_conditioning)));
        mDatas.add(new MainData(R.drawable.security,getString(R.string.security),getResources().getColor(R.color.security)));
        mDatas.add(new MainData(R.drawable.remote_control,getString(R.string.remote_control),getResources().getColor(R.color.remote_control)));
        mDatas.add(new MainData(R.drawable.environmental,getString(R.string.environmental),getResources().getColor(R.color.environmental)));
        mDatas.add(new MainData(R.drawable.tv,getString(R.string.tv),getResources().getColor(R.color.tv)));
        mDatas.add(new MainData(R.drawable.fan,getString(R.string.fan),getResources().getColor(R.color.fan)));
        mDatas.add(new MainData(R.drawable.webcam,getString(R.string.webcam),getResources().getColor(R.color.webcam)));
        mDatas.add(new MainData(R.drawable.socket,getString(R.string.socket),getResources().getColor(R.color.socket)));
        mDatas.add(new MainData(R.drawable.box,getString(R.string.box),getResources().getColor(R.color.box)));
        mDatas.add(new MainData(R.drawable.smoke,getString(R.string.smoke),getResources().getColor(R.color.smoke)));
        mDatas.add(new MainData(R.drawable.dvd,getString(R.string.dvd),getResources().getColor(R.color.dvd)));
        mDatas.add(new MainData(R.drawable.wall_witch,getString(R.string.wall_witch),getResources().getColor(R.color.wall_witch)));
        mDatas.add(new MainData(R.drawable.curtain,getString(R.string.curtain),getResources().getColor(R.color.curtain)));
        mDatas.add(new MainData(R.drawable.access,getString(R.string.access),getResources().getColor(R.color.access)));
    }
}
