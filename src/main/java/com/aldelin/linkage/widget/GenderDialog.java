/*
 * Shows a full-width, untitled dialog with two tappable rows that choose between the localized
 * "man" and "woman" strings, and reports the chosen string to an optional listener. The
 * constructor builds the view once through initDialog. showWithGender sets the current choice and
 * syncs both radio buttons before showing the dialog, while show just shows the last state again.
 * A tap on either row updates the shared selectedGender, re-syncs the radios, notifies the
 * listener only when the choice changed, and then always dismisses the dialog.
 */
package com.aldelin.linkage.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.aldelin.linkage.R;

public class GenderDialog implements View.OnClickListener{

  private Dialog dialog;

  private String manLabel;
  private String womanLabel;
  /**
   * Holds one of the two label strings or whatever value the caller passed in; null or any other
   * value leaves both radios unchecked.
   */
  private String selectedGender;

  private RadioButton manRadio;
  private RadioButton womanRadio;
  private OnGenderSelectListener listener;

  public GenderDialog(Context context) {
    initDialog(context);
  }

  public GenderDialog(Context context, OnGenderSelectListener listener) {
    this.listener = listener;
    initDialog(context);
  }

  public void setOnSelectListener(OnGenderSelectListener listener) {
    this.listener = listener;
  }


  private void initDialog(Context context) {
    dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_gender, null);
    // Stretching the view to the screen width makes the translucent, title-less dialog span the
    // whole display.
    view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
    dialog.setContentView(view);

    manLabel = context.getResources().getString(R.string.man);
    womanLabel = context.getResources().getString(R.string.woman);
    manRadio = (RadioButton)view.findViewById(R.id.man_select);
    womanRadio = (RadioButton)view.findViewById(R.id.woman_select);
    // Clicks are taken on the row layouts rather than on the radio buttons, so onClick switches on
    // these two ids.
    view.findViewById(R.id.woman_layout).setOnClickListener(this);
    view.findViewById(R.id.man_layout).setOnClickListener(this);
  }

  public void show() {
    dialog.show();
  }

  public void showWithGender(String gender) {
    selectedGender = gender;
    updateRadioButtons();
    dialog.show();
  }

  private void updateRadioButtons() {
    if(womanLabel.equals(selectedGender)) {
      womanRadio.setChecked(true);
    } else {
      womanRadio.setChecked(false);
    }
    if(manLabel.equals(selectedGender)) {
      manRadio.setChecked(true);
    }else {
      manRadio.setChecked(false);
    }
  }

  public interface OnGenderSelectListener {

    public void onOrganizationSelect(String selectedGender);
  }

  private void dismissDialog() {
    if(dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.woman_layout:
        // Tapping the row that is already selected sends no callback, but the tap still reaches
        // dismissDialog.
        if(!womanLabel.equals(selectedGender)) {
          selectedGender = womanLabel;
          updateRadioButtons();
          if(listener != null) {
            listener.onOrganizationSelect(womanLabel);
          }
        }
        break;
      case R.id.man_layout:
        if(!manLabel.equals(selectedGender)) {
          selectedGender = manLabel;
          updateRadioButtons();
          if(listener != null) {
            listener.onOrganizationSelect(manLabel);
          }
        }
        break;
      default:
        break;
    }
    dismissDialog();
  }
}
