/*
 * Checks that GetPhoneImei reads the device ID from the telephony service and shows it three ways:
 * as "Imei:" text, as a bar code at least 500 pixels wide and as a QR code exactly 400 pixels
 * wide. The ID is set on Robolectric's TelephonyManager shadow before the activity is built.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.product.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetPhoneImeiTest {

    @Test
    public void showsTheImeiAsTextBarcodeAndQrCode() {
        Context context = RuntimeEnvironment.getApplication();
        // This must run before buildActivity, because the views are filled with the ID during
        // setup.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // "Other Test" lists it only where a mobile network is supported, which Robolectric's
        // connectivity service does not report; the intent is the one its row starts.
        Intent intent = new Intent().setClassName("com.product.test", GetPhoneImei.class.getName());
        Activity activity = Robolectric.buildActivity(GetPhoneImei.class, intent).setup().get();

        assertEquals("Imei:356938035643809", ((TextView) activity.findViewById(R.id.imei)).getText().toString());
        BitmapDrawable barcode = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imei_barcode_img)).getDrawable();
        // The bar code width only gets a lower bound, while the QR code width below is matched
        // exactly.
        assertTrue(barcode.getBitmap().getWidth() >= 500);
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imei_qr_code_img)).getDrawable();
        assertEquals(400, qr.getBitmap().getWidth());
    }
}
