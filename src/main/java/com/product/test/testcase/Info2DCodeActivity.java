/*
 * Gathers the serial number, the board id and the Wi-Fi, Bluetooth and Ethernet hardware
 * addresses, shows them as labelled lines and encodes their concatenation as a 300 by 300 QR code.
 * It reruns on every resume. The first empty value stops the run with a toast and leaves the
 * earlier text and image in place. Outside eposter mode the board id is included, and the joined
 * string is also written to codeInfo.txt in the result folder.
 */
package com.product.test.testcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class Info2DCodeActivity extends Activity {
	private static final String TAG = Info2DCodeActivity.class.getSimpleName();
	private TextView mTextView;
	private ImageView mInfoImage;
	private Context mContext;

    /**
     * Filled by createMacBoardid2DCode: boardid stays empty in eposter mode, codeString is the QR
     * payload, and String holds the labelled text shown in mTextView.
     */
    String boardid = "";
    String codeString = "";
	String String = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_2dcode);
		mTextView = (TextView)findViewById(R.id.info_text);
		mTextView.setTextSize(20);
		mTextView.setTextColor(Color.RED);
		mInfoImage = (ImageView)findViewById(R.id.info_image);
		mInfoImage.setBackgroundColor(Color.WHITE);
		mContext = getBaseContext();
	}

	protected void onResume() {
		super.onResume();
		createMacBoardid2DCode();
	}


	/**
	 * Values are checked in order: serial, board id, Wi-Fi, Bluetooth, Ethernet.
	 * StringUtils.isEmpty treats null and empty alike.
	 */
	private void createMacBoardid2DCode() {
		String serialNumber = TestUtils.getSerialNumber();
		if(StringUtils.isEmpty(serialNumber)) {
			Toast.makeText(mContext, "serialNumber is null", Toast.LENGTH_LONG).show();
			return;
		}

		if(!TestUtils.isEposter()) {
			// Colons are stripped from every address before joining, so the payload is the values
			// back to back with no separators.
			boardid = StringUtils.replace(TestUtils.getBoardId(), ":", "");
			if(StringUtils.isEmpty(boardid)) {
				Toast.makeText(mContext, "BoardId is null", Toast.LENGTH_LONG).show();
				return;
			}
		}

		String wifiMac = TestUtils.getWifiMac(mContext).replaceAll(":", "");
		if(StringUtils.isEmpty(wifiMac)) {
			Toast.makeText(mContext, "Wifi Mac is null", Toast.LENGTH_LONG).show();
			return;
		}

		String btMac = TestUtils.getBluetoothMac().replaceAll(":", "");
		if(StringUtils.isEmpty(btMac)) {
			Toast.makeText(mContext, "Bluetooth Mac is null", Toast.LENGTH_LONG).show();
			return;
		}

		// Starts as null, so an exception from getEthernetMac ends in the empty check below and
		// the Ethernet toast. Only this address is upper-cased, using the default locale.
		String ethMac =  null;		
		try {
			ethMac = TestUtils.getEthernetMac(mContext).replaceAll(":", "").toUpperCase(Locale.getDefault());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if(StringUtils.isEmpty(ethMac)) {
			Toast.makeText(mContext, "Ethernet Mac is null", Toast.LENGTH_LONG).show();
			return;
		}

		if(!TestUtils.isEposter()) {
			// Example: serial S, board id B and addresses W, T and E give codeString SBWTE and
			// five labelled lines; the eposter branch gives SWTE and four lines.
			codeString = serialNumber + boardid + wifiMac.replaceAll(":", "") + btMac.replaceAll(":", "") +ethMac.replaceAll(":", "");
			String = "SerialNumber:"+ serialNumber + "\n" + "BoardId:"+ boardid + "\n" + "WifiMac:" + wifiMac + "\n" + "BtMac:" + btMac+ "\n" + "EthMac:" + ethMac;
		} else {
			codeString = serialNumber + wifiMac.replaceAll(":", "") + btMac.replaceAll(":", "") +ethMac.replaceAll(":", "");
			String = "SerialNumber:"+ serialNumber + "\n" + "WifiMac:" + wifiMac + "\n" + "BtMac:" + btMac+ "\n" + "EthMac:" + ethMac;
		}

		if(!TestUtils.isEposter()) {
			File codeInfoFile = new File(TestResult.RESULT_FOLDER, "codeInfo.txt");
			writeInfo2File(codeString, codeInfoFile);
		}

		mTextView.setText(String);
		try {
			// Draws the payload at 300 by 300; a WriterException is only printed, so the new text
			// is shown without a new image.
			Bitmap barcodeBitmap = Utils.createQRCode(codeString, 300, 300);
			BitmapDrawable bd=new BitmapDrawable(getResources(), barcodeBitmap);
			bd.setBounds(0, 0,bd.getMinimumWidth(),bd.getMinimumHeight());
			mInfoImage.setImageBitmap(barcodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	private void writeInfo2File(String info, File file) {
		Utils.writeToFile(file, info);
	}
}
