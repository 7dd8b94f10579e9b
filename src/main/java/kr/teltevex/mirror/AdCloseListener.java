package kr.teltevex.mirror;

import com.google.android.gms.ads.AdListener;

final class AdCloseListener extends AdListener {

	private SmartMirror activity;

	AdCloseListener(SmartMirror activity) {
		this.activity = activity;
	}

    /**
     * Closing the ad and leaving the app both call postDelayedTask. Load failure, open and load
     * events are ignored.
     */
    @Override
	public final void onAdClosed() {
		SmartMirror.postDelayedTask(this.activity);
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) { }

	@Override
	public final void onAdLeftApplication() {
		SmartMirror.postDelayedTask(this.activity);
	}

	@Override
	public final void onAdOpened() { }

	@Override
	public final void onAdLoaded() { }

}
