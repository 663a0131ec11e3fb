/*
 * Shows the first-use agreement screen. The start button stays disabled until the checkbox is
 * ticked and follows the box after that. Pressing it saves AGREE under AGREEMENT_KEY, opens
 * MainActivity and closes this screen.
 */
package tw.com.pelvotix.a13;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class LicenseActivity extends Activity {
	Button firstUseStartButton;
	CheckBox firstUseAgreeCheckBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);
		firstUseStartButton = (Button)findViewById(R.id.first_use_start);
		firstUseAgreeCheckBox = (CheckBox)findViewById(R.id.first_use_agree);
		// The button starts disabled, so the user must tick the box before going on.
		firstUseStartButton.setEnabled(false);
		firstUseStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences("tw.com.pelvotix", MODE_PRIVATE);
		    	// commit writes synchronously, so the agreement is saved before MainActivity
		    	// starts.
		    	prefs.edit().putString(A13.AGREEMENT_KEY, A13.AGREE).commit();
		    	Intent intent = new Intent();
		    	intent.setClass(LicenseActivity.this, MainActivity.class);
				startActivity(intent);	    	
				// Finishing removes this screen, so Back from MainActivity does not return to it.
				finish();
			}		
		});
		firstUseAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The button is enabled exactly when the box is checked, and unticking
					// disables it again.
					if(isChecked)
						firstUseStartButton.setEnabled(true);
					else
						firstUseStartButton.setEnabled(false);
				}
		});          
	}
}
