/*
 * Hosts a screen's action bar and content in one vertical LinearLayout whose children come from
 * its XML: a status bar spacer, a top bar with a left button, a title or custom middle area and
 * right action buttons, and a content frame. onFinishInflate looks up those children and installs
 * default listeners, so every setter needs inflation to have finished first. Action buttons are
 * inflated per ActionItem, bound to it so later text changes reach the button, and kept in
 * actionButtons. The left button finishes the hosting Activity by default, and taps on the top bar
 * go to an optional OnTopBarClickListener.
 */
package com.aldelin.linkage.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.R;

import java.util.ArrayList;
import java.util.List;

public class ActionBarHost extends LinearLayout {
    //左侧按钮	
    private View leftButton;

    private View statusBarView;

    //左侧图标	
    private ImageView leftIcon;

    //左侧返回文字	
    private TextView leftText;

    //右侧操作按钮部分	
    private LinearLayout rightLayout;

    //中间部分	
    private LinearLayout middleLayout;

    //标题	
    private TextView titleView;

    //标题的容器	
    private View topBar;

    //内容容器	
    private FrameLayout contentView;

    /**
     * Null until setOnTopBarClickListener is called; until then top bar taps do nothing.
     */
    private OnTopBarClickListener topBarClickListener;

    /**
     * Created lazily by the first add*ActionButton call, so it stays null while no button has been
     * added.
     */
    public List<ActionItem> actionButtons;

    public ActionBarHost(Context context) {
        this(context, null);
    }

    public ActionBarHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super(), so it overrides any orientation given in XML attributes.
        setOrientation(VERTICAL);
    }

    public void setStatusBarVisibility(boolean visibility) {
        if (visibility) {
            // The spacer is shown only on KITKAT (API 19) and later; on older versions it is
            // hidden even when visibility is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBarView.setVisibility(View.VISIBLE);
            } else {
                statusBarView.setVisibility(View.GONE);
            }
        } else {
            statusBarView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statusBarView = findViewById(R.id.view_status_bar);
        rightLayout = (LinearLayout) findViewById(R.id.rl_right);
        middleLayout = (LinearLayout) findViewById(R.id.rl_middle);
        leftButton = findViewById(R.id.left_btn);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftText = (TextView) findViewById(R.id.left_text);
        titleView = (TextView) findViewById(R.id.action_bar_title);
        topBar = findViewById(R.id.top_bar);
        contentView = (FrameLayout) findViewById(R.id.content_view);

        // The default back behaviour finishes only when the view's context is an Activity;
        // setLeftButtonListener replaces it.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        topBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topBarClickListener != null) {
                    topBarClickListener.onTopBarClickListener();
                }
            }
        });
        // The status bar spacer starts visible on KITKAT and later.
        setStatusBarVisibility(true);
    }

    /**
     * Adds a button for item and returns it. The icon is applied before the text, which is the
     * only difference from addTextActionButton.
     */
    public ActionButton addIconActionButton(ActionItem item) {
        if (actionButtons == null) {
            actionButtons = new ArrayList<>();
        }
        actionButtons.add(item);
        rightLayout.setVisibility(VISIBLE);
        // Inflated with no parent, so the layout params given to addView below decide its size.
        ActionButton actionButton = (ActionButton) inflate(getContext(), R.layout.action_button, null);
        item.bindButton(actionButton);
        // An iconResId of 0 or less means no icon, as with the text-only ActionItem constructor.
        if (item.iconResId > 0) {
            actionButton.setImageResource(item.iconResId);
            actionButton.setScaleType(ImageView.ScaleType.CENTER);
        }
        if (!TextUtils.isEmpty(item.text)) {
            actionButton.setText(item.text);
            actionButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.action_bar_text));
            // getDimensionPixelSize returns pixels, while setTextSize with one argument reads the
            // value as sp, so the pixel size is converted back to sp first.
            actionButton.setTextSize(getResources().getDimensionPixelSize(R.dimen.w32) / getResources().getDisplayMetrics().scaledDensity);
        }
        actionButton.setOnClickListener(item.clickListener);
        // Index 0 puts each new button ahead of earlier ones in rightLayout's child order; the
        // width wraps the content and the height fills the bar.
        rightLayout.addView(actionButton, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        return actionButton;
    }

    public ActionButton addTextActionButton(ActionItem item) {
        if (actionButtons == null) {
            actionButtons = new ArrayList<>();
        }
        actionButtons.add(item);
        rightLayout.setVisibility(VISIBLE);
        ActionButton actionButton = (ActionButton) inflate(getContext(), R.layout.action_button, null);
        item.bindButton(actionButton);
        if (!TextUtils.isEmpty(item.text)) {
            actionButton.setText(item.text);
            actionButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.action_bar_text));
            // Worked example: if R.dimen.w32 gives 48 px on a screen with scaledDensity 3.0, the
            // text size becomes 16 sp.
            actionButton.setTextSize(getResources().getDimensionPixelSize(R.dimen.w32) / getResources().getDisplayMetrics().scaledDensity);
        }
        if (item.iconResId > 0) {
            actionButton.setImageResource(item.iconResId);
            actionButton.setScaleType(ImageView.ScaleType.CENTER);
        }
        actionButton.setOnClickListener(item.clickListener);
        rightLayout.addView(actionButton, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return actionButton;
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setLeftText(String text) {
        leftText.setVisibility(VISIBLE);
        leftText.setText(text);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    /**
     * Replaces the default finish-on-click listener set in onFinishInflate.
     */
    public void setLeftButtonListener(OnClickListener l) {
        leftButton.setOnClickListener(l);
    }

    public View getLeftBtn() {
        return leftButton;
    }

    public View getTopBar() {
        return topBar;
    }

    public FrameLayout getContentView() {
        return contentView;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleBarVisibility(boolean visibility) {
        topBar.setVisibility(visibility ? VISIBLE : GONE);
    }

    public LinearLayout getRightView() {
        return rightLayout;
    }

    public void setCustomTitleMode(boolean customMode) {
        // Title text and middle area are shown exclusively: custom mode hides the title and shows
        // middleLayout.
        titleView.setVisibility(customMode ? GONE : VISIBLE);
        middleLayout.setVisibility(customMode ? View.VISIBLE : View.GONE);
    }

    public void addMiddleView(View view) {
        addMiddleView(view, false);
    }

    /**
     * matchParent decides only the width; the height always fills the bar. In this class, only
     * setCustomTitleMode(true) makes middleLayout visible.
     */
    public void addMiddleView(View view, boolean matchParent) {
        middleLayout.addView(view, new LayoutParams(matchParent ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTopBarClickListener(OnTopBarClickListener listener) {
        topBarClickListener = listener;
    }

    public interface OnTopBarClickListener {
        void onTopBarClickListener();
    }

    /**
     * Describes one right-side button: its text, icon and click listener, plus the button it is
     * bound to when added, so setText can update it later.
     */
    public static class ActionItem {
        private View.OnClickListener clickListener;
        private ActionButton button;
        private int iconResId;
        private String text;

        public ActionItem(String text, int iconResId, View.OnClickListener clickListener) {
            this.text = text;
            this.iconResId = iconResId;
            this.clickListener = clickListener;
        }

        /**
         * Updates the shown label once a button is bound; before binding, only the stored text
         * changes.
         */
        public void setText(String text) {
            this.text = text;
            if (button != null) {
                button.setText(text);
            }
        }

        /**
         * Called by add*ActionButton right after inflating, replacing any earlier bound button.
         */
        public void bindButton(ActionButton button) {
            this.button = button;
        }

        /**
         * Icon-only item: text stays null, so no label is applied when the button is added.
         */
        public ActionItem(int iconResId, View.OnClickListener clickListener) {
            this.iconResId = iconResId;
            this.clickListener = clickListener;
            if (button != null) {
                button.setOnClickListener(clickListener);
            }
        }

        /**
         * Text-only item: iconResId stays 0, so no icon is applied when the button is added.
         */
        public ActionItem(String text, View.OnClickListener clickListener) {
            this.text = text;
            this.clickListener = clickListener;
            if (button != null) {
                button.setOnClickListener(clickListener);
                button.setText(text);
            }
        }
    }
}
