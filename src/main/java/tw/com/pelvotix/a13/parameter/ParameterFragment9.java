/*
 * Downloads a firmware image chosen from a server list and streams it to the connected device in
 * 16-byte packets, showing progress as it goes. A background thread fills the spinner from
 * Update.txt. The download button fetches the selected file into FileData and sets sendCount, and
 * the update button asks the device to start. Broadcasts drive the later steps: an update_ui with
 * start sends an 8-byte size-and-CRC header, the first update_firmware starts a timer that calls
 * Update every 15 ms, and a finish broadcast ends the run. The flags and the packet index count
 * are shared by the UI thread, the worker threads and the timer.
 */
package tw.com.pelvotix.a13.parameter;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Crc32;
import tw.com.pelvotix.a13.struct.Parser;
import tw.com.pelvotix.a13.ui.WarningDialog;

public class ParameterFragment9 extends Fragment {

	private static final String TAG = "A13ParameterFragmen9";
	private static final boolean D = true;

	private ProgressBar progressbar;
	private TextView pro_text;

	private Button download;
	private ProgressDialog progressDialog;
	private Spinner spinner;
	private String[] list;
	/**
	 * Whole downloaded image, written by the download thread. The header code, Update and the
	 * progress math read it, and the progress math divides by its length.
	 */
	private byte[] FileData;
	/**
	 * Number of packets in FileData, rounded up: 100 bytes gives 6 full packets plus 4 bytes, so
	 * 7.
	 */
	private int sendCount;
	/**
	 * Spinner position of the file to download, used as an index into list; it starts at the first
	 * entry.
	 */
	private int select = 0;
	/**
	 * Counts the messages sent after a successful finish; it is reset to 0 on each download click
	 * and its timer stops at 10.
	 */
	private int num = 0;

	/**
	 * Index of the next packet Update sends. The timer advances it, the id extra of an
	 * update_firmware broadcast can move it, and it is reset to 0 when a run finishes.
	 */
	private int count = 0;

	/**
	 * Set when the update button starts a run; the receiver starts sending or handles finish only
	 * while it is true.
	 */
	private boolean StartFlag = false;
	/**
	 * Keeps a second update_firmware broadcast from starting another timer during the same run.
	 */
	private boolean STRFlag = false;

	private Timer timer;

	/**
	 * Set only after FileData and sendCount are both filled, so the update button and the header
	 * code can rely on them.
	 */
	private boolean DownloadFlag = false;

	private boolean Dialog = false;
	
	/**
	 * Tells onStart that list was rebuilt and the spinner needs a new adapter, which covers a list
	 * that arrived while the receiver was unregistered.
	 */
	private boolean UpdateUIFlag = false;
	
	/**
	 * Set once the header is sent, so repeated start broadcasts do not resend it; cleared at
	 * finish.
	 */
	private boolean Firmware = false;
	/** Turns the download button off; the list thread posts it when there is no network. */
	private final Runnable disableDownload = new Runnable() {
		public void run() {
			download.setEnabled(false);
			download.setAlpha(0.3f);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
	if (D)
	Log.d(TAG, "++ onCreate ++");
	super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	if (D)
	Log.d(TAG, "++ onCreateView ++");
	View v = inflater.inflate(R.layout.parameter_fragment9, container, false);
	
	// Keeps a list that survived a view recreation; the first time, a one-entry placeholder gives
	// the spinner something to show until the server list arrives.
	if(list == null)
	{
		list = new String[1];
		list[0] ="Null";
	}
	
	pro_text = (TextView)v.findViewById(R.id.progressbar_text);
	
	progressbar = (ProgressBar)v.findViewById(R.id.progressbar);
	progressDialog = new ProgressDialog(getActivity());
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progressDialog.setMessage(getResources().getString(R.string.ppf9_downloading)); 

	spinner = (Spinner)v.findViewById(R.id.spinner);
	ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),R.layout.spinner_style_type1,list);
	spinner.setAdapter(adp);
	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
	long id) {
	select = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	});
	
	download = (Button)v.findViewById(R.id.btn_download);
	download.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(final View v) {
			// Read on the UI thread before the worker starts, so the message is still available if
			// the fragment is detached when the download fails.
			final String failed = getString(R.string.ppf9_download_failed);
			progressDialog.show();
			num = 0;
			new Thread()
			{
				public void run()
				{
					// The selected entry is appended as-is to the base update URL, so each line of
					// Update.txt is used as a file name relative to it.
					String fileName = list[select];
					String urlPath = A13.getUpdateUrl(getActivity());
						urlPath = urlPath + fileName;
						DefaultHttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(urlPath);
						try {
							HttpResponse resp = client.execute(get);
							// A missing file or a server error is a failed download, not an image.
							if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
								throw new IOException(resp.getStatusLine().toString());
							HttpEntity entity = resp.getEntity();
							
							InputStream in = entity.getContent();
							int temp = 0;
							ArrayList<Byte> array = new ArrayList<Byte>();
							// Reads one byte at a time until end of stream, then copies the boxed
							// bytes into a plain array sized to what was read.
							while((temp = in.read()) != -1)
							{
								array.add((byte) temp);
							}
							FileData = new byte[array.size()];
							for(int i=0 ;i<FileData.length ;i++)
							{
								FileData[i] = array.get(i);
							}	
							// number of 16-byte packets needed for the firmware image
							int x = FileData.length / 16;
							int y = FileData.length % 16;
							if(y > 0)
							{
								sendCount = x + 1;
							}
							else
							{
								sendCount = x;
							}
							in.close();
							// Set before the success dialog, so the update button accepts a run as
							// soon as the image is complete.
							DownloadFlag = true;
							// Keeps the spinner dialog up for a second after the image is stored.
							Thread.sleep(1000);
							progressDialog.dismiss();
							DialogFragment df = WarningDialog.newInstance(
									getString(R.string.temp_warning_title_1),
									getString(R.string.ppf9_download_success),
									getString(R.string.temp_warning_ok), null,
									null, null);
							df.show(getActivity().getFragmentManager(),
									"Warning_Dialog");	
						}
						catch (Exception e) {
							// Said by MainActivity's toast, which shows even once this page is gone.
							progressDialog.dismiss();
							A13.toast(v.getContext(), failed);
						}
				}
			}.start();
	}
	});

	btn_update = (Button)v.findViewById(R.id.btn_update);
	btn_update.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
			if(DownloadFlag)
			{
				Dialog = false;
				StartFlag = true;
				// The empty SetParameter request is all this click sends; the header and packets
				// go out only when the matching broadcasts reach mBroadcast.
				if (A13.getDeviceConnectFlag()) {
					progressbar.setVisibility(View.VISIBLE);
					pro_text.setVisibility(View.VISIBLE);
					byte[] data = {};
					A13.getTransmission().SetParameter(0x00, 0x03, data);
					progressbar.setProgress(0);
					pro_text.setText(getResources().getString(R.string.ppf9_preparing));
					}	
			}
			else
			{
				DialogFragment df = WarningDialog.newInstance(
						getString(R.string.temp_warning_title_1),
						getString(R.string.ppf9_download_message),
						getString(R.string.temp_warning_ok), null,
						null, null);
				df.show(getActivity().getFragmentManager(),
						"Warning_Dialog");
			}
	}
	});
	
	// Fetches Update.txt off the UI thread and rebuilds list from its lines. With no active
	// network, or one that is not available, list falls back to the single placeholder and the
	// download button is disabled.
	new Thread()
	{
		public void run()
		{
			ConnectivityManager CM = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = CM.getActiveNetworkInfo();
			if(info == null)
			{
				list = new String[1];
				list[0]="Null";
				UpdateUIFlag = true;
				getActivity().runOnUiThread(disableDownload);
			}
			else if(info.isAvailable())
			{
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(A13.getUpdateUrl(getActivity()) + "Update.txt");
				// Any failure, including a non-OK status, is ignored and leaves list as it was.
				try
				{
					HttpResponse resp = client.execute(get);
					// An error page is no list.
					if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new IOException(resp.getStatusLine().toString());
					HttpEntity entity = resp.getEntity();
					
					InputStream in = entity.getContent();
					BufferedReader bf = new BufferedReader(new InputStreamReader(in));
					StringBuilder sb = new StringBuilder();
					String line;
					// Lines are gathered into a fixed array of 100 slots, then copied into a list
					// exactly count entries long.
					String [] List = new String[100];
					int count = 0;
					while((line = bf.readLine()) != null)
					{
						sb.append(line + "\n");
						List[count] = line;
						count++;
					}
					list = new String[count];
					for(int i=0 ; i<list.length ; i++)
					{
						list[i] = List[i];
					}
					UpdateUIFlag = true;
					// The spinner must be changed on the UI thread, so the new list is announced
					// by broadcast and mBroadcast replaces the adapter when the list extra is
					// true.
					Intent intent = new Intent();
					intent.setAction("tw.com.pelvotix.message.update_ui");
					intent.putExtra("list", true);
					getActivity().sendBroadcast(intent);
					in.close();
				}
				catch(Exception e)
				{
				}
			}
			else
			{
				list = new String[1];
				list[0] ="Null";
				UpdateUIFlag = true;
				getActivity().runOnUiThread(disableDownload);
			}
		}
	}.start();
	
	return v;
	}

	@Override
	public void onStart() {
	if (D)
	Log.d(TAG, "++ onStart ++");
	super.onStart();
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("tw.com.pelvotix.message.update_firmware");
	intentFilter.addAction("tw.com.pelvotix.message.update_ui");		
	// The receiver is registered only between onStart and onStop, so broadcasts sent while the
	// page is stopped are not seen here.
	A13.registerReceiver(getActivity(), mBroadcast, intentFilter);
	// Applies a list that was fetched while the receiver was not registered.
	if(UpdateUIFlag)
		spinner.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.spinner_style_type1,list));
	}
	
	private Button btn_update;
    /**
     * Handles two actions. update_ui carries the start signal and the list refresh;
     * update_firmware carries per-packet progress, the finish result and the packet index.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			String action = mIntent.getAction();
			if (action.equals("tw.com.pelvotix.message.update_ui"))
			{
				boolean listUI = mIntent.getBooleanExtra("list", false);
				mIntent.getBooleanExtra("pro", false);
				boolean start = mIntent.getBooleanExtra("start",false);
				
				// The header is built once per run and only after a download, from the file size
				// and its CRC32.
				if(start && !Firmware)
				{
					if(DownloadFlag)
					{
						Firmware = true;
						int FileSize = FileData.length;
						byte[] data = new byte[16];
						byte[] fdata = new byte[FileSize];
						for(int i=0 ; i<FileSize ; i++)
						{
							fdata[i] = FileData[i];
						}
						byte[] cdata = new byte[]{0x00,0x00,0x00,0x00};
						new Crc32();
						long value = Crc32.crc32(fdata);

						// Pads the CRC to eight hex digits so each pair becomes one byte, most
						// significant first: 0x1A2B3C becomes "001a2b3c", giving the bytes 00 1A
						// 2B 3C before Parser.SwapByteArrayOrderType.
						String hexString = Long.toHexString(value);
						if(hexString.length() < 8)
						{
							int n = 8 - hexString.length(); 
							for(int i=0 ;i<n ; i++)
							{
								hexString = "0" + hexString;
							}
						}
						cdata[0] = (byte) Integer.parseInt(hexString.substring(0, 2), 16);
						cdata[1] = (byte) Integer.parseInt(hexString.substring(2, 4), 16);
						cdata[2] = (byte) Integer.parseInt(hexString.substring(4, 6), 16);
						cdata[3] = (byte) Integer.parseInt(hexString.substring(6, 8), 16);
						cdata = Parser.SwapByteArrayOrderType(cdata, 4);
						
						// header: bytes 0-3 file size, bytes 4-7 CRC32
						for(int i=0 ;i<4 ;i++)
						{
							data[i+4] = cdata[i];
						}
						// Size bytes go out least significant first, so a 300-byte file puts 2C 01
						// 00 00 in bytes 0 to 3; bytes 8 to 15 stay zero.
						fdata = int32ToByteArray(FileSize);
						for(int i=0 ;i<4 ; i++)
						{
							data[i] = fdata[i];
						}
						A13.getTransmission().UpdateFirmwareSTA(0x01, 0x00, data);
					}
				}
				
				if(listUI)
				{
					ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),R.layout.spinner_style_type1,list);
					spinner.setAdapter(adp);
					
				}
			}
			else if (action.equals("tw.com.pelvotix.message.update_firmware")) {
				boolean finish = mIntent.getBooleanExtra("finish", false);
				int pCount = mIntent.getIntExtra("count", 0);
				
				// Only the first update_firmware broadcast of a run starts the timer, and any
				// earlier timer is cancelled first so two timers never send at once.
				if(!STRFlag && StartFlag)
				{
					STRFlag = true;
					if(timer != null)
					{
						timer.cancel();
					}
					timer = new Timer();
					
					timer.schedule(new TimerTask()
					{

						@Override
						public void run() {
							Update();
							count++;
							Log.i("brad", "count " + count);
							// Stops once packets 0 to sendCount-1 have gone out: with sendCount 7,
							// the seventh call leaves count at 7 and cancels the timer.
							if(count > (sendCount -1))
							{
								timer.cancel();
							}
						}
					}, 0, 15);
				}
				
				if(finish)
				{
					if(StartFlag)
					{
						StartFlag = false;
						STRFlag = false;
						// The next update, or a retry, sends its header and starts from packet 0.
						Firmware = false;
						count = 0;
						// A missing ack counts as failure, since the default is 0x01 and only 0x00
						// means success.
						int ack = mIntent.getIntExtra("ack", 0x01);
						if(ack == 0x00)
						{
							progressbar.setProgress(100);
							pro_text.setText("" + progressbar.getProgress() + "%");
							if(timer != null)
							{
								timer.cancel();
							}
							// After success the same message is sent ten times, 20 ms apart, with
							// an all-zero 16-byte payload; num counts the sends.
							timer = new Timer();
							timer.schedule(new TimerTask()
							{
								@Override
								public void run() {
									num++;
									byte []data = new byte[16];
									A13.getTransmission().UpdateFirmwareSTA(0x01, 0x01, data);
									if(num >= 10)
									{
										timer.cancel();
									}
								}
							}, 0, 20);
							DialogFragment df = WarningDialog.newInstance(
			    					getString(R.string.temp_warning_title_1),
			    					"更新成功",
			    					getString(R.string.temp_warning_ok), null,
			    					null, null);
			    				df.show(getActivity().getFragmentManager(), "Warning_Dialog");
						}
						else
						{
							count = 0;
							DialogFragment df = WarningDialog.newInstance(
			    					getString(R.string.temp_warning_title_1),
			    					"更新失敗",
			    					getString(R.string.temp_warning_ok), null,
			    					null, null);
			    				df.show(getActivity().getFragmentManager(), "Warning_Dialog");
						}
					}
				}
				else
				{
						// Progress is bytes acknowledged over file size: count 3 with a 100-byte
						// file gives 48*100/100 = 48 percent. Multiplying before dividing keeps
						// small fractions from rounding to 0.
						int Plus = 16;
						int num = pCount * Plus;
						int Locate = (num * 100 / FileData.length);
						progressbar.setProgress(Locate);
						pro_text.setText("" + progressbar.getProgress() + "%");
				}
				// When the num extra differs from the count extra, count is set to the id extra,
				// so the timer's next Update sends that packet instead.
				int num = mIntent.getIntExtra("num", 0);
				int id = mIntent.getIntExtra("id", 0);
				if(num != pCount)
				{
					count = id;
				}
			}
		}
	};

	// sends the current 16-byte packet, padding past the end of the file with 0xFF
	private void Update()
	{
		byte[] fileData = new byte[16];
		// Offset of packet count: packet 6 of a 100-byte file reads bytes 96 to 99 and fills the
		// other 12 positions with 0xFF.
		int len = count * 16;
		// When count equals sendCount it is one past the last packet, and the packet sent is all
		// 0xFF.
		if(count != sendCount)
		{
			for(int i=0 ; i<16 ; i++)
			{
				if((i + len) < FileData.length)
				{
			     		fileData[i] = FileData[i + len];
				}
				else
				{
					fileData[i] = (byte)0xFF;
				}
			}
		}
		else
		{
			for(int i=0 ; i<16 ; i++)
			{
		     		fileData[i] = (byte)0xFF;
			}
		}
		// Runs on the timer thread; the timer task advances count only after this send returns.
		A13.getTransmission().UpdateFirmwareSTA(0x02 , count, fileData);
	}
	
	@Override
	public void onDestroy() {
		if (D)
			Log.d(TAG, "++ onDestroy ++");
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		if (D)
			Log.d(TAG, "++ onStop ++");
		super.onStop();
		// Unregisters the receiver that onStart registered and stops any timer, so no packets are
		// sent while the page is stopped.
		getActivity().unregisterReceiver(mBroadcast);
		if(timer != null)
		{
			timer.cancel();
		}
	}
	/**
	 * Splits value into four bytes, least significant first; the unsigned shift keeps the high
	 * bits of negative values.
	 */
	private byte[] int32ToByteArray(int value)
    {
		byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++)
        {
            bytes[i] = (byte)(value >>> i * 8);
        }       
        return bytes;
    }
}
