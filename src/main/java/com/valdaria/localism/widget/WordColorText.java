/*
 * Draws a row of single characters, such as the characters of a word, in a left-to-right grid that
 * wraps onto new lines. Each character is colored by its matching entry in resultFlag: 0 gives the
 * dark text color and any other value gives red. setText swaps the characters and resets every
 * flag to 0. setResultFlag can then mark individual positions, and it must supply at least as many
 * entries as there are characters, because onDraw indexes both arrays by the same i.
 */
package com.valdaria.localism.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class WordColorText extends View {
    public static final String TEXT_COLOR = "#ff262d3f";
    public static final String PINYIN_COLOR = "#ff262d3f";
    //词内文字之间距离
    public static final int AUTHOR_SPACE = 10;
    public static final int TEXT_SIZE = 18;
    public static final int PINYIN_SIZE = 14;
    //文字本身与拼音距离
    public static final int TITLE_MARGIN = 20;
    private Context mContext;
    /**
     * Default content shown until setText is called; it needs at least one entry, because onDraw
     * measures text[0] to size every cell.
     */
    protected String[] text = new String[]{"早", "发", "白", "帝", "城"};
    /**
     * Parallel to text, one flag per character.
     */
    protected int[] resultFlag = new int[]{0, 0, 0, 0, 0};

    private Paint paint = new Paint();

    public WordColorText(Context context) {
        super(context);
        mContext = context;
    }

    public WordColorText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public WordColorText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setText(String[] text) {
        this.text = text;
        this.resultFlag = new int[text.length];
        for (int i = 0, len = text.length; i < len; i++) {
            resultFlag[i] = 0;
        }
        this.invalidate();
    }

    public void setResultFlag(int[] resultFlag) {
        this.resultFlag = resultFlag;
        this.invalidate();
    }

    private int getTextColor(int flag) {
        // Any non-zero flag, for example 1 or -1, draws the character in red.
        return flag == 0 ? Color.parseColor(TEXT_COLOR) : Color.RED;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int textheight = this.getHeight();
        textheight = textheight - 5;
        int textwidth = this.getWidth();

        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setTextSize(sp2px(TEXT_SIZE));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height from the font's top to bottom extent; each line's baseline is placed at this
        // height plus 2px times the line number.
        float textheightP = fm.bottom - fm.top;
        // Every cell uses the width of the first character plus 5px, which assumes equal-width
        // characters.
        float textwidthP = paint.measureText(text[0]) + 5;
        // For example, a 300px-wide view with 25px cells gives 12 - 1 = 11.
        int textnum = (int) (textwidth / (textwidthP)) - 1;
        int currentLine = 1, currentPos = 0;
        for (int i = 0, length = text.length; i < length; i++) {
            paint.setColor(getTextColor(resultFlag[i]));
            // getMargin is 0, so the first column starts at the left edge.
            float xPos = currentPos * textwidthP + getMargin();
            float yPos = currentLine * (textheightP + 2);
            canvas.drawText(text[i], xPos, yPos, paint);
            currentPos++;
            if (i >= (currentLine * textnum)) {
                currentLine++;
                currentPos = 0;
            }
        }
    }

    private int getMargin() {
        return 0;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    private int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Density scaling rounded to the nearest pixel by adding 0.5 before truncating.
        return (int) (dpValue * scale + 0.5f);
    }

    private int sp2px(float spValue) {
        // Uses scaledDensity so the text size follows the user's font-scale setting; 18sp at 2.0
        // gives 36px.
        final float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
