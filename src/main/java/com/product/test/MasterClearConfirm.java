/*
 * Shows a factory-reset confirmation screen. Its button opens the OK/Cancel dialog only when
 * TestUtils.isShowExortButton() is true or isTestAllPass finds every row of the test results table
 * marked Pass, or a reset.force override applies. Most paths through that check also save an
 * identity image built from the serial number, board id and MAC addresses. Confirming either
 * starts the storage formatter service or sends a factory erase broadcast, depending on the
 * erase_sd argument. With the immediate argument set, onCreate wipes at once and skips both the
 * button and the check.
 */
package com.product.test;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.internal.os.storage.ExternalStorageFormatter;
import com.google.zxing.WriterException;
import com.product.test.testcase.TestResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/*
 * Confirm and execute a master clear. This is an action you take on yourself.
 * Are you sure you want to do it?
 */
public class MasterClearConfirm extends TestFragment {
	private static final String TAG = MasterClearConfirm.class.getSimpleName();

	/**
	 * Read from the erase_sd argument in onCreate; it chooses between formatting external storage
	 * and the plain erase broadcast.
	 */
	private boolean mEraseSdCard;

	private View mContentView;
	private Button mFinalButton;
	/**
	 * Set from the immediate argument; when true the wipe is triggered from onCreate before any
	 * view exists.
	 */
	private boolean mIsImmediate;

	private View.OnClickListener mFinalClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Because of short-circuit ||, isTestAllPass runs only when isShowExortButton() is
			// false. It then runs on every click, querying the database and possibly rewriting the
			// identity image each time. When neither condition holds, the click does nothing
			// beyond the toasts isTestAllPass shows.
			if(TestUtils.isShowExortButton()||isTestAllPass()){
				Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.master_clear_dialog_title).
						setMessage(R.string.master_clear_dialog_msg).
						setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Uses the field value fixed in onCreate.
								confirmMasterClear(mEraseSdCard);
							}
						}).create();
				dialog.show();
				
			}
		}
	};

	/**
	 * Returns early while a monkey test run is active, so automated UI exercising cannot wipe the
	 * device. The flag picks the route: a FORMAT_AND_FACTORY_RESET service intent aimed at
	 * ExternalStorageFormatter's component, or the FACTORY_ERASE broadcast.
	 */
	void confirmMasterClear(boolean isEraseSdCard) {
		if (isMonkeyRunning()) {
			return;
		}
		if (isEraseSdCard) {
			Intent intent = new Intent("com.android.internal.os.storage.FORMAT_AND_FACTORY_RESET");
			intent.setComponent(ExternalStorageFormatter.COMPONENT_NAME);
			getActivity().startService(intent);
		} else {
			LOG.i("=======", "FACTORY_ERASE");
			getActivity().sendBroadcast(new Intent("android.intent.action.FACTORY_ERASE"));
		}
	}

	/**
	 * Counts rows of the test table whose result column equals exactly "Pass", which is
	 * case-sensitive. An empty table gives passCount 0 and is treated as not all passed. Example:
	 * 10 rows with 9 passing falls through to the reset.force checks, while 10 of 10 goes straight
	 * to building the identity image, whose save result becomes the answer.
	 */
	protected boolean isTestAllPass() {
		Context context = getActivity().getBaseContext();
		KHTestProvider.DatabaseHelper dh = new KHTestProvider.DatabaseHelper(context);
		SQLiteDatabase mDatabase = dh.getReadableDatabase();
		String sql = "SELECT * FROM test";
		Cursor cursor = mDatabase.rawQuery(sql, new String[] {});
		cursor.moveToFirst();
		StringBuilder sb = new StringBuilder();
		int passCount = 0;
		int size = cursor.getCount();
		// The loop ends once moveToNext steps past the last row, where the position equals the
		// count.
		while (cursor.getPosition() < cursor.getCount()) {
			// 读取数据库字段信息
			
			sb.append(cursor.getString(cursor.getColumnIndex("_id")) + ". Test case name : "
					+ cursor.getString(cursor.getColumnIndex("item")) + "\n");
			String result = cursor.getString(cursor.getColumnIndex("result"));
			sb.append("Result : " + result + "\n");
			if("Pass".equals(result)){
				passCount++;
			}
			sb.append("Time : " + cursor.getString(cursor.getColumnIndex("time")) + " s\n");
			sb.append(cursor.getString(cursor.getColumnIndex("detail")) + "\n\n");
			cursor.moveToNext();
		}
		cursor.close();
		dh.close();
		boolean isAllPass = false;
		// A reset.force file lets a partial run through. On the SD card it still requires the
		// identity image to be built and saved. On internal storage it returns true with no image
		// at all. Without either file the user sees a toast and gets false.
		if(passCount==0||passCount!=size){
			//检测sdcard根目录下是否有reset.force 文件
			if(new File(TestUtils.getSdcardPath(),"reset.force").exists()){
				isAllPass = createMacBoardid2DCode(getActivity().getBaseContext());
			}else if(TestUtils.isFileExists(new File(TestUtils.getInternalStoregaPath(), "reset.force"))){
				isAllPass = true;
			}else{
				Toast.makeText(context, "Test is not All Pass", Toast.LENGTH_LONG).show();
			}
		}else{
			isAllPass = createMacBoardid2DCode(getActivity().getBaseContext());
		}
		return isAllPass;
	}

	/**
	 * Checks five identifiers in a fixed order (serial, board id, Wi-Fi MAC, Bluetooth MAC,
	 * Ethernet MAC) and stops at the first empty one with a toast and false. An empty value is
	 * tolerated only if reset.force on the SD card has the matching key in section skip_info set
	 * to a string that Boolean.valueOf reads as true.
	 */
	private boolean createMacBoardid2DCode(Context context) {
		boolean isSuccess;
		// get serial number
		String serialNumber = TestUtils.getSerialNumber();
		IniFile iniFile = new IniFile(new File(TestUtils.getSdcardPath(), "reset.force"));
		isSuccess =	false;
		if(StringUtils.isEmpty(serialNumber)&&(iniFile==null||!Boolean.valueOf((String) iniFile.get("skip_info", "serial", "false")))){
			Toast.makeText(context, "serialNumber is null", Toast.LENGTH_LONG).show();
			isSuccess = false;
		}else{
			String boardid = TestUtils.getBoardId();
			if(StringUtils.isEmpty(boardid)&&(iniFile==null||!Boolean.valueOf((String) iniFile.get("skip_info", "boardid", "false")))){
				Toast.makeText(context, "BoardId is null", Toast.LENGTH_LONG).show();
				isSuccess = false;
			}else{
				String wifiMac;
				// Colons are stripped, so a MAC such as aa:bb:cc:dd:ee:ff is kept as aabbccddeeff.
				wifiMac = TestUtils.getWifiMac(context).replaceAll(":", "");
				if(StringUtils.isEmpty(wifiMac)&&(iniFile==null||!Boolean.valueOf((String) iniFile.get("skip_info", "wifi_mac", "false")))){
					Toast.makeText(context, "Wifi Mac is null", Toast.LENGTH_LONG).show();
					isSuccess = false;
				}else{
					String btMac = TestUtils.getBluetoothMac().replaceAll(":", "");
					if(StringUtils.isEmpty(btMac)&&(iniFile==null||!Boolean.valueOf((String) iniFile.get("skip_info", "bt_mac", "false")))){
						Toast.makeText(context, "Bluetooth Mac is null", Toast.LENGTH_LONG).show();
						isSuccess = false;
					}else{
						String ethMac = null;
						// Any exception while reading the Ethernet MAC leaves ethMac null, which
						// then goes through the same empty-or-skip check as the other identifiers.
						try {
							ethMac = TestUtils.getEthernetMac(context).replaceAll(":", "").toUpperCase(Locale.getDefault());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if(StringUtils.isEmpty(ethMac)&&(iniFile==null||!Boolean.valueOf((String) iniFile.get("skip_info", "eth_mac", "false")))){
							Toast.makeText(context, "Ethernet Mac is null", Toast.LENGTH_LONG).show();
							isSuccess = false;
						}else{
							// codeString joins the non-blank values with no separator; for
							// example, serial ab12 and board id 7 give AB127 followed by the MACs.
							// list holds the same values with labels, one per text line, plus two
							// fixed notice lines.
							StringBuffer codeString = new StringBuffer();
							ArrayList<String> list = new ArrayList<String>();
							if(StringUtils.isNotBlank(serialNumber)){
								list.add("SN:"+serialNumber.toUpperCase());
								codeString.append(serialNumber.toUpperCase());
							}
							if(StringUtils.isNotBlank(boardid)){
								list.add("BoardId:"+boardid);
								codeString.append(boardid);
							}
							if(StringUtils.isNotBlank(wifiMac)){
								list.add("WifiMac:"+wifiMac);
								codeString.append(wifiMac);
							}
							if(StringUtils.isNotBlank(btMac)){
								list.add("BtMac:"+btMac);
								codeString.append(btMac);
							}
							if(StringUtils.isNotBlank(ethMac)){
								list.add("EthMac:"+ethMac);
								codeString.append(ethMac);
							}
							list.add("请及时上传信息！");
							list.add("断电重新上电系统将会初始化.");
							// codeInfo.txt receives the same unseparated string, except when
							// isEposter() is true.
							if(!TestUtils.isEposter()){
								File codeInfoFile = new File(TestResult.RESULT_FOLDER, "codeInfo.txt");
								Utils.writeToFile(codeInfoFile, codeString.toString());
							}
							try {
								// Success now depends only on saving the combined image to
								// icon_device_info.png on the SD card: createQRCode output of
								// codeString at 300x300, joined with the label text bitmap. A
								// WriterException during encoding yields false.
								Bitmap code2dBitmap = Utils.createQRCode(codeString.toString(),300,300);
								Bitmap textBitmap = Utils.textToBitmap(list, 20, 20, 300,Color.BLACK,Color.WHITE);
								Bitmap codeMacBitmap = Utils.joinBitmap(code2dBitmap, textBitmap);

								//保存到本地
								String savePath = "icon_device_info.png";
								File saveFile = new File(TestUtils.getSdcardPath(), savePath);
								isSuccess =	Utils.saveBitmapToFile(codeMacBitmap, saveFile);
							} catch (WriterException e) {
								isSuccess =	false;
								e.printStackTrace();
							}
							
						}
						
					}
				}
				
			}
		}

		return isSuccess;
	}

	public static boolean isMonkeyRunning() {
		return ActivityManager.isUserAMonkey();
	}

	/**
	 * Must run after mContentView is inflated, because the button is looked up in that view.
	 */
	private void establishFinalConfirmationState() {
		mFinalButton = (Button) mContentView.findViewById(R.id.execute_master_clear);
		mFinalButton.setOnClickListener(mFinalClickListener);
	}

	/**
	 * Configure the UI for the final confirmation interaction
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters from the container are not applied.
		mContentView = inflater.inflate(R.layout.master_clear_confirm, null);
		establishFinalConfirmationState();
		return mContentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments mean no SD erase and no immediate wipe.
		mEraseSdCard = args != null ? args.getBoolean("erase_sd") : false;

		mIsImmediate = args != null ? args.getBoolean("immediate") : false;
		if (mIsImmediate) {
			confirmMasterClear(mEraseSdCard);
		}
	}

	@Override
	public String getName() {
		return "Factory Reset";
	}

}
