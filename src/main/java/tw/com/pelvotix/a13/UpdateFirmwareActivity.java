/*
 * Downloads a firmware image chosen from a server listing and streams it to the connected device
 * in 16-byte packets, showing progress and the result. onCreate fetches the listing on a
 * background thread. The download button loads the selected image into FileData and sizes the
 * packet count, and the update button sends a start request. From then on mBroadcast drives the
 * run. A start message sends a header packet with the size and CRC, and the first update_firmware
 * message starts a timer that calls Update every 15 ms. Later messages move the progress bar,
 * rewind the packet index or end the run.
 */
package tw.com.pelvotix.a13;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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

import tw.com.pelvotix.a13.struct.Crc32;
import tw.com.pelvotix.a13.struct.Parser;
import tw.com.pelvotix.a13.ui.WarningDialog;

public class UpdateFirmwareActivity extends Activity {
    private ProgressDialog progressDialog;
    private Spinner spinner;
    private ProgressBar progressbar;
    private TextView pro_text;
    /**
     * Index into list picked in the spinner; the download thread reads list[select].
     */
    private int select = 0;
    /**
     * Names from the server listing, one per line; holds the single placeholder entry until the
     * listing arrives, or when there is no network.
     */
    private String[] list;
    /**
     * Counts closing packets after a successful run; the closing timer stops once it reaches 10,
     * and only a download click resets it.
     */
    private int num = 0;
    private Timer timer;
    /**
     * Index of the next packet Update sends; the packet timer advances it, a finish message resets
     * it to 0 and a resend request overwrites it.
     */
    private int count = 0;
    /**
     * Packet count for FileData, rounded up: a 40-byte image gives 2 full packets plus 8 bytes
     * left over, so 3.
     */
    private int sendCount;
    private int[] tableView;
    /**
     * The downloaded image, read by Update on the timer thread and by the receiver for the header
     * and progress.
     */
    private byte[] FileData;
    private byte[] cdata;
    /**
     * Set by the update button and cleared by a finish message; update_firmware messages outside a
     * run start no timer and show no result.
     */
    private boolean StartFlag = false;
    /**
     * Keeps the packet timer to a single start per run.
     */
    private boolean STRFlag = false;
    private boolean DownloadFlag = false;
    private boolean Dialog = false;
    private boolean UpdateUIFlag = false;
    /**
     * Keeps the header packet to one send per run, even if several start messages arrive.
     */
    private boolean Firmware = false;
    private Button download;
    private Button btn_update;
    /** Turns the download button off; the list thread posts it when there is no network. */
    private final Runnable disableDownload = new Runnable() {
        public void run() {
            download.setEnabled(false);
            download.setAlpha(0.3f);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_firmware);
        // Keeps the display on while this screen is shown, so it does not sleep during a transfer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both actions are handled by mBroadcast, which stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tw.com.pelvotix.message.update_firmware");
        intentFilter.addAction("tw.com.pelvotix.message.update_ui");
        A13.registerReceiver(this, mBroadcast, intentFilter);
        // On a fresh instance list is null, so the spinner starts with one placeholder item.
        if (list == null) {
            list = new String[1];
            list[0] = "Null";
        }
        pro_text = (TextView) findViewById(R.id.progressbar_text);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.ppf9_downloading));
        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> adp = new ArrayAdapter<String>(UpdateFirmwareActivity.this,
                R.layout.spinner_style_type1, list);
        spinner.setAdapter(adp);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                select = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        download = (Button) findViewById(R.id.btn_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner dialog stays up until the download thread ends, on either path.
                progressDialog.show();
                num = 0;
                Thread thread = new Thread() {
                    public void run() {

                        // The URL is the update base URL with the selected name appended, so a
                        // listing line must be a bare file name relative to that base.
                        String fileName = list[select];
                        String urlPath = A13.getUpdateUrl(UpdateFirmwareActivity.this);
                        urlPath += fileName;
                        DefaultHttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(urlPath);
                        try {
                            HttpResponse resp = client.execute(get);
                            // A missing file or a server error is a failed download, not an image.
                            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                                throw new IOException(resp.getStatusLine().toString());
                            HttpEntity entity = resp.getEntity();
                            InputStream in = entity.getContent();
                            // Reads the body one byte at a time until end of stream, then unboxes
                            // it into FileData, whose length is exactly the number of bytes
                            // received.
                            ArrayList<Byte> array = new ArrayList<Byte>();
                            int temp = 0;
                            while ((temp = in.read()) != -1) {
                                array.add((byte) temp);
                            }
                            FileData = new byte[array.size()];
                            for (int f = 0; f < FileData.length; f++) {
                                FileData[f] = array.get(f);
                            }
                            // number of 16-byte packets needed for the image
                            int x, y;
                            x = FileData.length / 16;
                            y = FileData.length % 16;
                            if (y > 0)
                                sendCount = x + 1;
                            else
                                sendCount = x;
                            in.close();
                            // DownloadFlag opens the update button's path only after FileData and
                            // sendCount are set.
                            DownloadFlag = true;
                            // Holds the spinner for a second before it is dismissed and the
                            // success dialog is shown.
                            Thread.sleep(1000);
                            progressDialog.dismiss();
                            DialogFragment df = WarningDialog.newInstance(
                                    getString(R.string.temp_warning_title_1),
                                    getString(R.string.ppf9_download_success),
                                    getString(R.string.temp_warning_ok), null, null, null);
                            df.show(getFragmentManager(), "Warning_Dialog");
                        } catch (Exception ex) {
                            // Said by MainActivity's toast, which shows even once this screen is gone.
                            progressDialog.dismiss();
                            A13.toast(UpdateFirmwareActivity.this, getString(R.string.ppf9_download_failed));
                        }
                    }
                };
                thread.start();
            }
        });
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a downloaded image the button only shows a warning dialog.
                if (DownloadFlag) {
                    Dialog = false;
                    StartFlag = true;
                    // StartFlag is set even when no device is connected, but then nothing is sent
                    // and the progress text is left as it was.
                    if (A13.getDeviceConnectFlag()) {
                        byte[] data = new byte[0];
                        // Sends the start request with an empty payload; the run continues through
                        // the broadcasts handled in mBroadcast.
                        A13.getTransmission().SetParameter(0, 3, data);
                        progressbar.setProgress(0);
                        pro_text.setText(getResources().getString(R.string.ppf9_preparing));
                    }
                } else {
                    DialogFragment df = WarningDialog.newInstance(
                            getString(R.string.temp_warning_title_1),
                            getString(R.string.ppf9_download_message),
                            getString(R.string.temp_warning_ok), null, null, null);
                    df.show(getFragmentManager(), "Warning_Dialog");
                }
            }
        });
        // Fetches the listing once per onCreate. A missing or unavailable network restores the
        // placeholder and greys out the download button, while a fetch error leaves the spinner as
        // it was.
        Thread thread = new Thread() {
            public void run() {
                ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = CM.getActiveNetworkInfo();
                if (null != info) {
                    if (info.isAvailable()) {
                        DefaultHttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(A13.getUpdateUrl(UpdateFirmwareActivity.this) + "Update.txt");
                        try {
                            HttpResponse resp = client.execute(get);
                            // An error page is no list.
                            if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                                throw new IOException(resp.getStatusLine().toString());

                            HttpEntity entity = resp.getEntity();
                            InputStream in = entity.getContent();
                            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
                            String line = null;
                            StringBuilder sb = new StringBuilder();
                            int count = 0;
                            // Lines are collected into a fixed 100-slot array, then copied into
                            // list trimmed to the line count; a longer listing lands in the catch
                            // with list untouched.
                            String[] List = new String[100];
                            while ((line = bf.readLine()) != null) {
                                sb.append(line + "\n");
                                List[count] = line;
                                count++;
                            }
                            list = new String[count];
                            for (int i = 0; i < list.length; i++) {
                                list[i] = List[i];
                            }
                            UpdateUIFlag = true;
                            // Broadcast with list=true so the receiver rebuilds the adapter from
                            // the new list on the main thread.
                            Intent intent = new Intent();
                            intent.setAction("tw.com.pelvotix.message.update_ui");
                            intent.putExtra("list", true);
                            sendBroadcast(intent);

                            in.close();
                        } catch (Exception ex) {

                        }
                    } else {
                        list = new String[1];
                        list[0] = "Null";
                        UpdateUIFlag = true;
                        runOnUiThread(disableDownload);
                    }
                } else {
                    list = new String[1];
                    list[0] = "Null";
                    UpdateUIFlag = true;
                    runOnUiThread(disableDownload);
                }
            }
        };
        thread.start();
    }

    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            String action = mIntent.getAction();
            if (action.equals("tw.com.pelvotix.message.update_ui")) {
                boolean listUI = mIntent.getBooleanExtra("list", false);
                mIntent.getBooleanExtra("pro", false);
                boolean start = mIntent.getBooleanExtra("start", false);
                // A start message is acted on only once the image is downloaded, and only once per
                // run, because Firmware is set here and cleared only by a finish message.
                if (start && !Firmware && DownloadFlag) {
                    Firmware = true;
                    int FileSize = FileData.length;
                    byte[] data = new byte[16];
                    byte fileData[];
                    byte cdata[];
                    fileData = new byte[FileSize];
                    for (int j = 0; j < FileSize; j++) {
                        fileData[j] = FileData[j];
                    }
                    // header packet: bytes 0-3 file size, bytes 4-7 CRC32 of the image
                    Crc32 crc32 = new Crc32();
                    long checksum = crc32.crc32(fileData);
                    String hexString = Long.toHexString(checksum);
                    // Pads the hex checksum to 8 digits so the four two-digit slices exist:
                    // 0x1a2b3 becomes "0001a2b3", parsed as 0x00, 0x01, 0xa2, 0xb3 before
                    // Parser.SwapByteArrayOrderType is applied.
                    if (hexString.length() < 8) {
                        int n = 8 - hexString.length();
                        for (int g = 0; g < n; g++) {
                            hexString = "0" + hexString;
                        }
                    }
                    cdata = new byte[]{(byte) Integer.parseInt(hexString.substring(0, 2), 16),
                            (byte) Integer.parseInt(hexString.substring(2, 4),
                                    16),
                            (byte) Integer.parseInt(hexString.substring(4, 6),
                                    16),(byte) Integer.parseInt(hexString.substring(6, 8),
                                    16)};
                    cdata = Parser.SwapByteArrayOrderType(cdata, 4);
                    for (int l = 0; l < 4; l++) {
                        data[l + 4] = cdata[l];
                    }
                    byte fData[];
                    // The size goes in least significant byte first, so a 40-byte image gives 40,
                    // 0, 0, 0 in bytes 0-3.
                    fData = int32ToByteArray(FileSize);
                    for (int m = 0; m < 4; m++) {
                        data[m] = fData[m];
                    }
                    // Sent as a 16-byte payload in which bytes 8-15 stay zero.
                    A13.getTransmission().UpdateFirmwareSTA(1, 0, data);

                }
                // Rebuilds the spinner with the list that the listing thread stored.
                if (listUI) {
                    ArrayAdapter<String> adp = new ArrayAdapter<String>(getApplicationContext(),
                            R.layout.spinner_style_type1, list);
                    spinner.setAdapter(adp);
                }
            } else if (action.equals("tw.com.pelvotix.message.update_firmware")) {
                boolean finish = mIntent.getBooleanExtra("finish", false);
                int pCount = mIntent.getIntExtra("count", 0);
                // Only the first update_firmware message of a run starts the packet timer. It
                // fires at once and then every 15 ms on the Timer's own thread, calling Update and
                // advancing count.
                if (!STRFlag && StartFlag) {
                    STRFlag = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            Update();
                            count += 1;
                            Log.i("fwupdate", "count " + count);
                            // Stops after the last packet: with sendCount 3, packets 0, 1 and 2 go
                            // out and count ends at 3.
                            if (count > sendCount - 1) {
                                timer.cancel();
                            }
                        }
                    }, 0, 15);
                }
                // A finish message ends the run whatever its ack; one that arrives outside a run
                // is ignored.
                if (finish) {
                    if (StartFlag) {
                        StartFlag = false;
                        STRFlag = false;
                        // The next update, or a retry, sends its header and starts from packet 0.
                        Firmware = false;
                        count = 0;
                        // An absent ack reads as 1, so only an explicit 0 counts as success.
                        int ack = mIntent.getIntExtra("ack", 1);
                        if (ack == 0) {
                            progressbar.setProgress(100);
                            pro_text.setText(progressbar.getProgress() + "%");
                            if (timer != null) {
                                timer.cancel();
                            }
                            // After success, all-zero 16-byte packets go out 20 ms apart until num
                            // reaches 10, which gives ten packets only when num starts from a
                            // fresh download's 0.
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                public void run() {
                                    num += 1;
                                    byte[] data = new byte[16];
                                    A13.getTransmission().UpdateFirmwareSTA(1, 1, data);
                                    if (num >= 10) {
                                        timer.cancel();
                                    }
                                }
                            }, 0, 20);
                            DialogFragment df = WarningDialog.newInstance(
                                    getString(R.string.temp_warning_title_1),
                                    "更新成功",
                                    getString(R.string.temp_warning_ok), null, null, null);
                            df.show(getFragmentManager(), "Warning_Dialog");
                        } else {
                            count = 0;
                            DialogFragment df = WarningDialog.newInstance(
                                    getString(R.string.temp_warning_title_1),
                                    "更新失敗",
                                    getString(R.string.temp_warning_ok), null, null, null);
                            df.show(getFragmentManager(), "Warning_Dialog");
                        }
                    }
                } else {
                    // Progress is acknowledged packets times 16 over the image size, in integer
                    // division: pCount 1 of a 40-byte image gives 16 * 100 / 40 = 40 percent.
                    int dCount = pCount * 16;
                    int rCount = (dCount * 100) / (FileData.length);
                    progressbar.setProgress(rCount);
                    pro_text.setText(progressbar.getProgress() + "%");
                }
                // resend from the packet the device asks for
                int num = mIntent.getIntExtra("num", 0);
                int id = mIntent.getIntExtra("id", 0);
                if (num != pCount) {
                    count = id;
                }
            }
        }
    };

    /**
     * Builds packet number count from FileData at offset count * 16 and sends it with count as its
     * index. Bytes past the end of the image are filled with 0xFF, so packet 2 of a 40-byte image
     * carries bytes 32-39 and then eight 0xFF bytes. When count equals sendCount, a packet of
     * sixteen 0xFF bytes is sent instead.
     */
    private void Update() {
        byte[] fileData = new byte[16];
        int len = count * 16;
        if (count != sendCount) {
            for (int i = 0; i < 16; i++) {
                if (i + len < FileData.length) {
                    fileData[i] = FileData[i + len];
                } else {
                    fileData[i] = (byte) 0xFF;
                }
            }
        } else {
            for (int i = 0; i < 16; i++) {
                fileData[i] = (byte) 0xFF;
            }
        }
        A13.getTransmission().UpdateFirmwareSTA(2, count, fileData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whichever timer is running so that no packets are sent after the screen closes.
        unregisterReceiver(mBroadcast);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Splits value into four bytes, least significant first: 0x01020304 gives 0x04, 0x03, 0x02,
     * 0x01.
     */
    private byte[] int32ToByteArray(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (value >>> (i * 8));
        }
        return b;
    }
}
