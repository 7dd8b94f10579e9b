/*
 * Runnable that finishes the given SmartMirror activity when it runs.
 */
package kr.teltevex.mirror;

final class FinishActivityTask implements Runnable {

    private SmartMirror activity;

    FinishActivityTask(SmartMirror activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.finish();
    }

}
