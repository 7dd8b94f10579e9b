package kr.teltevex.mirror;

import android.content.Intent;

final class RestartActivityTask implements Runnable {

    private SmartMirror activity;

    RestartActivityTask(SmartMirror activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SmartMirror activity = this.activity;
        // Starts a new SmartMirror instance; this task does not finish the current one.
        activity.startActivity(new Intent(activity.getApplicationContext(), SmartMirror.class));
    }

}
