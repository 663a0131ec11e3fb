/*
 * Moves the parameter set between the shared A13 parameter store and a single binary file on
 * external storage. CheckPermission must run first, because it is the only place that sets the two
 * storage flags that ReadFile and WriteFile test; until then both return FILE_ERR_PERMISSION. A
 * write builds the file bytes in mSaveData and streams them out. A read loads the whole file,
 * checks its length fields in mIsValidData and only then unpacks it in mLoadData. Results are
 * reported as the FILE_ code constants rather than by exceptions.
 */
package tw.com.pelvotix.a13.filesystem;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;
import tw.com.pelvotix.a13.struct.Parser;

public class FileManager {
    // Debug Variable
    private static final String TAG = "GRSFileManager";
    private static final boolean D = true;
    
    /**
     * File-type selector passed as FileIdx; it is also the work mode for CheckPermission, where
     * FILE_READ asks for readability and any other value asks for writability.
     */
    public static final int  FILE_PARA = 0;
    public static final int  FILE_READ = 1;
    public static final int  FILE_WRITE = 2;
    
    /**
     * Return codes: zero means success and each failure has its own negative value.
     */
    public static final int  FILE_SUCCESS = 0;
    public static final int  FILE_ERR_PERMISSION = -1;
    public static final int  FILE_ERR_FORMAT = -2;
    public static final int  FILE_ERR_VERSION = -3;
    public static final int  FILE_ERR_FORMAT_HEAD = -4;
    public static final int  FILE_ERR_INDEX = -5;
    public static final int  FILE_ERR_WRITE = -6;
    public static final int  FILE_ERR_READ = -7;
    
    // system variable
    private Context mContext = null;
    A13 a13;
    
    // file relative variable
    private boolean mExternalStorageAvailable = false;
    private boolean mExternalStorageWritable = false;
    
    public FileManager(Context context) {
        this.mContext = context;
        mExternalStorageAvailable = false;
        mExternalStorageWritable = false;
    }
    
    /**
     * Updates both flags from the current media state on every call. A read-only mount reports
     * readable but not writable, and any other state clears both flags.
     */
    public boolean CheckPermission(int doWork){
        String state = Environment.getExternalStorageState();
        
        if(Environment.MEDIA_MOUNTED.equals(state)){
            mExternalStorageAvailable = true;
            mExternalStorageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWritable = false;
        } else {
            mExternalStorageAvailable = false;
            mExternalStorageWritable = false;

        }
        
        return doWork == FILE_READ ? mExternalStorageAvailable : mExternalStorageWritable;
    }
    
    /**
     * FileIdx is passed through unchanged, and SaveFileName is used as a full path.
     */
    public int ReadFile(int FileIdx, String SaveFileName){
        return mExternalStorageAvailable?mReadData(FileIdx, SaveFileName):FILE_ERR_PERMISSION;
    }
    public int WriteFile(int FileIdx, String SaveFileName){
        return mExternalStorageWritable?mWriteData(FileIdx, SaveFileName):FILE_ERR_PERMISSION;
    }

    private int mReadData(int FileIdx, String SaveFileName) {
        int err = FILE_SUCCESS;
        
        File file = new File(SaveFileName);
        // The buffer is sized from the file length taken before the stream opens. A missing file
        // gives length 0, so the read fails to open and returns FILE_ERR_READ.
        byte[ ] Data = new byte[(int)file.length()];
        
        try {
            // Open the file input stream; it is closed however the read ends
            try (BufferedInputStream dis = new BufferedInputStream(new FileInputStream(file))) {
                dis.read(Data, 0, Data.length);
            }
        } catch(Exception e) {
            Log.e(TAG, "Read data failed.\n" + e.getMessage());
            // The two specific codes apply only when the exception message is exactly one of these
            // strings; every other failure becomes FILE_ERR_READ.
            if("Format Error".equals(e.getMessage())){
                err = FILE_ERR_FORMAT;
            } else if("Version Error".equals(e.getMessage())){
                err = FILE_ERR_VERSION;
            } else {
                err = FILE_ERR_READ; 
            }
            
            return err;
        }
        // Validation runs before mLoadData so that a truncated or foreign file cannot make its
        // array copies run past the end of the buffer.
        if(!mIsValidData(Data)) {
            Log.e(TAG, "Read data failed.\nFormat Error");
            return FILE_ERR_FORMAT;
        }
        Log.i(TAG, "Read data success.");
        mLoadData(Data);
        
        return err;
    }

    private int mWriteData(int FileIdx, String SaveFileName) {
        int err = FILE_SUCCESS;

        // FileOutputStream creates or truncates this file, so any earlier contents are replaced.
        File file = new File(SaveFileName);
        
        // read data from A13
        byte[ ] Data = mSaveData();

        // save data to file system
        try {
            // Open the file output stream; it is closed however the write ends
            try (BufferedOutputStream dos = new BufferedOutputStream(new FileOutputStream(file))) {
                dos.write(Data, 0, Data.length);
            }

        } catch(Exception e) {
            Log.e(TAG, "Write data failed.\n" + e.toString());
            err = FILE_ERR_WRITE;
            return err;
        }
        Log.i(TAG, "Write data success.");
        
        return err;
    }
    
    // This function sets the structure data for the given file type.
    private void mSetStructureData(int FileIdx, float[] fData) {
        // Only FILE_PARA is handled; any other index leaves the store untouched.
        switch(FileIdx) {
       	case FILE_PARA:
       	    ParamDatas para = A13.getParameter();
       	    para.clearData();
       	    para.setData(fData);
       	    break;
        default :
            break;
        }
    }

    // This function gets the structure data for the given file type.
    private float[ ] mGetStructureData(int FileIdx) {
        float[ ] fData = null;

        // For any index other than FILE_PARA this returns null.
        switch(FileIdx) {
        case FILE_PARA:
            ParamDatas para = A13.getParameter();
            fData = para.getData();
            break;
        default :
            break;
        }

        return fData;
    }

    // Layout: 4-byte data length, float data, 1-byte name length, mode name
    private byte[] mSaveData() {
        // Example: 3 floats become 12 bytes and a mode name "P1" adds 2, so the file is 4 + 12 + 1
        // + 2 = 19 bytes.
        ParamDatas para = A13.getParameter();
        float[] fData = para.getData();
        byte[] bData = Parser.FloatArrayToByteArray(fData);
        byte[] bCount = Parser.IntToByteArray(bData.length);
        
        int nowModeIdx = Param.Now_Mode.Idx;
        // The current mode number is stored as a float parameter and truncated here to index the
        // mode-name list. If the list is empty, an empty name of length 0 is written.
        int modeIndex = (int)para.get(nowModeIdx);
        List<String> mode_name = A13.getModeName();
        String str = "";
        if(mode_name.size() > 0)
            str = mode_name.get(modeIndex);
        byte[] sData = str.getBytes();
        byte[] sCount = {(byte) sData.length};
        
        byte[] data = new byte[bCount.length + bData.length + sCount.length + sData.length];
        System.arraycopy(bCount, 0, data, 0, bCount.length);
        System.arraycopy(bData, 0, data, bCount.length, bData.length);
        System.arraycopy(sCount, 0, data, bCount.length + bData.length, sCount.length);
        System.arraycopy(sData, 0, data, bCount.length + bData.length + sCount.length, sData.length);
        
        return data;
    }
    
    // Checks that the length fields of the layout fit inside the data
    private boolean mIsValidData(byte[] data) {
        // Five bytes is the smallest possible file: the 4-byte count plus the 1-byte name length,
        // with no data and an empty name.
        if(data.length < 5)
            return false;
        byte[] bCount = new byte[4];
        System.arraycopy(data, 0, bCount, 0, bCount.length);
        int count = Parser.ByteArrayToInt(bCount);
        // Keeps the name-length byte at index 4 + count inside the array. In the 19-byte example,
        // count 12 passes because 12 <= 14.
        if(count < 0 || count > data.length - 5)
            return false;
        // The mask reads the byte as 0 to 255. In the example, index 16 holds 2, which must be <=
        // 19 - 5 - 12 = 2.
        int nameLength = data[bCount.length + count] & 0xFF;
        return nameLength <= data.length - 5 - count;
    }
    
    /**
     * Relies on mIsValidData having passed. The mode name is set before the parameters, and the
     * store is cleared before it is refilled.
     */
    private void mLoadData(byte[] data) {
        byte[] bCount = new byte[4];
        byte[] sCount = new byte[1];
        System.arraycopy(data, 0, bCount, 0, bCount.length);
        int count = Parser.ByteArrayToInt(bCount);
        byte[] bData = new byte[count];
        System.arraycopy(data, bCount.length, bData, 0, bData.length);
        System.arraycopy(data, bCount.length + bData.length, sCount, 0, sCount.length);
        byte[] sData = new byte[sCount[0] & 0xFF];
        System.arraycopy(data, bCount.length + bData.length + sCount.length, sData, 0, sData.length);
        String str = new String(sData);
        A13.setNowModelName(str);
        float[] fData = Parser.ByteArrayToFloatArray(bData);
        ParamDatas para = A13.getParameter();
        para.clearData();
        para.setData(fData);
    }
    
    // Converts float values to 16-bit shorts and returns them as swapped bytes
    private byte[ ] IntArrayToByteArray(float[ ] fData) {
        // The float-to-short cast drops the fraction, so 3.7 becomes 3, and each 2-byte group is
        // then put through the byte swap.
        byte[ ] bs = new byte[fData.length*2];
        short[] cdata = new short[fData.length];
        for(int i = 0 ; i < cdata.length ; i++)
            cdata[i] = (short) fData[i];
        
        return Parser.SwapByteArrayOrderType(Parser.ShortToByteArray(cdata), 2);
    }

    /**
     * Reverses IntArrayToByteArray: it copies the bytes, swaps each 2-byte group, reads shorts and
     * widens them back to floats.
     */
    private float[ ] mIntArrayToByteArray(byte[] Data) {
        byte[ ] data = new byte[Data.length];
        short[] ss = new short[Data.length/2];
        float[] fdata = new float[Data.length/2];
        
        for(int i = 0 ; i < data.length ; i++)
            data[i] = Data[i];
        short[] cdata = Parser.ByteArrayToShortArray(Parser.SwapByteArrayOrderType(data, 2));
        for(int i = 0 ; i < fdata.length ; i++)
            fdata[i] = cdata[i];
        
        return fdata;
    }

    // To transform float array to byte array
    private byte[] floatArrayToByteArray(float[] floatdata) {
        byte[] bs = new byte[floatdata.length * 4];
        // The swap uses 4-byte groups to match the float width, and the result replaces the array
        // allocated on the line above.
        bs = Parser.SwapByteArrayOrderType(Parser.FloatArrayToByteArray(floatdata), 4);
        
        return bs;
    }
}
