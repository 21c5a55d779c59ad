/*
 * Manual S/PDIF output check. While the screen is in the foreground, it loops an audio asset
 * through a MediaPlayer on the music stream, and the operator judges the output with the pass and
 * fail buttons. onResume builds and starts a new player, and onPause stops and releases it, so a
 * player exists only between those two calls. A confirm intent handled by the base class can also
 * decide the result through isTestPass.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;

import java.io.IOException;

public class SPDIFOutTest extends ProductTest {

    Button failButton;
    Button passButton;
    AssetManager assetManager;
    private TextView mTestInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the loudspeaker layout and hides its headset-unplug hint, which does not apply to
        // this check.
        setContentView(R.layout.loudspeaker_test);

        passButton = (Button) findViewById(R.id.pass_button);
        failButton = (Button) findViewById(R.id.fail_button);

        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testPass("SPDIF is ok");
            }
        });
        
        failButton.setOnClickListener(new View.OnClickListener() {      
            @Override
            public void onClick(View v) {
                testFail("SPDIF is not ok");
            }
        });
        
        mTestInfo = (TextView) findViewById(R.id.text_hint);
        mTestInfo.setText(R.string.spdif_test_info);
        findViewById(R.id.unlpug_hearset).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        assetManager = getAssets();
        mPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = assetManager
                    .openFd("right_left_chanel.mp3");
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // The descriptor may be closed once setDataSource has returned.
            afd.close();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setLooping(true);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            // Cleared so that a pause without a prior successful resume skips the release.
            mPlayer = null;
        }
        super.onPause();
    }

    @Override
    protected void handleComfirm(Intent intent) {
        super.handleComfirm(intent);
        // isTestPass is read only after the base class has handled the intent.
        if (isTestPass) {
            testPass("SPDIF is Ok.");
        } else {
            testFail("SPDIF is not ok.");
        }
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getName() {
        return "SPDIFOutTest";
    }
    
    AudioTrack mAudioTrack;
    MediaPlayer mPlayer;

    @Override
    public String getCode() {
        return null;
    }

}
