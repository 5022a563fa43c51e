/*
 * Keeps numbered snapshots of a MyPaintView's content as files under a temp folder of the save
 * path, so edits can be undone and redone. The run loop keeps checking the view's change count,
 * and on each new count it saves the view's content to a file named by that count. undo and redo
 * pick the nearest snapshot below or above the current step and load it into the view. All three
 * take this object's lock. closeHelper ends the loop and deletes the snapshots.
 */
package altanex.view;

import android.os.Environment;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 撤消命令帮助类
 */
public class UnDoRedoHelper extends Thread {

    private MyPaintView mMyPaintView;
    private String mTempPath = "temp" + File.separatorChar;
    /**
     * Step number of the snapshot the view now shows; fMax, fMin, undo and redo measure from it.
     */
    private long mStep;
    /**
     * Change count last saved or loaded; run saves only when the view's count differs from it.
     */
    private long mSystemStep;
    /**
     * Volatile because run reads it in its loop condition without holding the lock, and
     * closeHelper clears it from another thread.
     */
    private volatile boolean isPainting;
    /**
     * Stays true while undo or redo runs so that run saves nothing in the meantime.
     */
    private boolean isWaiting = false;
    private String mPath;

    /**
     * 构造函数
     */
    public UnDoRedoHelper(MyPaintView paint, String savePath) {
        mMyPaintView = paint;
        mStep = mMyPaintView.getChangeCount();
        mSystemStep = mMyPaintView.getChangeCount();
        mPath = savePath;
        isPainting = true;
    }

    /*
     Accepts step files whose number is below the current step.
     */
    private FilenameFilter fMax = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            // Every file in the folder must be named by a whole number, or Integer.valueOf throws
            // NumberFormatException inside File.list.
            int iStep = Integer.valueOf(filename);
            return (iStep < mStep);
        }
    };
    /*
     Accepts step files whose number is above the current step.
     */
    private FilenameFilter fMin = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            int iStep = Integer.valueOf(filename);
            return (iStep > mStep);
        }
    };

    /*
     Delete step files that are above the current step.
     */
    private void deleteFiles() {
        File fDir = new File(mPath + mTempPath);
        String[] sFiles = fDir.list(fMin);
        if (sFiles != null) {
            for (int i = 0; i < sFiles.length; i++) {
                File f = new File(mPath + mTempPath + sFiles[i]);
                f.delete();
            }
        }
    }

    /**
     * Keeps checking until closeHelper clears isPainting, taking the lock on each pass.
     */
    public void run() {
        while (isPainting) {
            synchronized (this) {
                if (isPainting && !isWaiting && (mMyPaintView.getChangeCount() != mSystemStep)) {
                    // Deletes snapshots above the current step first, so a new edit after an undo
                    // drops the redo branch. Example: with snapshots 3, 5, 7 and an undo back to
                    // 5, the next edit deletes 7 and saves the new count.
                    deleteFiles();
                    mSystemStep = mMyPaintView.getChangeCount();
                    mStep = mMyPaintView.getChangeCount();
                    saveFile(mPath + mTempPath + mStep,
                            mMyPaintView.getSaveContent(true));
                }
            }
        }
    }

    /**
     * 撤消命令处理
     */
    public synchronized void undo(Button button) {
        isWaiting = true;
        File fDir = new File(mPath + mTempPath);
        String[] sFiles = fDir.list(fMax);
        if (sFiles != null && sFiles.length != 0) {
            // Starts at 1, so if every earlier snapshot is numbered 0 or less, step 1 is chosen.
            long iStep = 1;
            for (int i = 0; i < sFiles.length; i++) {
                int iTemp = Integer.valueOf(sFiles[i]);
                if (iTemp >= iStep)
                    iStep = iTemp;
            }
            mStep = iStep;
            // Loads only when the chosen step is below the view's current count.
            if (mStep < mMyPaintView.getChangeCount()) {
                String text = readFile(mPath + mTempPath + mStep);
                if (text != null && !text.equals("")) {
                    mMyPaintView.loadFromString(text);
                    // Copies the view's count after loading, so run does not save the loaded state
                    // as a new snapshot.
                    mSystemStep = mMyPaintView.getChangeCount();
                }
            }
            isWaiting = false;
        } else {
            // With no earlier snapshot, undo clears the view and resets the step to 0.
            mStep = 0;
            mMyPaintView.clearShapes();
            mSystemStep = mMyPaintView.getChangeCount();
            isWaiting = false;
        }
    }

    /**
     * 恢复命令处理
     */
    public synchronized void redo(Button button) {
        isWaiting = true;
        File fDir = new File(mPath + mTempPath);
        String[] sFiles = fDir.list(fMin);
        // Long.MAX_VALUE means no later snapshot; on that value redo changes nothing.
        long iStep = Long.MAX_VALUE;
        if (sFiles != null) {
            for (int i = 0; i < sFiles.length; i++) {
                int iTemp = Integer.valueOf(sFiles[i]);
                if (iTemp < iStep)
                    iStep = iTemp;
            }
        }
        if (iStep == Long.MAX_VALUE) {
            isWaiting = false;
            return;
        }
        mStep = iStep;
        // As in undo, the load happens only when the chosen step is below the view's current
        // count.
        if (mStep < mMyPaintView.getChangeCount()) {
            String text = readFile(mPath + mTempPath + mStep);
            if (text != null && !text.equals("")) {
                mMyPaintView.loadFromString(text);
                mSystemStep = mMyPaintView.getChangeCount();
            }
        }
        isWaiting = false;
    }

    /**
     * 关闭辅助类
     */
    public synchronized void closeHelper() {
        // Ends the run loop and deletes every file in the temp folder, whether it holds snapshots
        // or not.
        isPainting = false;
        File fDir = new File(mPath + mTempPath);
        File[] sFiles = fDir.listFiles();
        if (sFiles != null) {
            for (int i = 0; i < sFiles.length; i++) {
                sFiles[i].delete();
            }
        }
    }

    /**
     * Creates any missing parent folders before a snapshot is written.
     */
    private void hasParentPath(String path) throws IOException {
        File file = new File(path).getParentFile();
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        file = new File(path);
        if (file.isFile() && file.exists()) {
            file.createNewFile();
        }
    }

    private boolean hasSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes nothing for null or empty text, or when external storage is not mounted, and returns
     * whether the write succeeded.
     */
    private boolean saveFile(String filePath, String savedText) {
        boolean success = false;
        if (savedText != null && savedText.length() > 0 && hasSDCard()) {
            try {
                hasParentPath(filePath);
            } catch (IOException e) {
            }
            FileOutputStream outStream = null;
            try {
                File file = new File(filePath);
                outStream = new FileOutputStream(file);
                outStream.write(savedText.getBytes());
                outStream.close();
                success = true;
            } catch (Exception e) {
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return success;
    }

    /**
     * Returns null when external storage is not mounted, or an empty string when the read fails,
     * so callers check for both.
     */
    private String readFile(String filePath) {
        String read = null;
        if (hasSDCard()) {
            read = "";
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);
                // Reads the whole file in one call, using available() as its length, and decodes
                // it as UTF-8.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                read = EncodingUtils.getString(buffer, "UTF-8");
                inputStream.close();
            } catch (Exception e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return read;
    }

}// UnDoRedoHelper
