/*
 * Shows a four-tab settings page for stick mode, stick calibration, trainer pairing and warning
 * switches, where each tab button reveals its own ScrollView and hides the other three.
 * onCreateView binds the views and listeners, then onStart registers a receiver and calls
 * updateUI. updateUI reads the ParamDatas held by A13, picks the heli or multicopter layout and
 * sets every control from the stored values. User actions write the new value back into ParamDatas
 * and, while A13 reports a device connection, send a short byte frame through
 * A13.getTransmission().SetParameter. Broadcasts received between onStart and onStop refresh the
 * connection label or rerun updateUI.
 */
package tw.com.pelvotix.a13.parameter;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.ui.SwitchManager;
import tw.com.pelvotix.a13.ui.WarningDialog;

/**
 * The fields below are shared between the listeners and the update methods. onCreateView must run
 * before onStart, because updateUI dereferences the views and SwitchManager arrays that
 * onCreateView fills.
 */
public class ParameterFragment2 extends Fragment{

    // LOG TAG
    private static final String TAG = "A13ParameterFragment2";

    // Log flag
    private static final boolean D = true;

    // Button color
    private static final String checkedColor = "#F044A1ED";
    private static final String uncheckedColor = "#00000000";

    // Parameter
    private ParamDatas para = A13.getParameter();

    // Calibration start and finish code
    private final static int CALIBRATION_BTN_START = 0;
    private final static int CALIBRATION_BTN_FINISH = 1;

    // Layout
    private Button[] buttons = new Button[4];
    private ScrollView[] views = new ScrollView[4];
    /**
     * Copied from buttons[0] before any tab is highlighted, so every unselected tab is restored to
     * that first button's original background rather than to its own.
     */
    private Drawable background;
    /**
     * Index of the visible tab. Because it is a field it outlives the view, so the initial
     * highlight loop in onCreateView reopens the last selected tab when the view is rebuilt.
     */
    private int select = 0;
    private TextView btn_mode1, btn_mode2, btn_mode3, btn_mode4;
    private ImageView img_left1, img_left2, img_right1, img_right2;
    private TextView txtLeft1, txtLeft2, txtRight1, txtRight2;
    /**
     * Calibration step, compared against CALIBRATION_BTN_START and CALIBRATION_BTN_FINISH. The
     * calibration tab handler and the cancel button both reset it to 0.
     */
    private int State = 0;
    private TextView calibration_text;
    private Button btn_start_finish;

    private Switch sw_coach, sw_student;
    private Switch sw_server, sw_client;
    private Switch all_warning;
    private TextView labelStatus;
    private TextView status_title;
    private LinearLayout view_heli, view_mult;

    /**
     * Stick mode 0 to 3, either shown or being proposed. A mode button sets it before its confirm
     * dialog opens, and the dialog listeners then apply it or roll it back.
     */
    private int modeType = 0;
    /**
     * Last applied stick mode. onModeClickCancel copies it back into modeType, and
     * onModeClickConfirm and updateStickMode refresh it.
     */
    private int modeTypeTemp = 0;

    /**
     * Selects the p21_pic_* pictures over the multicopter pictures. It stays false until updateUI
     * sees Mode_Type 0, 16 or 48.
     */
    private boolean isHeli = false;

    /**
     * Length is a count, not a switch. Its ordinal, 4, sizes switchManagers, so any new channel
     * must be declared before it.
     */
    private enum TeachSw {
        Ch1_Sw,
        Ch2_Sw,
        Ch3_Sw,
        Ch4_Sw,

        Length
    };

    /**
     * As in TeachSw, the ordinal of Length (12) sizes sw_warning. Each constant before it is one
     * warning switch filled in onCreateView.
     */
    private enum WarningSw {
        Thr_Cut,
        Thr_Low,
        A13_Open,
        Cruise,
        Flight_Mode,
        Record,
        Spray_Mode,
        Device,
        FailSafe,
        Return_Home,
        Battery_Low,
        Signal_Low,

        Length
    };

    /**
     * Indexed by TeachSw ordinals. The coach and student listeners and updateTrainer enable or
     * disable all four entries together.
     */
    private SwitchManager[] switchManagers = new SwitchManager[TeachSw.Length.ordinal()];
    /**
     * Indexed by WarningSw ordinals. all_warning toggles every entry, and updateWarning asks each
     * entry to refresh itself.
     */
    private SwitchManager[] sw_warning = new SwitchManager[WarningSw.Length.ordinal()];

    /**
     * Positive button of the stick-mode warning dialog. By the time it runs, the mode button has
     * already put the chosen mode in modeType.
     */
    private DialogInterface.OnClickListener onModeClickConfirm
            = new DialogInterface.OnClickListener(){

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Makes the new mode the baseline before redrawing, so a later cancel rolls back to
            // this mode instead of the earlier one.
            modeTypeTemp = modeType;
            // isHeli picks which picture set is drawn; both branches also store and send the mode.
            if(isHeli)
                ChangeHeliStickMode();
            else
                ChangeMultiStickMode();
        }
    };

    /**
     * Negative button of the dialog. No view has changed yet, so restoring modeType from
     * modeTypeTemp is the whole rollback.
     */
    private DialogInterface.OnClickListener onModeClickCancel
            = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which) {
            modeType = modeTypeTemp;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (D) Log.i(TAG, "++ onCreate ++");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (D) Log.i(TAG, "++ onCreateView ++");

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.parameter_fragment2, container, false);

        // Buttons
        buttons[0] = (Button) v.findViewById(R.id.btn_stick_mode);
        buttons[1] = (Button) v.findViewById(R.id.btn_calibration);
        buttons[2] = (Button) v.findViewById(R.id.btn_mode);
        buttons[3] = (Button) v.findViewById(R.id.btn_warning);

        // Views
        views[0] = (ScrollView) v.findViewById(R.id.view_stick_mode);
        views[1] = (ScrollView) v.findViewById(R.id.view_calibration);
        views[2] = (ScrollView) v.findViewById(R.id.view_mode);
        views[3] = (ScrollView) v.findViewById(R.id.view_warning);

        background = buttons[0].getBackground();

        // Each tab handler runs the same loop. The tab at select gets the checked color and its
        // ScrollView becomes VISIBLE, while every other tab gets the saved background and its view
        // becomes GONE, so one page shows at a time.
        buttons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select = 0;
                for(int i = 0; i<buttons.length; i++){
                    if(i==select) {
                        buttons[i].setBackgroundColor(Color.parseColor(checkedColor));
                        views[i].setVisibility(View.VISIBLE);
                    }
                    else {
                        buttons[i].setBackground(background);
                        views[i].setVisibility(View.GONE);
                    }
                }
            }
        });

        // Same loop with select set to 1. This tab also resets a calibration that was left half
        // done, as described below.
        buttons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select = 1;
                for(int i = 0; i<buttons.length; i++){
                    if(i==select) {
                        buttons[i].setBackgroundColor(Color.parseColor(checkedColor));
                        views[i].setVisibility(View.VISIBLE);
                    }
                    else {
                        buttons[i].setBackground(background);
                        views[i].setVisibility(View.GONE);
                    }
                }
                // Pressing the calibration tab while State is 1 returns to start and sends 2, the
                // same code the cancel button sends, and shows the same start text.
                if (State == 1){
                    State = 0;
                    btn_start_finish.setText(R.string.ppf2_calibration_dialog_btn_start);
                    calibration_text.setText(R.string.ppf2_calibration_dialog_text1);
                    byte[] data = new byte[1];
                    data[0] = 2;
                    // The State, label and text reset above happen whether or not a device is
                    // connected; only the frame depends on the connection.
                    if(A13.getDeviceConnectFlag())
                        A13.getTransmission().SetParameter(7, 3, data);
                }
            }
        });

        // Trainer tab. updateTrainer sets its label from Mode_Type.
        buttons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select = 2;
                for(int i = 0; i<buttons.length; i++){
                    if(i==select){
                        buttons[i].setBackgroundColor(Color.parseColor(checkedColor));
                        views[i].setVisibility(View.VISIBLE);
                    }
                    else {
                        buttons[i].setBackground(background);
                        views[i].setVisibility(View.GONE);
                    }
                }
            }
        });

        // Warning tab, index 3, whose page holds all_warning and the twelve sw_warning controls.
        buttons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select = 3;
                for(int i = 0; i<buttons.length; i++){
                    if(i==select){
                        buttons[i].setBackgroundColor(Color.parseColor(checkedColor));
                        views[i].setVisibility(View.VISIBLE);
                    }
                    else {
                        buttons[i].setBackground(background);
                        views[i].setVisibility(View.GONE);
                    }
                }
            }
        });

        // Initial Button and TextView

        btn_mode1 = (TextView) v.findViewById(R.id.btn_mode1);
        btn_mode2 = (TextView) v.findViewById(R.id.btn_mode2);
        btn_mode3 = (TextView) v.findViewById(R.id.btn_mode3);
        btn_mode4 = (TextView) v.findViewById(R.id.btn_mode4);
        txtLeft1 = (TextView) v.findViewById(R.id.txtLeft1);
        txtLeft2 = (TextView) v.findViewById(R.id.txtLeft2);
        txtRight1 = (TextView) v.findViewById(R.id.txtRight1);
        txtRight2 = (TextView) v.findViewById(R.id.txtRight2);
        img_left1 = (ImageView) v.findViewById(R.id.image_left1);
        img_left2 = (ImageView) v.findViewById(R.id.image_left2);
        img_right1 = (ImageView) v.findViewById(R.id.image_right1);
        img_right2 = (ImageView) v.findViewById(R.id.image_right2);

        // First paint of the tab bar, using whatever select holds: 0 on a new fragment, or the
        // last tab chosen before the view was rebuilt.
        for(int i = 0; i<buttons.length; i++){
            if(i==select) {
                buttons[i].setBackgroundColor(Color.parseColor(checkedColor));
                views[i].setVisibility(View.VISIBLE);
            }
            else {
                buttons[i].setBackground(background);
                views[i].setVisibility(View.GONE);
            }
        }

        //Mode1
        btn_mode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mode that is already shown does nothing: no dialog opens and no
                // frame is sent.
                if(modeType != 0){
                    modeType = 0;
                    DialogFragment df = WarningDialog.newInstance(
                            getString(R.string.temp_warning_title_1),
                            getString(R.string.warning_message_change_stick_mode),
                            getString(R.string.temp_warning_ok), onModeClickConfirm,
                            getString(R.string.temp_warning_cancel), onModeClickCancel);
                    // A dialog that is not cancelable cannot be closed by the back key or an
                    // outside touch. Such a dismissal would run neither listener and leave
                    // modeType at the new value while the old pictures stay shown.
                    df.setCancelable(false);
                    df.show(getActivity().getFragmentManager(), "Calibration_Warning_Dialog");
                }
            }
        });

        //Mode2
        btn_mode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(modeType != 1){
                    modeType = 1;
                    DialogFragment df = WarningDialog.newInstance(
                            getString(R.string.temp_warning_title_1),
                            getString(R.string.warning_message_change_stick_mode),
                            getString(R.string.temp_warning_ok), onModeClickConfirm,
                            getString(R.string.temp_warning_cancel), onModeClickCancel);
                    df.setCancelable(false);
                    df.show(getActivity().getFragmentManager(), "Calibration_Warning_Dialog");
                }
            }
        });
        //Mode3
        btn_mode3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(modeType != 2) {
                    modeType = 2;
                    DialogFragment df = WarningDialog.newInstance(
                            getString(R.string.temp_warning_title_1),
                            getString(R.string.warning_message_change_stick_mode),
                            getString(R.string.temp_warning_ok), onModeClickConfirm,
                            getString(R.string.temp_warning_cancel), onModeClickCancel);
                    df.setCancelable(false);
                    df.show(getActivity().getFragmentManager(), "Calibration_Warning_Dialog");
                }
            }
        });
        //Mode4
        btn_mode4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(modeType != 3) {
                    modeType = 3;
                    DialogFragment df = WarningDialog.newInstance(
                            getString(R.string.temp_warning_title_1),
                            getString(R.string.warning_message_change_stick_mode),
                            getString(R.string.temp_warning_ok), onModeClickConfirm,
                            getString(R.string.temp_warning_cancel), onModeClickCancel);
                    df.setCancelable(false);
                    df.show(getActivity().getFragmentManager(), "Calibration_Warning_Dialog");
                }
            }
        });

        calibration_text = (TextView) v.findViewById(R.id.calibration_text);

        //Calibration start and finish
        btn_start_finish = (Button) v.findViewById(R.id.cd_btn_1);
        // The start label matches State 0. onClickCalibrationStartFinish switches between the
        // start and finish labels.
        btn_start_finish.setText(R.string.ppf2_calibration_dialog_btn_start);
        btn_start_finish.setOnClickListener(onClickCalibrationStartFinish);

        //Cancel
        Button btn_cancel = (Button) v.findViewById(R.id.cd_btn_2);
        // Cancel works at either step. It returns to State 0 and the start text, and sends payload
        // 2 when connected; no reply is awaited.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                State = 0;
                btn_start_finish.setText(R.string.ppf2_calibration_dialog_btn_start);
                calibration_text.setText(R.string.ppf2_calibration_dialog_text1);
                byte[] data = new byte[1];
                data[0] = 2;
                if(A13.getDeviceConnectFlag())
                    A13.getTransmission().SetParameter(7, 3, data);
            }
        });

        // Trainer Status
        view_heli = (LinearLayout) v.findViewById(R.id.view_heli);
        view_mult = (LinearLayout) v.findViewById(R.id.view_mult);
        status_title = (TextView) v.findViewById(R.id.status_title);
        labelStatus = (TextView) v.findViewById(R.id.labelStatus);

        // Helicopter Trainer Switches
        sw_coach = (Switch) v.findViewById(R.id.coach);
        sw_student = (Switch) v.findViewById(R.id.student);

        // Multicopter Trainer Switches
        sw_server = (Switch) v.findViewById(R.id.sw_server);
        sw_client = (Switch) v.findViewById(R.id.sw_client);

        // Helicopter Trainer Switches Listener
        sw_coach.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int index = Param.Coach.Idx;
                // The channel switches follow the coach switch: on enables all four, off disables
                // them. For example, turning coach on while student is on first runs the student
                // listener, which stores 0 and sends trainerFrame(0, 0); this listener then stores
                // 0xAE and sends trainerFrame(0, 0xAE).
                switchManagers[TeachSw.Ch1_Sw.ordinal()].setEnable(isChecked);
                switchManagers[TeachSw.Ch2_Sw.ordinal()].setEnable(isChecked);
                switchManagers[TeachSw.Ch3_Sw.ordinal()].setEnable(isChecked);
                switchManagers[TeachSw.Ch4_Sw.ordinal()].setEnable(isChecked);

                // Helicopter coach frame: byte 0 is 0 and byte 1 is Coach, with the channel
                // switches and PWM as the pages show them.
                if(isChecked) {
                    // If the student switch was on, this call runs its listener at once. That
                    // listener writes the same Coach parameter and sends its own frame, all before
                    // this method goes on. para.set comes after the call, so the stored Coach value
                    // ends at 0xAE. If the student switch was already off, no listener runs.
                    sw_student.setChecked(false);
                    para.set(index, 0xAE);
                }
                else {
                    // Turning coach off stores 0. updateTrainer treats 0 as neither role and
                    // leaves both switches as they are.
                    para.set(index, 0x00);
                }
                // The frame is built from the value just stored, read back from para, so the frame
                // and ParamDatas agree.
                if(A13.getDeviceConnectFlag())
                    A13.getTransmission().SetParameter(8, 2, SwitchManager.trainerFrame(0, (int) para.get(index)));
            }
        });
        // Mirror of sw_coach, with 0xAA in place of 0xAE.
        sw_student.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int index = Param.Coach.Idx;
                // Student frame: as the coach frame, with byte 1 0xAA when on and 0 when off.
                // Turning on disables the four channel switches. Turning off leaves them as they
                // are, since only the coach path enables them.
                if(isChecked) {
                    switchManagers[TeachSw.Ch1_Sw.ordinal()].setEnable(false);
                    switchManagers[TeachSw.Ch2_Sw.ordinal()].setEnable(false);
                    switchManagers[TeachSw.Ch3_Sw.ordinal()].setEnable(false);
                    switchManagers[TeachSw.Ch4_Sw.ordinal()].setEnable(false);

                    // If the coach switch was on, this call runs its listener at once. That
                    // listener writes the Coach parameter and sends a frame. para.set comes after
                    // the call, so the stored Coach value ends at 0xAA.
                    sw_coach.setChecked(false);
                    para.set(index, 0xAA);
                }
                else {
                    // Turning student off stores 0. Coach must be turned on separately to
                    // re-enable the channel switches.
                    para.set(index, 0x00);
                }
                if(A13.getDeviceConnectFlag())
                    A13.getTransmission().SetParameter(8, 2, SwitchManager.trainerFrame(0, (int) para.get(index)));
            }
        });

        // Multicopter Trainer Switches Listener
        sw_server.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Multicopter frame uses byte 0 for the role: 0xAE for server, 0xAA for client, 0
                // for none. Byte 1 is 0, with the channel switches and PWM as the pages show them.
                int index = Param.Host.Idx;

                if(isChecked) {
                    // If the client switch was on, this call runs its listener first, which writes
                    // Host and sends a frame. Setting para afterwards leaves Host at 0xAE.
                    sw_client.setChecked(false);
                    para.set(index, 0xAE);
                }
                else {
                    // Turning server off clears Host to 0 and does not touch the client switch.
                    para.set(index, 0x00);
                }
                if(A13.getDeviceConnectFlag())
                    A13.getTransmission().SetParameter(8, 2, SwitchManager.trainerFrame((int) para.get(index), 0));
            }
        });
        // Mirror of sw_server: turning client on stores 0xAA in Host and sends it as byte 0 of the
        // frame.
        sw_client.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int index = Param.Host.Idx;

                if(isChecked) {
                    // If server was on, its listener runs here first, storing 0 and sending
                    // trainerFrame(0, 0). This listener then stores 0xAA and sends
                    // trainerFrame(0xAA, 0).
                    sw_server.setChecked(false);
                    para.set(index, 0xAA);
                }
                else {
                    para.set(index, 0x00);
                }
                if(A13.getDeviceConnectFlag())
                    A13.getTransmission().SetParameter(8, 2, SwitchManager.trainerFrame((int) para.get(index), 0));
            }
        });

        // Initial SwitchManager
        switchManagers[TeachSw.Ch1_Sw.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.teach_ch1));
        SwitchManager sm = switchManagers[TeachSw.Ch1_Sw.ordinal()];
        // initSwitch binds each manager to a ParamDatas index; CH1 to CH4 map to Ch1_Sw to Ch4_Sw
        // in order.
        sm.initSwitch(Param.Ch1_Sw.Idx);
        sm.title.setText("CH1");
        // The channel switches start disabled. updateTrainer enables them when Coach is 0xAE, and
        // the coach listener enables them when it is toggled on.
        sm.setEnable(false);

        switchManagers[TeachSw.Ch2_Sw.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.teach_ch2));
        sm = switchManagers[TeachSw.Ch2_Sw.ordinal()];
        sm.initSwitch(Param.Ch2_Sw.Idx);
        sm.title.setText("CH2");
        sm.setEnable(false);

        switchManagers[TeachSw.Ch3_Sw.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.teach_ch3));
        sm = switchManagers[TeachSw.Ch3_Sw.ordinal()];
        sm.initSwitch(Param.Ch3_Sw.Idx);
        sm.title.setText("CH3");
        sm.setEnable(false);

        switchManagers[TeachSw.Ch4_Sw.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.teach_ch4));
        sm = switchManagers[TeachSw.Ch4_Sw.ordinal()];
        sm.initSwitch(Param.Ch4_Sw.Idx);
        sm.title.setText("CH4");
        sm.setEnable(false);

        all_warning = (Switch) v.findViewById(R.id.all_warning);
        all_warning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int index;
                // Turning all warnings on sends Voice_Sound and Voice_Language with bytes 2 to 5
                // all 0xFF. Turning it off sends the single warning switches' frame and re-enables
                // them.
                if(isChecked) {
                    index = Param.Voice_Sound.Idx;
                    byte[] fdata = new byte[6];
                    // Casting through int to byte keeps the low 8 bits, so a stored 0x1F2 would
                    // send 0xF2. Bytes 0 and 1 carry the current voice settings unchanged.
                    fdata[0] = (byte)(int)para.get(index);

                    index = Param.Voice_Language.Idx;
                    fdata[1] = (byte)(int)para.get(index);

                    // The (byte) cast is required because 0xFF is the int 255, which lies outside
                    // the byte range -128 to 127; stored as a byte it reads -1.
                    fdata[2] = (byte) 0xFF;
                    fdata[3] = (byte) 0xFF;
                    fdata[4] = (byte) 0xFF;
                    fdata[5] = (byte) 0xFF;

                    // The frame goes out only while A13 reports a connection. This listener writes
                    // nothing into para in either branch.
                    if(A13.getDeviceConnectFlag())
                        A13.getTransmission().SetParameter(7, 8, fdata);
                }
                else if(A13.getDeviceConnectFlag())
                    A13.getTransmission().SetParameter(7, 8, SwitchManager.warningFrame());

                // This runs whether or not a device is connected, so the single warning switches
                // lock and unlock with the master switch even offline.
                for(int i = 0; i < sw_warning.length; i++){
                    sw_warning[i].setEnable(!isChecked);
                }
            }
        });

        // Each warning manager is built on its own included layout, bound by initSwitch to the
        // Param of the same name, and titled from a string resource. Indexing uses WarningSw
        // ordinals, so the order of these blocks does not matter.
        sw_warning[WarningSw.Thr_Cut.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.thr_cut));
        sm = sw_warning[WarningSw.Thr_Cut.ordinal()];
        sm.initSwitch(Param.Thr_Cut.Idx);
        sm.title.setText(R.string.ppf2_warning_throttle_hold_title);

        sw_warning[WarningSw.Thr_Low.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.thr_low));
        sm = sw_warning[WarningSw.Thr_Low.ordinal()];
        sm.initSwitch(Param.Thr_Low.Idx);
        sm.title.setText(R.string.ppf2_warning_throttle_position_title);

        sw_warning[WarningSw.A13_Open.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.a13_open));
        sm = sw_warning[WarningSw.A13_Open.ordinal()];
        sm.initSwitch(Param.A13_Open.Idx);
        sm.title.setText(R.string.ppf2_warning_reminding_power_title);

        sw_warning[WarningSw.Cruise.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.cruise));
        sm = sw_warning[WarningSw.Cruise.ordinal()];
        sm.initSwitch(Param.Cruise.Idx);
        sm.title.setText(R.string.ppf2_warning_governor_navigation_title);

        sw_warning[WarningSw.Flight_Mode.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.flight_mode));
        sm = sw_warning[WarningSw.Flight_Mode.ordinal()];
        sm.initSwitch(Param.Flight_Mode.Idx);
        sm.title.setText(R.string.flight_mode_title);

        sw_warning[WarningSw.Record.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.record));
        sm = sw_warning[WarningSw.Record.ordinal()];
        sm.initSwitch(Param.Record.Idx);
        sm.title.setText(R.string.ppf2_warning_photo_title);

        sw_warning[WarningSw.Spray_Mode.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.spray_mode));
        sm = sw_warning[WarningSw.Spray_Mode.ordinal()];
        sm.initSwitch(Param.Spray_Mode.Idx);
        sm.title.setText(R.string.ppf2_warning_spray_mode_title);

        sw_warning[WarningSw.Device.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.device));
        sm = sw_warning[WarningSw.Device.ordinal()];
        sm.initSwitch(Param.Device.Idx);
        sm.title.setText(R.string.ppf2_warning_device_title);

        sw_warning[WarningSw.FailSafe.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.failsafe));
        sm = sw_warning[WarningSw.FailSafe.ordinal()];
        sm.initSwitch(Param.FailSafe.Idx);
        sm.title.setText(R.string.ppf2_warning_failsage_title);

        sw_warning[WarningSw.Return_Home.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.return_home));
        sm = sw_warning[WarningSw.Return_Home.ordinal()];
        sm.initSwitch(Param.Return_Home.Idx);
        sm.title.setText(R.string.ppf2_warning_return_home_title);

        sw_warning[WarningSw.Battery_Low.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.battery_low));
        sm = sw_warning[WarningSw.Battery_Low.ordinal()];
        sm.initSwitch(Param.Battery_Low.Idx);
        sm.title.setText(R.string.ppf2_warning_low_power_title);

        sw_warning[WarningSw.Signal_Low.ordinal()] = new SwitchManager(getActivity(), v.findViewById(R.id.signal_low));
        sm = sw_warning[WarningSw.Signal_Low.ordinal()];
        sm.initSwitch(Param.Signal_Low.Idx);
        sm.title.setText(R.string.ppf2_warning_low_signal_title);

        // The view is returned before any ParamDatas value is shown; updateUI fills the values in
        // from onStart.
        return v;
    }

    /**
     * Redraws the stick-mode page with the p21 pictures, then stores modeType as Stick_Mode and
     * sends it. In this class it is called only from onModeClickConfirm, after modeTypeTemp is
     * updated.
     */
    private void ChangeHeliStickMode(){
        // Cases 1 to 3 swap slots of the mode 0 layout. Mode 1 swaps left1 and right1 (throttle
        // and elevator), mode 2 swaps left2 and right2 (rudder and aileron), and mode 3 swaps
        // both, so elevator and aileron sit on the left. A value outside 0 to 3 matches no case
        // and leaves the views unchanged.
        switch (modeType){
            case 0:
                // The filled box marks the selected mode button; the other three get the plain
                // box.
                btn_mode1.setBackgroundResource(R.drawable.state_box_fill);
                btn_mode2.setBackgroundResource(R.drawable.state_box);
                btn_mode3.setBackgroundResource(R.drawable.state_box);
                btn_mode4.setBackgroundResource(R.drawable.state_box);
                img_left1.setImageResource(R.drawable.p21_pic_a);
                img_left2.setImageResource(R.drawable.p21_pic_b);
                img_right1.setImageResource(R.drawable.p21_pic_c);
                img_right2.setImageResource(R.drawable.p21_pic_d);
                txtLeft1.setText(R.string.ppf2_throttle_stick_title);
                txtLeft2.setText(R.string.ppf2_rudder_stick_title);
                txtRight1.setText(R.string.ppf2_elevator_stick_title);
                txtRight2.setText(R.string.ppf2_aileron_stick_title);
                break;
            case 1:
                btn_mode1.setBackgroundResource(R.drawable.state_box);
                btn_mode2.setBackgroundResource(R.drawable.state_box_fill);
                btn_mode3.setBackgroundResource(R.drawable.state_box);
                btn_mode4.setBackgroundResource(R.drawable.state_box);
                img_left1.setImageResource(R.drawable.p21_pic_c);
                img_left2.setImageResource(R.drawable.p21_pic_b);
                img_right1.setImageResource(R.drawable.p21_pic_a);
                img_right2.setImageResource(R.drawable.p21_pic_d);
                txtLeft1.setText(R.string.ppf2_elevator_stick_title);
                txtLeft2.setText(R.string.ppf2_rudder_stick_title);
                txtRight1.setText(R.string.ppf2_throttle_stick_title);
                txtRight2.setText(R.string.ppf2_aileron_stick_title);
                break;
            case 2:
                btn_mode1.setBackgroundResource(R.drawable.state_box);
                btn_mode2.setBackgroundResource(R.drawable.state_box);
                btn_mode3.setBackgroundResource(R.drawable.state_box_fill);
                btn_mode4.setBackgroundResource(R.drawable.state_box);
                img_left1.setImageResource(R.drawable.p21_pic_a);
                img_left2.setImageResource(R.drawable.p21_pic_d);
                img_right1.setImageResource(R.drawable.p21_pic_c);
                img_right2.setImageResource(R.drawable.p21_pic_b);
                txtLeft1.setText(R.string.ppf2_throttle_stick_title);
                txtLeft2.setText(R.string.ppf2_aileron_stick_title);
                txtRight1.setText(R.string.ppf2_elevator_stick_title);
                txtRight2.setText(R.string.ppf2_rudder_stick_title);
                break;
            case 3:
                btn_mode1.setBackgroundResource(R.drawable.state_box);
                btn_mode2.setBackgroundResource(R.drawable.state_box);
                btn_mode3.setBackgroundResource(R.drawable.state_box);
                btn_mode4.setBackgroundResource(R.drawable.state_box_fill);
                img_left1.setImageResource(R.drawable.p21_pic_c);
                img_left2.setImageResource(R.drawable.p21_pic_d);
                img_right1.setImageResource(R.drawable.p21_pic_a);
                img_right2.setImageResource(R.drawable.p21_pic_b);
                txtLeft1.setText(R.string.ppf2_elevator_stick_title);
                txtLeft2.setText(R.string.ppf2_aileron_stick_title);
                txtRight1.setText(R.string.ppf2_throttle_stick_title);
                txtRight2.setText(R.string.ppf2_rudder_stick_title);
                break;
        }

        // This local para shadows the field and is fetched again from A13 rather than reusing the
        // field.
        ParamDatas para = A13.getParameter();
        int index = Param.Stick_Mode.Idx;
        // The mode is stored before the connection check, so ParamDatas changes even when no
        // device is connected.
        para.set(index, modeType);
        byte[] data = new byte[1];
        // modeType is 0 to 3 here, so the byte cast loses nothing. The one-byte payload is sent
        // with SetParameter(7, 2).
        data[0] = (byte) modeType;
        if(A13.getDeviceConnectFlag())
            A13.getTransmission().SetParameter(7, 2, data);
    }

    /**
     * Same layout and sending as ChangeHeliStickMode, with the multicopter pictures. The cases
     * here, in ChangeHeliStickMode and in updateStickMode must stay in step.
     */
    private void ChangeMultiStickMode(){
        // The picture order follows the heli cases, with pic_multicopter_1 to 4 in the places of
        // p21_pic_a to d.
        switch (modeType){
            case 0:
                btn_mode1.setBackgroundResource(R.drawable.state_box_fill);
                btn_mode2.setBackgroundResource(R.drawable.state_box);
                btn_mode3.setBackgroundResource(R.drawable.state_box);
                btn_mode4.setBackgroundResource(R.drawable.state_box);
                img_left1.setImageResource(R.drawable.pic_multicopter_1);
                img_left2.setImageResource(R.drawable.pic_multicopter_2);
                img_right1.setImageResource(R.drawable.pic_multicopter_3);
                img_right2.setImageResource(R.drawable.pic_multicopter_4);
                txtLeft1.setText(R.string.ppf2_throttle_stick_title);
                txtLeft2.setText(R.string.ppf2_rudder_stick_title);
                txtRight1.setText(R.string.ppf2_elevator_stick_title);
                txtRight2.setText(R.string.ppf2_aileron_stick_title);
                break;
            case 1:
                btn_mode1.setBackgroundResource(R.drawable.state_box);
                btn_mode2.setBackgroundResource(R.drawable.state_box_fill);
                btn_mode3.setBackgroundResource(R.drawable.state_box);
                btn_mode4.setBackgroundResource(R.drawable.state_box);
                img_left1.setImageResource(R.drawable.pic_multicopter_3);
                img_left2.setImageResource(R.drawable.pic_multicopter_2);
                img_right1.setImageResource(R.drawable.pic_multicopter_1);
                img_right2.setImageResource(R.drawable.pic_multicopter_4);
                txtLeft1.setText(R.string.ppf2_elevator_stick_title);
                txtLeft2.setText(R.string.ppf2_rudder_stick_title);
                txtRight1.setText(R.string.ppf2_throttle_stick_title);
                txtRight2.setText(R.string.ppf2_aileron_stick_title);
                break;
            case 2:
                btn_mode1.setBackgroundResource(R.drawable.state_box);
                btn_mode2.setBackgroundResource(R.drawable.state_box);
                btn_mode3.setBackgroundResource(R.drawable.state_box_fill);
                btn_mode4.setBackgroundResource(R.drawable.state_box);
                img_left1.setImageResource(R.drawable.pic_multicopter_1);
                img_left2.setImageResource(R.drawable.pic_multicopter_4);
                img_right1.setImageResource(R.drawable.pic_multicopter_3);
                img_right2.setImageResource(R.drawable.pic_multicopter_2);
                txtLeft1.setText(R.string.ppf2_throttle_stick_title);
                txtLeft2.setText(R.string.ppf2_aileron_stick_title);
                txtRight1.setText(R.string.ppf2_elevator_stick_title);
                txtRight2.setText(R.string.ppf2_rudder_stick_title);
                break;
            case 3:
                btn_mode1.setBackgroundResource(R.drawable.state_box);
                btn_mode2.setBackgroundResource(R.drawable.state_box);
                btn_mode3.setBackgroundResource(R.drawable.state_box);
                btn_mode4.setBackgroundResource(R.drawable.state_box_fill);
                img_left1.setImageResource(R.drawable.pic_multicopter_3);
                img_left2.setImageResource(R.drawable.pic_multicopter_4);
                img_right1.setImageResource(R.drawable.pic_multicopter_1);
                img_right2.setImageResource(R.drawable.pic_multicopter_2);
                txtLeft1.setText(R.string.ppf2_elevator_stick_title);
                txtLeft2.setText(R.string.ppf2_aileron_stick_title);
                txtRight1.setText(R.string.ppf2_throttle_stick_title);
                txtRight2.setText(R.string.ppf2_rudder_stick_title);
                break;
        }

        // Same store-then-send tail as in ChangeHeliStickMode.
        ParamDatas para = A13.getParameter();
        int index = Param.Stick_Mode.Idx;
        para.set(index, modeType);
        byte[] data = new byte[1];
        data[0] = (byte) modeType;
        if(A13.getDeviceConnectFlag())
            A13.getTransmission().SetParameter(7, 2, data);
    }

    /**
     * Two-step calibration button. The first press moves to State 1 and sends 0 and then 1; the
     * second press returns to State 0 and sends 1 again. The cancel button and the calibration tab
     * handler send 2 instead.
     */
    private View.OnClickListener onClickCalibrationStartFinish
            = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Any value other than 0 falls through to the finish branch; in this class State is
            // only ever assigned 0 or 1.
            if(State == CALIBRATION_BTN_START) {

                // The label and text change before any frame is sent, and they change even when no
                // device is connected.
                State = CALIBRATION_BTN_FINISH;
                btn_start_finish.setText(R.string.ppf2_calibration_dialog_btn_finish);
                calibration_text.setText(R.string.ppf2_calibration_dialog_text2);

                // A new byte array is zero-filled, so the first send carries 0 without an explicit
                // assignment.
                byte[] data = new byte[1];

                if(A13.getDeviceConnectFlag()) {
                    A13.getTransmission().SetParameter(7, 3, data);
                    // Thread.sleep pauses the thread running the click for 200 ms between the two
                    // frames. If the sleep is interrupted, the second frame carrying 1 is not
                    // sent, while State already reads FINISH.
                    try {
                        Thread.sleep(200);
                        data[0] = 1;
                        A13.getTransmission().SetParameter(7, 3, data);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {

                // Finish press: returns to State 0 and the start text, then sends a single frame
                // carrying 1.
                State = CALIBRATION_BTN_START;
                btn_start_finish.setText(R.string.ppf2_calibration_dialog_btn_start);
                calibration_text.setText(R.string.ppf2_calibration_dialog_text1);

                byte[] data = new byte[1];
                data[0] = 1;

                if(A13.getDeviceConnectFlag())
                    A13.getTransmission().SetParameter(7, 3, data);
            }
        }
    };

    @Override
    public void onStart() {
        if (D) Log.i(TAG, "++ onStart ++");
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tw.com.pelvotix.message.information");
        intentFilter.addAction("tw.com.pelvotix.message.update_ui");
        // This registerReceiver overload takes no handler, so onReceive runs on the main thread
        // and can touch views directly.
        getActivity().registerReceiver(mBroadcast, intentFilter);

        // Update all fragment UI
        updateUI();
    }

    /**
     * Sets isHeli from Mode_Type, then redraws the stick, trainer and warning pages in that order.
     * updateStickMode must follow the isHeli update because it picks its picture set from isHeli.
     */
    private void updateUI(){
        int index = Param.Mode_Type.Idx;
        int value = (int) para.get(index);
        // Mode_Type 0, 16 and 48 select the heli layout and 240 the multicopter layout. Any other
        // value leaves isHeli as it was, which is false on the first run.
        switch (value){
            case 0:
            case 16:
            case 48:
                isHeli = true;
                break;
            case 240:
                isHeli = false;
                break;
        }
        updateStickMode();
        updateTrainer();
        updateWarning();
    }

    /**
     * Reads Stick_Mode into modeType and redraws the stick page. Unlike the two Change methods, it
     * stores and sends nothing.
     */
    private void updateStickMode(){

        // The byte cast keeps the low 8 bits as a signed value, so a stored 0x101 gives 1 and 0xFF
        // gives -1, which matches no case.
        modeType = (byte) (int) para.get(Param.Stick_Mode.Idx);
        // Remember the stored mode so a cancelled change restores it
        modeTypeTemp = modeType;
        // Both branches hold the same four cases, with the same slot swaps, as the Change methods;
        // only the picture resources differ.
        if(isHeli){
            switch (modeType){
                case 0:
                    btn_mode1.setBackgroundResource(R.drawable.state_box_fill);
                    btn_mode2.setBackgroundResource(R.drawable.state_box);
                    btn_mode3.setBackgroundResource(R.drawable.state_box);
                    btn_mode4.setBackgroundResource(R.drawable.state_box);
                    img_left1.setImageResource(R.drawable.p21_pic_a);
                    img_left2.setImageResource(R.drawable.p21_pic_b);
                    img_right1.setImageResource(R.drawable.p21_pic_c);
                    img_right2.setImageResource(R.drawable.p21_pic_d);
                    txtLeft1.setText(R.string.ppf2_throttle_stick_title);
                    txtLeft2.setText(R.string.ppf2_rudder_stick_title);
                    txtRight1.setText(R.string.ppf2_elevator_stick_title);
                    txtRight2.setText(R.string.ppf2_aileron_stick_title);
                    break;
                case 1:
                    btn_mode1.setBackgroundResource(R.drawable.state_box);
                    btn_mode2.setBackgroundResource(R.drawable.state_box_fill);
                    btn_mode3.setBackgroundResource(R.drawable.state_box);
                    btn_mode4.setBackgroundResource(R.drawable.state_box);
                    img_left1.setImageResource(R.drawable.p21_pic_c);
                    img_left2.setImageResource(R.drawable.p21_pic_b);
                    img_right1.setImageResource(R.drawable.p21_pic_a);
                    img_right2.setImageResource(R.drawable.p21_pic_d);
                    txtLeft1.setText(R.string.ppf2_elevator_stick_title);
                    txtLeft2.setText(R.string.ppf2_rudder_stick_title);
                    txtRight1.setText(R.string.ppf2_throttle_stick_title);
                    txtRight2.setText(R.string.ppf2_aileron_stick_title);
                    break;
                case 2:
                    btn_mode1.setBackgroundResource(R.drawable.state_box);
                    btn_mode2.setBackgroundResource(R.drawable.state_box);
                    btn_mode3.setBackgroundResource(R.drawable.state_box_fill);
                    btn_mode4.setBackgroundResource(R.drawable.state_box);
                    img_left1.setImageResource(R.drawable.p21_pic_a);
                    img_left2.setImageResource(R.drawable.p21_pic_d);
                    img_right1.setImageResource(R.drawable.p21_pic_c);
                    img_right2.setImageResource(R.drawable.p21_pic_b);
                    txtLeft1.setText(R.string.ppf2_throttle_stick_title);
                    txtLeft2.setText(R.string.ppf2_aileron_stick_title);
                    txtRight1.setText(R.string.ppf2_elevator_stick_title);
                    txtRight2.setText(R.string.ppf2_rudder_stick_title);
                    break;
                case 3:
                    btn_mode1.setBackgroundResource(R.drawable.state_box);
                    btn_mode2.setBackgroundResource(R.drawable.state_box);
                    btn_mode3.setBackgroundResource(R.drawable.state_box);
                    btn_mode4.setBackgroundResource(R.drawable.state_box_fill);
                    img_left1.setImageResource(R.drawable.p21_pic_c);
                    img_left2.setImageResource(R.drawable.p21_pic_d);
                    img_right1.setImageResource(R.drawable.p21_pic_a);
                    img_right2.setImageResource(R.drawable.p21_pic_b);
                    txtLeft1.setText(R.string.ppf2_elevator_stick_title);
                    txtLeft2.setText(R.string.ppf2_aileron_stick_title);
                    txtRight1.setText(R.string.ppf2_throttle_stick_title);
                    txtRight2.setText(R.string.ppf2_rudder_stick_title);
                    break;
            }
        }
        else{
            switch (modeType){
                case 0:
                    btn_mode1.setBackgroundResource(R.drawable.state_box_fill);
                    btn_mode2.setBackgroundResource(R.drawable.state_box);
                    btn_mode3.setBackgroundResource(R.drawable.state_box);
                    btn_mode4.setBackgroundResource(R.drawable.state_box);
                    img_left1.setImageResource(R.drawable.pic_multicopter_1);
                    img_left2.setImageResource(R.drawable.pic_multicopter_2);
                    img_right1.setImageResource(R.drawable.pic_multicopter_3);
                    img_right2.setImageResource(R.drawable.pic_multicopter_4);
                    txtLeft1.setText(R.string.ppf2_throttle_stick_title);
                    txtLeft2.setText(R.string.ppf2_rudder_stick_title);
                    txtRight1.setText(R.string.ppf2_elevator_stick_title);
                    txtRight2.setText(R.string.ppf2_aileron_stick_title);
                    break;
                case 1:
                    btn_mode1.setBackgroundResource(R.drawable.state_box);
                    btn_mode2.setBackgroundResource(R.drawable.state_box_fill);
                    btn_mode3.setBackgroundResource(R.drawable.state_box);
                    btn_mode4.setBackgroundResource(R.drawable.state_box);
                    img_left1.setImageResource(R.drawable.pic_multicopter_3);
                    img_left2.setImageResource(R.drawable.pic_multicopter_2);
                    img_right1.setImageResource(R.drawable.pic_multicopter_1);
                    img_right2.setImageResource(R.drawable.pic_multicopter_4);
                    txtLeft1.setText(R.string.ppf2_elevator_stick_title);
                    txtLeft2.setText(R.string.ppf2_rudder_stick_title);
                    txtRight1.setText(R.string.ppf2_throttle_stick_title);
                    txtRight2.setText(R.string.ppf2_aileron_stick_title);
                    break;
                case 2:
                    btn_mode1.setBackgroundResource(R.drawable.state_box);
                    btn_mode2.setBackgroundResource(R.drawable.state_box);
                    btn_mode3.setBackgroundResource(R.drawable.state_box_fill);
                    btn_mode4.setBackgroundResource(R.drawable.state_box);
                    img_left1.setImageResource(R.drawable.pic_multicopter_1);
                    img_left2.setImageResource(R.drawable.pic_multicopter_4);
                    img_right1.setImageResource(R.drawable.pic_multicopter_3);
                    img_right2.setImageResource(R.drawable.pic_multicopter_2);
                    txtLeft1.setText(R.string.ppf2_throttle_stick_title);
                    txtLeft2.setText(R.string.ppf2_aileron_stick_title);
                    txtRight1.setText(R.string.ppf2_elevator_stick_title);
                    txtRight2.setText(R.string.ppf2_rudder_stick_title);
                    break;
                case 3:
                    btn_mode1.setBackgroundResource(R.drawable.state_box);
                    btn_mode2.setBackgroundResource(R.drawable.state_box);
                    btn_mode3.setBackgroundResource(R.drawable.state_box);
                    btn_mode4.setBackgroundResource(R.drawable.state_box_fill);
                    img_left1.setImageResource(R.drawable.pic_multicopter_3);
                    img_left2.setImageResource(R.drawable.pic_multicopter_4);
                    img_right1.setImageResource(R.drawable.pic_multicopter_1);
                    img_right2.setImageResource(R.drawable.pic_multicopter_2);
                    txtLeft1.setText(R.string.ppf2_elevator_stick_title);
                    txtLeft2.setText(R.string.ppf2_aileron_stick_title);
                    txtRight1.setText(R.string.ppf2_throttle_stick_title);
                    txtRight2.setText(R.string.ppf2_rudder_stick_title);
                    break;
            }
        }
    }

    /**
     * Sets the trainer tab label, the title and the visible switch group from Mode_Type, then sets
     * the role switches from Coach or Host. setChecked runs the switch listeners whenever a state
     * changes, so a refresh can rewrite the same value into ParamDatas and, if connected, send a
     * trainer frame.
     */
    private void updateTrainer(){
        int index;
        int value;

        index = Param.Mode_Type.Idx;
        value = (int) para.get(index);

        // Uses the same Mode_Type grouping as updateUI: 0, 16 and 48 for heli and 240 for
        // multicopter. Any other value changes nothing on this page.
        switch (value){
            case 0:
            case 16:
            case 48:
                buttons[2].setText(R.string.ppf2_trainer_mode_title);
                status_title.setText(R.string.ppf2_trainer_connection_title);
                view_heli.setVisibility(View.VISIBLE);
                view_mult.setVisibility(View.GONE);

                // Coach holds 0xAA for student and 0xAE for coach. Any other value, such as 0
                // after both switches were turned off, leaves both role switches and the channel
                // switches as they are.
                index = Param.Coach.Idx;
                value = (int) para.get(index);
                if(value == 0xAA) {
                    sw_coach.setChecked(false);
                    // Student is turned on after coach is turned off. If coach was on, its
                    // listener stores 0 and sends a frame first, and the student listener then
                    // stores 0xAA again.
                    sw_student.setChecked(true);

                    // These disables repeat what the student listener does, for the case where
                    // student was already on and no listener ran.
                    switchManagers[TeachSw.Ch1_Sw.ordinal()].setEnable(false);
                    switchManagers[TeachSw.Ch2_Sw.ordinal()].setEnable(false);
                    switchManagers[TeachSw.Ch3_Sw.ordinal()].setEnable(false);
                    switchManagers[TeachSw.Ch4_Sw.ordinal()].setEnable(false);
                }
                else if(value == 0xAE) {
                    // Coach is turned on first, and its listener turns student off and stores
                    // 0xAE. The enables below cover the case where coach was already on.
                    sw_coach.setChecked(true);
                    sw_student.setChecked(false);

                    switchManagers[TeachSw.Ch1_Sw.ordinal()].setEnable(true);
                    switchManagers[TeachSw.Ch2_Sw.ordinal()].setEnable(true);
                    switchManagers[TeachSw.Ch3_Sw.ordinal()].setEnable(true);
                    switchManagers[TeachSw.Ch4_Sw.ordinal()].setEnable(true);
                }
                break;

            // Multicopter branch: the tab and title switch to the slave trainer strings, and
            // view_mult replaces view_heli.
            case 240:
                buttons[2].setText(R.string.ppf2_slave_trainer_mode_title);
                status_title.setText(R.string.ppf2_slave_trainer_connection_title);
                view_heli.setVisibility(View.GONE);
                view_mult.setVisibility(View.VISIBLE);
                // Host uses the same values, 0xAA for client and 0xAE for server, and 0 leaves
                // both switches unchanged. The channel switches are not touched in this branch.
                index = Param.Host.Idx;
                value = (int) para.get(index);
                if(value == 0xAA) {
                    sw_server.setChecked(false);
                    sw_client.setChecked(true);
                }
                else if(value == 0xAE) {
                    sw_server.setChecked(true);
                    sw_client.setChecked(false);
                }
                break;
        }
    }

    /**
     * Each warning manager refreshes its own control through SwitchManager.updateSwitch.
     */
    private void updateWarning(){
        for(int i = 0; i < sw_warning.length; i++){
            sw_warning[i].updateSwitch();
        }
    }

    @Override
    public void onDestroy() {
        if (D) Log.i(TAG, "++ onDestroy ++");
        super.onDestroy();
    }

    /**
     * Unregisters the receiver registered in onStart. The two calls are paired, so registrations
     * do not pile up across start and stop cycles, and onReceive does not touch views while the
     * fragment is stopped.
     */
    @Override
    public void onStop() {
        if (D) Log.i(TAG, "++ onStop ++");
        super.onStop();
        // Runs after super.onStop, while getActivity() still returns the host activity at this
        // point in the lifecycle.
        getActivity().unregisterReceiver(mBroadcast);
    }

    /** Receiver for trainer connection status and UI update broadcasts. */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The information action refreshes only the trainer connection label from Teach_Line;
            // the update_ui action reruns the full updateUI.
            if ("tw.com.pelvotix.message.information".equals(intent.getAction())) {

                ParamDatas para = A13.getParameter();
                int index = Param.Teach_Line.Idx;
                int value = (int) para.get(index);
                // Teach_Line 0 shows the disconnect text in opaque red. Any other value shows the
                // connect text in opaque #A5BC1C.
                if (value == 0) {
                    labelStatus.setText(R.string.text_disconnect);
                    labelStatus.setTextColor(Color.parseColor("#FFFF0000"));
                } else {
                    labelStatus.setText(R.string.text_connect);
                    labelStatus.setTextColor(Color.parseColor("#FFA5BC1C"));
                }
            }
            else if("tw.com.pelvotix.message.update_ui".equals(intent.getAction())){
                // Rereads every page from ParamDatas. This can fire the trainer switch listeners,
                // as described for updateTrainer.
                updateUI();
            }
        }
    };

}
