/* Stand-in for the emoticon keyboard library com.keyboard (not served by any registry): a small working
   replacement with only the members this app calls. */
package com.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.utils.EmoticonBuilderProvider;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.view.EmoticonsEditText;

/**
 * A panel of emoticon keys and a delete key. A key types its emoticon code at the cursor of the
 * edit text, spanned so that the edit text shows the emoji.
 */
public class EmoticonsKeyBoardLayout extends LinearLayout {

    private static final int COLUMNS = 7;

    private EmoticonsEditText mEditText;

    /** Emoticon keys carry their code as tag; the delete key has none. */
    private final OnClickListener mKeyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                deleteBackward();
            } else {
                insert((String) v.getTag());
            }
        }
    };

    public EmoticonsKeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Builds the keys: the builder's emoticons in rows of seven, then the delete key.
     */
    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        removeAllViews();
        String[][] emoticons = builder.getEmoticons();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        LinearLayout row = null;
        for (int i = 0; i <= emoticons.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(COLUMNS);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView key = new TextView(getContext());
            key.setGravity(Gravity.CENTER);
            key.setPadding(0, padding, 0, padding);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            if (i < emoticons.length) {
                key.setText(emoticons[i][1]);
                key.setTag(emoticons[i][0]);
            } else {
                key.setText("\u232B");
            }
            key.setOnClickListener(mKeyClickListener);
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setEditText(EmoticonsEditText editText) {
        mEditText = editText;
    }

    /**
     * Replaces the selection (or inserts at the cursor) with the emoticon code.
     */
    private void insert(String code) {
        SpannableStringBuilder emoticon = new SpannableStringBuilder(code);
        EmoticonBuilderProvider.spanEmoticons(getContext(), mEditText, emoticon);
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        mEditText.getText().replace(Math.min(start, end), Math.max(start, end), emoticon);
    }

    /**
     * Deletes the emoticon just before the cursor as a whole; anything else is deleted as by the
     * delete key of a keyboard.
     */
    private void deleteBackward() {
        Editable text = mEditText.getText();
        int cursor = mEditText.getSelectionStart();
        if (cursor > 0 && cursor == mEditText.getSelectionEnd()) {
            for (ReplacementSpan span : text.getSpans(cursor - 1, cursor, ReplacementSpan.class)) {
                if (text.getSpanEnd(span) == cursor) {
                    text.delete(text.getSpanStart(span), cursor);
                    return;
                }
            }
        }
        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
}
