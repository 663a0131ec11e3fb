/*
 * Drives the transmitter's home screen: it reads the parameter and radio tables held by A13, shows
 * model name, picture, flight mode, battery, clock, binding state and signal bars, and runs a
 * flight timer. The four broadcast actions registered in onCreate push fresh data in, and mHandler
 * moves timer ticks from the background Timer thread onto the main thread. onStart rebuilds the
 * four trim bars for the current stick mode. The settings buttons stop the timer and set
 * isSetting, so onStart can resume the count from A13.getNowTimer(). A chosen model picture is
 * kept in SharedPreferences under "custom" and "uriString" and reloaded on create.
 */
package tw.com.pelvotix.a13;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.pelvotix.a13.parameter.ParameterPageActivity;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Radio;
import tw.com.pelvotix.a13.struct.RadioDatas;
import tw.com.pelvotix.a13.ui.SubtrimManager;
import tw.com.pelvotix.a13.ui.WarningDialog;

public class IndexActivity extends Activity {

    /**
     * Five signal bars, lit from index 0 upward by the information broadcast as the signal value
     * grows.
     */
    private ImageView[] images = new ImageView[5];
    private ImageView model_image;
    private TextView labelTimer;
    private TextView labelBattery;
    private TextView labelTime;
    private TextView labelMode;
    private LinearLayout view_timer;
    private LinearLayout view_signal;
    private Button btn_model_ajust; //模組調整
    private Button btn_system; //系統設定
    private ImageButton btn_exit;   //離開
    private TextView labelBind;  //狀態
    private TextView btn_model;   //模型
    private List<String> mode_name = A13.getModeName();   //模型名稱
    /**
     * Written from the Timer thread and read on the main thread; each change is copied into
     * A13.setNowTimer so onStart can restore it after a trip to the parameter page.
     */
    private int timerCount = 0;  //計時器總秒數
    /**
     * Flight-mode names indexed by the Normal value of the information broadcast; only entries 0
     * to 2 are ever read.
     */
    private String[] ModelList;//模型設定
    private Button btn_bind;  //配對
    /**
     * Read on the Timer thread every tick for the CH3 value that decides whether the flight timer
     * counts.
     */
    private RadioDatas radio = A13.getRadio();
    /**
     * Set when the binding-in-progress notice is shown, so that notice appears once per bind and
     * the success or failure notice only follows a bind this screen saw start.
     */
    private boolean bindFlag = false;
    /**
     * True while model_image shows a picture loaded from a stored URI; while set, update_ui
     * broadcasts leave the picture alone.
     */
    private boolean isCustom = false;
    /**
     * Set by the two settings buttons before they open ParameterPageActivity; onStart clears it
     * and restarts the timer from the saved count, so other restarts of this screen do not restart
     * the timer.
     */
    private boolean isSetting = false;
    /**
     * At most one Timer runs: every path that starts one cancels the previous one first, and a
     * cancelled Timer is replaced rather than reused.
     */
    private Timer timer;

    /**
     * Request code that onActivityResult checks before showing a picked image.
     */
    private static final int REQUEST_IMAGE = 1;

    /**
     * Sized by the Length sentinel, so it holds one manager for each of the four channels; entries
     * stay null until updateUI fills them.
     */
    SubtrimManager[] subtrimManagers = new SubtrimManager[Subtrim.Length.ordinal()];

    /**
     * Ordinals index subtrimManagers, and Length must stay last because its ordinal is the array
     * size.
     */
    private enum Subtrim {
        Aileron,
        Elevator,
        Rudder,
        Throttle,
        Length
    }

    /**
     * Created on the main thread while the activity is constructed, so its messages run there;
     * message 0 redraws the timer label and message 1 (re)starts the one-second Timer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // Timer mode 0 counts up and shows timerCount; any other mode shows the time
                    // left until the limit.
                    if (A13.getTimerMode() == 0) {
                        // Minutes wrap at 60, so 3725 seconds shows as 02:05; 75 seconds gives min
                        // 1, sec 15 and the text 01:15.
                        int min = (timerCount / 60) % 60;
                        int sec = timerCount % 60;
                        if (min < 10) {
                            if (sec < 10) {
                                labelTimer.setText("0" + min + ":" + "0" + sec);
                            } else {
                                labelTimer.setText("0" + min + ":" + sec);
                            }
                        } else {
                            if (sec < 10) {
                                labelTimer.setText(min + ":" + "0" + sec);
                            } else {
                                labelTimer.setText(min + ":" + sec);
                            }
                        }
                    } else {
                        // Limit in seconds: 5 min 0 s gives 300, and with timerCount at 75 the
                        // label reads 03:45.
                        int t1 = (A13.getTimerMin()) * 60 + A13.getTimerSec();
                        int time = t1 - timerCount;
                        int min = (time / 60) % 60;
                        int sec = time % 60;
                        if (min < 10) {
                            if (sec < 10) {
                                labelTimer.setText("0" + min + ":" + "0" + sec);
                            } else {
                                labelTimer.setText("0" + min + ":" + sec);
                            }
                        } else {
                            if (sec < 10) {
                                labelTimer.setText(min + ":" + "0" + sec);
                            } else {
                                labelTimer.setText(min + ":" + sec);
                            }
                        }
                    }
                    break;
                case 1:
                    // Cancel first so that a restart never leaves two Timers adding to timerCount.
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Without a device connection no Timer is created, and the label keeps its
                    // last value.
                    if (A13.getDeviceConnectFlag()) {
                        //開始計時
                        timer = new Timer();
                        // Runs at once and then every 1000 ms on the Timer's own thread, which is
                        // why the label update is sent to mHandler instead of touching the view
                        // here.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // A tick counts only while CH3 is at -90 or above and the limit is
                                // not reached; a lower CH3 pauses the count without stopping the
                                // Timer.
                                int ch3 = (int) radio.get(Radio.CH3.Idx);
                                int t1 = A13.getTimerMin() * 60 + A13.getTimerSec();
                                if (ch3 >= -90 && timerCount < t1) {
                                    timerCount++;
                                    A13.setNowTimer(timerCount);
                                    mHandler.sendEmptyMessage(0);
                                } else if (timerCount >= t1) {
                                    timerCount = 0;
                                    A13.setNowTimer(timerCount);
                                    DialogFragment df = WarningDialog.newInstance(getString(R.string.timers_up_text), getString(R.string.timer_warning_message), getString(R.string.temp_warning_ok), onClickBtnResetTimer, getString(R.string.temp_warning_cancel), onClickBtnTimerCancel);
                                    df.show(getFragmentManager(), "Warning_Dialog");
                                    cancel();
                                }
                            }
                        }, 0, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The four actions handled in mBroadcast; the receiver stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tw.com.pelvotix.message.update_ui");
        intentFilter.addAction("tw.com.pelvotix.message.information");
        intentFilter.addAction("tw.com.pelvotix.message.connect_lost");
        intentFilter.addAction("tw.com.pelvotix.message.custom_image");
        A13.registerReceiver(this, mBroadcast, intentFilter);

        labelTimer = (TextView) findViewById(R.id.labelTimer);
        labelTime = (TextView) findViewById(R.id.labelTime);
        labelBattery = (TextView) findViewById(R.id.labelBattery);
        labelBind = (TextView) findViewById(R.id.labelBind);
        labelMode = (TextView) findViewById(R.id.labelMode);

        view_timer = (LinearLayout) findViewById(R.id.view_timer);
        view_signal = (LinearLayout) findViewById(R.id.view_signal);

        // Bars in the order they light up, lowest signal first.
        images[0] = (ImageView) findViewById(R.id.img_signal1);
        images[1] = (ImageView) findViewById(R.id.img_signal2);
        images[2] = (ImageView) findViewById(R.id.img_signal3);
        images[3] = (ImageView) findViewById(R.id.img_signal4);
        images[4] = (ImageView) findViewById(R.id.img_signal5);

        model_image = (ImageView) findViewById(R.id.model_image);
        btn_model_ajust = (Button) findViewById(R.id.btn_model_ajust);
        btn_system = (Button) findViewById(R.id.btn_system);
        btn_exit = (ImageButton) findViewById(R.id.btn_exit);
        btn_model = (TextView) findViewById(R.id.btn_model);
        btn_bind = (Button) findViewById(R.id.btn_bind);
        // Starts with the names of the model type the connect's full read gave, picked as the
        // update_ui branch picks them; later update_ui broadcasts replace the first three entries.
        int type = (int) A13.getParameter().get(Param.Mode_Type.Idx);
        ModelList = getResources().getStringArray(type == 0xF0 ? R.array.multicopter_item_list
                : type == 0x00 ? R.array.agricultural_helicopter_item_list : R.array.helicopter_item_list);

        //事件處理--配對
        btn_bind.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation; only the OK button runs onClickBtnBinding, and cancel
                // passes no listener.
                DialogFragment df = WarningDialog.newInstance(getString(R.string.temp_warning_title_1), getString(R.string.warning_bind_message), getString(R.string.temp_warning_ok), onClickBtnBinding, getString(R.string.temp_warning_cancel), null);
                df.show(getFragmentManager(), "Warning_Dialog");
            }
        });

        //事件處理--模型調整
        btn_model_ajust.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flag and cancel before leaving, so onStart restarts the timer from the count
                // kept in A13 instead of this Timer running on behind the settings page.
                isSetting = true;
                if (timer != null) {
                    timer.cancel();
                }

                Intent intent = new Intent(IndexActivity.this.getBaseContext(), ParameterPageActivity.class);
                // The same page opens in model mode here and in system mode from btn_system,
                // chosen by the "system" extra.
                intent.putExtra("system", false);
                startActivity(intent);
            }
        });

        //事件處理--系統設定
        btn_system.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSetting = true;
                if (timer != null) {
                    timer.cancel();
                }
                Intent intent = new Intent(IndexActivity.this.getBaseContext(), ParameterPageActivity.class);
                intent.putExtra("system", true);
                startActivity(intent);
            }
        });

        //事件處理--離開
        btn_exit.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //事件處理--計時器
        view_timer.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the timer offers reset, which restarts from zero, or cancel, which stops
                // counting and keeps the count.
                DialogFragment df = WarningDialog.newInstance(getString(R.string.temp_warning_title_1), getString(R.string.timer_warning_message), getString(R.string.temp_warning_ok), onClickBtnResetTimer, getString(R.string.temp_warning_cancel), onClickBtnTimerCancel);
                df.show(getFragmentManager(), "Warning_Dialog");
            }
        });

        // Restores the picture choice saved by the custom_image broadcast and copies it into A13.
        SharedPreferences sharedPreferences = getSharedPreferences("tw.com.pelvotix", MODE_PRIVATE);
        isCustom = sharedPreferences.getBoolean("custom", false);
        String uriString = sharedPreferences.getString("uriString", null);
        A13.setCustomImage(isCustom);
        A13.setUriString(uriString);

        //畫面初始資料刷新
        ParamDatas para = A13.getParameter();
        int idx = Param.Now_Mode.Idx;
        int now_mode = (int) para.get(idx);
        if (A13.getDeviceConnectFlag()) {
            // now_mode indexes mode_name; with an empty list or no connection the label shows N/A.
            if (mode_name.size() > 0) {
                btn_model.setText(mode_name.get(now_mode));
            } else {
                btn_model.setText("N/A");
            }
        } else {
            btn_model.setText("N/A");
        }

        //設定Model圖片
        idx = Param.Mode_Type.Idx;
        int value = (int) para.get(idx);
        // Built-in picture chosen by Mode_Type with the same three-way mapping as the update_ui
        // branch: 0xF0, 0x00, and any other value.
        if (!isCustom) {
            if (value == 0xF0) {
                model_image.setImageResource(R.drawable.pic_m470);
            } else if (value == 0x00) {
                model_image.setImageResource(R.drawable.pic_demeter_e1);
            } else {
                model_image.setImageResource(R.drawable.pic_700x);
            }
        } else {
            // On an IOException the saved choice is erased from preferences and from A13, so the
            // next create falls back to a built-in picture.
            Uri uri = Uri.parse(uriString);
            ContentResolver cr = this.getContentResolver();
            try {
                InputStream in = cr.openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                model_image.setImageBitmap(bitmap);
            } catch (IOException e) {
                Log.e("Exception", e.getMessage(), e);
                sharedPreferences.edit().putBoolean("custom", false).commit();
                sharedPreferences.edit().putString("uriString", null).commit();
                A13.setCustomImage(false);
                A13.setUriString(null);
                isCustom = false;
            }
        }

        // Starts the flight timer through message 1, the same path that reset and onStart use.
        if (A13.getDeviceConnectFlag()) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_IMAGE is shown; unlike the custom_image broadcast,
        // nothing is written to preferences here.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {

            Uri uri = data.getData();
            Log.e("tester", uri.toString());

            ContentResolver cr = this.getContentResolver();
            try {
                InputStream in = cr.openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                model_image.setImageBitmap(bitmap);
            } catch (IOException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateUI();

        // Resume only after a settings trip: take the count A13 kept and restart the Timer that
        // the settings buttons cancelled.
        if (isSetting) {
            isSetting = false;
            timerCount = A13.getNowTimer();
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; cancelling the Timer stops ticks once the screen
        // is gone.
        unregisterReceiver(mBroadcast);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Rebuilds all four trim managers on each onStart, so a stick mode changed on the parameter
     * page takes effect on return. Modes 0 and 2 put elevator on the left vertical bar and
     * throttle on the right, while 1 and 3 swap them; modes 0 and 1 put aileron on the right
     * horizontal bar and rudder on the left, while 2 and 3 swap them. Any other value leaves the
     * array as it was.
     */
    private void updateUI() {
        ParamDatas para = A13.getParameter();
        int value = (int) para.get(Param.Stick_Mode.Idx);
        if (value == 0) {
            // Horizontal bars use initParameterBar and vertical bars use initVerticalParameterBar,
            // each bound to its channel's trim parameter index.
            subtrimManagers[Subtrim.Aileron.ordinal()] = new SubtrimManager(this, findViewById(R.id.right_horizontal_trim));
            subtrimManagers[Subtrim.Aileron.ordinal()].initParameterBar(Param.Ail_Trim.Idx);
            subtrimManagers[Subtrim.Elevator.ordinal()] = new SubtrimManager(this, findViewById(R.id.left_vertical_trim));
            subtrimManagers[Subtrim.Elevator.ordinal()].initVerticalParameterBar(Param.Ele_Trim.Idx);
            subtrimManagers[Subtrim.Throttle.ordinal()] = new SubtrimManager(this, findViewById(R.id.right_vertical_trim));
            subtrimManagers[Subtrim.Throttle.ordinal()].initVerticalParameterBar(Param.Thr_Trim.Idx);
            subtrimManagers[Subtrim.Rudder.ordinal()] = new SubtrimManager(this, findViewById(R.id.left_horizontal_trim));
            subtrimManagers[Subtrim.Rudder.ordinal()].initParameterBar(Param.Rud_Trim.Idx);
        } else if (value == 1) {
            subtrimManagers[Subtrim.Aileron.ordinal()] = new SubtrimManager(this, findViewById(R.id.right_horizontal_trim));
            subtrimManagers[Subtrim.Aileron.ordinal()].initParameterBar(Param.Ail_Trim.Idx);
            subtrimManagers[Subtrim.Elevator.ordinal()] = new SubtrimManager(this, findViewById(R.id.right_vertical_trim));
            subtrimManagers[Subtrim.Elevator.ordinal()].initVerticalParameterBar(Param.Ele_Trim.Idx);
            subtrimManagers[Subtrim.Throttle.ordinal()] = new SubtrimManager(this, findViewById(R.id.left_vertical_trim));
            subtrimManagers[Subtrim.Throttle.ordinal()].initVerticalParameterBar(Param.Thr_Trim.Idx);
            subtrimManagers[Subtrim.Rudder.ordinal()] = new SubtrimManager(this, findViewById(R.id.left_horizontal_trim));
            subtrimManagers[Subtrim.Rudder.ordinal()].initParameterBar(Param.Rud_Trim.Idx);
        } else if (value == 2) {
            subtrimManagers[Subtrim.Aileron.ordinal()] = new SubtrimManager(this, findViewById(R.id.left_horizontal_trim));
            subtrimManagers[Subtrim.Aileron.ordinal()].initParameterBar(Param.Ail_Trim.Idx);
            subtrimManagers[Subtrim.Elevator.ordinal()] = new SubtrimManager(this, findViewById(R.id.left_vertical_trim));
            subtrimManagers[Subtrim.Elevator.ordinal()].initVerticalParameterBar(Param.Ele_Trim.Idx);
            subtrimManagers[Subtrim.Throttle.ordinal()] = new SubtrimManager(this, findViewById(R.id.right_vertical_trim));
            subtrimManagers[Subtrim.Throttle.ordinal()].initVerticalParameterBar(Param.Thr_Trim.Idx);
            subtrimManagers[Subtrim.Rudder.ordinal()] = new SubtrimManager(this, findViewById(R.id.right_horizontal_trim));
            subtrimManagers[Subtrim.Rudder.ordinal()].initParameterBar(Param.Rud_Trim.Idx);
        } else if (value == 3) {
            subtrimManagers[Subtrim.Aileron.ordinal()] = new SubtrimManager(this, findViewById(R.id.left_horizontal_trim));
            subtrimManagers[Subtrim.Aileron.ordinal()].initParameterBar(Param.Ail_Trim.Idx);
            subtrimManagers[Subtrim.Elevator.ordinal()] = new SubtrimManager(this, findViewById(R.id.right_vertical_trim));
            subtrimManagers[Subtrim.Elevator.ordinal()].initVerticalParameterBar(Param.Ele_Trim.Idx);
            subtrimManagers[Subtrim.Throttle.ordinal()] = new SubtrimManager(this, findViewById(R.id.left_vertical_trim));
            subtrimManagers[Subtrim.Throttle.ordinal()].initVerticalParameterBar(Param.Thr_Trim.Idx);
            subtrimManagers[Subtrim.Rudder.ordinal()] = new SubtrimManager(this, findViewById(R.id.right_horizontal_trim));
            subtrimManagers[Subtrim.Rudder.ordinal()].initParameterBar(Param.Rud_Trim.Idx);
        }
    }

    /**
     * Sends SetParameter(1, 1) with an empty payload, and only while a device is connected;
     * otherwise confirming does nothing.
     */
    final private DialogInterface.OnClickListener onClickBtnBinding = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (A13.getDeviceConnectFlag()) {
                byte[] data = new byte[0];
                A13.getTransmission().SetParameter(1, 1, data);
            }
        }
    };

    final private DialogInterface.OnClickListener onClickBtnResetTimer = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Zeroes both the local and the A13 count and redraws the label before restarting, so
            // the label shows 00:00 in count-up mode or the full limit in count-down mode even
            // when no device is connected and no Timer starts.
            timerCount = 0;
            A13.setNowTimer(timerCount);
            mHandler.sendEmptyMessage(0);
            if (timer != null) timer.cancel();
            if (A13.getDeviceConnectFlag()) mHandler.sendEmptyMessage(1);
        }
    };

    final private DialogInterface.OnClickListener onClickBtnTimerCancel = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Stops counting but keeps timerCount; counting resumes only through reset or a return
            // from the settings page.
            if (timer != null) timer.cancel();
        }
    };

    /**
     * Except for custom_image, which carries its URI as an extra, each action reads its data from
     * A13's parameter table rather than from the intent.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            // 收到訊息時要做的事情

            int idx;
            ParamDatas para;


            if ("tw.com.pelvotix.message.update_ui".equals(mIntent.getAction())) {
                //更新主畫面
                para = A13.getParameter();
                idx = Param.Now_Mode.Idx;
                int now_mode = (int) para.get(idx);
                // With an empty mode_name the old model name stays on screen.
                if (mode_name.size() > 0) {
                    btn_model.setText(mode_name.get(now_mode));
                }

                //設定Model圖片
                idx = Param.Mode_Type.Idx;
                int value = (int) para.get(idx);

                // A custom picture takes priority over the type picture.
                if(!isCustom) {
                    if (value == 0xF0) {  //多軸
                        model_image.setImageResource(R.drawable.pic_m470);
                    } else if (value == 0x00) {  //農用
                        model_image.setImageResource(R.drawable.pic_demeter_e1);
                    } else {  //直升機
                        model_image.setImageResource(R.drawable.pic_700x);
                    }
                }

                //Model選單
                String[] temp;
                // Only the first three names are copied, so each item list needs at least three
                // entries, and any later entries in ModelList keep their values.
                if (value == 0xF0) {  //多軸
                    temp = getResources().getStringArray(R.array.multicopter_item_list);
                } else if (value == 0x00) {  //農用
                    temp = getResources().getStringArray(R.array.agricultural_helicopter_item_list);
                } else {  //直升機
                    temp = getResources().getStringArray(R.array.helicopter_item_list);
                }
                ModelList[0] = temp[0];
                ModelList[1] = temp[1];
                ModelList[2] = temp[2];

            } else if ("tw.com.pelvotix.message.information".equals(mIntent.getAction())) {
                //顯示狀態
                para = A13.getParameter();

                //顯示時間函數(單位:毫秒)
                int time_ms = (int) para.get(Param.Time.Idx);
                // Param.Time is in milliseconds: 3725000 ms gives 3725 s, hour 1, min 2, sec 5 and
                // the text 01:02:05.
                int time = time_ms / 1000;
                int min = (time / 60) % 60;
                int sec = time % 60;
                int hour = (time / 60) / 60;

                // Hours appear only when non-zero, and two-digit hours drop the leading zero;
                // minutes and seconds are padded to two digits in every branch.
                if (hour > 0) {
                    if (hour < 10) {
                        if (min < 10) {
                            if (sec < 10) {
                                labelTime.setText("0" + hour + ":0" + min + ":0" + sec);
                            } else {
                                labelTime.setText("0" + hour + ":0" + min + ":" + sec);
                            }
                        } else {
                            if (sec < 10) {
                                labelTime.setText("0" + hour + ":" + min + ":0" + sec);
                            } else {
                                labelTime.setText("0" + hour + ":" + min + ":" + sec);
                            }
                        }
                    } else {
                        if (min < 10) {
                            if (sec < 10) {
                                labelTime.setText(hour + ":0" + min + ":0" + sec);
                            } else {
                                labelTime.setText(hour + ":0" + min + ":" + sec);
                            }
                        } else {
                            if (sec < 10) {
                                labelTime.setText(hour + ":" + min + ":0" + sec);
                            } else {
                                labelTime.setText(hour + ":" + min + ":" + sec);
                            }
                        }
                    }
                } else {
                    if (min < 10) {
                        if (sec < 10) {
                            labelTime.setText("0" + min + ":0" + sec);
                        } else {
                            labelTime.setText("0" + min + ":" + sec);
                        }
                    } else {
                        if (sec < 10) {
                            labelTime.setText(min + ":0" + sec);
                        } else {
                            labelTime.setText(min + ":" + sec);
                        }
                    }
                }

                //顯示電池電量
                int battery = (int) para.get(Param.Battery.Idx);
                // The raw Battery value is shown with a percent sign, with no scaling.
                labelBattery.setText(String.valueOf(battery) + "%");

                //顯示目前飛行模型
                int normal = (int) para.get(Param.Normal.Idx);
                // Any other value leaves labelMode unchanged.
                if (normal == 0x41) {
                    // The three Normal codes map in order to ModelList entries 0, 1 and 2.
                    labelMode.setText(ModelList[0]);
                } else if (normal == 0x47) {
                    labelMode.setText(ModelList[1]);
                } else if (normal == 0x49) {
                    labelMode.setText(ModelList[2]);
                }

                //顯示配對狀態 信號值
                int binding = (int) para.get(Param.Binding.Idx);
                // Idle (0) and bound (1) re-enable the controls that binding (2) disabled; 3 and 4
                // change only the text and dialogs and leave the controls as they are until a 0 or
                // 1 arrives.
                if (binding == 0) {  //Idel
                    EnableFunction(true);
                    labelBind.setVisibility(View.GONE);   //隱藏文字
                    view_signal.setVisibility(View.VISIBLE);
                    // Idle shows all five bars dim.
                    for(int i=0;i<5;i++){
                        images[i].setBackgroundColor(Color.parseColor("#10555555"));
                    }
                } else if (binding == 1) {  //配對成功
                    EnableFunction(true);
                    labelBind.setVisibility(View.GONE);   //隱藏文字
                    view_signal.setVisibility(View.VISIBLE);  //顯示圖片
                    // Buckets of 20: 0 dims every bar, 1–20 lights one, 21–40 two, and so on up to
                    // 81–100 for all five; a negative value also lights one, and a value above 100
                    // leaves the bars unchanged.
                    int signal = (int) para.get(Param.Signal.Idx);
                    if(signal==0){
                        for(int i=0;i<5;i++){
                            images[i].setBackgroundColor(Color.parseColor("#10555555"));
                        }
                    } else if (signal <= 20) {
                        images[0].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[1].setBackgroundColor(Color.parseColor("#10555555"));
                        images[2].setBackgroundColor(Color.parseColor("#10555555"));
                        images[3].setBackgroundColor(Color.parseColor("#10555555"));
                        images[4].setBackgroundColor(Color.parseColor("#10555555"));
                    } else if (signal <= 40) {
                        images[0].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[1].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[2].setBackgroundColor(Color.parseColor("#10555555"));
                        images[3].setBackgroundColor(Color.parseColor("#10555555"));
                        images[4].setBackgroundColor(Color.parseColor("#10555555"));
                    } else if (signal <= 60) {
                        images[0].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[1].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[2].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[3].setBackgroundColor(Color.parseColor("#10555555"));
                        images[4].setBackgroundColor(Color.parseColor("#10555555"));
                    } else if (signal <= 80) {
                        images[0].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[1].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[2].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[3].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[4].setBackgroundColor(Color.parseColor("#10555555"));
                    } else if (signal <= 100) {
                        images[0].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[1].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[2].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[3].setBackgroundColor(Color.parseColor("#00FF00"));
                        images[4].setBackgroundColor(Color.parseColor("#00FF00"));
                    }

                } else if (binding == 2) {  //配對中...
                    // Hides the bars, disables the controls and shows a non-cancelable notice,
                    // guarded by bindFlag so that repeated information broadcasts during binding
                    // do not stack dialogs.
                    labelBind.setVisibility(View.VISIBLE);   //顯示文字
                    labelBind.setText(R.string.binding_text);
                    view_signal.setVisibility(View.GONE);  //隱藏圖片
                    EnableFunction(false);
                    if (!bindFlag) {
                        bindFlag = true;
                        DialogFragment df = WarningDialog.newInstance(getString(R.string.temp_warning_title_1), getString(R.string.warning_binding_message), getString(R.string.temp_warning_ok), null, null, null);
                        df.setCancelable(false);
                        df.show(getFragmentManager(), "Warning_Dialog");
                    }
                } else if (binding == 3) {  //配對成功
                    // The result dialog shows only if this screen saw the binding state, and
                    // clearing bindFlag lets the next bind notify again.
                    labelBind.setText(R.string.bind_ok_text);
                    if (bindFlag) {
                        bindFlag = false;
                        DialogFragment df = WarningDialog.newInstance(getString(R.string.temp_warning_title_1), getString(R.string.warning_bind_ok_message), getString(R.string.temp_warning_ok), null, null, null);
                        df.setCancelable(false);
                        df.show(getFragmentManager(), "Warning_Dialog");
                    }
                } else if (binding == 4) {  //配對失敗
                    labelBind.setText(R.string.bind_fail_text);
                    if (bindFlag) {
                        bindFlag = false;
                        DialogFragment df = WarningDialog.newInstance(getString(R.string.temp_warning_title_1), getString(R.string.warning_bind_fail_message), getString(R.string.temp_warning_ok), null, null, null);
                        df.setCancelable(false);
                        df.show(getFragmentManager(), "Warning_Dialog");
                    }
                }
            } else if ("tw.com.pelvotix.message.connect_lost".equals(mIntent.getAction())) {
                // Losing the connection closes the home screen.
                finish();

            } else if ("tw.com.pelvotix.message.custom_image".equals(mIntent.getAction())){
                // The URI arrives as the uriString extra; on success it is saved so onCreate
                // reloads it, and on failure the saved choice is cleared while the current picture
                // stays.
                String uriString = mIntent.getStringExtra("uriString");
                SharedPreferences sharedPreferences = getSharedPreferences("tw.com.pelvotix", MODE_PRIVATE);
                Uri uri = Uri.parse(uriString);
                ContentResolver cr = IndexActivity.this.getContentResolver();
                try {
                    InputStream in = cr.openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    model_image.setImageBitmap(bitmap);
                    sharedPreferences.edit().putBoolean("custom", true).commit();
                    sharedPreferences.edit().putString("uriString",uriString).commit();
                    isCustom = true;
                } catch (IOException e) {
                    Log.e("Exception", e.getMessage(), e);
                    sharedPreferences.edit().putBoolean("custom", false).commit();
                    sharedPreferences.edit().putString("uriString", null).commit();
                    isCustom = false;
                }
            }
        }
    };

    /**
     * Turns the bind button, both settings buttons and all four trim bars on or off together and
     * fades the buttons to 30% opacity when disabled; subtrimManagers must already be filled by
     * updateUI.
     */
    private void EnableFunction(boolean enable) {
        float click = 1.0f;
        float unclick = 0.3f;
        btn_bind.setEnabled(enable);
        btn_model_ajust.setEnabled(enable);
        btn_system.setEnabled(enable);
        subtrimManagers[Subtrim.Aileron.ordinal()].setEnable(enable);
        subtrimManagers[Subtrim.Elevator.ordinal()].setEnable(enable);
        subtrimManagers[Subtrim.Throttle.ordinal()].setEnable(enable);
        subtrimManagers[Subtrim.Rudder.ordinal()].setEnable(enable);
        if (enable) {
            btn_bind.setAlpha(click);
            btn_model_ajust.setAlpha(click);
            btn_system.setAlpha(click);
        } else {
            btn_bind.setAlpha(unclick);
            btn_model_ajust.setAlpha(unclick);
            btn_system.setAlpha(unclick);
        }
    }

}
