package kr.teltevex.mirror;

final class AutoFocusTask implements Runnable {

	@Override
	public final void run() {
		try {
			// autoFocus throws RuntimeException when it cannot start; the error is logged and
			// skipped.
			Preview.camera.autoFocus(Preview.autoFocusCallback);
		} catch(RuntimeException rex) {
			rex.printStackTrace();
		}
	}

}
