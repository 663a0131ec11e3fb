/*
 * A file-picker dialog that browses external storage, lists readable folders first and then files
 * with the .a13 extension, and hands the chosen file to the hosting ParameterPageActivity.
 * newInstance records the file type and mode in static fields. onCreate then derives the filter,
 * the title and the starting folder, which is an A13 folder under the storage root, created if it
 * is missing. onCreateDialog builds the list through refreshFileList, and each click either moves
 * to another folder and rebuilds the list, or passes the file to doFileTask and closes the dialog.
 * In save mode an extra button asks the activity to create a file in the folder being shown.
 */
package tw.com.pelvotix.a13.filesystem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.parameter.ParameterPageActivity;

public class OpenFileDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    // Log Debug
    private static final String TAG = "GRSOpenFileDialog";
    private static final boolean D = true;
    /**
     * Read once when the class loads; every root comparison in this class is made against this
     * path.
     */
    public final static String sRoot = Environment.getExternalStorageDirectory().getPath();
    public final static String sParent = "..";
    public final static String sFolder = ".";
    public final static String sEmpty = "";

    public static final int FILE_TYPE_GIMBAL = 0;

    /**
     * Maps an extension, sParent or sFolder to an icon resource; getImageId falls back to the
     * sEmpty entry and then to 0.
     */
    private static Map<String, Integer> images = new HashMap<String, Integer>();
    
    /**
     * The list view is the dialog's own. The rest of the state is static and shared by every
     * instance: the last newInstance call decides type and mode for any dialog shown after it.
     */
    private ListView listView = null;
    private static List<Map<String, Object>> list = null;
    private static int mFileType = 0;
    private static int mDoWork   = 0;
    private static String path = sRoot;
    private static String suffix = null;
    private static String title = null;

    /**
     * Only stores the arguments statically, so onCreate of whichever dialog is created next uses
     * them.
     */
    public static OpenFileDialog newInstance(int FileType, int DoWork) {
        OpenFileDialog openFileDialog = new OpenFileDialog();
        mDoWork   = DoWork;
        mFileType = FileType;
        
        return openFileDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        switch(mFileType){
            case FILE_TYPE_GIMBAL:
                // Each allowed extension is written as "." + ext + ";", so a lookup for ".ext;"
                // matches whole extensions only.
                suffix = ".a13;";
                break;
            default :
                suffix = ".a13;";
                break;
        }
        
        if(mDoWork == FileManager.FILE_WRITE) {
            title = getResources().getString(R.string.dialog_title_para_save);
        } else {
            title = getResources().getString(R.string.dialog_title_para_load);
        }

        String dir = Environment.getExternalStorageDirectory().getPath() + "/A13";
        File file = new File(dir);
        
        if(!file.exists()) {
            // If the folder cannot be created, browsing starts at the storage root instead.
            if(file.mkdir()) {
                path = dir;
            } else {
                path = sRoot;
            }
            
        } else {
            path = dir;
        }
        
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        listView = new ListView(getActivity());  
        listView.setOnItemClickListener(this);  
        refreshFileList(listView);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.dialog);
        dialogBuilder.setTitle(title);
        dialogBuilder.setView(listView);

        // The cancel listener is empty; the builder's button closes the dialog by itself.
        dialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        
        // Any mode other than FILE_WRITE is treated as load: it gets the load title and has no
        // create button.
        if(mDoWork == FileManager.FILE_WRITE) {
            dialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_btn_new), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((ParameterPageActivity) getActivity()).createFile(path, mFileType, mDoWork);
                }
            });
        }

        return dialogBuilder.create();
    }

    /**
     * Bind images to file type, Map<String, Integer> images
     * 
     * @return: get image view by file type, if failed, return ""'s image
     */
    private int getImageId(String s) {
        if (images != null) {
            if (images.containsKey(s)) {
                return images.get(s);
            } else if (images.containsKey(sEmpty)) {
                return images.get(sEmpty);
            }
        }
        return 0;
    }

    /**
     * The path directory file list
     * 
     * @param v
     * @return the number of folder and file
     */
    private int refreshFileList(ListView v) {
        File[] files = null;

        try {
            // listFiles returns null for a folder that cannot be read; that case leads to the
            // toast branch below.
            files = new File(path).listFiles();            
        } catch (Exception e) {
        }

        if(files != null) {
            // The list is static and is cleared in place, because the positions in onItemClick are
            // read from it.
            if(list != null) {
                list.clear();
            } else {
                list = new ArrayList<Map<String, Object>>(files.length);
            }

            ArrayList<Map<String, Object>> lfolders = new ArrayList<Map<String, Object>>();
            ArrayList<Map<String, Object>> lfiles = new ArrayList<Map<String, Object>>();

            // Below the storage root, the first entry leads up to the containing folder.
            if (!path.equals(sRoot)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", sParent);
                // The ".." entry stores the current folder, not its parent; onItemClick works out
                // the parent when it is clicked.
                map.put("path", path);
                map.put("img", getImageId(sParent));
                lfolders.add(map);
            }

            for(File file : files) {
                // Folders whose contents cannot be listed are left out.
                if (file.isDirectory() && file.listFiles()!=null) {
                    Map<String, Object> map = new HashMap<String, Object>();  
                    map.put("name", file.getName());               
                    map.put("path", file.getPath());               
                    map.put("img", getImageId(sFolder));
                    lfolders.add(map);  
                } else if (file.isFile()) {
                    // For example, "cfg.A13" gives "a13" and finds ".a13;", while "x.a1" gives
                    // ".a1;", which is not found because ".a1" is followed by "3". Files with no
                    // dot give an empty suffix and are shown only when no filter is set.
                    String sf = getSuffix(file.getName()).toLowerCase();
                    if(suffix == null || suffix.length() == 0
                            || (sf.length() > 0 && suffix.indexOf("." + sf + ";") >= 0)) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("name", file.getName());
                        map.put("path", file.getPath());
                        map.put("img", getImageId(sf));
                        lfiles.add(map);
                    }
                }
            }

            list.addAll(lfolders);
            list.addAll(lfiles);

            String[] from = { "img", "name"};
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.filedialog_item,
                from, new int[] { R.id.filedialog_item_image, R.id.filedialog_item_name});
            
            v.setAdapter(adapter);
            // This counts every entry in the folder, including those filtered out, and does not
            // count the ".." row.
            return files.length;
        } else {
            Log.e(TAG, "Access File Error!");
            Toast.makeText(getActivity(), getResources().getString(R.string.dialog_toast_no_rights_access), Toast.LENGTH_SHORT).show();
            return -1;
        }
    }

    /**
     * Get the filename suffix
     * 
     * @param filename
     * @return suffix
     */
    private String getSuffix(String filename) {
        int dot = filename.lastIndexOf('.');
        if (dot < 0) {
            return sEmpty;
        } else {
            return filename.substring(dot + 1);
        }
    }

    /**
     * List click event
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the static list that backs the adapter, so it matches the row that
        // was clicked.
        String pt = (String) list.get(position).get("path");
        String fn = (String) list.get(position).get("name");

        if (fn.equals(sRoot) || fn.equals(sParent)) {
            File fl = new File(pt);
            String ppt = fl.getParent();
            
            Log.d(TAG, "Select: " + ppt);
            // If the current folder is already the storage root, stay there. If the parent is the
            // root, go to sRoot so that the ".." row is left off. For example, from <root>/A13 the
            // parent is the root, so path becomes sRoot.
            if(fl.getPath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath())) {
                path = sRoot;
            } else if(!ppt.equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath())) {
                path = ppt;
            } else {
                path = sRoot;
            }
        } else {
            File fl = new File(pt);

            if (fl.isFile()) {
                // file selected
                ((ParameterPageActivity) getActivity()).doFileTask(pt, fn, mFileType, mDoWork);
                dismiss();
                return;
            } else 
                if(fl.isDirectory()) {
                // Any other entry, whether a folder or a path that no longer exists, leaves path
                // as it is unless the entry is a directory.
                path = pt;
            }
        }

        // Rebuilds the rows for the new path on the same ListView.
        refreshFileList(listView);
    }
}
