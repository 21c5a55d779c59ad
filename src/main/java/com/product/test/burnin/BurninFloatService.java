package com.product.test.burnin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON: behaviour still to be written (the stability burn-in run: CPU, GPU, video loops).
public class BurninFloatService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
