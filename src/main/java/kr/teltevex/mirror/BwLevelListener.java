/*
 * Forwards every slider position change, whether from a drag or set in code, to
 * SmartMirror.applyBwLevel; touch start and stop do nothing.
 */
package kr.teltevex.mirror;

import android.widget.SeekBar;

/**
 * Passes the brightness slider's position to SmartMirror.applyBwLevel.
 */
final class BwLevelListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SmartMirror.applyBwLevel(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }

}
