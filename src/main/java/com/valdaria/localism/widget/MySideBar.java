/*
 * A vertical index bar that draws a list of labels, such as letters, centred in the view with
 * PADDING dp left empty above and below. onDraw computes the equal-height cell for each label and
 * stores the top and bottom of the label band in start and end. Touch handling depends on those
 * values, so it only maps correctly after a first draw. While the finger is inside that band, the
 * bar tints its background, highlights the label under the finger, shows it in an optional
 * TextView and notifies the listener once per change of label. Release, or moving outside the
 * band, clears all of this through chooseNone.
 */
package com.valdaria.localism.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class MySideBar extends View {


    public static final String LABEL_BG_COLOR = "#80808080";
    public static final String LABEL_BG_COLOR_CHOOSE = "#00000000";
    public static final String LABEL_COLOR = "#f59d1c";
    public static final String LABEL_COLOR_CHOOSE = "#31c5ef";
    public static final int PADDING = 50;
    public static final int TEXT_SIZE = 12;
    /**
     * Empty by default; an empty or null array makes onDraw return early and draw nothing.
     */
    private String[] label = new String[]{};
    private int choose = -1;  //-1说明没有选择任何item
    private Paint paint = new Paint();
    private TextView mTextDialog; //显示的文本框
    private LetterListener mLetterListener; //item改变监听
    /**
     * Stays 0 until setTextColor is called, and 0 is fully transparent, so unselected labels are
     * invisible until a color is given.
     */
    private int color; //得到的textcolor
    private float start;//得到字母开始的坐标y
    private float end;//得到字母结束的坐标y

    public MySideBar(Context context) {
        super(context);
    }

    public MySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLabel(String[] label) {
        this.label = label;
    }


    public void setTextColor(int themeColor) {
        this.color = themeColor;
    }

    /**
     * 显示选中字母的内容
     *
     * @param mTextDialog
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    /**
     * 绘制字母
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The full height minus 2*PADDING dp; for example, a 620px view at density 1 leaves 520px.
        int height = getHeight() - dp2px(PADDING * 2); //绘制区域的高度
        int width = getWidth();                        //绘制区域的宽度
        if (label == null || label.length == 0) {      //什么都不绘制,导致sidebar消失
            return;
        }
        // Integer division, capped at the view width so cells stay square at most. With 520px and
        // 26 labels, each cell is 20px, and a 40px-wide bar keeps 20.
        int singleheight = height / label.length;      //单个字符的高度
        singleheight = singleheight >= width ? width : singleheight; //如果单个字符的高度 >= view的宽度,就将高度设置为宽度
        float labelheight = label.length * singleheight;//字母的总高度
        // Centres the label band in the padded area. In the example the band is 520px, so start =
        // 0 + 50 = 50 and end = 570 at density 1.
        start = (height - labelheight) / 2 + dp2px(PADDING);
        end = labelheight + start;
        for (int i = 0; i < label.length; i++) {
            // Every paint property is set again on each pass because the paint is reset at the end
            // of the loop, which also clears the highlight color and bold after the chosen label.
            paint.setColor(color);
            //设置字体风格
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            int textsize = dp2px(TEXT_SIZE);
            paint.setTextSize(textsize);
            //如果这一等分被选中,则设置这部分的字符的颜色为不同的颜色
            if (i == choose) {
                // Only the label whose index equals choose gets the highlight color plus fake
                // bold.
                paint.setColor(Color.parseColor(LABEL_COLOR_CHOOSE));
                paint.setFakeBoldText(true);
            }
            //x坐标设置为居中
            float xPos = width / 2 - paint.measureText(label[i]) / 2;
            //y坐标按字符区域顺序排列
            float yPos = start + singleheight * i + singleheight;
            // yPos is the text baseline at the bottom of the cell, so label i is drawn inside the
            // range from start + i*cell to start + (i+1)*cell.
            canvas.drawText(label[i], xPos, yPos, paint);
            //重置画笔
            paint.reset();
        }
    }

    /**
     * 上下各留出 PADDING dp 的空白区域
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {

        //拿到监听器
        LetterListener listener = mLetterListener;
        //点击、抬起、划动事件位置在绘制区域的所在的index
        final int action = event.getAction();
        // Compared with start and end from the last onDraw; before any draw both are 0, so every
        // touch clears the selection.
        final float y = event.getY();
        final int oldChoose = choose;


        switch (action) {
            // The release always clears the selection, the tint and the popup text, whatever label
            // was touched.
            case MotionEvent.ACTION_UP:
                //抬起的时候去除所有格式
                chooseNone();
                break;
            default:
                // A touch in the padding or beyond the band also clears the selection instead of
                // clamping to the first or last label.
                if (y < start || y > end) {
                    chooseNone();
                    break;
                }
                // Maps the position in the band to a label index. With start=50, end=570 and 26
                // labels, y=115 gives (65/520)*26 = 3.25, truncated to 3.
                final int c = (int) ((y - start) / (end - start) * label.length);
                // The grey tint is applied on every move inside the band, even when the label has
                // not changed.
                setBackgroundColor(Color.parseColor(LABEL_BG_COLOR));


                // The listener and popup fire only when the finger enters a new label, not on each
                // move within the same cell; the bounds check guards y exactly at end, which gives
                // c == label.length.
                if (oldChoose != c) {
                    if (c >= 0 && c < label.length) {
                        if (listener != null) {
                            listener.onLetterChanged(label[c]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(label[c]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        choose = c;
                        invalidate();
                    }
                }
        }
        // Every event is consumed and super is never called, so onTouchEvent and any click
        // listener set on this view do not run.
        return true;
    }

    /**
     * dp转换成px
     *
     * @param value
     * @return
     */
    public int dp2px(int value) {
        // Truncates instead of rounding; for example, 50dp at density 1.5 gives 75px, and 12dp at
        // 1.33 gives 15px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 清除选中状态
     */
    public void refreshSelf() {
        chooseNone();
    }

    /**
     * Shared reset for release, an out-of-band touch and refreshSelf: transparent background, no
     * chosen index, redraw, and the popup hidden but still taking its layout space.
     */
    public void chooseNone() {
        setBackgroundColor(Color.parseColor(LABEL_BG_COLOR_CHOOSE));
        choose = -1;
        invalidate();
        if (mTextDialog != null) {
            mTextDialog.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置item改变的监听接口
     *
     * @param listener
     */
    public void setLetterListener(LetterListener listener) {
        mLetterListener = listener;
    }

    /**
     * 移除item改变的监听接口
     */
    public void removeLetterListener() {
        mLetterListener = null;
    }

    /**
     * 自定义一个接口来监听item改变
     */
    public interface LetterListener {
        void onLetterChanged(String letter);
    }

}
