package kr.teltevex.mirror;

import android.widget.SeekBar;

/**
 * Keeps the zoom buttons in step with the zoom slider; a drag by the user zooms the picture.
 */
final class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		FreezeActivity.zoomLevel = progress;
		FreezeActivity.updateZoomButtons();
		if (fromUser) {
			FreezeActivity.applyZoomToView(progress);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }

}
