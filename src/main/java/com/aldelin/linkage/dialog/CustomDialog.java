/*
 * A Dialog subclass assembled by its nested fluent Builder: callers store a title, message,
 * optional custom view and up to three buttons with listeners, then create() inflates
 * dialog_layout, hides every panel whose content is absent and wires the button and background
 * clicks. The finished dialog keeps a reference to its Builder, so getButton, setTitle and
 * setMessage on the dialog reach the views the Builder inflated. Background taps hide the soft
 * keyboard and dismiss only when canceledOnTouchOutside was set, while taps on the content area
 * only hide the keyboard. After create(), only the title and message setters change what is on
 * screen; other settings take effect at the next create().
 */
package com.aldelin.linkage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldelin.linkage.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Assigned only by Builder.create(); a dialog made through the public constructors has none,
     * so the delegating methods below need create() to have run.
     */
    private Builder builder;
    /**
     * Copied from the Builder's canceledOnTouchOutside in create(); decides whether a tap on the
     * background view dismisses.
     */
    private boolean dismissOnBgClick;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Returns the Builder's button for BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE and null
     * for any other value; a returned button may be hidden (GONE) when no text was given for it.
     */
    public Button getButton(int whichButton) {
        return builder.getButton(whichButton);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Replaces Dialog.setTitle without calling super, so the text goes only to the Builder's
        // title view; if the title was null at create() the panel stays GONE and the new text is
        // stored but not seen.
        this.builder.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        builder.setMessage(message);
    }

    /**
     * Hides the keyboard only when the input method is active and some view in this dialog holds
     * focus, using that view's window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids are registered in create(): the root layout forwards background taps and the
        // content container swallows taps so they do not reach the background branch.
        switch (v.getId()) {
            case R.id.tq_dialog_bg:
                hideKeyboard();
                if (dismissOnBgClick) {
                    dismiss();
                }
                break;
            case R.id.tq_dialog_content:
                hideKeyboard();
                break;
        }
    }

    public static class Builder {

        private Context context;
        private CharSequence title;
        private CharSequence message;
        private View customView;
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;
        /**
         * Set by setCustomViewPadded and cleared by setCustomView, so padding is applied only when
         * the last custom view came from the padded variant.
         */
        private boolean customPadding = false; // 是否自定义了padding
        private String okText;
        private String middleText;
        private String cancelText;
        private View extraView;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener middleListener;
        private DialogInterface.OnClickListener cancelListener;
        private boolean cancelable = true;
        private boolean autoDismiss = true;
        /**
         * Defaults to false, so unless set the dialog neither cancels on outside touches nor
         * dismisses on background taps.
         */
        private boolean canceledOnTouchOutside;

        /**
         * The views below are null until create() binds them; the setters check for null so they
         * work both before and after create().
         */
        private Button okButton;
        private Button middleButton;
        private Button cancelButton;
        private TextView titleView;
        private TextView messageView;
        /**
         * The last dialog made by create(); the button handlers pass it to the listeners and
         * dismiss it.
         */
        private DialogInterface dialog;
        private DialogInterface.OnCancelListener onCancelListener;

        public final LayoutInflater inflater;

        public Context getContext() {
            return context;
        }

        public Builder(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public Builder setMessage(int message) {
            return setMessage(this.context.getText(message));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            // Before create() the text is only stored; afterwards it is written straight to the
            // view, but if the message was null at create() its scroll panel stays GONE.
            if (null != this.messageView) {
                this.messageView.setText(message);
            }
            return this;
        }

        /**
         * 自定义的View(不带Padding)
         *
         * @param customView View instance
         * @return Builder instance
         */
        public Builder setCustomView(View customView) {
            this.customView = customView;
            // Clears the padded flag so padding from an earlier setCustomViewPadded call is not
            // applied to this view.
            this.customPadding = false;
            return this;
        }

        public Builder setCustomViewPadded(View customView, int left, int top, int right,
                                           int bottom) {
            // The four padding values are applied to the custom container, not to the view itself,
            // at create().
            this.customView = customView;
            this.customPadding = true;
            this.paddingLeft = left;
            this.paddingTop = top;
            this.paddingRight = right;
            this.paddingBottom = bottom;
            return this;
        }

        public Builder setTitle(int title) {
            return setTitle(this.context.getText(title));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            if (null != this.titleView) {
                this.titleView.setText(title);
            }
            return this;
        }

        public Builder setIconRes(int icon) {
            return this;
        }

        public Builder setIcon(Drawable icon) {
            return this;
        }

        public Builder setExtraView(View extraView) {
            this.extraView = extraView;
            return this;
        }

        /**
         * 确定
         *
         * @param ok       Text id
         * @param listener Click listener
         * @return Builder instance
         */
        public Builder setPositiveButton(int ok, DialogInterface.OnClickListener listener) {
            // getText returns a CharSequence, which is converted to a plain String here.
            this.okText = this.context.getText(ok).toString();
            // A non-null text is what makes create() show the positive button; the listener may be
            // null and the button still dismisses when autoDismiss holds.
            this.okListener = listener;
            return this;
        }

        public Builder setPositiveButton(String ok, DialogInterface.OnClickListener listener) {
            // Passing a null text hides the positive button at the next create().
            this.okText = ok;
            this.okListener = listener;
            return this;
        }

        /**
         * 中间按钮
         *
         * @param ok       Text id
         * @param listener Click listener
         * @return Builder instance
         */
        public Builder setMiddleButton(int ok, DialogInterface.OnClickListener listener) {
            // Resolves the resource text now, so a later locale change does not alter the stored
            // label.
            this.middleText = this.context.getText(ok).toString();
            this.middleListener = listener;
            return this;
        }

        public Builder setMiddleButton(CharSequence ok, DialogInterface.OnClickListener listener) {
            // Accepts a null label without throwing; null keeps the middle button hidden.
            this.middleText = ok == null ? null : ok.toString();
            this.middleListener = listener;
            return this;
        }

        /**
         * 取消
         *
         * @param cancel   Text id
         * @param listener Click listener
         * @return Builder instance
         */
        public Builder setNegativeButton(int cancel, DialogInterface.OnClickListener listener) {
            // As with the other buttons, a non-null cancelText is the only condition for showing
            // the negative button.
            this.cancelText = this.context.getText(cancel).toString();
            this.cancelListener = listener;
            return this;
        }

        public Builder setNegativeButton(String cancel, DialogInterface.OnClickListener listener) {
            this.cancelText = cancel;
            this.cancelListener = listener;
            return this;
        }

        /**
         * 是否可以取消
         *
         * @param flag Boolean type
         * @return Builder instance
         */
        public Builder setCancelable(boolean flag) {
            // Passed to Dialog.setCancelable in create(); when false, the back key does not cancel
            // the dialog.
            this.cancelable = flag;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            // Feeds both the framework outside-touch cancel and the dialog's own dismissOnBgClick
            // flag.
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * 点击确定和取消按钮的时候是否自动关闭窗口
         *
         * @param flag Boolean type
         * @return Builder instance
         */
        public Builder setAutoDismiss(boolean flag) {
            // Read inside each button handler when the button is clicked, so changing it after
            // create() still affects the buttons of the dialog already created.
            this.autoDismiss = flag;
            return this;
        }

        /**
         * 返回取消事件监听接口
         *
         * @param listener OnCancelListener instance
         * @return Builder instance
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            // Handed to Dialog.setOnCancelListener in create(); plain dismisses through buttons or
            // background taps go through dismiss(), not cancel.
            this.onCancelListener = listener;
            return this;
        }

        /**
         * 创建对话框
         *
         * @return 对话框实例
         */
        public CustomDialog create() {
            // Each call builds a new dialog and rebinds this Builder's view fields to it, so after
            // two create() calls getButton and the setters reach only the newer dialog.
            final CustomDialog dialog = new CustomDialog(this.context, R.style.AldelinAlertDialog);
            this.dialog = dialog;
            View layout = this.inflater.inflate(R.layout.dialog_layout, null);
            View titlePanel = layout.findViewById(R.id.titlePanel);
            // The title panel is shown only for a non-null title; titleView stays null otherwise,
            // which is why setTitle checks for null.
            titlePanel.setVisibility(title == null ? View.GONE : View.VISIBLE);
            if (null != title) {
                titleView = (TextView) layout.findViewById(R.id.tq_title_msg);
                titleView.setText(title);
            }

            // Message and buttons are bound before the custom view so their panels are already
            // hidden or shown when the layout is attached.
            bindMessage(layout);
            bindButtons(layout);

            FrameLayout customPanel = (FrameLayout) layout.findViewById(R.id.customPanel);
            if (null != this.customView) {
                FrameLayout custom = (FrameLayout) layout.findViewById(R.id.custom);
                // The custom view fills the container's width and takes its own height.
                custom.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (this.customPadding) {
                    custom.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight,
                            this.paddingBottom);
                }
            } else {
                // Without a custom view the whole custom panel is removed from the layout instead
                // of left as empty space.
                customPanel.setVisibility(View.GONE);
            }

            // 点击自动关闭对话框
            layout.setOnClickListener(dialog);
            // The root layout gets this dialog as its click listener as well, and onClick tells
            // the two apart by view id.
            layout.findViewById(R.id.tq_dialog_content).setOnClickListener(dialog);
            // 是否点击外部关闭对话框
            dialog.dismissOnBgClick = this.canceledOnTouchOutside;
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // These three framework settings are applied after the content view is set.
            dialog.setCancelable(this.cancelable);
            dialog.setOnCancelListener(this.onCancelListener);
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            dialog.setContentView(layout);
            // Links the dialog back to this Builder so getButton, setTitle and setMessage can
            // reach the bound views.
            dialog.builder = this;

            return dialog;
        }

        /**
         * 显示消息内容
         *
         * @param layout 布局文件
         */
        private void bindMessage(View layout) {
            // The message panel is made non-focusable, so it does not take focus away from input
            // fields in a custom view.
            ScrollView scrollView = (ScrollView) layout.findViewById(R.id.messagePanel);
            scrollView.setFocusable(false);
            messageView = (TextView) layout.findViewById(R.id.tq_dialog_msg);
            // When the message view is absent from the layout, the panel's visibility is left
            // unchanged.
            if (null != messageView) {
                if (null != message) {
                    messageView.setText(message);
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    scrollView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 显示确定、取消按钮栏
         *
         * @param layout 布局文件
         */
        private void bindButtons(View layout) {
            // numButton counts the buttons that have text and oneButton remembers the last of
            // them; with exactly one, oneButton is that button.
            int numButton = 0;
            Button oneButton = null;
            // 绑定确定按钮
            okButton = (Button) layout.findViewById(R.id.tq_dialog_ok);
            if (null != okText) {
                numButton += 1;
                oneButton = okButton;
                okButton.setText(this.okText);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != okListener) {
                            // The listener gets the dialog and BUTTON_POSITIVE and runs before the
                            // automatic dismiss, so it can read the dialog's state first.
                            okListener.onClick(Builder.this.dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                        if (autoDismiss) {
                            Builder.this.dialog.dismiss();
                        }
                    }
                });
            } else {
                okButton.setVisibility(View.GONE);
            }

            middleButton = (Button) layout.findViewById(R.id.tq_dialog_middle);
            if (null != middleText) {
                numButton += 1;
                oneButton = middleButton;
                middleButton.setText(this.middleText);
                middleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != middleListener) {
                            // Reports BUTTON_NEUTRAL, matching the id that getButton maps to the
                            // middle button.
                            middleListener.onClick(Builder.this.dialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                        }
                        if (autoDismiss) {
                            Builder.this.dialog.dismiss();
                        }
                    }
                });
            } else {
                middleButton.setVisibility(View.GONE);
            }

            // 绑定取消按钮
            cancelButton = (Button) layout.findViewById(R.id.tq_dialog_cancel);
            if (null != cancelText) {
                numButton += 1;
                oneButton = cancelButton;
                cancelButton.setText(cancelText);
                layout.findViewById(R.id.tq_dialog_cancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != cancelListener) {
                                    // Reports BUTTON_NEGATIVE and, like the other buttons,
                                    // dismisses afterward only if autoDismiss is set at click
                                    // time.
                                    cancelListener.onClick(Builder.this.dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                                if (autoDismiss) {
                                    Builder.this.dialog.dismiss();
                                }
                            }
                        });
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            // Example: only cancelText set gives numButton 1 and oneButton = cancelButton, which
            // gets the theme text color and a transparent background, and both dividers are
            // hidden.
            if (numButton == 1 && oneButton != null) {
                oneButton.setTextColor(ActivityCompat.getColor(getContext(), R.color.theme_color));
                oneButton.setBackgroundResource(R.drawable.transparent);
                layout.findViewById(R.id.tq_dialog_diveder1).setVisibility(View.GONE);
                layout.findViewById(R.id.tq_dialog_diveder2).setVisibility(View.GONE);
            } else if (numButton == 2) {
                // With two buttons, any pair that includes cancel (ok+cancel or middle+cancel)
                // shows only divider2, and ok+middle shows only divider1.
                if (cancelText != null) {
                    layout.findViewById(R.id.tq_dialog_diveder1).setVisibility(View.GONE);
                    layout.findViewById(R.id.tq_dialog_diveder2).setVisibility(View.VISIBLE);
                } else {
                    layout.findViewById(R.id.tq_dialog_diveder1).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.tq_dialog_diveder2).setVisibility(View.GONE);
                }
            } else if (numButton == 3) {
                // With all three buttons both dividers are shown.
                layout.findViewById(R.id.tq_dialog_diveder1).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.tq_dialog_diveder2).setVisibility(View.VISIBLE);
            }
            // With no button text at all the whole button bar is removed.
            layout.findViewById(R.id.buttonPanel).setVisibility(
                    numButton == 0 ? View.GONE : View.VISIBLE);
        }

        /**
         * Maps the DialogInterface button constants to the bound buttons; before create() all
         * three are null.
         */
        public Button getButton(int tag) {
            switch (tag) {
                case DialogInterface.BUTTON_POSITIVE:
                    return okButton;
                case DialogInterface.BUTTON_NEUTRAL:
                    return middleButton;
                case DialogInterface.BUTTON_NEGATIVE:
                    return cancelButton;
                default:
                    return null;
            }
        }

        /**
         * Builds a fresh dialog on every call and shows it, returning it so the caller can dismiss
         * it later.
         */
        public CustomDialog show() {
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
