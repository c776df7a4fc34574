/*
 * A plain view that fills a left-aligned rectangle in the accent color, its width being the share
 * mProgress/mMax of the view width. Both setters trigger a redraw only when the value actually
 * changes, and nothing is filled while mMax is 0 or less.
 */
package kr.alvalix.touch.omn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import kr.alvalix.touch.omn.R;

public class HorizontalProgressBar extends View {

    private Paint mProgressPaint;

    private int mMax;
    private int mProgress;

    public HorizontalProgressBar(Context context) {
        super(context);
        init();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setMax(int max) {
        if (mMax != max) {
            mMax = max;
            invalidate();
        }
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int progress) {
        if (mProgress != progress) {
            mProgress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawARGB(0, 0, 0, 0);
        if (mMax > 0) {
            // A width of 300 with progress 25 of max 100 gives 300 * 0.25 = 75 pixels; the float
            // cast keeps the ratio from truncating to 0 through integer division.
            int end = (int) (getWidth() * ((float) mProgress / mMax));
            canvas.drawRect(new RectF(0, 0, end, getHeight()), mProgressPaint);
        }

        super.onDraw(canvas);
    }

    /**
     * Every constructor calls this, so the paint exists before the first onDraw.
     */
    private void init() {
        mProgressPaint = new Paint();
        mProgressPaint.setColor(getResources().getColor(R.color.colorAccent));
        mProgressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
}
