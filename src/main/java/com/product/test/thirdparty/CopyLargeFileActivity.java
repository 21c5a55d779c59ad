/*
 * Copies a list of files named in a configuration file from an SD card root to a data directory,
 * and checks file sizes at either root, showing progress on screen. Each button disables all three
 * buttons and starts a run. A run acquires a partial wake lock and builds a LargeTextUtil subclass
 * over the config file. Its concreteProcess callback handles one config entry. The run's
 * executeRead call is submitted to a freshly created executor. Callbacks push progress and
 * messages to the UI thread through runOnUiThread. A finally block reports the elapsed time,
 * re-enables the buttons and releases the lock. Runs share mErrorCount, start, copyTime and the
 * executorService field, which each run replaces.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.product.test.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CopyLargeFileActivity extends Activity {

	/**
	 * Source root; each config path is appended to it after its first character is dropped.
	 */
	private static final String SOURCE_FILE_PATH = "/storage/sdcard1/";
	private static final String TARGET_FILE_APTH = "/data/megabooks";
	private static final String TAG = CopyFileActivity.class.getName();
	/**
	 * Config file read by check(), check(path) and copy() alike.
	 */
	private static final String CONFIG_FILE_PATH = "/etc/FileSize.conf";

	StringBuilder mScrollTextBuilder = new StringBuilder();
	Button checkSourceButton;
	Button checkTargeButton;
	ProgressBar copyProgressBar;
	Button copyButton;
	TextView copyInfoTextView;
	ScrollView scrollView;
	private ExecutorService executorService;
	/**
	 * This and targetFile are only used by searchFileDir to rewrite a source path into a
	 * target-path map key.
	 */
	final File sourceFile = new File("/mnt/sdcard/source");
	final File targetFile = new File("/mnt/sdcard/target");
	File configFile = new File(CONFIG_FILE_PATH);
	ProgressBar mProgressBar, mCurrentFileProgressBar;
	TextView mCopyPrecentTextView, mFilePrecenTextView;

	/**
	 * Made non-reference-counted in onCreate, so one release frees it however many times acquire
	 * was called.
	 */
	private PowerManager.WakeLock mLock;
	private long start;
	long copyTime;
	View rootView;
	/**
	 * Each constant maps to a scroll view background colour in updateCopyStatus.
	 */
	enum COPY_STATUS {
		fail, copyok, copyfail, jiaoyanfail, jiaoyansuccess
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_copy_large_file);
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "copyFile");
		mLock.setReferenceCounted(false);
		// Placeholder pool; every run shuts down the current pool and creates a new one before
		// submitting its task.
		executorService = Executors.newFixedThreadPool(5);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		copyInfoTextView = (TextView) findViewById(R.id.info);
		copyInfoTextView.setText("");
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mCurrentFileProgressBar = (ProgressBar) findViewById(R.id.current_file_progress_bar);
		mCopyPrecentTextView = (TextView) findViewById(R.id.copy_present);
		mFilePrecenTextView = (TextView) findViewById(R.id.file_present);
		checkSourceButton = (Button) findViewById(R.id.check_source_btn);
		checkSourceButton.setText("Check Source file");
		checkSourceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyInfoTextView.setText("");
				copyButton.setEnabled(false);
				checkSourceButton.setEnabled(false);
				checkTargeButton.setEnabled(false);
				// Checks the files the config lists, but under the source root instead of the
				// target root.
				check(SOURCE_FILE_PATH);

			}
		});

		checkTargeButton = (Button) findViewById(R.id.check_targe_btn);
		checkTargeButton.setText("Check copied file");
		checkTargeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyInfoTextView.setText("");
				copyButton.setEnabled(false);
				checkSourceButton.setEnabled(false);
				checkTargeButton.setEnabled(false);
				check(TARGET_FILE_APTH);
			}
		});

		copyButton = (Button) findViewById(R.id.copy_btn);
		copyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyInfoTextView.setText("");
				copyButton.setEnabled(false);
				checkSourceButton.setEnabled(false);
				checkTargeButton.setEnabled(false);
				copyInfoTextView.setText("");
				scrollView.setBackgroundColor(Color.WHITE);
				mScrollTextBuilder.delete(0, mScrollTextBuilder.length());
				// Runs on a new thread so the existence test on the SD card root stays off the UI
				// thread; copy() only submits work, so this thread ends quickly.
				new Thread(new Runnable() {

					@Override
					public void run() {
						File sdCard = new File(SOURCE_FILE_PATH);
						if (!sdCard.exists()) {
							updateInfo("SD Card is not found, please insert it");
						} else {
							copy();
						}

					}
				}).start();
			}
		});
		
		// With the "auto" extra set, the buttons stay disabled and the no-argument check verifies
		// target files without any user action.
		boolean isAuto = getIntent().getBooleanExtra("auto", false);
		
		if(isAuto){
			copyButton.setEnabled(false);
			checkSourceButton.setEnabled(false);
			checkTargeButton.setEnabled(false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					check();
					
				}
			}).start();
			
		}
	}

	/**
	 * Verifies target files against config sizes; unlike check(path) it neither resets nor
	 * increments mErrorCount.
	 */
	private void check(){ 
		
		try {
			mLock.acquire();
			File config = new File(CONFIG_FILE_PATH);
			final LargeTextUtil textUtil = new LargeTextUtil(config) {

				// each config line holds "<size> <path>"
				@Override
				public boolean concreteProcess(String line, int position,
						int max) throws Exception {
					String[] s = line.split("\\s+");
					File targFile = new File(TARGET_FILE_APTH + s[1].substring(1));
					long size = Long.valueOf(s[0]);
					checkFile(targFile, size);
					// updatePosition shows index + 1, so passing position - 1 makes the counter
					// show the received position; position 3 sets progress 2 and text "3 / max".
					updatePosition(position - 1, max, true);
					return true;
				}
			};
			// shutdownNow also interrupts a task still running in the previous pool before the
			// field is replaced.
			if(!executorService.isShutdown()){
				executorService.shutdownNow();
			}
			executorService = Executors.newFixedThreadPool(5);
			executorService
			.submit(new Runnable() {

				@Override
				public void run() {
					// start and copyTime are shared fields, so overlapping runs overwrite each
					// other's timing.
					start = new Date().getTime();
					try {
						textUtil.executeRead();
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						long end = new Date().getTime();
						copyTime = end - start;
						Log.e(TAG, "time = " + (end - start)
								+ "sourceSize = " + mSourceSize + " * copySize="
								+ mCopySize);
						// Called from inside the pool's own task, so it only stops new submissions
						// and lets this task finish.
						executorService.shutdown();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String copyTimeString = "复制文件成功!\n拷贝文件用时 : "
										+ (copyTime / 1000f) + " 秒";
								updateInfo(copyTimeString);
								copyButton.setEnabled(true);
								checkSourceButton.setEnabled(true);
								checkTargeButton.setEnabled(true);
							}
						});
						// In the finally block, so the lock is freed even when executeRead threw.
						if (mLock.isHeld()) {
							mLock.release();
						}
					}
				}
			});
		   } catch (Exception e) {
			updateInfo("校验文件失败！" + e.getMessage());
			updateCopyStatus(COPY_STATUS.jiaoyanfail);
			if (mLock.isHeld()) {
				mLock.release();
			}
		}
	}

	/**
	 * Reset by check(path) and copy(), raised by per-file callbacks, and read by updateInfo to
	 * turn the background red.
	 */
	private int mErrorCount = 0;

	private void addErrorCount() {
		mErrorCount++;
	}

	private void check(final String path) {
		try {
			mLock.acquire();
			// Reset so the count shown at the end covers only this run.
			mErrorCount = 0;
			File config = new File(CONFIG_FILE_PATH);
			final LargeTextUtil textUtil = new LargeTextUtil(config) {

				@Override
				public boolean concreteProcess(String line, int position,
						int max) throws Exception {
					String[] s = line.split("\\s+");
					File targFile = new File(path
							+ s[1].substring(1));
					long size = Long.valueOf(s[0]);
					 if (!checkFile(targFile, size)) {
						 addErrorCount();
					 }
					updatePosition(position - 1, max, true);
					return true;
				}
			};
			// shutdown, not shutdownNow: a task already running in the old pool keeps going
			// alongside the new one.
			if (executorService != null && !executorService.isShutdown()) {
				executorService.shutdown();
			}
			executorService = Executors.newFixedThreadPool(4);
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					start = new Date().getTime();
					try {
						textUtil.executeRead();
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						long end = new Date().getTime();
						copyTime = end - start;
						Log.e(TAG, "time = " + (end - start)
								+ "sourceSize = " + mSourceSize + " * copySize="
								+ mCopySize);
						executorService.shutdown();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String copyTimeString = "校验文件" + path
										+ "完成!\n用时 : "
										+ (copyTime / 1000f) + " 秒";
								if (mErrorCount > 0) {
									copyTimeString += "\nchecking error files : "
											+ mErrorCount;
								}
								updateInfo(copyTimeString);
								copyButton.setEnabled(true);
								checkSourceButton.setEnabled(true);
								checkTargeButton.setEnabled(true);
							}
						});
						if (mLock.isHeld()) {
							mLock.release();
						}
					}
				}
			});
		} catch (Exception e) {
			updateInfo("校验文件失败！" + e.getMessage());
			updateCopyStatus(COPY_STATUS.jiaoyanfail);
			// The submitted task never ran, so its finally block cannot re-enable the buttons;
			// that is done here.
			copyButton.setEnabled(true);
			checkSourceButton.setEnabled(true);
			checkTargeButton.setEnabled(true);
			if (mLock.isHeld()) {
				mLock.release();
			}
		}
	}

	/**
	 * For each config entry, it compares the source file's length with the listed size and then
	 * copies it to the target root.
	 */
	private void copy() {
		try {
			mLock.acquire();
			mErrorCount = 0;
			File config = new File(CONFIG_FILE_PATH);
			final LargeTextUtil textUtil = new LargeTextUtil(config) {

				@Override
				public boolean concreteProcess(String line, int position,
						int max) throws Exception {
					String[] s = line.split("\\s+");
					long size = Long.valueOf(s[0]);
					// Example: entry "2048 /books/x.pdf" gives source
					// "/storage/sdcard1/books/x.pdf".
					File sourceFile = new File(SOURCE_FILE_PATH
							+ s[1].trim().substring(1));
					File targFile = new File(TARGET_FILE_APTH
							+ s[1].trim().substring(1));
					// File.length() returns 0 for a missing file, so a missing source shows up as
					// a size mismatch here.
					long sourceSize = sourceFile.length();
					updatePosition(position - 1, max, true);
					// A mismatch is only reported; the copy below is still attempted.
					if (sourceSize != size) {
						updateInfo(sourceFile.getAbsolutePath() + " ------  Source file is not correct,please check the SD card file.");
						Log.e(TAG, "source size = " + sourceSize + "  size = "
								+ size);
					}

					// Retries and error counting happen inside copySingleFile.
					copySingleFile(sourceFile, targFile, size);
					return true;
				}
			};
			if (executorService != null && !executorService.isShutdown()) {
				executorService.shutdown();
			}
			executorService = Executors.newFixedThreadPool(5);
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					start = new Date().getTime();
					try {
						textUtil.executeRead();
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						long end = new Date().getTime();
						copyTime = end - start;
						Log.e(TAG, "time = " + (end - start)
								+ "sourceSize = " + mSourceSize + " * copySize="
								+ mCopySize);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String copyTimeString = "复制文件成功!\n拷贝文件用时 : "
										+ (copyTime / 1000f) + " 秒";

								updateInfo(copyTimeString);
								copyButton.setEnabled(true);
								checkSourceButton.setEnabled(true);
								checkTargeButton.setEnabled(true);
							}
						});
						if (mLock.isHeld()) {
							mLock.release();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the file exists and its length equals size. Otherwise it posts the
	 * reason and returns false, and callers decide whether to count it.
	 */
	private boolean checkFile(final File file, final long size) {
		boolean ok = false;
		if (file.exists()) {
			long targeSize = file.length();
			if (targeSize == size) {
				ok = true;
			} else {
				updateInfo(file.getAbsolutePath() + "  ------  NOT OK. Targe size is " + targeSize + ", correct size is " + size);
			}
		} else {
			updateInfo(file.getAbsolutePath() + " ---- is not copy yet.");
		}
		return ok;

	}

	private void updateCopyStatus(final COPY_STATUS status) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// All five constants are listed, so the default branch is reached by none of them.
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
	 * Replaces the text instead of appending, so only the latest message stays visible. It also
	 * turns the background red whenever mErrorCount is positive when the runnable runs.
	 */
	private void updateInfo(final String info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, scrollView.getBottom());
				if (mErrorCount > 0) {
					Log.e(TAG, "mErrorCount = " + mErrorCount);
					updateCopyStatus(COPY_STATUS.jiaoyanfail);
				}
				copyInfoTextView.setText(info + "\n");
			}
		});
	}

	private void updatePosition(final int position, final int max,
			final boolean isSetMax) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Resets the max and shows "0 / max"; a non-negative position then overwrites that
				// text in the same pass.
				if (isSetMax) {
					mProgressBar.setMax(max);
					mCopyPrecentTextView.setText("当前文件数 / 文件总数    " + "0"
							+ " / " + max);
				}
				// A position of -1 means only the reset above is applied.
				if (position != -1) {
					mProgressBar.setProgress(position);
					mCopyPrecentTextView.setText("当前文件数 / 文件总数    "
							+ (position + 1) + " / " + max);
				}
			}
		});
	}

	/**
	 * Byte-level twin of updatePosition, called after each chunk by CopyByTransfer.
	 */
	private void updateFilePosition(final int position, final int max,
			final boolean isSetMax) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSetMax) {
					mCurrentFileProgressBar.setMax(max);
					mFilePrecenTextView
							.setText("当前文件拷贝字节 / 当前文件总字节  " + "0" + " / " + max);
				}
				if (position != -1) {
					mCurrentFileProgressBar.setProgress(position);
					mFilePrecenTextView.setText("当前文件拷贝字节 / 当前文件总字节  "
							+ position + " / " + max);
				}
			}
		});
	}

	private boolean isMM3201() {
		if ("mm3201".equals(Build.DEVICE)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unused")
	private void setCopyPermmision(boolean b) {
	}

	/**
	 * Copies up to three times until the target length equals the config size. With size 100 and a
	 * 90-byte result, it copies again, then stops after the third try. An exception ends the
	 * retries, and the final check still counts a mismatch.
	 */
	private void copySingleFile(File sourceFile, File targetFile, long size) {
		int recopy = 0;
		try {
			do {
				updateInfo("Copy file " + sourceFile.getName() + " to " + targetFile.getAbsolutePath());
				CopyByTransfer(sourceFile, targetFile);
				recopy++;
			} while (targetFile.length() != size && recopy < 3);
		} catch (Exception e) {
			updateInfo("Copy file " + sourceFile.getName() + " to " + targetFile.getAbsolutePath() + " occur error.");
			e.printStackTrace();
		}
		if (!checkFile(targetFile, size)) {
			addErrorCount();
		}

	}

	public void copyFile(File sourceFile, File targetFile) {
		try {
			// 新建目标目录
			if (!targetFile.exists()) {
				// mkdir creates only the last path level, unlike mkdirs in copyDirectiory.
				targetFile.mkdir();
			}
			// 获取源文件夹当前下的文件或目录
			File[] file = sourceFile.listFiles();
			// If listFiles returns null, this loop throws and the generic catch below prints it.
			for (int i = 0; i < file.length; i++) {
				if (file[i].isFile()) {
					// 源文件
					File source = file[i];
					// 目标文件
					File target = new File(targetFile, file[i].getName());
					int recopy = 0;
					do {
						CopyByTransfer(source, target);
						recopy++;
					} while (target.length() != source.length() && recopy < 3);
					mCopySize += target.length();
					mSourceSize += source.length();
				}
				if (file[i].isDirectory()) {
					// 准备复制的源文件夹
					File sourceDir = file[i];
					// 准备复制的目标文件夹
					File targetDir = new File(targetFile, file[i].getName());
					copyDirectiory(sourceDir, targetDir);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies through FileChannel.transferTo in chunks of at most 0x100000 bytes (1 MiB) and
	 * returns the elapsed milliseconds. The output stream truncates any existing target first.
	 */
	public long CopyByTransfer(File sourceFile, File targetFile)
			throws Exception {
		long time = new Date().getTime();
		int length;
		// Creates missing parent directories so nested config paths can be written.
		targetFile.getParentFile().mkdirs();
		FileInputStream in = new FileInputStream(sourceFile);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(targetFile);
			FileChannel inC = in.getChannel();
			FileChannel outC = out.getChannel();
			while (true) {
				// An empty source breaks out at once, leaving an empty target file.
				if (inC.position() == inC.size()) {
					break;
				}
				// Example: a 2.5 MiB file takes chunks of 1048576, 1048576 and 524288 bytes, so
				// three passes.
				if ((inC.size() - inC.position()) < 0x100000) {
					length = (int) (inC.size() - inC.position());
				} else {
					length = 0x100000;
				}
				inC.transferTo(inC.position(), length, outC);
				// transferTo with an explicit position does not move the channel's position, so it
				// is advanced by hand to end the loop.
				inC.position(inC.position() + length);
				updateFilePosition((int) inC.position(), (int) inC.size(), true);
			}
			if (inC != null) {
				inC.close();
			}
			if (outC != null) {
				outC.close();
			}
		} finally {
			try {
				in.close();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
		return new Date().getTime() - time;
	}

	/**
	 * @param allFiles
	 *            need to move files
	 * @param sourceFileDir
	 * @param targetFileDir
	 * @throws Exception
	 */
	void startCopyAllFiles(List<File> allFiles, File sourceFileDir,
			File targetFileDir) throws Exception {
		// An empty list returns before any copying or progress update.
		int size = allFiles.size();
		if (size == 0) {
			return;
		}
		for (int one = 0; one < size; one++) {
			File src = allFiles.get(one);
			// replaceFirst treats the source directory path as a regular expression, so that path
			// must not contain pattern metacharacters to map correctly.
			String des = src.getAbsolutePath().replaceFirst(
					sourceFileDir.getAbsolutePath(),
					targetFileDir.getAbsolutePath());
			File tar = new File(des);
			Log.d(TAG, "copy " + src + " to " + des);
			CopyByTransfer(src, tar);
			mSourceSize += src.length();
			mCopySize += tar.length();
			// isSetMax is false, so the progress bar keeps whatever max was set earlier.
			updatePosition(one, allFiles.size(), false);
		}

	}

	/**
	 * copy source files to target.
	 * 
	 * @param sourceFile
	 * @param targetFile
	 * @throws IOException
	 * @throws Exception
	 */
	public void copyDirectiory(File sourceFile, File targetFile)
			throws IOException, Exception {
		// 新建目标目录
		targetFile.mkdirs();
		// 获取源文件夹当前下的文件或目录
		File[] file = sourceFile.listFiles();
		for (int i = 0; i < file.length; i++) {
			if (file[i].isFile()) {
				// 源文件
				File source = file[i];
				// 目标文件
				File target = new File(targetFile, file[i].getName());
				// Skipping a target that already has the same length lets a rerun resume without
				// recopying finished files.
				if (target.exists() && target.length() == source.length()) { // 如果目标目录中存在源文件，并且文件大小一致时，不复制此文件
					continue;
				}
				int recopy = 0;
				do {
					CopyByTransfer(source, target);
					recopy++;
				} while (target.length() != source.length() && recopy < 3);
				// Skipped files do not add to the size totals.
				mCopySize += target.length();
				mSourceSize += source.length();
			}
			if (file[i].isDirectory()) {
				// 准备复制的源文件夹
				File sourceDir = file[i];
				// 准备复制的目标文件夹
				File targetDir = new File(targetFile, file[i].getName());
				copyDirectiory(sourceDir, targetDir);
			}
		}
	}

	/**
	 * Recursively search the dir, collecting files whose target path is in
	 * the map and directories that are empty.
	 * 
	 * @param allFile
	 * @param allDir
	 * @param dir
	 * @param map
	 */
	void searchFileDir(List<File> allFile, List<File> allDir, File dir,
			HashMap<String, Long> map) {

		// A null listing (not a directory or unreadable) and an empty one are both recorded as
		// empty directories.
		File[] allAppName = dir.listFiles();
		if (allAppName == null || allAppName.length == 0) {
			Log.e(TAG, dir.getAbsolutePath());
			if (allDir != null) {
				allDir.add(dir);
			}
			return;
		}

		for (File one : allAppName) {
			if (one.isDirectory()) {
				searchFileDir(allFile, allDir, one, map);
			} else {
				// A literal replace of every occurrence of the source root with the target root;
				// the map holds target paths and must not be null when a file is reached.
				String key = one.getAbsolutePath().replace(
						sourceFile.getAbsolutePath(),
						targetFile.getAbsolutePath());
				if (allFile != null && map.containsKey(key)) {
					allFile.add(one);
				}
			}
		}
	}

	/**
	 * Divides by 1024 until below 1024; 1536 becomes 1.5 and formats as "1.50 KB". Values below 1
	 * lose the leading zero, so 0.5 gives ".50 B".
	 */
	private String FormatFileSize(float fileS) {// 转换文件大小
		String fileSizeString = "";
		String[] units = { "B", "KB", "MB", "GB", "TB", "PB" };
		DecimalFormat df = new DecimalFormat("#.00");
		int unitIndex = 0;
		double step = 1024;
		while (fileS >= step) {
			fileS = (float) (fileS / step);
			unitIndex++;
		}
		fileSizeString = df.format(fileS) + " " + units[unitIndex];
		return fileSizeString;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		if (executorService != null) {
			// Lets a running task finish; it only stops new submissions.
			executorService.shutdown();
		}

	}

	/**
	 * Accumulated by the directory and list copy helpers and logged at the end of each run; copy()
	 * and the checks never add to them.
	 */
	long mSourceSize;
	long mCopySize;

	/**
	 * Writes to a path under external storage; merge true appends and false overwrites. The bytes
	 * use the platform default charset.
	 */
	private void writeLog(String path, String value, boolean merge) {
		FileOutputStream fos = null;
		File file = new File(Environment.getExternalStorageDirectory(), path);
		try {

			if (!file.exists()) {
				// Creating the file first is redundant with FileOutputStream, which creates it
				// anyway, but it surfaces a creation failure as an IOException here.
				file.createNewFile();
			}
			fos = new FileOutputStream(file, merge);
			fos.write(value.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
