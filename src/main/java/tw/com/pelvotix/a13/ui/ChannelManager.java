/*
 * Binds a title and a spinner inside a given view to one stored channel parameter.
 * initChannelSpinner must run first: it finds the widgets, records the parameter index and
 * installs a listener. On each choice the listener stores the value and, while a device is
 * connected, sends a 15-byte frame built from 14 consecutive parameters starting at Ch1_Select.
 * updateChannelSpinner picks a label list from Mode_Type and selects the stored value, and
 * setEnable dims or restores both widgets.
 */
package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Property;

public class ChannelManager {
	
	private static final String TAG = "A13ChannelManager";
	private static final boolean D = true;

	//============================================================================================//
	// Attribute
	//============================================================================================//

	private Context mContext;
	private View v;
					
	public TextView title;
	public Spinner spinner;
	private int paraName;
	private ParamDatas para;
	private Property pro;	
	
	//============================================================================================//
	// init
	//============================================================================================//
	public ChannelManager(Context context, View view) 
	{			
		this.mContext = context;
		v = view;
	}
	
	/**
	 * Call before updateChannelSpinner or setEnable, which use the widgets and parameter store
	 * assigned here.
	 */
	public void initChannelSpinner(int Name) 
	{
		title = (TextView)v.findViewById(R.id.ch_title);
		spinner = (Spinner)v.findViewById(R.id.ch_spinner);
		paraName = Name;
		para = A13.getParameter();
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

				// Spinner positions are offset by 4 from the stored channel value
				para.set(paraName, position+4);
				
				// Frame layout is one 0xFF head byte plus 14 values from consecutive indices. The
				// selected channel's slot takes the new value directly, so position 2 puts 6
				// there.
				byte data[] = new byte[15];
				int idx = Param.Ch1_Select.Idx;
				data[0] = (byte)0xFF;		//Head
				for(int i=1;i<data.length;i++)
				{
					if(idx==paraName)
					{
						data[i] = (byte)(position+4);
						
					}
					else
					{
						data[i] = (byte)para.get(idx);
					}
					idx++;
				}
				
				// The value is already stored above either way; only the transfer is skipped while
				// disconnected.
				if(A13.getDeviceConnectFlag()==true)
				{
					A13.getTransmission().SetParameter(10, 2, data);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		 });		
		
		updateChannelSpinner();
	}
	
	public void updateChannelSpinner()
	{
		int name = Param.Mode_Type.Idx;
		if((int)para.get(name)==0xF0)
		{
			// Label order depends on the Mode_Type value; position i shows the channel whose
			// stored value is i+4.
			String[] list = {"SW1","G","F","R","B","W2","W1","H","SW2","W1"};
			ArrayAdapter<String> adp = new ArrayAdapter<String>(mContext, R.layout.spinner_style_type1,list);
			spinner.setAdapter(adp);
		}
		else
		{			
			String[] list = {"SW1","Pit","H","G","F","SW2","W2","W1","B","R"};
			ArrayAdapter<String> adp = new ArrayAdapter<String>(mContext, R.layout.spinner_style_type1,list);
			spinner.setAdapter(adp);
		}
		
		// Reverses the +4 offset, so a stored 4 selects position 0, the first label.
		float data = para.get(paraName);
		spinner.setSelection((int)data-4);
	}
	
	public void setEnable(boolean enable)
	{
		// Disabled widgets are dimmed to 0.3 alpha and enabled ones restored to 1.0.
		float click = 1.0f;
		float unclick = 0.3f;
		
		title.setEnabled(enable);
		spinner.setEnabled(enable);
		
		if(enable)
		{
			title.setAlpha(click);	
			spinner.setAlpha(click);	
		}	
		else
		{
			title.setAlpha(unclick);	
			spinner.setAlpha(unclick);	
		}
		
	}
}
