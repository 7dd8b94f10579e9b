/*
 * Paints a frame of four filled rectangles around the view's edges: full-height strips on the left
 * and right, and top and bottom strips between them. Strip sizes come from the icon size given by
 * AppDialogs.getIconSize and from the height of a decoded border bitmap, with different ratios in
 * landscape and portrait. The fill is opaque white when SmartMirror.borderLightState is 1 and
 * translucent white otherwise.
 */
package kr.teltevex.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

// 창문틀(거울 테두리) 뷰
public final class BorderView extends View {

    private final Paint paint;
    /**
     * The same rectangle is reset and reused for every strip, so onDraw allocates no Rect.
     */
    private final Rect clipRect;
    private Context context;
    private final int colorWhite;
    private final int colorTranslucentWhite;
    private Bitmap borderBitmap;
    private int height;
    private int width;

    public BorderView(Context context, AttributeSet attributeset) {

        super(context, attributeset);

        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipRect = new Rect();
        // Decoded once here; onDraw reads only its height, to size the bottom strip.
        borderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.light_border_off);

        colorWhite = Color.WHITE;
        colorTranslucentWhite = 0xc0ffffff; // 반투명 흰색
    }

    @Override
    public final void onDraw(Canvas canvas) {
        
        width = getWidth();
        height = getHeight();

        int iconWidth = AppDialogs.getIconSize(context, false);

        paint.setColor(SmartMirror.borderLightState == 1? colorWhite : colorTranslucentWhite);

        // Side strips are iconWidth*3/2 wide in landscape and iconWidth*2/3 in portrait, in
        // integer math. With iconWidth 96 that is 144 or 64 pixels. The top strip is iconWidth
        // tall in both.
        if (SmartMirror.isLandscape) {
            clipRect.set(0, 0, iconWidth * 3 / 2, height);
            canvas.drawRect(clipRect, paint);
            clipRect.set(width - iconWidth * 3 / 2, 0, width, height);
            canvas.drawRect(clipRect, paint);
            clipRect.set(iconWidth * 3 / 2, 0, width - iconWidth * 3 / 2, iconWidth);
            canvas.drawRect(clipRect, paint);
            clipRect.set(iconWidth * 3 / 2, height - (int) (1.25f * borderBitmap.getHeight()), width - iconWidth * 3 / 2, height);
            canvas.drawRect(clipRect, paint);
        } else {
            clipRect.set(0, 0, iconWidth * 2 / 3, height);
            canvas.drawRect(clipRect, paint);
            clipRect.set(width - iconWidth * 2 / 3, 0, width, height);
            canvas.drawRect(clipRect, paint);
            clipRect.set(iconWidth * 2 / 3, 0, width - iconWidth * 2 / 3, iconWidth);
            canvas.drawRect(clipRect, paint);
            clipRect.set(iconWidth * 2 / 3, height - (int) (1.4f * borderBitmap.getHeight()), width - iconWidth * 2 / 3, height);
            canvas.drawRect(clipRect, paint);
        }
    }
}
