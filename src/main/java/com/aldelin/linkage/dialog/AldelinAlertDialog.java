package com.aldelin.linkage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldelin.linkage.R;

/**
 * Custom alert dialog built only through Builder.create(). create() sets mBuilder, so getButton,
 * setTitle and setMessage on a dialog made through a plain constructor would hit a null builder.
 */
public class AldelinAlertDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Copied from the builder's canceledOnTouchOutside flag. Taps on the full-screen root dismiss
	 * the dialog only when it is true.
	 */
	private boolean mCancel;

	public AldelinAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public AldelinAlertDialog(Context context) {
		super(context);
	}

	private Builder mBuilder;

	public Button getButton(int whichButton) {
		return mBuilder.getButton(whichButton);
	}

	@Override
	public void setTitle(CharSequence title) {
		mBuilder.setTitle(title);
	}

	public void setMessage(CharSequence message) {
		mBuilder.setMessage(message);
	}

	/**
	 * Closes the keyboard only when a view inside the dialog has focus, because that view's window
	 * token is needed to hide it.
	 */
	private void hideSoftinput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The root layout fills the screen behind the content, so a click here is a tap outside
		// the dialog body.
		case R.id.tq_dialog_bg:
			hideSoftinput();
			if (mCancel)
				dismiss();
			break;
		// The content panel takes its own clicks so that taps inside the body do not reach the
		// root and dismiss the dialog.
		case R.id.tq_dialog_content:
			hideSoftinput();
			break;
		default:
			break;
		}
	}

	/**
	 * Collects texts, listeners and flags, then inflates and wires the layout in create(). Setters
	 * that hold a live view (message, title) also update it after creation.
	 */
	public static class Builder {
		private Context mContext;
		public final LayoutInflater mInflater;

		private boolean mViewSpacingSpecified = false;
		private int mViewSpacingLeft;
		private int mViewSpacingTop;
		private int mViewSpacingRight;
		private int mViewSpacingBottom;

		private boolean mCancelable = true;
		private boolean mCanceledOnTouchOutside;

		private TextView mTitleView;
		private TextView mMessageView;

		private Button mButtonPositive;
		private Button mButtonNeutral;
		private Button mButtonNegative;

		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private View contentView;
		private String mButtonPositiveText;
		private String mButtonNegativeText;
		private String mButtonNeutralText;

		private DialogInterface.OnClickListener mButtonPositiveListener;
		private DialogInterface.OnClickListener mButtonNegativeListener;
		private DialogInterface.OnClickListener mButtonNeutralListener;
		private DialogInterface mDialogInterface;

		private DialogInterface.OnCancelListener mOnCancelListener = null;

		public Builder(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public Context getContext() {
			return mContext;
		}

		/**
		 * Also changes a dialog that is already showing, because mMessageView is kept after
		 * create().
		 */
		public Builder setMessage(CharSequence message) {
			mMessage = message;
			if (mMessageView != null) {
				mMessageView.setText(message);
			}
			return this;
		}

		/**
		 * Set the message to display using the given resource id.
		 * 
		 * @param messageId
		 *            the resource id of a string resource
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 * 
		 */
		public Builder setMessage(int messageId) {
			return setMessage(mContext.getText(messageId));
		}

		/**
		 * Clears any padding set earlier through the five-argument overload.
		 */
		public Builder setView(View view) {
			mView = view;
			mViewSpacingSpecified = false;
			return this;
		}

		/**
		 * Set a custom view to be the contents of the Dialog, with padding
		 * around it.
		 * 
		 * @param view
		 *            the custom view
		 * @param viewSpacingLeft
		 *            Spacing between the left edge of the view and the dialog
		 *            frame
		 * @param viewSpacingTop
		 *            Spacing between the top edge of the view and the dialog
		 *            frame
		 * @param viewSpacingRight
		 *            Spacing between the right edge of the view and the dialog
		 *            frame
		 * @param viewSpacingBottom
		 *            Spacing between the bottom edge of the view and the dialog
		 *            frame
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
				int viewSpacingBottom) {
			mView = view;
			mViewSpacingSpecified = true;
			mViewSpacingLeft = viewSpacingLeft;
			mViewSpacingTop = viewSpacingTop;
			mViewSpacingRight = viewSpacingRight;
			mViewSpacingBottom = viewSpacingBottom;
			return this;
		}

		/**
		 * Set the title using the given resource id.
		 * 
		 * @param titleId
		 *            the resource id of a string resource
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setTitle(int titleId) {
			return setTitle(mContext.getText(titleId));
		}

		/**
		 * Set the title displayed in the {@link Dialog}.
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setTitle(CharSequence title) {
			// Only updates a live view if a title existed at create() time; with no title then,
			// the title panel stays hidden.
			mTitle = title;
			if (mTitleView != null) {
				mTitleView.setText(title);
			}
			return this;
		}

		/**
		 * Icons are not supported; this does nothing.
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setIcon(int iconId) {
			return this;
		}

		/**
		 * Icons are not supported; this does nothing.
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setIcon(Drawable icon) {
			return this;
		}

		/**
		 * Store a content view; it is not used when the dialog is created.
		 */
		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog
		 * is pressed.
		 * 
		 * @param positiveButtonText
		 *            The resource id of the text to display in the positive
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			mButtonPositiveText = mContext.getText(positiveButtonText).toString();
			mButtonPositiveListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the positive button of the dialog
		 * is pressed.
		 * 
		 * @param positiveButtonText
		 *            The text to display in the positive button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			mButtonPositiveText = positiveButtonText;
			mButtonPositiveListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the neutral button of the dialog is
		 * pressed.
		 * 
		 * @param textId
		 *            The resource id of the text to display in the neutral
		 *            button
		 * @param listener
		 *            The {@link DialogInterface.OnClickListener} to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			mButtonNeutralText = mContext.getText(textId).toString();
			mButtonNeutralListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the neutral button of the dialog is
		 * pressed.
		 * 
		 * @param text
		 *            The text to display in the neutral button
		 * @param listener
		 *            The {@link android.content.DialogInterface.OnClickListener}
		 *            to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mButtonNeutralText = text != null ? text.toString() : null;
			mButtonNeutralListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog
		 * is pressed.
		 * 
		 * @param negativeButtonText
		 *            The resource id of the text to display in the negative
		 *            button
		 * @param listener
		 *            The {@link android.content.DialogInterface.OnClickListener}
		 *            to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			mButtonNegativeText = mContext.getText(negativeButtonText).toString();
			mButtonNegativeListener = listener;
			return this;
		}

		/**
		 * Set a listener to be invoked when the negative button of the dialog
		 * is pressed.
		 * 
		 * @param negativeButtonText
		 *            The text to display in the negative button
		 * @param listener
		 *            The {@link android.content.DialogInterface.OnClickListener}
		 *            to use.
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			mButtonNegativeText = negativeButtonText;
			mButtonNegativeListener = listener;
			return this;
		}

		/**
		 * Sets whether the dialog is cancelable or not. Default is true.
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */
		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * Used both for the platform's outside-touch cancel and for the root-click dismiss in
		 * onClick.
		 */
		public Builder setCanceledOnTouchOutside(boolean cancelable) {
			mCanceledOnTouchOutside = cancelable;
			return this;
		}

		/**
		 * Sets the callback that will be called if the dialog is canceled.
		 * 
		 * @see #setCancelable(boolean)
		 * 
		 * @return This Builder object to allow for chaining of calls to set
		 *         methods
		 */

		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			mOnCancelListener = onCancelListener;
			return this;
		}

		/**
		 * Every call inflates a new view and overwrites the builder's view and button references,
		 * so getButton() and later setters act on the most recently created dialog only.
		 */
		public AldelinAlertDialog create() {
			final AldelinAlertDialog dialog = new AldelinAlertDialog(mContext, R.style.AldelinAlertDialog);
			// Stored before the buttons are wired, because their click handlers pass this dialog
			// to the listeners and then dismiss it.
			mDialogInterface = dialog;
			View view = mInflater.inflate(R.layout.dialog_layout, null);
			View title_layout = view.findViewById(R.id.titlePanel);
			title_layout.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
			if (mTitle != null) {
				mTitleView = ((TextView) view.findViewById(R.id.tq_title_msg));
				mTitleView.setText(mTitle);
			}

			setupContent(view);
			setupButton(view);

			FrameLayout customPanel = (FrameLayout) view.findViewById(R.id.customPanel);
			if (mView != null) {
				FrameLayout custom = (FrameLayout) view.findViewById(R.id.custom);
				custom.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				if (mViewSpacingSpecified) {
					custom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
				}
			} else {
				customPanel.setVisibility(View.GONE);
			}

			// Both the root and the content panel route clicks to the dialog: one to dismiss on
			// outside taps, the other to block them.
			view.setOnClickListener(dialog);
			view.findViewById(R.id.tq_dialog_content).setOnClickListener(dialog);
			dialog.mCancel = mCanceledOnTouchOutside;
			dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(mCancelable);
			dialog.setOnCancelListener(mOnCancelListener);
			dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			dialog.setContentView(view);
			// Links the dialog back so its own setTitle, setMessage and getButton reach this
			// builder's views.
			dialog.mBuilder = this;
			return dialog;
		}

		// only handle msg
		private void setupContent(View view) {
			// The message sits in a scroll view so long text scrolls inside the dialog. The whole
			// panel is hidden when there is no message.
			ScrollView scrollView = (ScrollView) view.findViewById(R.id.messagePanel);
			scrollView.setFocusable(false);

			// only handle msg
			mMessageView = (TextView) view.findViewById(R.id.tq_dialog_msg);
			if (mMessageView != null) {
				if (mMessage != null) {
					mMessageView.setText(mMessage);
					scrollView.setVisibility(android.view.View.VISIBLE);
				} else {
					scrollView.setVisibility(android.view.View.GONE);
				}
			}
		}

		/**
		 * Each button is shown only if it has text. A tap runs its listener, if any, and then
		 * always dismisses the dialog. buttonCount and mLastButton decide the dividers and the
		 * background below.
		 */
		private void setupButton(View view) {

			int buttonCount = 0;

			Button mLastButton = null;
			mButtonPositive = (Button) view.findViewById(R.id.tq_dialog_ok);
			if (mButtonPositiveText != null) {
				mButtonPositive.setText(mButtonPositiveText);
				mButtonPositive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mButtonPositiveListener != null) {
							mButtonPositiveListener.onClick(mDialogInterface, DialogInterface.BUTTON_POSITIVE);
						}
						mDialogInterface.dismiss();
					}
				});
				mLastButton = mButtonPositive;
				buttonCount++;
			} else {
				mButtonPositive.setVisibility(android.view.View.GONE);
			}

			mButtonNeutral = (Button) view.findViewById(R.id.tq_dialog_middle);
			if (mButtonNeutralText != null) {
				mButtonNeutral.setText(mButtonNeutralText);
				mButtonNeutral.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mButtonNeutralListener != null) {
							mButtonNeutralListener.onClick(mDialogInterface, DialogInterface.BUTTON_NEUTRAL);
						}
						mDialogInterface.dismiss();
					}
				});
				mLastButton = mButtonNeutral;
				buttonCount++;
			} else {
				mButtonNeutral.setVisibility(android.view.View.GONE);
			}

			mButtonNegative = (Button) view.findViewById(R.id.tq_dialog_cancel);
			if (mButtonNegativeText != null) {
				mButtonNegative.setText(mButtonNegativeText);
				view.findViewById(R.id.tq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mButtonNegativeListener != null) {
							mButtonNegativeListener.onClick(mDialogInterface, DialogInterface.BUTTON_NEGATIVE);
						}
						mDialogInterface.dismiss();
					}
				});

				mLastButton = mButtonNegative;
				buttonCount++;
			} else {
				mButtonNegative.setVisibility(android.view.View.GONE);
			}

			// With a single button it gets the background rounded on both sides, and neither
			// divider is needed.
			if (buttonCount == 1 && mLastButton != null) {
				mLastButton.setBackgroundResource(R.drawable.tq_dialog_btn_lr);
				view.findViewById(R.id.tq_dialog_diveder1).setVisibility(android.view.View.GONE);
				view.findViewById(R.id.tq_dialog_diveder2).setVisibility(android.view.View.GONE);
			} else if (buttonCount == 2) {
				if (mButtonNegativeText != null) {
					view.findViewById(R.id.tq_dialog_diveder1).setVisibility(android.view.View.GONE);
					view.findViewById(R.id.tq_dialog_diveder2).setVisibility(android.view.View.VISIBLE);

				} else {
					view.findViewById(R.id.tq_dialog_diveder1).setVisibility(android.view.View.VISIBLE);
					view.findViewById(R.id.tq_dialog_diveder2).setVisibility(android.view.View.GONE);
				}
			} else if (buttonCount == 3) {
				view.findViewById(R.id.tq_dialog_diveder1).setVisibility(android.view.View.VISIBLE);
				view.findViewById(R.id.tq_dialog_diveder2).setVisibility(android.view.View.VISIBLE);
			}
			View mButtonPanel = view.findViewById(R.id.buttonPanel);
			// With no buttons at all, the whole button bar is hidden.
			mButtonPanel.setVisibility(buttonCount == 0 ? android.view.View.GONE : android.view.View.VISIBLE);

		}

		/**
		 * Returns null for an unknown id, or before create() has looked the buttons up.
		 */
		public Button getButton(int whichButton) {
			Button button = null;
			switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				button = mButtonPositive;
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				button = mButtonNegative;
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				button = mButtonNeutral;
				break;
			}
			return button;
		}

		public AldelinAlertDialog show() {
			AldelinAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
