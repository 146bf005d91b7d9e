/*
 * Draws a horizontal ruler: a filled rectangle inset 10dp from each side, then 91 vertical ticks
 * rising from the bottom edge. The constructor converts the dp constants to pixels and sets up two
 * paints. onLayout records the size and the tick tops as fractions of the height, and onDraw reads
 * them, so drawing relies on layout having run first. The tick spacing is recomputed from the
 * width on each draw.
 */
package com.obletro.object.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lantenia.app.R;

/**
 * 尺子控件
 */
public class RulerView extends View {
    private static final int DEFAULT_COUNT = 9;
    private int mMaxLineTop;
    private int mMiddleLineTop;
    private int mMinLineTop;
    private int mWidth;
    private int mHeight;
    private static final int DIVIDING_RULE_HEIGHT = 70;// dp
    private int mHalfRuleHeight;
    private static final int DIVIDING_RULE_MARGIN_LEFT_RIGHT = 10;// dp
    private int mDividRuleLeftMargin;
    private int mDividRuleHeight;
    private Paint paint = new Paint();
    private static final int FIRST_LINE_MARGIN = 5;
    private int mFirstLineMargin;
    private Paint mLinePaint;
    private int mLineInterval;
    private Rect mOutRect;
    private int mRuleBottom;
    private int mLineStartX;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.btn_blue_normal));
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(context.getResources().getColor(R.color.black));

        mDividRuleHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DIVIDING_RULE_HEIGHT
                , context.getResources().getDisplayMetrics());
        mHalfRuleHeight = mDividRuleHeight / 2;
        mDividRuleLeftMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, DIVIDING_RULE_MARGIN_LEFT_RIGHT
                , context.getResources().getDisplayMetrics());
        mFirstLineMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, FIRST_LINE_MARGIN
                , context.getResources().getDisplayMetrics());

        // The first tick sits 5dp from the view's left edge, which is 10px at density 2.0.
        mLineStartX = mFirstLineMargin;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        mWidth = getWidth();
        mHeight = getHeight();
        // A smaller top means a taller tick, because ticks run from the bottom up to these y
        // values. At a height of 120px, long ticks top out at 60, medium at 80 and short at 90.
        mMaxLineTop = mHeight / 2;
        mMiddleLineTop = mHeight * 2 / 3;
        mMinLineTop = mHeight * 3 / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOuter(canvas);

        // Recomputed every draw from the current width, using integer division. At density 2.0 and
        // width 1000px: (1000 - 40 - 20) / 90 = 10px, and the remainder is left as an empty strip
        // at the right.
        mLineInterval = (mWidth - mDividRuleLeftMargin * 2 - mFirstLineMargin * 2)
                / (DEFAULT_COUNT * 10);

        drawLines(canvas);
    }

    private void drawLines(Canvas canvas) {
        // save and restore bracket the per-tick translations, so the shift built up by the loop
        // doesn't carry into later drawing.
        canvas.save();
        canvas.translate(mLineStartX, 0);//设置一个偏移量，在0,0基础上

        int height = 0;
        int minCount = DEFAULT_COUNT * 10;
        // The inclusive bound gives 91 ticks across 90 intervals, so both ends of the scale get a
        // tick.
        for (int i = 0; i <= minCount; i++) {
            // With i=0 or 10 the tick is long, with i=5 or 15 it is medium, and with i=3 it is
            // short.
            if (i % 10 == 0) {
                height = mMaxLineTop;
            } else if (i % 5 == 0) {
                height = mMiddleLineTop;
            } else {
                height = mMinLineTop;
            }
            canvas.drawLine(0, mHeight, 0, height, mLinePaint);

            canvas.translate(mLineInterval, 0);//移动到下一条刻度
        }
        canvas.restore();

    }

    private void drawOuter(Canvas canvas) {
        // The rectangle spans the full height, inset by the 10dp margin on the left and right.
        mOutRect = new Rect(mDividRuleLeftMargin, 0,
                mWidth - mDividRuleLeftMargin, mHeight);
        canvas.drawRect(mOutRect, paint);
    }

}
