package kr.teltevex.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

// 사진 이동/확대/축소 가능한 터치뷰
public class ImgViewTouch extends AppCompatImageView {

	private Context context;

	private final int modeNone = 0; // 터치뷰 상태 idle
	private final int modeDrag = 1; // 사진 drag 상태
	private final int modePinch = 2; // 사진 pinch 상태
	private int touchMode = modeNone; // 터치뷰 기본 상태 idle

	/**
	 * Gestures rebuild baseMatrix from savedMatrix, the snapshot taken at gesture start, plus the
	 * total offset or scale. drawMatrix holds the last clamped result and is what gets drawn.
	 */
	private Matrix baseMatrix = new Matrix(); // 사진 상태 행렬
	private Matrix savedMatrix = new Matrix(); // 이전 사진 상태행렬 (drag, pinch)

	private Matrix drawMatrix = new Matrix(); // 제한값 적용 후 행렬 (실제 출력용)

	private int imageWidth, imageHeight, viewWidth, viewHeight; // 사진 및 터치뷰 크기
	private PointF lastTouch = new PointF(); // 이전 터치 위치
	private PointF midPoint = new PointF(); // 확대/축소 중심점
	private float startDistance = 1f; // pinch 시작 시 두 손가락 거리
	private float minScale;
	private float fitScale = 1f;

	public ImgViewTouch(Context context, AttributeSet attributeSet) {
		this(context, attributeSet, 0);
	}

	public ImgViewTouch(Context context, AttributeSet attributeSet, int defStyleAttr) {

		super(context, attributeSet, defStyleAttr);

		setScaleType(ImageView.ScaleType.MATRIX); // 터치뷰 확대/축소 기준 좌상단
		this.context = context;
	}

	/**
	 * Needs at least two pointers; it is used only on pointer-down and during a pinch.
	 */
	private static float getDistance(MotionEvent event) {

		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);

		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	// 사진 이동/확대/축소를 위한 제한값 처리 함수
	private void clampMatrix(Matrix matrix) {

		float[] value = new float[9]; // 사진 이동/확대/축소 행렬값
		matrix.getValues(value);
		float[] boundaryValue = new float[9]; // 사진 이동/확대 한계값
		drawMatrix.getValues(boundaryValue);

		int width = (int) (imageWidth * value[Matrix.MSCALE_X]); // 변경된 사진의 가로 크기
		int height = (int) (imageHeight * value[Matrix.MSCALE_Y]); // 변경된 사진의 세로 크기

		// On an axis wider than the view, the offset stays within [view - image, 0]. E.g. a 1080
		// px view with a 1620 px scaled image allows -540 to 0.
		if (value[Matrix.MTRANS_X] < viewWidth - width) {
			value[Matrix.MTRANS_X] = viewWidth - width; // 사진 우측 drag 한계값
		}
		if (value[Matrix.MTRANS_Y] < viewHeight - height) {
			value[Matrix.MTRANS_Y] = viewHeight - height; // 사진 하단 drag 한계값
		}
		if (value[Matrix.MTRANS_X] > 0.0F) {
			value[Matrix.MTRANS_X] = 0.0F; // 사진 좌측 drag 한계값
		}
		if (value[Matrix.MTRANS_Y] > 0.0F) {
			value[Matrix.MTRANS_Y] = 0.0F; // 사진 상단 drag 한계값
		}
		// Caps scale at (maxZoomLevel + 1) × fitScale, the top zoom step. The extra 0.001 lets
		// that exact step through. Going past it restores the last drawn scale and position.
		if (value[Matrix.MSCALE_X] > (AppDialogs.maxZoomLevel + 1.001f) * fitScale || value[Matrix.MSCALE_Y] > (AppDialogs.maxZoomLevel + 1.001f) * fitScale) {
			value[Matrix.MSCALE_X] = boundaryValue[Matrix.MSCALE_X]; // 사진 가로 확대 한계값
			value[Matrix.MSCALE_Y] = boundaryValue[Matrix.MSCALE_Y]; // 사진 세로 확대 한계값
			value[Matrix.MTRANS_X] = boundaryValue[Matrix.MTRANS_X]; // 이전 가로 위치 유지
			value[Matrix.MTRANS_Y] = boundaryValue[Matrix.MTRANS_Y]; // 이전 세로 위치 유지
		}

		// The minScale floor applies only to images no larger than the view at 1:1.
		if (imageWidth <= viewWidth && imageHeight <= viewHeight) {
			if (value[Matrix.MSCALE_X] < minScale) {
				value[Matrix.MSCALE_X] = minScale;
			}
			if (value[Matrix.MSCALE_Y] < minScale) {
				value[Matrix.MSCALE_Y] = minScale;
			}
		} else if (width < viewWidth && height < viewHeight) {
			int portrait = imageWidth < imageHeight ? 1 : 0; // 사진 세로/가로방향 구분 값
			if (portrait == 0) {
				value[Matrix.MSCALE_Y] = value[Matrix.MSCALE_X] = (float) viewWidth / imageWidth;
			}
			if (portrait == 1) {
				value[Matrix.MSCALE_Y] = value[Matrix.MSCALE_X] = (float) viewHeight / imageHeight;
			}
			width = (int) (imageWidth * value[Matrix.MSCALE_X]);
			height = (int) (imageHeight * value[Matrix.MSCALE_Y]);
			if (width > viewWidth) {
				value[Matrix.MSCALE_Y] = value[Matrix.MSCALE_X] = (float) viewWidth / imageWidth;
			}
			if (height > viewHeight) {
				value[Matrix.MSCALE_Y] = value[Matrix.MSCALE_X] = (float) viewHeight / imageHeight;
			}
		}

		// Recomputed because the scale may have changed above.
		width = (int) (imageWidth * value[Matrix.MSCALE_X]);
		height = (int) (imageHeight * value[Matrix.MSCALE_Y]);

		if (width < viewWidth) {
			value[Matrix.MTRANS_X] = viewWidth / 2.0f - (width / 2.0f); // 사진 수평 중앙요소 위치
		}
		if (height < viewHeight) {
			value[Matrix.MTRANS_Y] = viewHeight / 2.0f - (height / 2.0f); // 사진 수직 중앙요소 위치
		}
		matrix.setValues(value);
		drawMatrix.set(matrix);
	}

	// 줌 단계에 따른 사진 확대/축소 처리 함수
	protected final void zoomByStep(int level) {

		// Level n targets fitScale × (n+1). E.g. level 2 is three times the fitted size. The step
		// ratio is taken against the current X scale.
		float[] value = new float[9]; // 현재 사진의 행렬값
		baseMatrix.getValues(value);

		// Integer division, so the center is rounded down to a whole pixel.
		midPoint.x = viewWidth / 2;
		midPoint.y = viewHeight / 2;

		float scale = fitScale * (level + 1) / value[Matrix.MSCALE_X]; // 확대 크기
		baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y); // 중앙을 기준으로 확대/축소
		clampMatrix(baseMatrix); // 확대/축소 한계값

		setImageMatrix(drawMatrix); // 제한값 적용 후 행렬 적용
	}

	// 터치뷰 터치 관련 처리 함수
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float[] value = new float[9]; // 사진 터치 좌표값

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(baseMatrix);
				lastTouch.set(event.getX(), event.getY()); // 이전 터치 위치
				touchMode = modeDrag; // 사진을 잡은 상태
				baseMatrix.getValues(value);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startDistance = getDistance(event); // pinch 시작 시 두 손가락 거리
				// Pinch starts only when the fingers are more than 10 px apart. This keeps a tiny
				// start distance from producing huge scale ratios.
				if (startDistance > 10f) {
					savedMatrix.set(baseMatrix);
					midPoint.set((event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F); // 두 손가락의 중심점
					touchMode = modePinch; // 사진을 두 손가락 pinch 상태
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture. A finger left on the screen does not drag until
			// the next ACTION_DOWN.
			case MotionEvent.ACTION_UP:
				touchMode = modeNone; // 사진을 놓은 상태
				setImageMatrix(baseMatrix);
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == modeDrag) { // 사진 drag 처리
					baseMatrix.set(savedMatrix);
					baseMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y); // 사진 이동 처리

				} else if (touchMode == modePinch) { // 사진 pinch 처리
					float distance = getDistance(event); // 현재 두 손가락 거리
					if (distance > 10f) {
						baseMatrix.set(savedMatrix);
						float scale = distance / startDistance; // 확대 크기
						baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y); // 사진 확대/축소 처리


						baseMatrix.getValues(value);
						// Only the slider value is capped here. The matrix itself is capped in
						// clampMatrix. E.g. fitScale 1 and scale 2.0 give progress (int) 1.4 = 1.
						if (value[Matrix.MSCALE_X] > (AppDialogs.maxZoomLevel + 1.001f) * fitScale || value[Matrix.MSCALE_Y] > (AppDialogs.maxZoomLevel + 1.001f) * fitScale) {
							value[Matrix.MSCALE_X] = (AppDialogs.maxZoomLevel + 1.001f) * fitScale; // 사진 가로 확대 한계값
						}
						FreezeActivity.setZoomProgress((int) ((value[Matrix.MSCALE_X] - 0.6f) / fitScale)); // 줌슬라이더 위치 업데이트
					}
				}
				break;
		}
		// Every event, including down and up, ends with the clamped matrix being drawn.
		clampMatrix(baseMatrix);
		setImageMatrix(drawMatrix);

		return true;
	}

	// 이미지 지정 처리 함수
	@Override
	public void setImageBitmap(Bitmap bitmap) {

		super.setImageBitmap(bitmap);
		// A null bitmap keeps the previous image size.
		if (bitmap != null) {
			imageWidth = bitmap.getWidth(); // 사진 파일 가로 길이
			imageHeight = bitmap.getHeight(); // 사진 파일 세로 길이
		}

		// Sizes come from the display, not the view's laid-out size, so the view is treated as
		// full screen.
		viewWidth = context.getResources().getDisplayMetrics().widthPixels; // 터치뷰 가로 길이
		viewHeight = context.getResources().getDisplayMetrics().heightPixels; // 터치뷰 세로 길이

		float[] value = new float[9]; // 사진 행렬값
		baseMatrix.getValues(value);

		// A small image is scaled to cover the screen, possibly cropping one axis. E.g. 540×960 on
		// a 1080×1920 screen gives 2.0.
		if (imageWidth <= viewWidth && imageHeight <= viewHeight) {
			minScale = Math.max(1.0f * viewWidth / imageWidth, 1.0f * viewHeight / imageHeight); // 사진 최소 배율
			value[Matrix.MSCALE_Y] = value[Matrix.MSCALE_X] = minScale;
			value[Matrix.MTRANS_X] = (viewWidth - imageWidth * value[Matrix.MSCALE_X]) / 2.0f; // 사진 수평 중앙요소 위치
			value[Matrix.MTRANS_Y] = (viewHeight - imageHeight * value[Matrix.MSCALE_Y]) / 2.0f; // 사진 수직 중앙요소 위치
		} else {
			// A larger image is scaled to fit inside the screen. E.g. 2160×1920 on 1080×1920 gives
			// 0.5. Both axes are centred; the axis that fills the screen gets offset 0.
			value[Matrix.MSCALE_Y] = value[Matrix.MSCALE_X] = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
			value[Matrix.MTRANS_Y] = (viewHeight - imageHeight * value[Matrix.MSCALE_Y]) / 2.0f; // 사진 수직 중앙요소 위치
			value[Matrix.MTRANS_X] = (viewWidth - imageWidth * value[Matrix.MSCALE_X]) / 2.0f; // 사진 수평 중앙요소 위치
		}
		baseMatrix.setValues(value);
		setImageMatrix(baseMatrix);

		// The initial scale is the unit for zoom steps and for the zoom cap.
		fitScale = value[Matrix.MSCALE_X];
		setImageMatrix(baseMatrix);
	}
}
