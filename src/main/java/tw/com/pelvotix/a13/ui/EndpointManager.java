/*
 * Builds a min/max endpoint editor: two buttons, each with a hidden panel holding a SeekbarManager
 * for the min or the max parameter. initEndpoint must run before the other methods. It finds the
 * widgets, sets up both bars and installs click listeners that keep at most one panel open and
 * highlight the active button. The listeners also broadcast an intent tagged with radioName
 * whenever a panel opens. updateEndpointValue refreshes both bars and writes the current values
 * into the button labels, and HiddenView closes everything.
 */
package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Property;
import tw.com.pelvotix.a13.struct.RadioDatas;

public class EndpointManager {
	
	private static final String TAG = "A13EndpointManager";
	private static final boolean D = true;

	//============================================================================================//
	// Attribute
	//============================================================================================//

	private Context mContext;
	private View v;
				
	public Button btnMin,btnMax;
	public TextView title,value;
	private int radioName;
	private int paraNameMin,paraNameMax;
	private int uiMin,uiMax;
	public String unit = "%";
	
	public Button MinArea,MaxArea;
	
	/**
	 * True while the matching panel is open. Each listener clears the other flag when opening, so
	 * a later click on the other button opens its panel rather than toggling it closed.
	 */
	private boolean minFlag = false;
	private boolean maxFlag = false;
	
	/**
	 * ARGB color painted on the button whose panel is open.
	 */
	private static final String checkedColor = "#F044A1ED";
	private static final String uncheckedColor = "#00000000";
	private static final String UNIT_PERCENTAGE = "%";
	
	private ParamDatas para;	
	private RadioDatas radioDatas;
	private SeekbarManager[] seekbarManagers = new SeekbarManager[2];
	public SeekBar seekBar;
	public View viewMin,viewMax;
	/**
	 * The min button's original background, captured before any highlight so both buttons can be
	 * restored to it.
	 */
	private Drawable background;
	
	private Property pro;	
	
	//============================================================================================//
	// init
	//============================================================================================//
	public EndpointManager(Context context, View view) 
	{		
		this.mContext = context;
		v = view;
	}
	
	public void initEndpoint(int radio,int minName,int maxName) 
	{
		title = (TextView)v.findViewById(R.id.sbe_title);
		btnMin = (Button)v.findViewById(R.id.sbe_btn_min);
		btnMax = (Button)v.findViewById(R.id.sbe_btn_max);

		MinArea = (Button)v.findViewById(R.id.sbe_min_area);
		MaxArea = (Button)v.findViewById(R.id.sbe_max_area);
		
		viewMin = v.findViewById(R.id.sbe_seekbar_min);
		viewMax = v.findViewById(R.id.sbe_seekbar_max);
		
		para = A13.getParameter();
				
		radioName = radio; 
		paraNameMin = minName;
		paraNameMax = maxName;
		
		background = btnMin.getBackground();
		
		// Each bar is bound to its own parameter with a percent unit; its title is hidden because
		// the buttons display the value instead.
		seekbarManagers[0] = new SeekbarManager(mContext, v.findViewById(R.id.sbe_seekbar_min));
		seekbarManagers[0].initParameterBar(minName,UNIT_PERCENTAGE);
		seekbarManagers[0].title.setVisibility(View.GONE);
		seekbarManagers[0].title.setText("\u6700\u5c0f\u884c\u7a0b\u91cf");
		
		
		seekbarManagers[1] = new SeekbarManager(mContext, v.findViewById(R.id.sbe_seekbar_max));
		seekbarManagers[1].initParameterBar(maxName,UNIT_PERCENTAGE);
		seekbarManagers[1].title.setVisibility(View.GONE);
		seekbarManagers[1].title.setText("\u6700\u5927\u884c\u7a0b\u91cf");

		btnMin.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        // Toggle the min panel.
		    	minFlag = !minFlag;

		        // If we didn't just close the panel, open it.
		        if (minFlag)
		        {
		        	// Opening min hides the max panel so only one is open; the open button gets
		        	// the highlight and full alpha, and the other is dimmed to 0.5.
		        	maxFlag = false;
		        	viewMin.setVisibility(View.VISIBLE);
		        	viewMax.setVisibility(View.GONE);
		        	
		        	btnMin.setBackgroundColor(Color.parseColor(checkedColor));
		        	btnMax.setBackground(background);
		        	btnMin.setAlpha(1.0f);
		        	btnMax.setAlpha(0.5f);
		        	
		        	// Sent each time a panel opens, never on close, carrying this editor's
		        	// radioName as an extra.
		        	Intent intent = new Intent("tw.com.pelvotix.message.hide_ui");
			    	intent.putExtra("radioName",radioName );
					mContext.sendBroadcast(intent);
					
		        }
		        else
		        {
		        	// Closing leaves both buttons unhighlighted and at 0.5 alpha.
		        	viewMin.setVisibility(View.GONE);
		        	btnMin.setBackground(background);
		        	
		        	btnMax.setBackground(background);
		        	btnMin.setAlpha(0.5f);
		        	btnMax.setAlpha(0.5f);
		        }
		    }
		});
		
		
		
		btnMax.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        // Toggle the max panel.
		    	maxFlag = !maxFlag;

		        // If we didn't just close the panel, open it.
		        if (maxFlag)
		        {
		        	minFlag = false;
		        	viewMax.setVisibility(View.VISIBLE);
		        	viewMin.setVisibility(View.GONE);
		        	
		        	btnMin.setBackground(background);
		        	btnMax.setBackgroundColor(Color.parseColor(checkedColor));
		        	btnMin.setAlpha(0.5f);
		        	btnMax.setAlpha(1.0f);
		        	
		        	Intent intent = new Intent("tw.com.pelvotix.message.hide_ui");
			    	intent.putExtra("radioName",radioName );
					mContext.sendBroadcast(intent);
		        }
		        else
		        {
		        	viewMax.setVisibility(View.GONE);
		        	
		        	btnMin.setBackground(background);
		        	btnMax.setBackground(background);
		        	btnMin.setAlpha(0.5f);
		        	btnMax.setAlpha(0.5f);
		        	
		        }
		    }
		});
		
		
	}
	
	public void updateEndpointValue()
	{
		seekbarManagers[0].updateParameterBarValue();
		seekbarManagers[1].updateParameterBarValue();
		
		float data = para.get(paraNameMin);
		// The value is rounded by para.round with 1 and then cast to int, which drops any fraction
		// left, so 37.5 would show as 37%.
		int val = (int) para.round(data, 1);
		
		btnMin.setText(mContext.getResources().getString(R.string.fps2_min_title)+" "+val+"%");
		
		data = para.get(paraNameMax);
		val = (int) para.round(data, 1);
		btnMax.setText(mContext.getResources().getString(R.string.fps2_max_title)+" "+val+"%");
	}
	
	/**
	 * Returns to the closed state without sending a broadcast, matching what the close branches of
	 * both listeners leave behind. Clearing both flags makes the next click on either button open
	 * its panel.
	 */
	public void HiddenView()
	{
		   	minFlag = false;
			maxFlag = false;
			viewMin.setVisibility(View.GONE);
        	viewMax.setVisibility(View.GONE);
        	
        	btnMin.setBackground(background);
        	btnMax.setBackground(background);
        	
        	btnMin.setAlpha(0.5f);
        	btnMax.setAlpha(0.5f);
		
	}
}
