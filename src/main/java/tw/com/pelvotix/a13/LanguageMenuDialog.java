/*
 * Shows a language picker as a DialogFragment, and applies and saves the language the user picks.
 * onCreateDialog fills a ListView from the string array R.array.language_dialog_item_list.
 * onItemClick turns the tapped position into a Locale through the constants below. changeLocale
 * then updates the resource configuration, restarts the hosting activity and stores the language
 * and country codes in the "tw.com.pelvotix" preferences.
 */
package tw.com.pelvotix.a13;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LanguageMenuDialog extends DialogFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "MRSLanguageMenuDialog";
	private static final boolean D = true;
	/**
	 * The constants are list positions, so their order must match the entries in
	 * R.array.language_dialog_item_list. Adding a language means adding a string, a constant and a
	 * case together.
	 */
	private static final int English = 0;
	private static final int Chinese_zhTW = 1;
	private static final int Chinese_zhCN = 2;
	private static final int German = 3;
	private static final int French = 4;
	private static final int Japanese = 5;
	private static final int Korean = 6;
	private static final int th_rTH = 7;
	private static final int Italian = 8;
	public static LanguageMenuDialog newInstance() {
        LanguageMenuDialog frag = new LanguageMenuDialog();    
        return frag;
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	  
        super.onCreate(savedInstanceState);
    }
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		final ListView listView= new ListView(getActivity());
		listView.setOnItemClickListener(LanguageMenuDialog.this);
    	String[] name = getActivity().getResources().getStringArray(R.array.language_dialog_item_list);
    	// Each string becomes a one-entry map under "item". The adapter binds that key to
    	// pager_menu_item_name in each row.
    	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    	for (String item : name) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("item", item);
			list.add(hm);
		}
    	String[] from = { "item" };
		int[] to = { R.id.pager_menu_item_name };
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), 
				list, R.layout.pager_menu_item, from, to);
		listView.setAdapter(adapter);
		// The ListView is the dialog's whole body. The dialog sets no buttons, so a tap on a row
		// is the only way to pick a language.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialog);
		builder.setTitle(getResources().getString(R.string.btn_language));
        builder.setView(listView);
        return builder.create();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position with no matching constant falls to the default case and picks English.
		switch(position){
		case English:
			changeLocale(Locale.ENGLISH);
			break;
		case Chinese_zhTW:
			changeLocale(Locale.TAIWAN);
			break;
		case Chinese_zhCN:
			changeLocale(Locale.CHINA);
			break;
		case German:
			changeLocale(Locale.GERMAN);
			break;
		case French:
			changeLocale(Locale.FRENCH);
			break;
		case Japanese:
			changeLocale(Locale.JAPANESE);
			break;
		case Korean:
			changeLocale(Locale.KOREAN);
			break;
		case th_rTH:
			// Thai has no Locale constant. This gives language "th" with an empty country, so an
			// empty locale_country string is saved.
			changeLocale(new Locale("th"));
			break;
		case Italian:
			changeLocale(Locale.ITALIAN);
			break;
		default:
			changeLocale(Locale.ENGLISH);
			break;
		}
	}
	private void changeLocale(Locale locale){
		// Changes the process-wide default locale, then applies the locale to this fragment's
		// Resources.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		// Finishing the activity and starting it again with its own intent rebuilds the screen
		// with the new strings.
		getActivity().finish();
		startActivity(getActivity().getIntent());
		SharedPreferences prefs = getActivity().getSharedPreferences("tw.com.pelvotix", Context.MODE_PRIVATE);
		// Each value is committed on its own. For example, Locale.TAIWAN stores "zh" and "TW", and
		// Locale.GERMAN stores "de" and an empty country.
		prefs.edit().putString("locale_language", locale.getLanguage()).commit();
		prefs.edit().putString("locale_country", locale.getCountry()).commit();
	}
}
