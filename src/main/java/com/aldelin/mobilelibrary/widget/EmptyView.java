/*
 * Each of the three state setters records status and sets the visibility of the progress bar,
 * image, text and refresh button found in the inflated layout. The empty state remembers its last
 * text and image, and the refresh-button flag, so later calls and the constructors reuse them.
 * showRefreshButton reads status to decide whether to show the button at once.
 */
package com.aldelin.mobilelibrary.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.mobilelibrary.R;

/**
 * Stands in for a list that has no rows: it shows loading, an empty message or a failure with a
 * reload button.
 */
public class EmptyView extends LinearLayout {
    /**
     * Values for the constructor's status argument and for the status field.
     */
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_RELOAD = 2;

    private ProgressBar progressView;
    private ImageView imageView;
    private TextView textView;
    private DrawableCenterTextView refreshButton;

    /**
     * The empty state's current text and image; setEmptyStatus overwrites both, and its
     * one-argument form reuses the stored image.
     */
    private int emptyTextResId = R.string.empty_view_no_data;
    private int emptyImageResId = R.drawable.empty_view_no_data;
    /**
     * The button belongs to the reload state; showRefreshButton makes the empty state show it too.
     */
    private boolean refreshButtonInEmpty;
    /**
     * The state shown now; only showRefreshButton reads it.
     */
    private int status;

    public EmptyView(Context context) {
        this(context, STATUS_EMPTY);
    }

    /**
     * @param status the state shown first: STATUS_LOADING, STATUS_EMPTY or STATUS_RELOAD
     */
    public EmptyView(Context context, int status) {
        super(context);
        // The children must be found before showStatus touches them, or it would reach null
        // fields.
        initView(context);
        showStatus(status);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        showStatus(STATUS_EMPTY);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with this as the root adds the layout's views as children, so the findViewById
        // calls below search them.
        inflate(context, R.layout.mobile_empty_view, this);
        progressView = (ProgressBar) findViewById(R.id.empty_progress);
        imageView = (ImageView) findViewById(R.id.empty_image);
        textView = (TextView) findViewById(R.id.empty_text);
        refreshButton = (DrawableCenterTextView) findViewById(R.id.empty_button);
    }

    private void showStatus(int status) {
        switch (status) {
            case STATUS_LOADING:
                setLoadingStatus();
                break;
            case STATUS_RELOAD:
                setReloadState();
                break;
            // Any value other than loading or reload, including an unknown one, shows the empty
            // state.
            default:
                setEmptyStatus(emptyTextResId);
                break;
        }
    }

    public void setLoadingStatus() {
        setLoadingStatus(R.string.empty_view_loading);
    }

    public void setLoadingStatus(int resId) {
        setLoadingStatus(getContext().getString(resId));
    }

    public void setLoadingStatus(String text) {
        status = STATUS_LOADING;
        progressView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        textView.setText(text);
        // Loading hides the button even after showRefreshButton.
        refreshButton.setVisibility(GONE);
    }

    /**
     * Shows the empty message with the image set last (a placeholder until one is given).
     */
    public void setEmptyStatus(int textResId) {
        setEmptyStatus(textResId, emptyImageResId);
    }

    public void setEmptyStatus(int textResId, int imageResId) {
        status = STATUS_EMPTY;
        emptyTextResId = textResId;
        emptyImageResId = imageResId;
        progressView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        imageView.setImageResource(imageResId);
        textView.setText(textResId);
        // E.g. after showRefreshButton, every later empty state shows the button, since this class
        // never clears the flag.
        refreshButton.setVisibility(refreshButtonInEmpty ? VISIBLE : GONE);
    }

    /**
     * Older name for setEmptyStatus(int, int), as is setEmptyTextAndImage.
     */
    public void setEmptyContent(int textResId, int imageResId) {
        setEmptyStatus(textResId, imageResId);
    }

    public void setEmptyTextAndImage(int textResId, int imageResId) {
        setEmptyStatus(textResId, imageResId);
    }

    /**
     * Shows the failure message and the reload button.
     */
    public void setReloadState() {
        status = STATUS_RELOAD;
        progressView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        // The failure text and image are fixed resources and leave the stored empty text and image
        // untouched.
        imageView.setImageResource(R.drawable.empty_view_load_failed);
        textView.setText(R.string.empty_view_load_failed);
        refreshButton.setVisibility(VISIBLE);
    }

    public void showRefreshButton() {
        refreshButtonInEmpty = true;
        // While loading, the button stays hidden; the next empty state shows it through the flag.
        if (status != STATUS_LOADING) {
            refreshButton.setVisibility(VISIBLE);
        }
    }

    /**
     * @param drawableLeftResId an icon before the text, or -1 for none
     */
    public void setRefreshButton(int textResId, int drawableLeftResId, int textColorResId, int backgroundResId) {
        refreshButton.setText(textResId);
        // -1 becomes 0, which clears the left drawable; the other three sides are always cleared.
        refreshButton.setCompoundDrawablesWithIntrinsicBounds(drawableLeftResId != -1 ? drawableLeftResId : 0, 0, 0, 0);
        // textColorResId is a colour resource, resolved to a colour value through the context.
        refreshButton.setTextColor(ContextCompat.getColor(getContext(), textColorResId));
        refreshButton.setBackgroundResource(backgroundResId);
    }

    public void setOnRefreshButtonClickListener(View.OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public void setOnRefreshClick(View.OnClickListener listener) {
        setOnRefreshButtonClickListener(listener);
    }
}
