/*
 * Shows rate and expo settings for aileron, elevator and rudder, one axis at a time. Three buttons
 * act as tabs: clicking one highlights it, shows its panel, hides the other two, then redraws the
 * shared curve view for that axis. Six ExpManager bars, two per axis, each bind a control to one
 * parameter index and share one ExpView. Between onStart and onStop a broadcast receiver listens
 * for the update_ui action and reloads all six bar values. onStart also reloads them once when it
 * registers the receiver.
 */
package tw.com.pelvotix.a13.parameter;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.LinearLayout;

import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.ui.ExpManager;
import tw.com.pelvotix.a13.ui.ExpView;

public class FuctionFragment1 extends Fragment {
	private final static boolean D = true;
	private final static String TAG = "A13FuctionFragment1";
	private final static String checkedColor = "#F044A1ED";
	private final static String uncheckedColor = "#00000000";
	
	private Drawable background;
	/**
	 * The same index in buttons and views belongs to one axis: 0 is aileron, 1 is elevator and 2
	 * is rudder.
	 */
	private Button buttons[] = new Button[3];
	private LinearLayout views[] = new LinearLayout[3];
	private int select = 0;
	
	/**
	 * Six slots, sized by the ordinal of the Length sentinel. updateUI reads every slot, so all
	 * must be filled in onCreateView before onStart runs.
	 */
	private ExpManager expManager[] =  new ExpManager[Exp.Length.ordinal()];
	private enum Exp{
		Ail_Rate_Up,
		Ail_Exp_Up,
		Ele_Rate_Up, 
		Ele_Exp_Up,
		Rud_Rate_Up,
		Rud_Exp_Up,
		Length 
	}; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreate ++");
		super.onCreate(savedInstanceState);
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(D) Log.d(TAG, "++ onCreateView ++");
		
		View v = inflater.inflate(R.layout.fuction_fragment1, container, false);
		
		buttons[0] = (Button)v.findViewById(R.id.btn_ail);
		buttons[1] = (Button)v.findViewById(R.id.btn_ele);
		buttons[2] = (Button)v.findViewById(R.id.btn_rud);
		
		views[0] = (LinearLayout)v.findViewById(R.id.view_ail);
		views[1] = (LinearLayout)v.findViewById(R.id.view_ele);
		views[2] = (LinearLayout)v.findViewById(R.id.view_rud);
		
		// Saves the original background of button 0 before recoloring it, so unselected buttons
		// can be put back to it later. Only button 0 starts highlighted.
		background = buttons[0].getBackground();
		buttons[0].setBackgroundColor(Color.parseColor(checkedColor));
		buttons[0].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Marks this axis selected and resets the other two buttons to the saved
				// background. The panels switch between VISIBLE and GONE, so only one takes layout
				// space.
				select = 0;
				for(int i=0; i<buttons.length; i++){
					if(i == select){
						buttons[i].setBackgroundColor(Color.parseColor(checkedColor));
						views[i].setVisibility(View.VISIBLE);
					}
					else{
						buttons[i].setBackground(background);
						views[i].setVisibility(View.GONE);
					}
				}
				
				// Every ExpManager was given the same ExpView, so any entry reaches it, and this
				// one redraws it for the aileron curve. The array is filled further down this
				// method, which finishes before any click can arrive.
				expManager[Exp.Ail_Rate_Up.ordinal()].expview.refreshAilView();
			}
		});
		buttons[1].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				select = 1;
				for(int i=0; i<buttons.length; i++){
					if(i == select){
						buttons[i].setBackgroundColor(Color.parseColor(checkedColor));
						views[i].setVisibility(View.VISIBLE);
					}
					else{
						buttons[i].setBackground(background);
						views[i].setVisibility(View.GONE);
					}
				}
				
				// Redraws the shared curve view with the elevator values.
				expManager[Exp.Ele_Rate_Up.ordinal()].expview.refreshEleView();
			}
		});
		buttons[2].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				select = 2;
				for(int i=0; i<buttons.length; i++){
					if(i == select){
						buttons[i].setBackgroundColor(Color.parseColor(checkedColor));
						views[i].setVisibility(View.VISIBLE);
					}
					else{
						buttons[i].setBackground(background);
						views[i].setVisibility(View.GONE);
					}
				}
				
				// Redraws the shared curve view with the rudder values.
				expManager[Exp.Rud_Rate_Up.ordinal()].expview.refreshRudView();
			}
		});
		
		//-------------------------- <Aileron> --------------------------//
		expManager[Exp.Ail_Rate_Up.ordinal()] = new ExpManager(getActivity(), 
				v.findViewById(R.id.ail_rate_up), (ExpView)v.findViewById(R.id.expview));
		// Each bar is bound to its parameter index and shows values with a percent suffix. The
		// rate and expo rows reuse the same two title strings on every axis.
		ExpManager em = expManager[Exp.Ail_Rate_Up.ordinal()];
		em.initParameterBar(Param.Ail_Rate_Up.Idx, "%");
		em.title.setText(R.string.fps1_dual_rate_title);
			
		expManager[Exp.Ail_Exp_Up.ordinal()] = new ExpManager(getActivity(), 
				v.findViewById(R.id.ail_exp_up), (ExpView)v.findViewById(R.id.expview));
		em = expManager[Exp.Ail_Exp_Up.ordinal()];
		em.initParameterBar(Param.Ail_Exp_Up.Idx, "%");
		em.title.setText(R.string.fps1_expo_title);
			
		//-------------------------- <Elevator> --------------------------//
		expManager[Exp.Ele_Rate_Up.ordinal()] = new ExpManager(getActivity(), 
				v.findViewById(R.id.ele_rate_up), (ExpView)v.findViewById(R.id.expview));
		em = expManager[Exp.Ele_Rate_Up.ordinal()];
		em.initParameterBar(Param.Ele_Rate_Up.Idx, "%");
		em.title.setText(R.string.fps1_dual_rate_title);
			
		expManager[Exp.Ele_Exp_Up.ordinal()] = new ExpManager(getActivity(), 
				v.findViewById(R.id.ele_exp_up), (ExpView)v.findViewById(R.id.expview));
		em = expManager[Exp.Ele_Exp_Up.ordinal()];
		em.initParameterBar(Param.Ele_Exp_Up.Idx, "%");
		em.title.setText(R.string.fps1_expo_title);
			
		//-------------------------- <Rudder> --------------------------//
		expManager[Exp.Rud_Rate_Up.ordinal()] = new ExpManager(getActivity(), 
				v.findViewById(R.id.rud_rate_up), (ExpView)v.findViewById(R.id.expview));
		em = expManager[Exp.Rud_Rate_Up.ordinal()];
		em.initParameterBar(Param.Rud_Rate_Up.Idx, "%");
		em.title.setText(R.string.fps1_dual_rate_title);
			
		expManager[Exp.Rud_Exp_Up.ordinal()] = new ExpManager(getActivity(), 
				v.findViewById(R.id.rud_exp_up), (ExpView)v.findViewById(R.id.expview));
		em = expManager[Exp.Rud_Exp_Up.ordinal()];
		em.initParameterBar(Param.Rud_Exp_Up.Idx, "%");
		em.title.setText(R.string.fps1_expo_title);
		
		return v;
	}
	@Override
	public void onStart() {
		if(D) Log.d(TAG, "++ onStart ++");
		super.onStart();
		// Registered here and unregistered in onStop, so the receiver is active only while the
		// page is started. Unregistering in onStop without this registration would throw.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tw.com.pelvotix.message.update_ui");
		getActivity().registerReceiver(mBroadcast, intentFilter);
		
		// Refreshes once right away, since values may have changed while the page was stopped and
		// no broadcast was received.
		updateUI();
	}
	
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again even though the filter holds only this one.
			if ("tw.com.pelvotix.message.update_ui".equals(intent.getAction())) {			
				updateUI();
			}
		}
	};
	
	private void updateUI(){
		for(int i=0; i<expManager.length; i++){
			expManager[i].updateParameterBarValue();
		}
	}
	
	@Override
	public void onDestroy() {
		if(D) Log.d(TAG, "++ onDestroy ++");
		super.onDestroy();
	}
	@Override
	public void onStop() {
		if(D) Log.d(TAG, "++ onStop ++");
		super.onStop();
		// Removed after super.onStop(), and onStart registers it again on the next start.
		getActivity().unregisterReceiver(mBroadcast);
	}
}
