package kr.teltevex.mirror;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

// 현재 영상 한 프레임을 사진처럼 보여주는 클래스.
// 줌 인/아웃, 확장, 전환/대칭, 다운로드, 공유 기능이 있음.
public class FreezeActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Built with this activity before onCreate. The sound pool is only usable between
	 * initSoundPool and releaseSoundPool.
	 */
	private SoundPlayer soundPlayer = new SoundPlayer(this); // 사운드 플레이어
	/**
	 * Static, so ImgViewTouch and the static helpers can reach it. It is null from onPause until
	 * onResume, and zoom calls in that window do nothing.
	 */
	private static ImgViewTouch touchImageView;
	private Bitmap photoBitmap;
	private ImageView flipButton, shareButton;
	/**
	 * Kept in the range 0 to AppDialogs.maxZoomLevel by the buttons and the volume keys.
	 */
	protected static int zoomLevel; // 현재 줌 레벨
	private static SeekBar zoomSeekBar; // 줌 슬라이더
	private static ImageView zoomOutButton, zoomInButton;

	// 사진을 수평으로 전환/대칭한 비트맵을 돌려주는 함수
	private static Bitmap flipBitmap(Bitmap bitmap) {

		// A null bitmap is returned unchanged.
		if (bitmap != null) {
			Bitmap mirrored;

			Matrix matrix = new Matrix();
			matrix.preScale(-1, 1);

			try {
				mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The source is recycled only when a new bitmap came back, so callers must drop
				// the old reference and use the return value.
				if (bitmap != mirrored) {
					bitmap.recycle();
					bitmap = mirrored;
				}
			} catch (OutOfMemoryError err) {
				// 메모리 부족 시 원본 유지
			}
		}

		return bitmap;
	}

	// ZoomOut, ZoomIn 버튼 모양 업데이트 함수
	protected static void updateZoomButtons() {

		// At the top level zoom-in shows its off image, and at level 0 zoom-out does.
		if (zoomLevel == AppDialogs.maxZoomLevel) {
			zoomInButton.setImageResource(R.drawable.light_zoomin_off);
			zoomOutButton.setImageResource(R.drawable.light_zoomout_on);
		} else if (zoomLevel == 0) {
			zoomInButton.setImageResource(R.drawable.light_zoomin_on);
			zoomOutButton.setImageResource(R.drawable.light_zoomout_off);
		} else {
			zoomInButton.setImageResource(R.drawable.light_zoomin_on);
			zoomOutButton.setImageResource(R.drawable.light_zoomout_on);
		}
	}

	// 프레임 Zoom 슬라이더 진행바의 현재 위치를 변경하는 함수
	static void setZoomProgress(int position) {

		// ImgViewTouch calls this during a pinch, so it does nothing while the slider is unset.
		if (zoomSeekBar != null) {
			zoomSeekBar.setProgress(position);
		}
	}

	// 프레임 Zoom 배율을 변경하는 함수
	static void applyZoomToView(int zoomSize) {

		if (touchImageView != null) {
			touchImageView.zoomByStep(zoomSize);
		}
	}

	// 버튼 터치에 따른 처리 함수
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_zoomout:
			if (SmartMirror.isEffectLight && soundPlayer != null) {
				soundPlayer.playSound(1); // 사운드 출력
			}
			// Stops at 0. zoomByStep maps level n to fitScale × (n+1), so level 0 is the fitted
			// size.
			if (zoomLevel == 0) {
				zoomLevel = 0;
			} else {
				--zoomLevel;
			}
			setZoomProgress(zoomLevel);
			applyZoomToView(zoomLevel);
			break;
		case R.id.button_zoomin:
			if (SmartMirror.isEffectLight && soundPlayer != null) {
				soundPlayer.playSound(1); // 사운드 출력
			}
			// Stops at AppDialogs.maxZoomLevel, the same cap ImgViewTouch applies to pinches.
			if (zoomLevel == AppDialogs.maxZoomLevel) {
				zoomLevel = AppDialogs.maxZoomLevel;
			} else {
				++zoomLevel;
			}
			setZoomProgress(zoomLevel);
			applyZoomToView(zoomLevel);
			break;
		case R.id.button_flip:
			if (SmartMirror.isEffectLight && soundPlayer != null) {
				soundPlayer.playSound(0); // 사운드 출력
			}
			// flipBitmap recycles the old bitmap, so the field is replaced and the view gets the
			// new one.
			photoBitmap = flipBitmap(photoBitmap);
			ImgViewTouch touchImageView = (ImgViewTouch) findViewById(R.id.imageview_touch);
			touchImageView.setImageBitmap(photoBitmap); // 전환된 이미지를 터치뷰에 출력
			break;
		case R.id.button_download:
			// If permission is not yet granted, nothing is saved here. The save runs again from
			// onRequestPermissionsResult with request code 2.
			AppDialogs.requestStoragePermission(this);
			if (ScreenCapture.hasWritePermission(this)) {
				if (ScreenCapture.isStorageMounted() && SmartMirror.isEffectLight && soundPlayer != null) {
					soundPlayer.playSound(2); // 사운드 출력
				}
				// The share button appears only after a successful save.
				if (ScreenCapture.saveBitmap(this, findViewById(R.id.layout), photoBitmap, "mirror")) {
					if (shareButton != null) {
						shareButton.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case R.id.button_share:
			if (SmartMirror.isEffectLight && soundPlayer != null) {
				soundPlayer.playSound(0); // 사운드 출력
			}
			ScreenCapture.shareScreenshot(this, getString(R.string.menu_sharewith));
			break;
		case R.id.button_back:
			if (SmartMirror.isEffectLight && soundPlayer != null) {
				soundPlayer.playSound(6); // 사운드 출력
			}
			finish();
			break;
		}
	}

	// 생성자 함수
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.light_freeze);

		((ImageView) findViewById(R.id.button_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.button_download)).setOnClickListener(this);

		zoomOutButton = (ImageView) findViewById(R.id.button_zoomout);
		zoomInButton = (ImageView) findViewById(R.id.button_zoomin);

		zoomOutButton.setOnClickListener(this);
		zoomInButton.setOnClickListener(this);

		flipButton = (ImageView) findViewById(R.id.button_flip);
		flipButton.setOnClickListener(this);

		shareButton = (ImageView) findViewById(R.id.button_share);
		shareButton.setOnClickListener(this);

		// The icon size as top padding pushes the flip and share icons down by one icon height.
		int iconSize = AppDialogs.getIconSize(this, false);
		flipButton.setPadding(10, iconSize, 10, 10);
		shareButton.setPadding(10, iconSize, 10, 10);

		// The field is static, so it is reset here to avoid carrying over a previous instance's
		// zoom.
		zoomLevel = 0; // 줌슬라이더 초기화
		zoomSeekBar = (SeekBar) findViewById(R.id.seekbar_zoom);
		zoomSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb0));
		zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener());

		// Requested only when it differs, because changing the requested orientation can restart
		// the activity.
		if (SmartMirror.isLandscape) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 가로로 고정
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 세로로 고정
			}
		}

		if (!ScreenCapture.isStorageMounted()) {
			((ImageView) findViewById(R.id.button_download)).setImageResource(R.drawable.light_download_off); // 저장 버튼(카메라) 비활성화
		}

		// Landscape frames are mirrored once before display. Portrait frames are shown as
		// captured.
		photoBitmap = Preview.getFrameBitmap(); // 스크린 프레임 얻기
		if (SmartMirror.isLandscape) {
			photoBitmap = flipBitmap(photoBitmap);
		}

		soundPlayer.initSoundPool(); // 사운드 초기화

		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Back 버튼 표시
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (soundPlayer != null) {
			soundPlayer.releaseSoundPool(); // 사운드 종료
		}
		// The static view fields would keep this activity alive.
		zoomSeekBar = null;
		zoomOutButton = zoomInButton = null;
	}

	// 키패드 입력에 따른 처리 함수
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		switch (keyCode) {
		// Returning true consumes the volume keys, so they zoom instead of changing the system
		// volume.
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (SmartMirror.isEffectLight && soundPlayer != null) {
				soundPlayer.playSound(1); // 사운드 출력
			}
			if (zoomLevel == AppDialogs.maxZoomLevel) {
				zoomLevel = AppDialogs.maxZoomLevel;
			} else {
				++zoomLevel;
			}
			setZoomProgress(zoomLevel);
			applyZoomToView(zoomLevel);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (SmartMirror.isEffectLight && soundPlayer != null) {
				soundPlayer.playSound(1); // 사운드 출력
			}
			if (zoomLevel == 0) {
				zoomLevel = 0;
			} else {
				--zoomLevel;
			}
			setZoomProgress(zoomLevel);
			applyZoomToView(zoomLevel);
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, keyEvent);
		}

		return true;
	}

	// 처리 대상 버튼이 아닌 경우에 대한 처리 함수
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home finishes the activity but still passes the item on to super.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// onPause 상태가 될 때 터치뷰 제거 처리
	@Override
	protected void onPause() {

		super.onPause();
		// Only the view's hold on the image is released. photoBitmap is kept and set again in
		// onResume.
		if (touchImageView != null) {
			touchImageView.destroyDrawingCache();
			touchImageView.setImageDrawable(null);
			touchImageView = null;
		}
	}

	// PERMISSION 부여 처리 함수
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			// On denial, a toast and sound 5 follow, regardless of isEffectLight.
			case 2: {
				// If request is cancelled, the result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (ScreenCapture.isStorageMounted() && SmartMirror.isEffectLight && soundPlayer != null) {
						soundPlayer.playSound(2); // 사운드 출력
					}
					if (ScreenCapture.saveBitmap(this, findViewById(R.id.layout), photoBitmap, "mirror")) {
						if (shareButton != null) {
							shareButton.setVisibility(View.VISIBLE);
						}
					}
				} else {
					Toast.makeText(this, getString(R.string.permission_error) + " (storage)", Toast.LENGTH_LONG).show();
					if (soundPlayer != null) {
						soundPlayer.playSound(5); // 사운드 출력
					}
				}
				return;
			}
		}
	}

	// onResume 상태가 될 때 터치뷰에 사진 지정
	@Override
	protected void onResume() {

		super.onResume();
		// Restores the static reference so zoom calls reach the view again. setImageBitmap
		// recomputes the fit for the screen.
		touchImageView = (ImgViewTouch) findViewById(R.id.imageview_touch);
		touchImageView.setImageBitmap(photoBitmap); // 터치뷰에 사진 출력
	}
}
