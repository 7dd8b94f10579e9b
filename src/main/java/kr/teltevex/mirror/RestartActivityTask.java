/*
 * Starts a fresh SmartMirror activity from the application context when run. It does not finish
 * the current activity itself.
 */
package kr.teltevex.mirror;

import android.content.Intent;

final class RestartActivityTask implements Runnable {

    private SmartMirror activity;

    RestartActivityTask(SmartMirror activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.startActivity(new Intent(this.activity.getApplicationContext(), SmartMirror.class));
    }

}
