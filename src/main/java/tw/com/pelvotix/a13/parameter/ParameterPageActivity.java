/*
 * Settings screen with two swipeable page sets: system settings, and function settings whose page
 * set depends on the model type (value 240 selects the multicopter pages, anything else the
 * helicopter pages). The intent extra "system" picks which set shows first, and the system and
 * fuction handlers swap between them. Eleven tab buttons, left/right arrows and the page title
 * follow the selected page, whose 1-based number is also stored in A13. File dialogs end in
 * doFileTask. After a successful read while a device is connected, LoadFileSetToA13 sends the
 * parameters to the device group by group with pauses, then updates the model names and Now_Mode
 * and broadcasts a UI update. A connection-lost broadcast closes the activity.
 */
package tw.com.pelvotix.a13.parameter;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.bluetooth.Transmission;
import tw.com.pelvotix.a13.filesystem.CreateFileDialog;
import tw.com.pelvotix.a13.filesystem.FileManager;
import tw.com.pelvotix.a13.filesystem.OpenFileDialog;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.ui.SwitchManager;

public class ParameterPageActivity extends FragmentActivity {
   private static final String TAG = "A13ParameterPageActivity";
   /**
    * Gates the debug logging in doFileTask.
    */
   private static final boolean D = true;

   /**
    * One parameter store is taken when the activity is built. Mode checks, file loading and the
    * Now_Mode update all read and write this same instance.
    */
   private ParamDatas para = A13.getParameter();
   private ViewPager pager = null;
   private ViewPager pager2 = null;
   /**
    * Decides which pager the arrow buttons move. It is set from the intent at the end of onCreate
    * and again by system() and fuction().
    */
   private boolean SystemPage = true; //TRUE:系統設定頁/FALSE:功能設定頁
   /**
    * Matches the adapter that was last put on pager2. It picks the last-page test in the pager2
    * listener, the title table in ChangeToFuctionTitle, and the jump target in display().
    */
   private boolean Helicopter = true; //TRUE:直升機/FALSE:多軸
   /**
    * Tab index i is highlighted when either pager is at position i. Indexes 7 to 10 are shown or
    * hidden to fit the page count of the visible set.
    */
   private ImageButton[] imageButtons = new ImageButton[11];
   private TextView page_title;
   private Button btn_system, btn_fuction;
   private ImageView btn_left, btn_right;
   private FragmentManager fm;
   /**
    * Now_Mode as it was when the open dialog appeared. LoadFileSetToA13 later sends it as the
    * model slot and writes it back into Now_Mode.
    */
   private int targetMode = 0;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_parameter_page);
      // Keeps the display awake for as long as this window is shown.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      page_title = (TextView) this.findViewById(R.id.page_title);

      btn_system = (Button) this.findViewById(R.id.btn_system);
      btn_fuction = (Button) this.findViewById(R.id.btn_fuction);

      imageButtons[0] = (ImageButton) this.findViewById(R.id.parameter_page_tab_1);
      imageButtons[1] = (ImageButton) this.findViewById(R.id.parameter_page_tab_2);
      imageButtons[2] = (ImageButton) this.findViewById(R.id.parameter_page_tab_3);
      imageButtons[3] = (ImageButton) this.findViewById(R.id.parameter_page_tab_4);
      imageButtons[4] = (ImageButton) this.findViewById(R.id.parameter_page_tab_5);
      imageButtons[5] = (ImageButton) this.findViewById(R.id.parameter_page_tab_6);
      imageButtons[6] = (ImageButton) this.findViewById(R.id.parameter_page_tab_7);
      imageButtons[7] = (ImageButton) this.findViewById(R.id.parameter_page_tab_8);
      imageButtons[8] = (ImageButton) this.findViewById(R.id.parameter_page_tab_9);
      imageButtons[9] = (ImageButton) this.findViewById(R.id.parameter_page_tab_10);
      imageButtons[10] = (ImageButton) this.findViewById(R.id.parameter_page_tab_11);

      pager = (ViewPager) this.findViewById(R.id.parameter_pager);

      fm = getSupportFragmentManager();

      ParameterFragmentPagerAdapter pagerAdapter = new ParameterFragmentPagerAdapter(fm, getBaseContext());
      pager.setAdapter(pagerAdapter);
      // Keeps only the pages next to the current one alive, not the whole set.
      pager.setOffscreenPageLimit(1);
      pager.setOnPageChangeListener(new OnPageChangeListener() {

         @Override
         public void onPageSelected(int position) {
            // Only the tab at the selected position gets tab_enable. For the others, the equals
            // test is meant to skip tabs that already show tab_disable.
            for (int i = 0; i < imageButtons.length; i++) {
               if (i == position) {
                  imageButtons[i].setImageDrawable(getResources().getDrawable(R.drawable.tab_enable));
               }
               else if (!imageButtons[i].getDrawable().equals(getResources().getDrawable(R.drawable.tab_disable))) {
                  imageButtons[i].setImageDrawable(getResources().getDrawable(R.drawable.tab_disable));
               }
            }

            // Pager positions are 0-based and pages are 1-based: position 0 is page 1. The page
            // number is stored in A13 and picks the title.
            int page = position + 1;
            A13.setCurrentPage(page);
            ChangeToSystemTitle(page);
            // At page 1 the left arrow is made invisible and disabled; at the last page the right
            // arrow is. A disabled view gets no click, so the arrow handlers never step past
            // either end.
            if (page == 1) {
               btn_left.setEnabled(false);
               btn_left.setAlpha(0f);
               btn_right.setEnabled(true);
               btn_right.setAlpha(1f);
            }
            else if (page == ParameterFragmentPagerAdapter.PAGE_COUNT) {
               btn_left.setEnabled(true);
               btn_left.setAlpha(1f);
               btn_right.setEnabled(false);
               btn_right.setAlpha(0f);
            }
            else {
               btn_left.setEnabled(true);
               btn_left.setAlpha(1f);
               btn_right.setEnabled(true);
               btn_right.setAlpha(1f);
            }

            // The function and system switches clear this same list when the pagers swap.
            if (page == 1 || page == 5) {
               fm.getFragments().clear();
            }
         }

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

         }

         @Override
         public void onPageScrollStateChanged(int state) {

         }

      });

      pager2 = (ViewPager) this.findViewById(R.id.parameter_pager_2);
      // The stored value is a float cast to int. Only exactly 240 selects the multicopter pages.
      int value = (int)para.get(Param.Mode_Type.Idx);
      if (value == 240) {
         Helicopter = false;
         MulticopterPagerAdapter adp = new MulticopterPagerAdapter(fm, getBaseContext());
         pager2.setAdapter(adp);
      }
      else {
         Helicopter = true;
         HelicopterPagerAdapter adp = new HelicopterPagerAdapter(fm, getBaseContext());
         pager2.setAdapter(adp);
      }

      pager2.setOffscreenPageLimit(1);
      pager2.setOnPageChangeListener(new OnPageChangeListener() {

         @Override
         public void onPageSelected(int position) {
            for (int i = 0; i < imageButtons.length; i++) {
               if (i == position) {
                  imageButtons[i].setImageDrawable(getResources().getDrawable(R.drawable.tab_enable));
               }
               else if (!imageButtons[i].getDrawable().equals(getResources().getDrawable(R.drawable.tab_disable))) {
                  imageButtons[i].setImageDrawable(getResources().getDrawable(R.drawable.tab_disable));
               }
            }

            int page = position + 1;
            A13.setCurrentPage(page);

            // Unlike the system pager, the title table here depends on the Helicopter flag.
            ChangeToFuctionTitle(page);
            if (page == 1) {
               btn_left.setEnabled(false);
               btn_left.setAlpha(0f);
               btn_right.setEnabled(true);
               btn_right.setAlpha(1f);
            }
            else if (page == HelicopterPagerAdapter.PAGE_COUNT && Helicopter) {
               btn_left.setEnabled(true);
               btn_left.setAlpha(1f);
               btn_right.setEnabled(false);
               btn_right.setAlpha(0f);
            }
            else if (page == MulticopterPagerAdapter.PAGE_COUNT && !Helicopter) {
               btn_left.setEnabled(true);
               btn_left.setAlpha(1f);
               btn_right.setEnabled(false);
               btn_right.setAlpha(0f);
            }
            else {
               btn_left.setEnabled(true);
               btn_left.setAlpha(1f);
               btn_right.setEnabled(true);
               btn_right.setAlpha(1f);
            }
         }

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

         }

         @Override
         public void onPageScrollStateChanged(int state) {

         }

      });

      // The page listeners above read btn_left and btn_right only when a page is selected. Setting
      // them here works because no page change is triggered earlier in onCreate.
      btn_left = (ImageView) this.findViewById(R.id.btn_left);
      btn_left.setEnabled(false); // page 1, as the layout shows it; an ImageView's layout can't disable it
      btn_right = (ImageView) this.findViewById(R.id.btn_right);
      btn_left.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (SystemPage) {
               // Steps the visible pager back one page.
               int newPage = pager.getCurrentItem() - 1;
               if (newPage < ParameterFragmentPagerAdapter.PAGE_COUNT) {
                  pager.setCurrentItem(newPage, true);
               }
               else {
                  finish();
               }
            }
            else {
               int newPage = pager2.getCurrentItem() - 1;
               // The bound for the function pager comes from HelicopterPagerAdapter.PAGE_COUNT in
               // both modes.
               if (newPage < HelicopterPagerAdapter.PAGE_COUNT) {
                  pager2.setCurrentItem(newPage, true);
               }
               else {
                  finish();
               }
            }

         }
      });

      btn_right.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (SystemPage) {
               // Advances one page. If the next index would reach PAGE_COUNT, the activity
               // finishes instead of paging.
               int newPage = pager.getCurrentItem() + 1;
               if (newPage < ParameterFragmentPagerAdapter.PAGE_COUNT) {
                  pager.setCurrentItem(newPage, true);
               }
               else {
                  finish();
               }
            }
            else {
               int newPage = pager2.getCurrentItem() + 1;
               if (newPage < HelicopterPagerAdapter.PAGE_COUNT) {
                  pager2.setCurrentItem(newPage, true);
               }
               else {
                  finish();
               }
            }
         }
      });

      // The extra defaults to false, so an intent without it opens on the function pages. This is
      // read after the listeners are attached, so they see the final flag. When it is true,
      // nothing below changes the views, and the layout's own visibility and title remain.
      SystemPage = getIntent().getBooleanExtra("system", false);
      if (!SystemPage) {
         pager.setVisibility(View.GONE);
         pager2.setVisibility(View.VISIBLE);
         page_title.setText(R.string.function_menu_title);

         btn_system.setBackgroundResource(R.drawable.pic_system_g);
         btn_fuction.setBackgroundResource(R.drawable.pic_functions_b);

         // The multicopter set has 7 pages (titles for pages 1 to 7), so only tabs 0 to 6 stay.
         // The helicopter set has 11 pages, so all tabs show.
         if (value == 240) {
            for (int i = 7; i < imageButtons.length; i++) {
               imageButtons[i].setVisibility(View.GONE);
            }
         }
         else {
            for (int i = 7; i < imageButtons.length; i++) {
               imageButtons[i].setVisibility(View.VISIBLE);
            }
         }
      }

      ImageView btn_home = (ImageView) this.findViewById(R.id.btn_home);
      btn_home.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("tw.com.pelvotix.message.connect_lost");
      intentFilter.addAction("tw.com.pelvotix.message.update_ui");
      // Registered through A13 with this activity. onDestroy undoes it with this activity's
      // unregisterReceiver.
      A13.registerReceiver(this, mBroadcast, intentFilter);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      unregisterReceiver(mBroadcast);
   }

   /**
    * Switches to the system pages. Both pagers go back to position 0 first, so the other set also
    * reopens at its first page. The system set has titles for 10 pages, so tabs 7 to 9 are shown
    * and tab 10 is hidden.
    */
   public void system(View v) {
      SystemPage = true;
      pager.setCurrentItem(0);
      pager2.setCurrentItem(0);
      fm.getFragments().clear();
      page_title.setText(R.string.system_menu_title);
      btn_system.setBackgroundResource(R.drawable.pic_system_b);
      btn_fuction.setBackgroundResource(R.drawable.pic_functions_g);
      pager.setVisibility(View.VISIBLE);
      pager2.setVisibility(View.GONE);
      // The bound is length - 1, so i runs 7, 8, 9. Tab 10 is handled just below.
      for (int i = 7; i < imageButtons.length - 1; i++) {
         imageButtons[i].setVisibility(View.VISIBLE);
      }
      imageButtons[10].setVisibility(View.GONE);
   }

   /**
    * Re-reads Mode_Type, because it may have changed while the other pages were shown, and
    * rebuilds pager2's adapter to match. In helicopter mode only tab 10 is made visible here; tabs
    * 7 to 9 keep the visibility the last system() or onCreate gave them.
    */
   public void fuction(View v) {
      SystemPage = false;
      pager.setCurrentItem(0);
      pager2.setCurrentItem(0);
      fm.getFragments().clear();
      int value = (int)para.get(Param.Mode_Type.Idx);
      if (value == 240) {
         Helicopter = false;
         MulticopterPagerAdapter adp = new MulticopterPagerAdapter(fm, getBaseContext());
         pager2.setAdapter(adp);
         for (int i = 7; i < imageButtons.length; i++) {
            imageButtons[i].setVisibility(View.GONE);
         }
      }
      else {
         Helicopter = true;
         HelicopterPagerAdapter adp = new HelicopterPagerAdapter(fm, getBaseContext());
         pager2.setAdapter(adp);
         imageButtons[10].setVisibility(View.VISIBLE);
      }

      page_title.setText(R.string.function_menu_title);
      btn_system.setBackgroundResource(R.drawable.pic_system_g);
      btn_fuction.setBackgroundResource(R.drawable.pic_functions_b);
      pager.setVisibility(View.GONE);
      pager2.setVisibility(View.VISIBLE);
   }

   /**
    * The handlers from btn_mode to btn_update jump the system pager to positions 1 to 9, the pages
    * titled ppf1 to ppf9. Position 0 is the menu page.
    */
   public void btn_mode(View v) {
      pager.setCurrentItem(1);
   }

   public void btn_a13(View v) {
      pager.setCurrentItem(2);
   }

   public void btn_failsafe(View v) {
      pager.setCurrentItem(3);
   }

   public void btn_receiver(View v) {
      pager.setCurrentItem(4);
   }

   public void btn_timer(View v) {
      pager.setCurrentItem(5);
   }

   public void btn_channel(View v) {
      pager.setCurrentItem(6);
   }

   public void btn_sound(View v) {
      pager.setCurrentItem(7);
   }

   public void btn_reset(View v) {
      pager.setCurrentItem(8);
   }

   public void btn_update(View v) {
      pager.setCurrentItem(9);
   }

   /**
    * The handlers from exp to swashplate jump the function pager to positions 1 to 9, the pages
    * titled fps1 to fps9.
    */
   public void exp(View v) {
      pager2.setCurrentItem(1);
   }

   public void endpoint(View v) {
      pager2.setCurrentItem(2);
   }

   public void subtrim(View v) {
      pager2.setCurrentItem(3);
   }

   public void reverse(View v) {
      pager2.setCurrentItem(4);
   }

   public void thr_curve(View v) {
      pager2.setCurrentItem(5);
   }

   public void pit_curve(View v) {
      pager2.setCurrentItem(6);
   }

   public void throttle(View v) {
      pager2.setCurrentItem(7);
   }

   public void gyro(View v) {
      pager2.setCurrentItem(8);
   }

   public void swashplate(View v) {
      pager2.setCurrentItem(9);
   }

   /**
    * The same page sits at a different position in each set. Helicopter position 10 is page 11 and
    * multicopter position 6 is page 7, and both carry the fps10 title.
    */
   public void display(View v) {//辨別直升機和多軸
      if (Helicopter) {
         pager2.setCurrentItem(10);
      }
      else {
         pager2.setCurrentItem(6);
      }
   }

   /**
    * Maps a 1-based system page to its title. Pages outside 1 to 10 leave the title unchanged.
    */
   private void ChangeToSystemTitle(int page) {
      switch (page) {
         case 1:
            page_title.setText(R.string.system_menu_title);
            break;
         case 2:
            page_title.setText(R.string.ppf1_title);
            break;
         case 3:
            page_title.setText(R.string.ppf2_title);
            break;
         case 4:
            page_title.setText(R.string.ppf3_title);
            break;
         case 5:
            page_title.setText(R.string.ppf4_title);
            break;
         case 6:
            page_title.setText(R.string.ppf5_title);
            break;
         case 7:
            page_title.setText(R.string.ppf6_title);
            break;
         case 8:
            page_title.setText(R.string.ppf7_title);
            break;
         case 9:
            page_title.setText(R.string.ppf8_title);
            break;
         case 10:
            page_title.setText(R.string.ppf9_title);
            break;
         default:
            break;
      }
   }

   private void ChangeToFuctionTitle(int page) {
      if (Helicopter) {
         switch (page) {
            case 1:
               page_title.setText(R.string.function_menu_title);
               break;
            case 2:
               page_title.setText(R.string.fps1_title);
               break;
            case 3:
               page_title.setText(R.string.fps2_title);
               break;
            case 4:
               page_title.setText(R.string.fps3_title);
               break;
            case 5:
               page_title.setText(R.string.fps4_title);
               break;
            case 6:
               page_title.setText(R.string.fps5_title);
               break;
            case 7:
               page_title.setText(R.string.fps6_title);
               break;
            case 8:
               page_title.setText(R.string.fps7_title);
               break;
            case 9:
               page_title.setText(R.string.fps8_title);
               break;
            case 10:
               page_title.setText(R.string.fps9_title);
               break;
            case 11:
               page_title.setText(R.string.fps10_title);
               break;
            default:
               break;
         }
      }
      else {
         // Multicopter has 7 pages. Pages 1 to 6 share the helicopter titles, and page 7 reuses
         // fps10, the helicopter page 11 title.
         switch (page) {
            case 1:
               page_title.setText(R.string.function_menu_title);
               break;
            case 2:
               page_title.setText(R.string.fps1_title);
               break;
            case 3:
               page_title.setText(R.string.fps2_title);
               break;
            case 4:
               page_title.setText(R.string.fps3_title);
               break;
            case 5:
               page_title.setText(R.string.fps4_title);
               break;
            case 6:
               page_title.setText(R.string.fps5_title);
               break;
            case 7:
               page_title.setText(R.string.fps10_title);
               break;
            default:
               break;
         }
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   // 判斷Activity是否位於前景
   public boolean isAppOnForeground() {
      // Returns a list of application processes that are running on the device
      ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
      // Returns true only if a running process has the same name as this package and has
      // foreground importance.
      String packageName = getPackageName();
      List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
      // Without a process list, the app is treated as not in the foreground.
      if (appProcesses == null) {
         return false;
      }
      for (RunningAppProcessInfo appProcess : appProcesses) {
         // The name of the process that this object is associated with.
         if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
         }
      }
      return false;
   }

   /**
    * Opens the file chooser only when external storage is mounted, read-write or read-only;
    * otherwise it shows a no-access toast.
    */
   public void openFile(int type, int doWork) {
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
         DialogFragment df = OpenFileDialog.newInstance(type, doWork);
         df.show(getFragmentManager(), "Open_File_Dialog");
         // Captured when the chooser opens, so a later load sends the model slot that was selected
         // at this moment.
         targetMode = (int)para.get(Param.Now_Mode.Idx);
      }
      else {
         Toast.makeText(this, getString(R.string.dialog_toast_no_rights_access), Toast.LENGTH_SHORT).show();
      }
   }

   /**
    * Shows the new-file dialog. No storage-state check is made on this path.
    */
   public void createFile(String rootPath, int type, int doWork) {
      DialogFragment df = CreateFileDialog.newInstance(rootPath, type, doWork);
      df.show(getFragmentManager(), "Create_File_Dialog");
   }

   /**
    * @param doWork FileManager.FILE_READ reads the file, any other value writes it
    */
   public void doFileTask(String path, String fileName, int type, int doWork) {
      if (D) {
         Log.d(TAG, "File path: " + path + "\nFile name: " + fileName);
      } // if
      // A new FileManager is made for each call. CheckPermission(doWork) must pass before either a
      // read or a write is tried.
      FileManager fileManager = new FileManager(this);
      if (fileManager.CheckPermission(doWork)) {
         if (doWork == FileManager.FILE_READ) {
            // Three outcomes: success, version mismatch, or any other code, which is reported as a
            // format error.
            int Err = fileManager.ReadFile(type, path);
            if (Err == FileManager.FILE_SUCCESS) {
               if (D) {
                  Log.d(TAG, "Open File Success");
               } // if
               // Parameters are sent only while A13 reports a connected device; otherwise nothing
               // is sent after a successful read.
               if (A13.getDeviceConnectFlag())
                  LoadFileSetToA13();
            }
            else if (Err == FileManager.FILE_ERR_VERSION) {
               Toast.makeText(this, getResources().getString(R.string.dialog_toast_err_version), Toast.LENGTH_SHORT).show();
            } // if
            else {
               Toast.makeText(this, getResources().getString(R.string.dialog_toast_err_format), Toast.LENGTH_SHORT).show();
            } // if
         } // if
         else {
            // Any doWork other than FILE_READ comes here. Success or failure is reported only by
            // toast.
            int Err = fileManager.WriteFile(type, path);
            if (Err == FileManager.FILE_SUCCESS) {
               Toast.makeText(this, getResources().getString(R.string.dialog_toast_save_success), Toast.LENGTH_SHORT).show();
            }
            else {
               Toast.makeText(this, getResources().getString(R.string.dialog_toast_save_failed), Toast.LENGTH_SHORT).show();
            } // if
         } // if
      } // if
      else {
         Toast.makeText(this, getResources().getString(R.string.dialog_toast_no_rights_access), Toast.LENGTH_SHORT).show();
      } // if
   } // function doFileTask

   /**
    * Sends the parameter groups one by one with SetParameter(group, subcommand, bytes), sleeping
    * 300 ms after each send. There are 20 sends and 20 sleeps, so the calling thread is held for
    * at least 6 seconds. An interrupt during a sleep prints the trace and skips all later groups.
    * Float values are cast straight to byte, so anything outside -128 to 127 wraps.
    */
   private void LoadFileSetToA13() {
      try {
         Transmission trans = A13.getTransmission();
         byte[] data;
         float value;

         /* Save Channel Reverse data */
         data = new byte[2];
         // Channel 1 to 8 reverse flags become bits 0 to 7 of data[0], and channels 9 to 14 become
         // bits 0 to 5 of data[1]. For example, only Ch3 nonzero gives data[0] = 4. The array
         // starts at zero, so the clearing branch leaves bits at 0.
         int index_ch_rev = Param.Ch1_Rev.Idx;
         for (int i = 0; i < 8; i++) {
            if (i != 0) {
               index_ch_rev++;
            } // if
            value = para.get(index_ch_rev);
            if (value == 0) {
               data[0] &= ~(1 << i);
            }
            else {
               data[0] |= 1 << i;
            } // if~else
         } // for

         // Incrementing before each read continues from Ch1_Rev + 7, so this loop reads Ch1_Rev +
         // 8 to + 13.
         for (int i = 0; i < 6; i++) {
            index_ch_rev++;
            value = para.get(index_ch_rev);
            if (value == 0) {
               data[1] &= ~(1 << i);
            }
            else {
               data[1] |= 1 << i;
            }
         }
         trans.SetParameter(2, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Channel Minimum data */
         data = new byte[15];
         // The minimum and maximum frames use the same group/subcommand 3/2. Leading byte 0 marks
         // minimums and 1 marks maximums, followed by 14 consecutive channel values.
         data[0] = 0;
         int index_ch_min = Param.Ch1_Endpoint_Min.Idx;
         for (int i = 1; i < data.length; i++) {
            value = para.get(index_ch_min);
            data[i] = (byte)value;
            index_ch_min++;
         }
         trans.SetParameter(3, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Channel Maximum data */
         data = new byte[15];
         data[0] = 1;
         int index_ch_max = Param.Ch1_Endpoint_Max.Idx;
         for (int i = 1; i < data.length; i++) {
            value = para.get(index_ch_max);
            data[i] = (byte)value;
            index_ch_max++;
         }
         trans.SetParameter(3, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Channel Position data */
         data = new byte[15];
         // Positions have no leading byte: 15 consecutive values starting at Postion1.
         int index_ch_position = Param.Postion1.Idx;
         for (int i = 0; i < data.length; i++) {
            value = para.get(index_ch_position);
            data[i] = (byte)value;
            index_ch_position++;
         }
         trans.SetParameter(4, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Ail EXP data */
         data = new byte[5];
         // Each exp frame is a leading byte (0 here, 1 for Ele, 3 for Rud) and then exp up, rate
         // up, exp down, rate down. These are looked up by name, not by consecutive index.
         int index_ail_exp = Param.Ail_Exp_Up.Idx;
         data[0] = 0;
         value = para.get(index_ail_exp);
         data[1] = (byte)value;
         index_ail_exp = Param.Ail_Rate_Up.Idx;
         value = para.get(index_ail_exp);
         data[2] = (byte)value;
         index_ail_exp = Param.Ail_Exp_Down.Idx;
         value = para.get(index_ail_exp);
         data[3] = (byte)value;
         index_ail_exp = Param.Ail_Rate_Down.Idx;
         value = para.get(index_ail_exp);
         data[4] = (byte)value;
         trans.SetParameter(5, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Ele EXP data */
         data = new byte[5];
         int index_ele_exp = Param.Ele_Exp_Up.Idx;
         data[0] = 1;
         value = para.get(index_ele_exp);
         data[1] = (byte)value;
         index_ele_exp = Param.Ele_Rate_Up.Idx;
         value = para.get(index_ele_exp);
         data[2] = (byte)value;
         index_ele_exp = Param.Ele_Exp_Down.Idx;
         value = para.get(index_ele_exp);
         data[3] = (byte)value;
         index_ele_exp = Param.Ele_Rate_Down.Idx;
         value = para.get(index_ele_exp);
         data[4] = (byte)value;
         trans.SetParameter(5, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Rud EXP data */
         data = new byte[5];
         int index_rud_exp = Param.Rud_Exp_Up.Idx;
         data[0] = 3;
         value = para.get(index_rud_exp);
         data[1] = (byte)value;
         index_rud_exp = Param.Rud_Rate_Up.Idx;
         value = para.get(index_rud_exp);
         data[2] = (byte)value;
         index_rud_exp = Param.Rud_Exp_Down.Idx;
         value = para.get(index_rud_exp);
         data[3] = (byte)value;
         index_rud_exp = Param.Rud_Rate_Down.Idx;
         value = para.get(index_rud_exp);
         data[4] = (byte)value;
         trans.SetParameter(5, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Ail Trim data */
         data = new byte[4];
         // Four consecutive values starting at Ail_Trim.
         int index_ail_trim = Param.Ail_Trim.Idx;
         for (int i = 0; i < data.length; i++) {
            value = para.get(index_ail_trim);
            data[i] = (byte)value;
            index_ail_trim++;
         }
         trans.SetParameter(6, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Ch1 Trim data */
         data = new byte[14];
         // Fourteen consecutive trim values starting at CH1_Trim go to subcommand 4 of group 6,
         // not the 2 used just above.
         int index_trim = Param.CH1_Trim.Idx;
         for (int i = 0; i < data.length; i++) {
            value = para.get(index_trim);
            data[i] = (byte)value;
            index_trim++;
         }
         trans.SetParameter(6, 4, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Stick Mode data */
         data = new byte[1];
         int index_trim_mode = Param.Stick_Mode.Idx;
         value = para.get(index_trim_mode);
         data[0] = (byte)value;
         trans.SetParameter(7, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////
         /* Save Sound data */
         data = new byte[1];
         int index_sound = Param.Sound.Idx;
         value = para.get(index_sound);
         data[0] = (byte)value;
         trans.SetParameter(7, 5, data);

         Thread.sleep(300L);
         //////////////////////////////////////////////////////////

         /* Save Voice Sound, Voice Language and switch flag data */
         trans.SetParameter(7, 8, SwitchManager.warningFrame());

         Thread.sleep(300L);
         //////////////////////////////////////////////////////////

         /* Save Host, Coach, PWM, Ch1, Ch2, Ch3, Ch4 data */
         trans.SetParameter(8, 2, SwitchManager.trainerFrame((int)para.get(Param.Host.Idx), (int)para.get(Param.Coach.Idx)));

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Throttle Position data */
         data = new byte[15];
         // Fifteen consecutive values starting at Thr_Postion1, with no leading byte.
         int index_throttle_position = Param.Thr_Postion1.Idx;
         for (int i = 0; i < data.length; i++) {
            value = para.get(index_throttle_position);
            data[i] = (byte)value;
            index_throttle_position++;
         }

         trans.SetParameter(9, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Channel Select data */
         data = new byte[15];
         // A leading byte of -1 (0xFF) precedes 14 consecutive select values starting at
         // Ch1_Select.
         data[0] = (byte)-1;
         int index_ch_select = Param.Ch1_Select.Idx;
         for (int i = 1; i < data.length; i++) {
            value = (int)para.get(index_ch_select);
            data[i] = (byte)value;
            index_ch_select++;
         }
         trans.SetParameter(10, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Swashplate Select data */
         data = new byte[4];
         // Same -1 leading byte. It is followed by three values starting at Swashplatw_Ail, each
         // possibly negated as noted below.
         data[0] = (byte)-1;
         int index_swashplate_ail = Param.Swashplatw_Ail.Idx;
         for (int i = 1; i < data.length; i++) {
            value = (int)para.get(index_swashplate_ail);
            // A set Rev flag (three after its value) goes out as the sign, as the 12/1 reader splits it.
            if (para.get(index_swashplate_ail + 3) != 0) value = -value;
            data[i] = (byte)value;
            index_swashplate_ail++;
         }
         trans.SetParameter(12, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Gyro data */
         data = new byte[6];
         int index_gyro_normal = Param.Gyro_Normal.Idx;
         value = (int)para.get(index_gyro_normal);
         // The three gyro values go out as 16-bit little-endian pairs in bytes 0-1, 2-3 and 4-5.
         // For example, 300 becomes 0x2C, 0x01.
         byte[] cdata = int16ToByteArray((int)value);
         for (int i = 0; i < 2; i++) {
            data[i] = cdata[i];
         }

         int index_gyro_idle1 = Param.Gyro_Idle1.Idx;
         value = (int)para.get(index_gyro_idle1);
         cdata = int16ToByteArray((int)value);
         for (int i = 0; i < 2; i++) {
            data[i + 2] = cdata[i];
         }

         int index_gyro_idle2 = Param.Gyro_Idle2.Idx;
         value = (int)para.get(index_gyro_idle2);
         cdata = int16ToByteArray((int)value);
         for (int i = 0; i < 2; i++) {
            data[i + 4] = cdata[i];
         }

         trans.SetParameter(13, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Throttle Hold/Shutdown data */
         data = new byte[4];
         // Hold and shutdown are two 16-bit little-endian values: bytes 0-1 and 2-3.
         int index_thr_tie = Param.Thr_Hold.Idx;
         value = (int)para.get(index_thr_tie);
         cdata = int16ToByteArray((int)value);
         for (int i = 0; i < 2; i++) {
            data[i] = cdata[i];
         }
         int index_thr_shutdown = Param.Thr_Shutdown.Idx;
         value = (int)para.get(index_thr_shutdown);
         cdata = int16ToByteArray((int)value);
         for (int i = 0; i < 2; i++) {
            data[i + 2] = cdata[i];
         }

         trans.SetParameter(14, 2, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Wheel data */
         data = new byte[1];
         int wheel = Param.Wheel.Idx;
         value = (int)para.get(wheel);
         data[0] = (byte)value;
         trans.SetParameter(7, 10, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* Save Model Name data */
         data = new byte[15];
         // Byte 0 is the slot captured in openFile, byte 1 is Mode_Type, and bytes 2 to 14 leave
         // 13 bytes for the name in the platform default charset. Bytes after a shorter name stay
         // 0.
         data[0] = (byte)targetMode;
         int mode = Param.Mode_Type.Idx;
         value = (int)para.get(mode);
         data[1] = (byte)value;
         String str = A13.getNowModelName(); //要儲存的模型名稱
         byte[] sData = str.getBytes();
         for (int i = 0; i < sData.length; i++) {
            data[i + 2] = sData[i];
         }

         // These A13 flags are changed just before the model-name frame goes out.
         A13.setChangeMode(false);
         A13.setChangeName(true);
         trans.SetParameter(8, 4, data);

         Thread.sleep(300L);
         ////////////////////////////////////////////////////////////////////////

         /* 手動將輸入之模型名稱更新至模型編號 */
         List<String> mode_name = A13.getModeName();
         // The app's own name list is updated at the sent slot so it matches the device, then
         // stored back into A13.
         mode_name.set(data[0], str);
         A13.setModeName(mode_name);

         /* 修改目前選擇之模型編號 */
         int now_mode = Param.Now_Mode.Idx;
         // Makes the slot captured in openFile the current model in the parameter store.
         para.set(now_mode, targetMode);

         /* call Parameter Page Update UI */
         Intent mIntent = new Intent("tw.com.pelvotix.message.update_ui");
         // This activity's own receiver takes no action on update_ui.
         sendBroadcast(mIntent);
      } // try
      catch (InterruptedException e) {
         e.printStackTrace();
      } // catch
   } // function LoadFileSetToA13

   /**
    * Packs the low 16 bits little-endian; higher bits are dropped. For example, 70000 (0x11170)
    * gives 0x70, 0x11, and -1 gives 0xFF, 0xFF.
    */
   private byte[] int16ToByteArray(int value) {
      byte[] bytes = new byte[2];
      bytes[0] = (byte)(value & 0xFF);
      bytes[1] = (byte)((value >> 8) & 0xFF);
      return bytes;
   } // function int16ToByteArray

   /**
    * Registered in onCreate and unregistered in onDestroy. A lost connection closes the screen;
    * update_ui arrives here but changes nothing.
    */
   private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
      @Override
      public void onReceive(Context mContext, Intent mIntent) {
         if ("tw.com.pelvotix.message.connect_lost".equals(mIntent.getAction())) {
            finish();
         } // if
         else if ("tw.com.pelvotix.message.update_ui".equals(mIntent.getAction())) {

         } // else if
      } // onReceive
   }; // BroadcastReceiver mBroadcast

} // class ParameterPageActivity
