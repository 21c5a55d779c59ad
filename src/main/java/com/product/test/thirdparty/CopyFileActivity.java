/*
 * Copies the files listed in a size configuration from a source directory to a device-dependent
 * target directory, then checks each copied size against that configuration and shows progress, a
 * log and a coloured result on screen. A button click starts a worker thread with this sequence:
 * readConfig builds a map from target path to expected size, searchFileDir selects the source
 * files whose target path is a key, makeFileDir creates empty directories, startCopyAllFiles
 * copies each file through CopyByTransfer, and compareFiles verifies a fresh scan of the target.
 * Starting with the "auto" extra runs only the verification. Worker threads reach the views only
 * through the runOnUiThread helpers and add to the shared byte counters mCopySize and mSourceSize.
 */
package com.product.test.thirdparty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CopyFileActivity extends Activity{
    private static final String TAG = CopyFileActivity.class.getName();
    
    /**
     * Root of the copy. Paths below it are mapped to the target by replacing this prefix with the
     * target directory's absolute path.
     */
    private static final String SOURCE_FILE_PATH = "/storage/sdcard1";
    private static final String TARGET_FILE_APTH = "/data/megabooks";
    private static final String TARGET_FILE_PATH_KZIPPAD = "/data";
    private static final String TARGET_FILE_PATH_ITQ701 = "/storage/sdcard0";
    
    private static final String TARGET_FILE_PATH_YBMT01 = "/data/iriver";
    private static final String TARGET_FILE_PATH_YBMK01 = "/data/ybmk01";
    private static final String CONFIG_FILE_NEME = "FileSize.conf";
    
    StringBuilder mScrollTextBuilder  = new StringBuilder();
    View rootView;
    TextView copyInfoTextView;
    ProgressBar copyProgressBar , mCurrentFileProgressBar;
    TextView mCopyPrecentTextView, mFilePrecenTextView;
    
    Button copyButton;
    
    ScrollView scrollView;
    File sourceFile;
    File targetFile;
    /**
     * Default location of the size list; onCreate points it at a copy inside the target directory
     * when TestUtils.isYbmk01() is true.
     */
    File configFile = new File("/system/etc/FileSize.conf");
    /**
     * Byte totals added to by the copy loops on a worker thread; a click run resets both to zero
     * before it starts.
     */
    long mCopySize ,mSourceSize;
    long copyTime;
    
    private PowerManager.WakeLock mLock;
    

    @SuppressLint("Wakelock") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceFile  = new File(SOURCE_FILE_PATH);
        if(TestUtils.isItq701()) {
            targetFile  = new File(TARGET_FILE_PATH_ITQ701);
        }
        else if(TestUtils.isYbmk01()) {
            targetFile  = new File(TARGET_FILE_PATH_YBMK01);
            // Must run after sourceFile and targetFile are assigned, because copyConfigFile builds
            // both of its paths from those fields.
            copyConfigFile();
            // From here on the configuration is read from the target copy, so if copyConfigFile
            // found no source file and no copy exists yet, a click reports that the file is
            // missing.
            configFile = new File(targetFile, CONFIG_FILE_NEME);
        }else if(TestUtils.isYbmt01()) {
            targetFile  = new File(TARGET_FILE_PATH_YBMT01);
        }else if(TestUtils.isKziPad()) {
            targetFile  = new File(TARGET_FILE_PATH_KZIPPAD);
        }else {
            targetFile  = new File(TARGET_FILE_APTH);
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持不休眠
        setContentView(R.layout.activity_copy_file);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"copyFile");
        // Without reference counting a single release frees the lock however many times acquire
        // ran, so the isHeld check plus one release in each finally block is enough.
        mLock.setReferenceCounted(false);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        copyInfoTextView = (TextView) findViewById(R.id.info);
        copyInfoTextView.setText("");
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mCurrentFileProgressBar = (ProgressBar) findViewById(R.id.current_file_progress_bar);
        mCopyPrecentTextView = (TextView) findViewById(R.id.copy_present);
        mFilePrecenTextView = (TextView) findViewById(R.id.file_present);
        copyButton = (Button) findViewById(R.id.copy_btn);
        // Whether copying is offered at all depends on TestUtils.isShowCopyFile().
        copyButton.setEnabled(TestUtils.isShowCopyFile());//显示复制文件控件；
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyButton.setEnabled(false);
                copyInfoTextView.setText("");
                scrollView.setBackgroundColor(Color.WHITE);
                // Clears the previous run's log; this runs on the UI thread, like every append in
                // updateInfo, so the builder is only changed there.
                mScrollTextBuilder.delete(0, mScrollTextBuilder.length());
                // Checked on the UI thread before any work starts, so a missing configuration
                // never starts a worker thread.
                if(!configFile.exists()) {
                    updateInfo(configFile.getAbsolutePath()+" Not Exists");
                    updateCopyStatus(COPY_STATUS.fail);
                    return;
                }
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            mCopySize = 0;
                            mSourceSize = 0;
                            long time = new Date().getTime();
                            ArrayList<File> allFile = new ArrayList<File>();
                            ArrayList<File> allDir = new ArrayList<File>();
                            HashMap<String, Long> map = new HashMap<String, Long>();
                            try {
                                // readConfig throws only for a malformed line; the run then goes
                                // on with the empty map, searchFileDir selects no file, and the
                                // empty-list check below ends the run.
                                map = readConfig(configFile,targetFile.getAbsolutePath());
                            }catch (Exception e) {
                                e.printStackTrace();
                                updateInfo("读取配置文件出错"+e.getMessage());
                                updateCopyStatus(COPY_STATUS.fail);
                            }
                            // Collects source files whose mapped target path is a configuration
                            // key, plus directories that are empty or cannot be listed.
                            searchFileDir(allFile, allDir, sourceFile,map);
                            // Only those empty directories need explicit creation; every other
                            // target directory is created by CopyByTransfer through mkdirs on the
                            // file's parent.
                            makeFileDir(allDir);
                            mLock.acquire();
                            if(allFile.size() == 0) {
                                updateInfo(sourceFile.getName()+ " not exists");
                                updateCopyStatus(COPY_STATUS.fail);
                                return;
                            }
                            updateInfo("search files :"+allFile.size());
                            // Position -1 only sets the maximum and shows "0 / total".
                            updatePosition(-1, allFile.size(),true);
                            try {
                                startCopyAllFiles(allFile, sourceFile, targetFile);
                            }catch (Exception e) {
                                e.printStackTrace();
                                updateInfo("Copy Error. \n" + e.getMessage());
                                updateCopyStatus(COPY_STATUS.copyfail);
                                return;
                            }
                            long t = new Date().getTime();
                            // Elapsed milliseconds; the speed below is bytes per second, e.g.
                            // 10485760 bytes in 2000 ms gives 5242880, shown as "5.00 MB".
                            copyTime = t - time;
                            Log.e(TAG, "time = "+(t - time)+"sourceSize = "+mSourceSize+" * copySize="+mCopySize);
                            
                            String info = "复制文件成功!\n拷贝文件用时 : "+ (((float)copyTime )/1000) +" 秒";
                            updateInfo(info+"  copySize="+FormatFileSize(mCopySize)+ ";速度："+FormatFileSize(mCopySize/(((float)copyTime )/1000))+"/s");
                            updateCopyStatus(COPY_STATUS.copyok);
                            //检验
                            
                            ArrayList<File> targetList = new ArrayList<File>();

                            // Scans the target with a null directory list; target paths do not
                            // contain the source prefix, so the replace in searchFileDir leaves
                            // them unchanged and they match the keys directly.
                            searchFileDir(targetList, null, targetFile, map);
                            // compareFiles removes entries from map as it goes, so the map is not
                            // reused afterwards.
                            if(compareFiles(targetList, map)) {
                                updateInfo("校验文件成功！");
                                updateCopyStatus(COPY_STATUS.jiaoyansuccess);
                                setCopyPermmision(true);
                            }else {
                                updateInfo("校验文件失败！");
                                updateCopyStatus(COPY_STATUS.jiaoyanfail);
                            }
                        }finally {
                            if(mLock.isHeld()) {
                                mLock.release();
                            }
                            // Runs in finally so the button comes back after a failure or early
                            // return, but only after the lock is released.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    copyButton.setEnabled(true);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        boolean isAuto = getIntent().getBooleanExtra("auto", false);
        if(isAuto) {
            //自动校验
            copyButton.setEnabled(false);
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        mLock.acquire();
                        HashMap<String, Long> map = new HashMap<String, Long>();
                        try {
                            // This map is used only to select files; compareFiles gets a second,
                            // freshly read map, and an exception from that second read lands in
                            // the outer catch as a failed check.
                            map = readConfig(configFile,targetFile.getAbsolutePath());
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        ArrayList<File> allFile = new ArrayList<File>();
                        searchFileDir(allFile, null, targetFile, map);
                        //检验
                        if(compareFiles(allFile, readConfig(configFile,targetFile.getAbsolutePath()))) {
                            updateInfo("校验文件成功！");
                            updateCopyStatus(COPY_STATUS.jiaoyansuccess);
                        }else {
                            updateInfo("校验文件失败！");
                            updateCopyStatus(COPY_STATUS.jiaoyanfail);
                        }
                    } catch (Exception e) {
                        updateInfo("校验文件失败！"+e.getMessage());
                        updateCopyStatus(COPY_STATUS.jiaoyanfail);
                    }finally {
                        if(mLock.isHeld()) {
                            mLock.release();
                        }
                    }
                    
                }
            }).start();
        }
    }
       
    /**
     * Copies the configuration file from the source root into the target directory when the copy
     * is missing or its length differs; errors are only printed. Called from onCreate on the UI
     * thread.
     */
    private void copyConfigFile() {
        File f = new File(sourceFile, CONFIG_FILE_NEME);
        // This local shadows the targetFile field, which is reached through this.targetFile.
        File targetFile = new File(this.targetFile, CONFIG_FILE_NEME);
        if(f.exists()) {
            if(targetFile.exists() && (targetFile.length() == f.length())) {
                return;
            }
            try {
                CopyByTransfer(f, targetFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the target counterpart of each collected directory, e.g. /storage/sdcard1/books
     * becomes /data/megabooks/books in the default case; String.replace replaces every occurrence
     * of the source prefix.
     */
    private void makeFileDir(ArrayList<File> allDir) {
        for(File f : allDir) {
            File file = new File(f.getAbsolutePath().replace(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath()));
            file.mkdirs();
        }
        
    }
    /**
     * Deletes each listed entry; File.delete removes a directory only when it is empty.
     */
    private void cleanFileDir(ArrayList<File> allFile) {
        for(File f : allFile) {
            f.delete();
        }
    }
    
    /**
     * Colours the log area: red for any failure, yellow after copying, green after a successful
     * check, white otherwise.
     */
    private void updateCopyStatus(final COPY_STATUS status) {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                switch (status) {
                case fail:
                case copyfail:
                case jiaoyanfail:
                    scrollView.setBackgroundColor(Color.RED);
                    break;
                case copyok:
                    scrollView.setBackgroundColor(Color.YELLOW);
                    break;
                case jiaoyansuccess:
                    scrollView.setBackgroundColor(Color.GREEN);
                    break;
    
                default:
                    scrollView.setBackgroundColor(Color.WHITE);
                    break;
                }
            }
        });
    }
    
    /**
     * Appends one log line, adding a newline separator only when the log already has text, then
     * shows the whole log.
     */
    private void updateInfo(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mScrollTextBuilder.length() != 0) {
                    mScrollTextBuilder.append("\n");
                }
                mScrollTextBuilder.append(info);
                
                scrollView.scrollTo(0, scrollView.getBottom());
                copyInfoTextView.setText(mScrollTextBuilder.toString());
            }
        });
    }
    
    
    ProgressBar mProgressBar;
    /**
     * With isSetMax the bar gets its maximum and the text shows zero; any position other than -1
     * sets the bar and shows a 1-based count, e.g. index 4 of 10 shows "5 / 10".
     */
    private void updatePosition(final int position,final int max, final boolean isSetMax) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isSetMax) {
                    mProgressBar.setMax(max);
                    mCopyPrecentTextView.setText("拷贝文件数 / 文件总数    0 / "+max);
                }
                if(position != -1) {
                    mProgressBar.setProgress(position);
                    mCopyPrecentTextView.setText("拷贝文件数 / 文件总数    "+(position+1)+" / "+max);
                }
               
            }
        });
    }
    
    /**
     * Same scheme as updatePosition, but counts bytes of the current file and shows them
     * unchanged. CopyByTransfer passes isSetMax true on every chunk, so the zero text is set and
     * then replaced in the same run.
     */
    private void updateFilePosition(final int position,final int max, final boolean isSetMax) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isSetMax) {
                    mCurrentFileProgressBar.setMax(max);
                    mFilePrecenTextView.setText("当前文件拷贝字节 / 当前文件总字节  0 / "+max);
                }
                if(position != -1) {
                    mCurrentFileProgressBar.setProgress(position);
                    mFilePrecenTextView.setText("当前文件拷贝字节 / 当前文件总字节  "+position +" / "+max);
                }
            }
        });
    }
    
    /**
     * Writes the system property as "true" or "false". When TestUtils.isItq701() or
     * TestUtils.isYbmk01() is true it also starts a symlink command and creates a marker file with
     * mode 666. exec does not wait for the commands, and only IOException is caught.
     */
    private void setCopyPermmision(boolean value) {
        
        SystemProperties.set("sys.keenhi.copy.permission", String.valueOf(value));
        Log.i(TAG, "change file sys.keenhi.copy.permission  -  "+value);
        if(TestUtils.isItq701() || TestUtils.isYbmk01()) {
            try {
                Runtime.getRuntime().exec("symlink /data/daol /storage/sdcard0/daol");
                String path = "/data/itq701_edu";
                File f = new File(path);
                if(!f.exists()) {
                    f.createNewFile();
                    Runtime.getRuntime().exec("chmod 666 "+path);
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Copies one directory level into targetFile, giving each file up to three attempts until the
     * lengths match and recursing into subdirectories through copyDirectiory. Every exception is
     * only printed.
     */
    public void copyFile(File sourceFile, File targetFile) {
        try {
            if(!(targetFile).exists()){
                (targetFile).mkdir();
            } 
            File[] files = sourceFile.listFiles(); 
            // If listFiles returns null, the NullPointerException here is caught by the generic
            // catch below.
            for(int i = 0;i < files.length;i ++){ 
                if(files[i].isFile()){ 
                    File source = files[i];
                    File target = new File(targetFile,files[i].getName()); 
                    int recopy = 0;
                    do {
                        CopyByTransfer(source, target);
                        recopy++;
                    }while(target.length() != source.length() && recopy < 3);
                    mCopySize += target.length();
                    mSourceSize += source.length();
                } 
                if(files[i].isDirectory()){ 
                    copyDirectiory(files[i], new File(targetFile,files[i].getName()));
                } 
            } 
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
    } 
    
    /**
     * Copies sourceFile over targetFile (FileOutputStream truncates it) in requests of at most 1
     * MiB and returns the elapsed milliseconds. Parent directories are created first, and
     * exceptions propagate to the caller.
     */
    public long CopyByTransfer(File sourceFile, File targetFile) throws Exception{
        long time = new Date().getTime();
        targetFile.getParentFile().mkdirs();
        FileInputStream in = new FileInputStream(sourceFile);
        FileOutputStream out = null;
        try {
        out = new FileOutputStream(targetFile);
        int maxSize = 1024*1024;
        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();
        // transferTo with an explicit position leaves the channel position unchanged, so the loop
        // moves it forward itself. A 2.5 MiB file is requested as 1 MiB, 1 MiB, then 0.5 MiB.
        while(inChannel.position() != inChannel.size()){
            int count = 0;
            if((inChannel.size() - inChannel.position()) < maxSize){
                count = (int) (inChannel.size() - inChannel.position());
            }else{
                count = maxSize;
            }
            inChannel.transferTo(inChannel.position(), count, outChannel);
            inChannel.position(inChannel.position() + count);
            
            // Sizes are cast to int for the progress bar.
            updateFilePosition((int)inChannel.position(), (int)inChannel.size(), true);
        }
        inChannel.close();
        outChannel.close();
        } finally {
            // Runs even when a transfer throws, so the input stream is always closed and the
            // output stream is closed if it was opened.
            in.close();
            if(out != null) {
                out.close();
            }
        }
        
        return new Date().getTime() - time;
    }
    
    /**
     * Copies each selected file to its mapped target path and stops at the first exception, which
     * the click handler reports as a copy failure.
     */
    void startCopyAllFiles(List<File> allFiles,File sourceFileDir, File targetFileDir) throws Exception {
        int size = allFiles.size();
        if(size == 0) return ;
        for(int index = 0; index < size; index++ ) {
            File src = allFiles.get(index);
            // replaceFirst treats the source path as a regular expression; the fixed source path
            // has no metacharacters, so it matches literally.
            String des = src.getAbsolutePath().replaceFirst(sourceFileDir.getAbsolutePath(), targetFileDir.getAbsolutePath());
            File tar = new File(des);
            CopyByTransfer(src, tar);
            mSourceSize += src.length();
            mCopySize  += tar.length();
            updatePosition(index,allFiles.size(),false);
        }
    }
    
    /**
     * Recursive directory copy that skips a target whose length already equals the source's, and
     * otherwise makes up to three attempts per file.
     */
    public void copyDirectiory(File sourceFile, File targetFile) throws IOException, Exception{ 
        // 新建目录
        targetFile.mkdirs();
        // 获取源文件夹当前下的文件或目录
        File[] file = sourceFile.listFiles();
        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                File source = file[i];
                File target = new File(targetFile, file[i].getName());
                if(target.exists() && target.length() == source.length()) {
                    continue;
                }
                int recopy = 0;
                do {
                    CopyByTransfer(source, target);
                    recopy++;
                }while(target.length() != source.length() && recopy < 3);
                mCopySize += target.length();
                mSourceSize += source.length();
            }
            if (file[i].isDirectory()) {
                // 复制目录
                copyDirectiory(file[i], new File(targetFile, file[i].getName()));
            }
        }
    }
    
    /**
     * Walks dir depth-first. An empty or unlistable directory, including dir itself, goes into
     * alldir when that list is given. A file is selected when its path, with the source prefix
     * replaced by the target prefix, is a key of map, e.g. /storage/sdcard1/a/b.txt checks
     * /data/megabooks/a/b.txt.
     */
    void searchFileDir(List<File> allFile,List<File> alldir, File dir, HashMap<String, Long> map) {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            Log.e(TAG, dir.getAbsolutePath());
            if(alldir != null)
                alldir.add(dir);
            return;
        }
        
        for (File f : files) {
            if(f.isDirectory()) {
                searchFileDir(allFile, alldir, f, map);
            }else {
                String name = f.getAbsolutePath().replace(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
                if(allFile != null && map.containsKey(name)) {
                    allFile.add(f);
                }
            }
        }
    }
    
    /**
     * Builds the map from prefix plus relative path to expected size. A missing or unreadable file
     * yields an empty or partial map without error, while a malformed line throws from parseLine.
     */
    private HashMap<String, Long> readConfig(File config,String prefix) throws Exception {
        HashMap<String, Long> map  = new  HashMap<String,Long>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(config));
            String line = null;
            while((line = reader.readLine()) != null) {
                parseLine(prefix, map, line);
            }
        }catch (FileNotFoundException e) {
        }catch (IOException e) {
        }finally {
            if(reader != null) {
                try {
                    reader.close();
                }catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Each line must hold exactly one tab, with the size before it and the path after it. The path
     * loses its first character, so "./books/a.txt" becomes the key prefix + "/books/a.txt". A
     * blank line throws, and a non-numeric size throws NumberFormatException.
     */
    private void parseLine(String prefix, HashMap<String, Long> map, String line)
            throws Exception {
        String[] layout = line.split("\\t");
        if(layout == null || layout.length != 2) {
            throw new Exception("解析配置文件出错。"+line);
        }
        layout[1] = layout[1].substring(1);
        map.put(prefix+layout[1].trim(), Long.valueOf(layout[0].trim()));
    }
    
    /**
     * Returns true only when every scanned file has its expected size (after up to three recopies
     * from its source counterpart) and no configuration key is left unmatched. An empty list
     * returns false.
     */
    private boolean compareFiles(List<File> files, final HashMap<String, Long> map) {

        boolean result = false;
        if(files == null || files.size() == 0) {
            updateInfo("文件还没有拷贝。");
            return result;
        }
        String copyFileName = null;
        try {
            
            for(File file : files) {
                String canonicalPath = file.getAbsolutePath();
                File sceFile = new File(canonicalPath.replace(targetFile.getAbsolutePath(), sourceFile.getAbsolutePath()));
                copyFileName = canonicalPath;
                // A file that is not in the map makes remove return null, and unboxing it throws;
                // the catch below reports that file as extra.
                long originaFileSize = map.remove(canonicalPath);
                if(file.length() != originaFileSize ) {
                    // The message reports the source counterpart's length, the copied length and
                    // the configured length.
                    updateInfo(file + " 校验失败! \n目标文件大小: "+sceFile.length() +" \n拷贝文件大小: "+ file.length() +" \n正确文件大小: "+ originaFileSize );
                    int retry = 0;
                    do {
                        updateInfo("第"+(retry+1)+"次重新拷贝"+sceFile);
                        CopyByTransfer(sceFile, file);
                        retry++;
                    }while(file.length() != originaFileSize && retry < 3);
                    if(file.length() != originaFileSize) {
                        updateInfo(retry+"次拷贝 "+sceFile+"  失败。");
                        return false;
                    }else {
                        updateInfo("拷贝 "+sceFile+"  成功。");
                    }
                }
            }
        } catch (Exception e) {
            updateInfo("数据异常！文件有多："+copyFileName);
            return false;
        }
        // Keys left over are configured files that were not found in the target.
        if(map.size() != 0) {
            updateInfo("文件有缺！"+map.size()+"\n"+map);
            result = false;
        }else {
            result = true;
        }
        return result;
    }


    /**
     * Result states handled by updateCopyStatus; the three failure states share the red colour.
     */
    enum COPY_STATUS {fail,copyok,copyfail,jiaoyanfail,jiaoyansuccess}
    
    //转换文件大小  
    private String FormatFileSize(float size) {  
    String fileSizeString = "";  
    String units[] = {"B", "KB", "MB", "GB","TB","PB"};  
    DecimalFormat df = new DecimalFormat("#.00");  
    int unitIndex = 0;  
    double step = 1024;
    while(size >= step) {  
        size =(float) (size / step);  
        unitIndex++;  
    }  
    fileSizeString = df.format(size) + " " + units[unitIndex];  
    return fileSizeString;  
    } 
}
