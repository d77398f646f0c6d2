/*
 * A receiver that a screen registers on its context. The static onCropSuccess and onCropFailure,
 * callable from any thread, broadcast a result intent limited to this app's package; onReceive
 * turns it back into a Callback call. Failure intents carry only the Throwable as a serializable
 * extra, so its presence alone selects the failure branch.
 */
package com.sample.tag.crop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.sample.tag.Progress;

/**
 * Carries a finished crop from the crop view's background work to the registered screen, as an
 * app-private broadcast.
 */
public class CropCallbackHelper extends BroadcastReceiver {

    private static final String ACTION_CROP_RESULT = "com.sample.tag.action.CROP_RESULT";

    private Callback callback;

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_CROP_RESULT);
        // From API 33 a runtime receiver must state whether it is exported; this one accepts only
        // broadcasts from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        // Must follow a register on the same context; Android throws IllegalArgumentException for
        // a receiver that isn't registered.
        context.unregisterReceiver(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A frame of ratio progress:max reports ratio progress / max, width progress and height max;
     * a free frame (Progress.UNSET) reports -1 for each.
     */
    public static void onCropSuccess(Context context, Uri uri, Progress ratio) {
        boolean free = ratio == Progress.UNSET;
        send(context, new Intent(ACTION_CROP_RESULT)
                .putExtra("uri", uri)
                .putExtra("ratio", free ? -1 : ratio.getProgress() / ratio.getMax())
                .putExtra("width", free ? -1 : ratio.getProgress())
                .putExtra("height", free ? -1 : ratio.getMax()));
    }

    public static void onCropFailure(Context context, Throwable e) {
        send(context, new Intent(ACTION_CROP_RESULT).putExtra("error", e));
    }

    private static void send(Context context, Intent intent) {
        // Setting the package keeps the broadcast within this app.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Results that arrive with no callback set are dropped.
        if (callback == null) {
            return;
        }
        Throwable error = (Throwable) intent.getSerializableExtra("error");
        if (error != null) {
            callback.onCropFailure(error);
        } else {
            // Missing ints default to -1, the same value a free frame sends.
            callback.onCropSuccess((Uri) intent.getParcelableExtra("uri"), intent.getIntExtra("ratio", -1),
                    intent.getIntExtra("width", -1), intent.getIntExtra("height", -1));
        }
    }

    public interface Callback {
        void onCropSuccess(Uri uri, int ratio, int width, int height);

        void onCropFailure(Throwable e);
    }
}
