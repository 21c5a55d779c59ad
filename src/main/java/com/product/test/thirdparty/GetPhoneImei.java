/*
 * Reads the device identifier from TelephonyManager, shows it as text, and renders it as a barcode
 * through BarcodeCreater and as a 400 by 400 QR code through ZXing. Both images are built once in
 * onCreate, and only when the identifier is not blank. The button runs a shell command through
 * Runtime.exec. isWifiOnly asks ConnectivityManager whether the mobile network type is supported.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.product.test.R;
import com.product.test.Utils;

public class GetPhoneImei extends Activity {

	TextView mImeiText;
	Button mGetImeiBtn;
	String mImeiString = "";
	private static final String IMEI_FILE="imei.txt";
	private static final String IMEI_TAGET_FILE= "";
	
	ImageView mImeiBarcodeImageView;
	ImageView mImeiQrcodeImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_phone_imei);
		mImeiText = (TextView) findViewById(R.id.imei);
		mGetImeiBtn = (Button) findViewById(R.id.get_imei);
		mImeiBarcodeImageView = (ImageView) findViewById(R.id.imei_barcode_img);
		mImeiQrcodeImageView = (ImageView) findViewById(R.id.imei_qr_code_img);
		
		mGetImeiBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pullImeiToPC();
			}
		});
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		// getDeviceId returns null when the identifier is not available, and the text then reads
		// "Imei:null".
		mImeiString = telephonyManager.getDeviceId(); 
		mImeiText.setText("Imei:" + mImeiString);
		
		if ( Utils.isNotBlank(mImeiString) ) {
			Bitmap bitmap = null;
			try {
				// If encoding fails, bitmap stays null and setImageBitmap(null) leaves the barcode
				// view empty.
				bitmap = BarcodeCreater.creatBarcode(getBaseContext(), mImeiString, 500, 200, true);
			} catch (WriterException e1) {
				e1.printStackTrace();
			}
			mImeiBarcodeImageView.setImageBitmap(bitmap);
			
			try {
				Bitmap qwcodeBitmap = create2DCode(mImeiString) ;
				mImeiQrcodeImageView.setImageBitmap(qwcodeBitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}catch(Exception e) {
			
			}
		}
	}
	
	
	
	 /**
	  * Each set module becomes opaque black (0xff000000) and every other pixel stays 0, which is
	  * fully transparent in ARGB_8888, so the code shows against whatever lies behind the view.
	  * Pixels are stored row by row at y * width + x, so (x=3, y=2) at width 400 is index 803.
	  */
	 public Bitmap create2DCode(String str) throws com.google.zxing.WriterException {   
		    //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败   
		    BitMatrix matrix = new MultiFormatWriter().encode(str, 
		    		BarcodeFormat.QR_CODE, 400, 400);  
		    int width = matrix.getWidth();   
		    int height = matrix.getHeight();   
		    //二维矩阵转为一维像素数组,也就是一直横着排了   
		    int[] pixels = new int[width * height];
		    for (int y = 0; y < height; y++) {
			      for (int x = 0; x < width; x++){
			        if(matrix.get(x, y)){
			          pixels[y * width + x] = 0xff000000;
			        } 
			      }
			    }   
		   //生成二维码图片的格式   
		    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		   bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		  return bitmap;      
	 }
	
		private void pullImeiToPC() {
			String cmd = "adb pull " ;
			try {
				@SuppressWarnings("unused")
				Process proc = Runtime.getRuntime().exec(cmd);
			
			} catch (Exception e) {
			}
		}
	
		/**
		 * On devices without mobile network support this shows "is wifi only." Otherwise it
		 * reloads and shows the identifier as onCreate does.
		 */
		private void init () {
			if ( isWifiOnly(getApplicationContext())) {
				mImeiText.setText("is wifi only.");
			} else {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				mImeiString = tm.getDeviceId();
				mImeiText.setText("Imei:" + mImeiString);
			}
		}

		public static boolean isWifiOnly(Context context) {
		    final ConnectivityManager cm = 
		        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		    return !cm.isNetworkSupported(ConnectivityManager.TYPE_MOBILE);
		}
}
