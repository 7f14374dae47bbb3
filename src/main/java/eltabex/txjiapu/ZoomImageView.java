/*
 * Shows a bitmap that can be pinch-zoomed and dragged with one finger. onTouchEvent turns each
 * gesture into a mode plus either a scale step or a clamped pan delta, then calls invalidate.
 * onDraw dispatches on mode to drawFitted, drawScaled or drawPanned. Each of these rebuilds the
 * shared matrix from scale and the stored transX/transY, then writes the new offsets back for the
 * next step. Zoom limits and pan clamping read minScale and the image size, which drawFitted sets;
 * setImageBitmap resets mode to 1 so the next draw refits.
 */
package eltabex.txjiapu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ZoomImageView extends View {

    private Bitmap bitmap;        // 显示的bitmap数据
    private Matrix matrix = new Matrix();// 对图片进行一番缩放

    /**
     * Cached view size, refreshed in onLayout only when the layout changed; every centering and
     * clamp uses it.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Set by midPoint on each two-finger move; drawScaled keeps this screen point fixed while
     * scaling.
     */
    private float focusX;// 缩放焦点位置(扩大缩小)
    private float focusY;

    /**
     * Updated by drawFitted and drawScaled but not by drawPanned; the pan clamps in onTouchEvent
     * compare against these.
     */
    private float imageWidth; // 图片缩放后的宽高
    private float imageHeight;

    // 偏移量
    private float deltaX;
    private float deltaY;

    /**
     * -1 in both coordinates means no previous point, so the first one-finger move after a reset
     * gives a zero delta instead of a jump.
     */
    private float lastX = -1; // 上次手指位置
    private float lastY = -1;

    private int mode = 1;// 1:fitCenter 2:放大 3:缩小 4:平移
    /**
     * Finger distance at the last applied two-finger step; the ratio of the current distance to it
     * gives scaleStep.
     */
    private double lastSpacing;
    /**
     * Total scale applied to the bitmap, held between minScale and 4 * minScale by the touch
     * handler.
     */
    private float scale;// 当前缩放倍数
    private float scaleStep;// 单次触摸的缩放倍数 >1(扩大) =1(缩放倍数不变) <1(缩小)

    /**
     * Screen position of the scaled bitmap's top-left corner, written back by every draw routine
     * and read by the next one and by pan clamping.
     */
    private float transX;// 变换偏移
    private float transY;

    /**
     * Set by drawFitted to the fitted factor, or 1 when the bitmap already fits, and used as the
     * base of the 1x to 4x zoom range.
     */
    private float minScale;// 图片能缩放到的最小倍数

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 计算两点之间的距离
     */
    private double spacing(MotionEvent event) {
        // Reads pointers 0 and 1 only; onTouchEvent calls it only when exactly two pointers are
        // down.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * 当Bitmap真实宽高的与该控件宽高不一致时，进行适当的缩放
     */
    private void drawFitted(Canvas canvas) {
        if (bitmap == null)
            return;
        // Reset so the fit starts from identity instead of stacking on an earlier zoom.
        matrix.reset();
        int bitmapWidth = bitmap.getWidth(); // 本来图片大小
        int bitmapHeight = bitmap.getHeight();
        // A bitmap no larger than the view on both axes is centered at natural size; e.g. 200x100
        // in 400x800 gives transX 100, transY 350 and a zoom range of 1 to 4.
        if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
            float transX = (viewWidth - bitmap.getWidth()) / 2f;
            float transY = (viewHeight - bitmap.getHeight()) / 2f;
            matrix.postTranslate(transX, transY);
            ZoomImageView.this.transX = transX;
            ZoomImageView.this.transY = transY;
            minScale = 1;
            scale = 1;
            imageWidth = bitmapWidth;
            imageHeight = bitmapHeight;
        } else {
            // Fits the axis with the smaller ratio, so the whole bitmap shows. Bitmap 1000x500 in a
            // 400x800 view: width wins, scale 0.4, height 200, transY 300.
            if (viewWidth / (1.0f * bitmapWidth) < viewHeight / (1.0f * bitmapHeight)) {
                float widthProportion = viewWidth / (1.0f * bitmapWidth);
                // 将图片宽度缩放到跟控件一样，高度也在一定范围内进行缩放
                matrix.postScale(widthProportion, widthProportion);
                float transY = (viewHeight - widthProportion * bitmapHeight) / 2f;
                matrix.postTranslate(0, transY);
                ZoomImageView.this.transX = 0;
                ZoomImageView.this.transY = transY;
                minScale = widthProportion;
                scale = widthProportion;
            } else {
                float heightProportion = viewHeight / (1.0f * bitmapHeight);
                matrix.postScale(heightProportion, heightProportion);
                float transX = (viewWidth - heightProportion * bitmapWidth) / 2f;
                matrix.postTranslate(transX, 0);
                ZoomImageView.this.transX = transX;
                ZoomImageView.this.transY = 0;
                minScale = heightProportion;
                scale = heightProportion;
            }
            // Both branches leave minScale equal to the fitted factor, so the displayed size
            // follows from it.
            imageWidth = bitmapWidth * minScale;
            imageHeight = bitmapHeight * minScale;
        }
        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While mode stays 1, every draw refits from scratch; modes 2 and 3 share drawScaled
        // because the direction is already carried by scaleStep.
        switch (mode) {
        case 1:
            drawFitted(canvas);
            break;
        default:
            canvas.drawBitmap(bitmap, matrix, null);
            break;
        case 2:
        case 3:
            drawScaled(canvas);
            break;
        case 4:
            drawPanned(canvas);
            break;
        }
    }

    /**
     * 平移
     */
    private void drawPanned(Canvas canvas) {
        matrix.reset();
        float transX = ZoomImageView.this.transX + deltaX;
        float transY = ZoomImageView.this.transY + deltaY;
        // Scaling comes before the translate so the offset stays in screen pixels.
        matrix.postScale(scale, scale);
        matrix.postTranslate(transX, transY);
        ZoomImageView.this.transX = transX;
        ZoomImageView.this.transY = transY;
        // Zeroed so a redraw without new movement does not shift the image again.
        deltaX = 0;
        deltaY = 0;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * 计算两点连线的中点
     */
    private void midPoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        focusX = (x1 + x2) / 2f;
        focusY = (y1 + y2) / 2f;
    }

    /**
     * 缩放
     */
    private void drawScaled(Canvas canvas) {
        matrix.reset();
        // 缩放系数为scale * 图片默认宽度 = 新宽度
        matrix.postScale(scale, scale);
        // Size after this step; imageWidth still holds the size before it, and the centering tests
        // below use that older size.
        float trueImageWidth = bitmap.getWidth() * scale;
        float trueImageHeight = bitmap.getHeight() * scale;
        float transX = 0f;
        float transY = 0f;
        // 图片缩放后宽度小于控件宽度，居中即可
        if (imageWidth < viewWidth) {
            transX = (viewWidth - trueImageWidth) / 2f;
        } else {// 大于控件宽度的，固定在控件范围内
            // Scaling about the focus maps an offset t to t*step + focus*(1-step); e.g. transX
            // -100, step 1.5, focusX 200 gives -150 - 100 = -250, then it is clamped to [viewWidth
            // - trueImageWidth, 0] so no gap shows at either edge.
            transX = ZoomImageView.this.transX * scaleStep + focusX * (1 - scaleStep);
            if (transX > 0)
                transX = 0;// transX取0～viewWidth-trueImageWidth
            else if (viewWidth - transX > trueImageWidth)
                transX = viewWidth - trueImageWidth;
        }
        if (imageHeight < viewHeight) {
            transY = (viewHeight - trueImageHeight) / 2f;
        } else {
            transY = ZoomImageView.this.transY * scaleStep + focusY * (1 - scaleStep);
            if (transY > 0)
                transY = 0;// transY取0～viewHeight-trueImageHeight
            else if (viewHeight - transY > trueImageHeight)
                transY = viewHeight - trueImageHeight;
        }
        matrix.postTranslate(transX, transY);
        ZoomImageView.this.transX = transX;
        ZoomImageView.this.transY = transY;
        imageWidth = trueImageWidth;
        imageHeight = trueImageHeight;
        // Reset so a later redraw in this mode applies no further step around the focus.
        scaleStep = 1;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = this.getWidth();
            viewHeight = this.getHeight();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Mode 1 makes the next draw refit and recompute minScale for the new bitmap.
        mode = 1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // Records the start distance when the second finger lands.
            if (event.getPointerCount() == 2) {
                lastSpacing = spacing(event);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() == 2) {
                midPoint(event);
                double spacing = spacing(event);
                // Direction depends only on whether the distance grew; unchanged spacing counts as
                // zoom out.
                if (spacing > lastSpacing) {
                    mode = 2;
                } else {
                    mode = 3;
                }
                // if的判断是为了处理缩放边界的问题
                if ((mode == 2 && scale < minScale * 4) || (mode == 3 && scale > minScale)) {
                    scaleStep = (float) (spacing / lastSpacing);
                    // Clamps the step so scale ends in [minScale, 4*minScale]; e.g. minScale 0.4,
                    // scale 1.5, ratio 1.2: the upper bound is 1.6/1.5 ≈ 1.067, so scale becomes
                    // 1.6.
                    scaleStep = Math.max(minScale / scale, Math.min(4 * minScale / scale, scaleStep));
                    scale *= scaleStep;
                    if (scale > 4 * minScale)
                        scale = 4 * minScale;
                    else if (scale < minScale)
                        scale = minScale;
                    invalidate();
                    // Moved only when a step is applied, so at a limit the baseline stays where it
                    // was.
                    lastSpacing = spacing;
                }
            } else if (event.getPointerCount() == 1) {
                float newX = event.getX();
                float newY = event.getY();
                if (lastX == -1 && lastY == -1) {
                    lastX = newX;
                    lastY = newY;
                }
                mode = 4;
                deltaX = newX - lastX;
                deltaY = newY - lastY;
                // A delta that would push the left edge past 0 or the right edge inside the view
                // is dropped for that axis; when the image is narrower than the view, this blocks
                // all horizontal panning. The same holds vertically below.
                if (transX + deltaX > 0) {
                    deltaX = 0;
                } else if (viewWidth - (transX + deltaX) > imageWidth) {
                    deltaX = 0;
                }
                if (transY + deltaY > 0) {
                    deltaY = 0;
                } else if (viewHeight - (transY + deltaY) > imageHeight) {
                    deltaY = 0;
                }
                invalidate();
                lastX = newX;
                lastY = newY;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:// 多余一只手指从屏幕中离开
            // The count still includes the lifting pointer, so 2 means one finger remains;
            // clearing lastX/lastY keeps that finger's next move from jumping relative to an older
            // position.
            if (event.getPointerCount() == 2) {
                // 双指变单指时重置上次手指位置
                lastX = -1;
                lastY = -1;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:// 最后一只手指从屏幕中离开
            lastX = -1;
            lastY = -1;
            break;
        default:
            break;
        }
        // Consumes every event so later moves and ups keep arriving here.
        return true;
    }
}
