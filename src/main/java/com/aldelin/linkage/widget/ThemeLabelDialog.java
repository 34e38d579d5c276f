/*
 * Lets the user pick a theme label from a full-width list whose first row is a synthetic "empty"
 * label, and reports the pick to a listener. showWithSelection builds the dialog on first use,
 * copies the given labels, matches the requested id to a label and reports it right away, but it
 * does not display the dialog. show displays the dialog afterwards and does nothing before the
 * dialog exists. The inner adapter shares selectedId to tick the matching row, and a row tap
 * updates it, notifies the listener and dismisses the dialog.
 */
package com.aldelin.linkage.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.ThemeLabel;
import com.aldelin.linkage.util.CollectionUtils;

import java.util.ArrayList;

public class ThemeLabelDialog implements View.OnClickListener {

  private Activity activity;
  private Dialog dialog;

  private ArrayList<ThemeLabel> themes;
  private ListView listView;
  private ThemeAdapter adapter;
  private OnThemeSelectListener listener;
  /**
   * Zero means nothing is selected; the empty label uses Integer.MIN_VALUE, which keeps it
   * distinct from zero.
   */
  private long selectedId;
  //the emptyLabel represent the empty value.
  private ThemeLabel emptyLabel;

  public ThemeLabelDialog(Activity activity) {
    this.activity = activity;
  }

  public ThemeLabelDialog(Activity activity, OnThemeSelectListener onThemeSelectListener) {
    this.activity = activity;
    this.listener = onThemeSelectListener;
  }

  private void initDialog() {
    createEmptyLabel();
    dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
    View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_theme, null);
    contentView.setMinimumWidth(activity.getResources().getDisplayMetrics().widthPixels);
    dialog.setContentView(contentView);

    listView = (ListView) contentView.findViewById(R.id.listview);
    adapter = new ThemeAdapter();
    listView.setAdapter(adapter);
    contentView.findViewById(R.id.content_out).setOnClickListener(this);
    contentView.findViewById(R.id.theme_select_header).setOnClickListener(this);
  }

  private void createEmptyLabel() {
    this.emptyLabel = new ThemeLabel();
    // This id marks the empty row, and isEmptyLabel checks for it.
    emptyLabel.id = Integer.MIN_VALUE;
    emptyLabel.name = activity.getString(R.string.theme_empty);
  }

  public void setListener(OnThemeSelectListener listener) {
    this.listener = listener;
  }

  public void show() {
    if (dialog != null) {
      adapter.notifyDataSetChanged();
      dialog.show();
    }
  }

  public void showWithSelection(long selectedThemeId, ArrayList<ThemeLabel> themeLabels) {
    if (dialog == null) {
      initDialog();
    }
    if (this.themes == null) {
      this.themes = new ArrayList<ThemeLabel>();
    }
    themes.clear();
    if (themeLabels != null) {
      themes.addAll(themeLabels);
    }
    ThemeLabel selectLabel = null;
    // With no themes or an id of 0, the selection stays null, so selectedId becomes 0 and the
    // listener receives null; an id that matches no theme gives the same result.
    if (themes.size() > 0 && selectedThemeId != 0) {
      if (isEmptyLabel(selectedThemeId)) {
        selectLabel = emptyLabel;
      } else {
        for (int i = 0; i < themes.size(); i++) {
          if (themes.get(i).id == selectedThemeId) {
            selectLabel = themes.get(i);
            break;
          }
        }
      }
    }
    this.selectedId = selectLabel == null ? 0 : selectLabel.id;
    if (this.listener != null) {
      listener.onThemeSelected(selectLabel);
    }
  }

  public long getSelectedId() {
    return selectedId;
  }

  public ArrayList<ThemeLabel> getThemes() {
    return themes;
  }

  public boolean isEmptyLabel(long id) {
    // Before the first showWithSelection the empty label does not exist yet, so every id returns
    // false.
    if (emptyLabel != null && emptyLabel.id == id) {
      return true;
    } else {
      return false;
    }
  }

  private void dismissDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  public interface OnThemeSelectListener {

    public void onThemeSelected(ThemeLabel themeLabel);
  }

  class ThemeAdapter extends BaseAdapter implements View.OnClickListener {

    @Override
    public int getCount() {
      // The extra row is the empty label at position 0, shown only when there is at least one
      // theme; three themes give four rows, and row 2 shows themes.get(1).
      return CollectionUtils.isEmpty(themes) ? 0 : themes.size() + 1;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
      ThemeViewHolder holder;
      if (contentView == null) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.item_theme_label, parent, false);
        holder = ThemeViewHolder.create(contentView);
      } else {
        holder = (ThemeViewHolder) contentView.getTag();
      }
      ThemeLabel label = position == 0 ? emptyLabel : themes.get(position - 1);
      holder.hotView.setVisibility(label.isHot() ? View.VISIBLE : View.GONE);
      holder.labelView.setText(label.name);
      holder.selectedIcon.setVisibility(label.id == selectedId ? View.VISIBLE : View.GONE);
      // The position is stored under its own key because the view's plain tag holds the
      // ThemeViewHolder.
      contentView.setTag(R.id.position, position);
      contentView.setOnClickListener(this);
      return contentView;
    }

    @Override
    public void onClick(View v) {
      int position = (Integer) v.getTag(R.id.position);
      // A tap always updates the selection and notifies the listener, even if the row was already
      // selected.
      selectedId = position == 0 ? emptyLabel.id : themes.get(position - 1).id;
      if (listener != null) {
        listener.onThemeSelected(position == 0 ? emptyLabel : themes.get(position - 1));
      }
      dismissDialog();
    }

  }

  private static class ThemeViewHolder {
    TextView labelView;
    View selectedIcon;
    View hotView;
    View divider;

    public static ThemeViewHolder create(View view) {
      ThemeViewHolder holder = new ThemeViewHolder();
      holder.labelView = (TextView) view.findViewById(R.id.theme_label);
      holder.hotView = view.findViewById(R.id.hot);
      holder.selectedIcon = view.findViewById(R.id.icon_selected);
      holder.divider = view.findViewById(R.id.divider);
      view.setTag(holder);
      return holder;
    }

  }

  @Override
  public void onClick(View v) {
    // Only a tap outside the content closes the dialog here; the header is registered too, but its
    // taps reach the default branch and do nothing.
    switch (v.getId()) {
      case R.id.content_out:
        dismissDialog();
        break;
      default:
        break;
    }
  }
}
