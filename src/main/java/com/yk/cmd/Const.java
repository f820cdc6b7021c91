/*
 * Collects shared constants: type codes, Chinese scene and device labels, button and mode bytes,
 * string keys for client data, account action codes, TV and set-top-box key codes, and message
 * characters. The class holds only compile-time constants and no state, so callers read the values
 * directly.
 */
package com.yk.cmd;

public class Const {

    // key type
    public static final int TYPE_POST = 0;
    public static final int TYPE_SERVICE = 1;
    public static final int TYPE_TV = 2;
    public static final int TYPE_STB = 3;
    public static final int TYPE_AIR = 1;
    public static final int TYPE_SECURITY = 2;

    // scene name
    public static final String SCENE_NAME = "scene_name";
    public static final String SCENE_TITLE = "scene_title";

    public static final String SCENE_ROMANTIC = "浪漫";
    public static final String SCENE_MEET = "聚会";
    public static final String SCENE_BATHE = "沐浴";
    public static final String SCENE_READ = "阅读";
    public static final String SCENE_HOME = "回家";
    public static final String SCENE_MUSIC = "音乐";
    public static final String SCENE_OUT = "外出";
    public static final String SCENE_SLEEP = "睡觉";
    public static final String SCENE_REST = "休息";
    public static final String SCENE_EAT = "吃饭";
    public static final String SCENE_MOVIE = "电影";
    public static final String SCENE_GAME = "游戏";

    public static final String ARC = "空调";
    public static final String LIGHT = "智慧灯";
    public static final String SOCKET = "智能插座";

    public static final String STB = "红外线盒子";
    public static final String TV = "电视";

    public static final String SECURITY = "安防";

    /**
     * These are byte-typed so they fit the button and mode parameters of Cmd.getArcCmd without a
     * cast, and the mode values run from 1 to 5 but are not declared in numeric order.
     */
    public static final byte ARC_POWER = (byte) 0x01; // power button
    public static final byte ARC_TEMP_PLUS = (byte) 0x06; // temperature plus
                                                          // button:6
    public static final byte ARC_TEMP_LESS = (byte) 0x07; // temperature less
                                                          // button:7
    public static final byte ARC_MODE = (byte) 0x02; // mode button
    public static final byte ARC_MODE_AUTOMATIC = (byte) 0x01; // auto
    public static final byte ARC_MODE_COLD = (byte) 0x02; // cold
    public static final byte ARC_MODE_HOT = (byte) 0x05; // hot
    public static final byte ARC_MODE_WIND = (byte) 0x04; // wind
    public static final byte ARC_MODE_PUMP = (byte) 0x03; // pump

    // client set data

    public static final String DATA = "DATA";
    public static final String TYPE = "type";
    public static final String TYPE_KEY = "key";
    /**
     * DEVICE_ON/OFF and ARC_OPEN/CLOSE share the values 1 and 0, but only the ARC pair is
     * byte-typed, matching the on2off parameter of Cmd.getArcCmd.
     */
    public static final int DEVICE_ON = 1;
    public static final int DEVICE_OFF = 0;
    public static final byte ARC_OPEN = (byte) 0x01;
    public static final byte ARC_CLOSE = (byte) 0x00;

    /**
     * The account actions are numbered 1 to 6 without gaps, while RESULT_CODE_REGISTER is 9,
     * outside that range.
     */
    public static final int REGISTER = 1;
    public static final int REGISTER_CHILD = 2;
    public static final int REPWD_PARENT = 3;
    public static final int FROGET_PARENT_ACCOUNT = 4;
    public static final int FROGET_CHILD_ACCOUNT = 5;
    public static final int REPWD_CHILD = 6;

    public static final int RESULT_CODE_REGISTER = 0x09;
    
    /**
     * The value equals the field name.
     */
    public static final String securitySCState  = "securitySCState";

    /**
     * TV and STB key codes are passed as the buttonPosition argument of Cmd.getTVSTBCmd; the two
     * sets overlap in value, e.g. 0x25 is TV_AV and STB_VOL_PLUS.
     */
    public final static int TV_VOL_PLUS = 0x09;
    public final static int TV_VOL_LESS = 0x01;
    public final static int TV_CH_PLUS = 0x03;
    public final static int TV_CH_LESS = 0x07;
    public final static int TV_MUTE = 0x0d;
    public final static int TV_SURE = 0x29;
    public final static int TV_LEFT = 0x2d;
    public final static int TV_RIGHT = 0x2f;
    public final static int TV_UP = 0x2b;
    public final static int TV_DOWN = 0x31;
    public final static int TV_MENU = 0x05;
    public final static int TV_POWER = 0x0b;
    public final static int TV_BACK = 0x27;
    public final static int TV_AV = 0x25;
    /**
     * All TV codes are odd: the digit keys 1 to 9 run from 0x0f to 0x1f in steps of 2, and key 0
     * sits at 0x23, right after TV_CHANNEL_ENTER.
     */
    public final static int TV_CHANNEL_0 = 0x23;
    public final static int TV_CHANNEL_1 = 0x0f;
    public final static int TV_CHANNEL_2 = 0x11;
    public final static int TV_CHANNEL_3 = 0x13;
    public final static int TV_CHANNEL_4 = 0x15;
    public final static int TV_CHANNEL_5 = 0x17;
    public final static int TV_CHANNEL_6 = 0x19;
    public final static int TV_CHANNEL_7 = 0x1b;
    public final static int TV_CHANNEL_8 = 0x1d;
    public final static int TV_CHANNEL_9 = 0x1f;
    public final static int TV_CHANNEL_ENTER = 0x21;

    public final static int STB_VOL_PLUS = 0x25;
    public final static int STB_VOL_LESS = 0x27;
    public final static int STB_CH_PLUS = 0x29;
    public final static int STB_CH_LESS = 0x2b;
    public final static int STB_MENU = 0x2d;
    public final static int STB_WAIT = 0x01;
    public final static int STB_UP = 0x1b;
    public final static int STB_DOWN = 0x23;
    public final static int STB_LEFT = 0x1d;
    public final static int STB_RIGHT = 0x21;
    public final static int STB_SURE = 0x1f;
    public final static int STB_BACK = 0x19;
    /**
     * The digit keys 1 to 9 run from 0x03 to 0x13 in steps of 2, and key 0 comes at 0x17, just
     * after STB_GUIDES at 0x15.
     */
    public final static int STB_CHANNEL_0 = 0x17;
    public final static int STB_CHANNEL_1 = 0x03;
    public final static int STB_CHANNEL_2 = 0x05;
    public final static int STB_CHANNEL_3 = 0x07;
    public final static int STB_CHANNEL_4 = 0x09;
    public final static int STB_CHANNEL_5 = 0x0b;
    public final static int STB_CHANNEL_6 = 0x0d;
    public final static int STB_CHANNEL_7 = 0x0f;
    public final static int STB_CHANNEL_8 = 0x11;
    public final static int STB_CHANNEL_9 = 0x13;
    public final static int STB_GUIDES = 0x15;

    // message
    public static final int MATCH_CANCLEL = 'O';
    public static final int MATCH_SUCCESS = 'M';

    public static final String PACKAGENAME = "com.yk.activity";
}
