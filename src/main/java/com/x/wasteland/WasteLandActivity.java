/*
 * Extends ZombieActivity by creating one publish channel in onCreate and registering it with
 * GameContext as both publisher and publisher extension. Every lifecycle callback and every
 * activity result is forwarded to the channel after the superclass handler runs.
 */
package com.x.wasteland;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selranex.zombie.GameContext;
import com.selranex.zombie.ZombieActivity;

public class WasteLandActivity extends ZombieActivity {
    private static final String TAG = WasteLandActivity.class.getName();

    private PublishChannelIk365 publishChannel;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass handles the result first, and the channel then receives every request
        // code, not only its own.
        publishChannel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        publishChannel = new PublishChannelIk365();
        // Registered before the channel's own onCreate runs, so GameContext already returns it
        // while the channel initializes.
        GameContext.setGamePublisher(publishChannel);
        GameContext.setGamePublisherExt(publishChannel);
        publishChannel.onCreate(this);

        Log.v(TAG, "onCreate end");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        publishChannel.onDestroy();
        // Drops the activity's reference once the channel has been torn down.
        publishChannel = null;
        Log.v(TAG, "onDestroy end");
    }

    @Override
    protected void onPause() {
        super.onPause();
        publishChannel.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        publishChannel.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        publishChannel.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        publishChannel.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        publishChannel.onStop();
    }
}
