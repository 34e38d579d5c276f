/*
 * Draws a hot badge bitmap over each tab whose redPoints entry is true, after the tabs themselves
 * have drawn. It relies on the TabLayout's first child holding one LinearLayout per tab, with the
 * tab's TextView at child index 1, and on redPoints having an entry for every tab.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.util.DisplayUtil;

import java.util.List;

public class HotTabLayout extends TabLayout {

    private Bitmap hotBitmap;
    private List<Boolean> redPoints;

    public HotTabLayout(Context context) {
        this(context, null);
    }

    public HotTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hot);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null == redPoints || redPoints.size() < 1) {
            return;
        }
        ViewGroup parent = (ViewGroup) getChildAt(0);
        int count = parent.getChildCount();
        int translateX = 0;
        for (int i = 0; i < count; i++) {
            LinearLayout child = (LinearLayout) parent.getChildAt(i);
            // translateX grows before the check, so it holds the right edge of tab i.
            translateX += child.getMeasuredWidth();
            if (!redPoints.get(i)) {
                continue;
            }
            TextView textView = (TextView) child.getChildAt(1);
            float textWidth = textView.getPaint().measureText(textView.getText().toString());
            float textHeight = textView.getMeasuredHeight();
            // The right edge minus this offset is where the centered text ends. Example: a tab 100
            // wide with text 40 wide gives an offset of 30 and x of 70, the end of the text. The
            // top is 3 dp.
            float textOffset = (child.getMeasuredWidth() - textWidth) / 2;
            canvas.drawBitmap(hotBitmap, translateX - textOffset, DisplayUtil.dip2px(getContext(), 3.0F), null);
        }
    }

    public void setRedPoints(List<Boolean> redPoints) {
        // The list is read only on the next draw; no redraw is requested here.
        this.redPoints = redPoints;
    }
}
