/*
 * EditText that shows a clear icon at its right end whenever it holds text, and empties itself
 * when a tap ends in its right-most 50 pixels. A text watcher keeps the icon in step with every
 * edit, including the one made by the clear tap. init runs the same check once so the first state
 * matches the initial text.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.aldelin.linkage.R;

public class ClearEditText extends EditText {
    private Context context;
    private Drawable clearDrawable;
    private Drawable leftDrawable;
    private final static String TAG = "EditTextWithDel";

    public ClearEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // The icon is loaded once here and later only swapped in or out by updateClearIcon.
        clearDrawable = context.getResources().getDrawable(R.drawable.close);
        this.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });

        updateClearIcon();
    }

    private void updateClearIcon() {
        // Left, top and bottom compound drawables are cleared as well, since all four slots are
        // set on each call.
        if (length() < 1)
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        else
            this.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    clearDrawable, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            // The hit area is the visible rectangle narrowed to its last 50 pixels: with right at
            // 700, left becomes 650, and the raw touch point is tested against it.
            rect.left = rect.right - 50;
            if (rect.contains(x, y)) {
                // Clearing fires afterTextChanged, which hides the icon; the event still reaches
                // the superclass below.
                this.setText("");
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
