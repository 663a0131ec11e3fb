/*
 * Edits timer settings held in A13: a mode chosen from a spinner, plus minutes and seconds typed
 * into two text fields. A spinner selection is written straight to A13. A typed value is parsed
 * and stored only when the keyboard reports done, next or an Enter key-down, and the keyboard is
 * then hidden. onStart copies the stored mode, minutes and seconds back into the views, so they
 * show the saved state each time the screen starts.
 */
package tw.com.pelvotix.a13.parameter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;

public class ParameterFragment5 extends Fragment {
	private static final boolean D = true;
	private static final String TAG = "A13ParameterFragment5";
	
	private Spinner mode_spinner;
	private Spinner sw_spinner;
	
	private EditText edit_min;
	private EditText edit_sec;
	
	//++ OnCreate ++
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (D) Log.d(TAG,"++ onCreate ++");
		super.onCreate(savedInstanceState);
	}

	//++ OnCreateView ++
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D) Log.d(TAG,"++ onCreateView ++");
		View v = inflater.inflate(R.layout.parameter_fragment5, container, false);
		// Keeps the soft keyboard hidden when the screen first opens, even though it contains text
		// fields.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mode_spinner = (Spinner) v.findViewById(R.id.mode_spinner);
		sw_spinner = (Spinner) v.findViewById(R.id.sw_spinner);
		
		// Spinner positions are stored as the timer mode, and onStart passes getTimerMode back to
		// setSelection, so the order of this array must match the stored mode values.
		String [] mode = getActivity().getResources().getStringArray(R.array.timer_item_list);
		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_style_type1, mode);
		mode_spinner.setAdapter(adp1);
		mode_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Runs for every selection, including the one made by setSelection in onStart,
				// which writes back the value just read.
				A13.setTimerMode(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Fifteen fixed labels taken from code rather than resources.
		String [] sw = {"Aileron", "Elevator", "Throttle", "Rudder", "Gyroscope", "Pitch", "CH6", "CH7", "CH8", "CH9", "CH10", "CH11", "CH12", "CH13", "CH14"};
		ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_style_type1, sw);
		sw_spinner.setAdapter(adp2);
		
		edit_min = (EditText) v.findViewById(R.id.edit_min);
		edit_sec = (EditText) v.findViewById(R.id.edit_sec);
		edit_min.setOnEditorActionListener(new TextView.OnEditorActionListener() {	
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the system apply its default handling for the action, e.g.
				// moving focus.
				boolean isHandled = false;
				Log.d(TAG, "onEditorAction -> KeyEvent: " + event + " ActionID: " + actionId);
				
		        // For DONE or NEXT the test succeeds before event is read. Other actions come
		        // without a key event. The Enter branch accepts only key-down, so the value is
		        // committed once per press.
		        if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
		        		|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		        	// Empty or unparsable text falls back to 3 minutes: "" gives 3, "7" gives 7,
		        	// "x" gives 3, and "99999999999" overflows int, throws NumberFormatException
		        	// and gives 3.
		        	String str = edit_min.getText().toString();
		        	int value;
		        	try {
		        		if (str.isEmpty())
		        			value = 3;
		        		else
		        			value = Integer.parseInt(str);
		        	}catch(Exception e) {
		        		value = 3;
		        		Log.e(TAG,"Input: " + str + " "+ e.toString());
		        	}
		        	Log.d(TAG, "Value: " + value);
		        	
		        	// The parsed value is stored as is, so "90" is stored as 90.
		        	A13.setTimerMin(value);
		        	
		        	// Hides the keyboard once the value is committed.
		        	InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputMethodManager.hideSoftInputFromWindow(edit_min.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        	
		            isHandled = true;
		        }
				return isHandled;
			}
		});
		
		edit_sec.setOnEditorActionListener(new TextView.OnEditorActionListener() {	
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isHandled = false;
				Log.d(TAG, "onEditorAction -> KeyEvent: " + event + " ActionID: " + actionId);
				
		        // Same trigger rule as the minutes field.
		        if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
		        		|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		        	// Seconds fall back to 0: "" gives 0, "45" gives 45, and "4.5" fails to parse
		        	// and gives 0.
		        	String str = edit_sec.getText().toString();
		        	int value;
		        	try {
		        		if (str.isEmpty())
		        			value = 0;
		        		else
		        			value = Integer.parseInt(str);
		        	}catch(Exception e) {
		        		value = 0;
		        		Log.e(TAG,"Input: " + str + " "+ e.toString());
		        	}
		        	Log.d(TAG, "Value: " + value);
		        	
		        	A13.setTimerSec(value);
		        	
		        	InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputMethodManager.hideSoftInputFromWindow(edit_sec.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        	
		            isHandled = true;
		        }
				return isHandled;
			}
		});
		
		
		return v;
	}

	//++ OnStart ++
	@Override
	public void onStart() {
		if (D) Log.d(TAG,"++ onStart ++");
		super.onStart();
		
		// Overwrites any text typed but not committed before the fragment stopped.
		mode_spinner.setSelection(A13.getTimerMode());
		// Appending "" turns the int into text, e.g. 3 becomes "3".
		edit_min.setText(A13.getTimerMin() + "");
		edit_sec.setText(A13.getTimerSec() + "");
	}
	
	@Override
	public void onDestroy() {
		if (D) Log.d(TAG,"++ onDestroy ++");
		super.onDestroy();
	}

	@Override
	public void onStop() {
		if (D) Log.d(TAG,"++ onStop ++");
		super.onStop();
	}	
}
