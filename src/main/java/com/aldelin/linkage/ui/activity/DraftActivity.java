/*
 * Lists the signed-in user's saved drafts of type 1 from the local greenDAO store, newest first,
 * and lets the user select several and delete them. onCreate builds the query once. onResume
 * reruns it, marks each loaded draft as read and returns to browse mode. changeMode and
 * updateSelectAllView keep the action button, the select-all bar and the delete bar in step with
 * mEditMode and mSelectDraftList, and the adapter reads that same pair to draw the check marks.
 * Tapping a row either toggles its selection or opens the draft for editing.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Draft;
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.greendao.DraftDao;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.ActionButton;

import java.util.ArrayList;

import org.greenrobot.greendao.query.Query;

public class DraftActivity extends ActionBarActivity implements DialogInterface.OnClickListener,
        View.OnClickListener {

  private ListView mListView;
  /**
   * Only true while mDraftList is non-empty, because changeMode forces it to false otherwise.
   */
  private boolean mEditMode;
  private DraftAdapter mDraftAdapter;
  private LinearLayout mEmptyView;
  private TextView mError;
  private ArrayList<Draft> mDraftList;
  /**
   * Holds drafts taken from mDraftList and is matched with indexOf, so lookups use Draft's equals.
   * It is emptied on every mode change and after a delete.
   */
  private ArrayList<Draft> mSelectDraftList;
  private ActionButton mRightButton;
  private View mSelectAllLayout;
  private TextView mSelectAllText;
  private View mSelectAll;
  private View mDeleteLayout;
  private DraftDao mDraftDao;
  private Query<Draft> mDraftQuery;
  private Dialog mDeleteDialog;

  public static void launch(Activity activity) {
    Intent intent = new Intent(activity, DraftActivity.class);
    activity.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    needSession();
    setContentView(R.layout.activity_draft);
    setTitle(R.string.draft);
    initActionBar();
    mListView = (ListView) findViewById(R.id.listview);
    mDraftAdapter = new DraftAdapter();
    mListView.setAdapter(mDraftAdapter);
    mEmptyView = (LinearLayout) findViewById(R.id.ll_reload);
    mError = (TextView) findViewById(R.id.tv_error);
    mSelectAllLayout = findViewById(R.id.select_all_layout);
    mSelectAll = findViewById(R.id.select_all);
    mSelectAllText = (TextView) findViewById(R.id.select_all_text);
    mDeleteLayout = findViewById(R.id.delete);
    mDeleteLayout.setOnClickListener(this);
    mSelectAll.setOnClickListener(this);
    mDraftList = new ArrayList<>();
    mSelectDraftList = new ArrayList<>();
    mDraftDao = App.getApplication().getDaoSession().getDraftDao();
    // Built once and reused by each list() call, filtering on type 1 and the current user's id,
    // newest date first; the user id is taken once, here.
    mDraftQuery = mDraftDao.queryBuilder()
        .where(DraftDao.Properties.type.eq(1), DraftDao.Properties.userId.eq(user.getId()))
        .orderDesc(DraftDao.Properties.date).build();
  }

  private void initActionBar() {
    ActionBarHost.ActionItem editItem =
        new ActionBarHost.ActionItem(getString(R.string.edit), 0, new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Toggles the mode, but changeMode turns the request back to browse mode when there
            // are no drafts, so tapping with an empty list has no effect.
            changeMode(!mEditMode);
          }
        });
    mRightButton = mActionBarHost.addIconActionButton(editItem);
  }

  @Override public void onResume() {
    super.onResume();
    // The list is refilled from the store on every resume, so it matches the database each time
    // the screen comes back to the front.
    mDraftList.clear();
    mDraftList.addAll(mDraftQuery.list());
    updateRead();
    // Also clears any selection left from before the screen was paused.
    changeMode(false);
  }

  @Override public void onTopBarClickListener() {
    mListView.setSelection(0);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.select_all:
        mSelectDraftList.clear();
        // Acts as a toggle: when every draft is already selected, the list stays cleared;
        // otherwise all drafts are chosen. For example, with 3 drafts and 1 selected, the button
        // is not selected, so all 3 are added.
        if (!mSelectAll.isSelected()) {
          mSelectDraftList.addAll(mDraftList);
        }
        updateSelectAllView();
        mDraftAdapter.notifyDataSetChanged();
        break;

      case R.id.delete:
        showDeleteDialog();
        break;

      default:
        break;
    }
  }

  /**
   * Only the dialog's "done" button is wired to this listener, since the cancel button has a null
   * listener. Each selected draft is deleted by its key, then the list is requeried so it matches
   * the store.
   */
  @Override public void onClick(DialogInterface dialog, int which) {
    int size = mSelectDraftList.size();
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        mDraftDao.deleteByKey(mSelectDraftList.get(i).getId());
      }
      mSelectDraftList.clear();
      mDraftList.clear();
      mDraftList.addAll(mDraftQuery.list());
    }
    // Leaves edit mode even when nothing was selected, which also clears the selection and
    // refreshes the bars.
    changeMode(false);
  }

  /**
   * Each draft still at read state 0 is set to 1 and written back with its own update call, so
   * opening the list marks everything in it as read.
   */
  private void updateRead() {
    Draft draft;
    int size = mDraftList.size();
    for (int i = 0; i < size; i++) {
      draft = mDraftList.get(i);
      if (draft.getReadState() == 0) {
        draft.setReadState(1);
        mDraftDao.update(draft);
      }
    }
  }

  private void showDeleteDialog() {
    // The dialog is built once and kept. Note that the positive slot holds cancel and the negative
    // slot holds the confirming "done".
    if (mDeleteDialog == null) {
      CustomDialog.Builder builder = new CustomDialog.Builder(this);
      builder.setMessage(R.string.delete_draft_comfirm);
      builder.setPositiveButton(R.string.cancel, null);
      builder.setNegativeButton(R.string.done, this);
      mDeleteDialog = builder.create();
    }
    // The dialog only appears when something is selected, so an empty selection makes the delete
    // tap do nothing.
    if (mSelectDraftList.size() > 0) {
      mDeleteDialog.show();
    }
  }

  private void changeMode(boolean editMode) {
    mEditMode = CollectionUtils.isEmpty(mDraftList) ? false : editMode;
    mDraftAdapter.notifyDataSetChanged();
    if (mEditMode) {
      mRightButton.setText(getString(R.string.cancel));
      mDeleteLayout.setVisibility(View.VISIBLE);
      mSelectAllLayout.setVisibility(View.VISIBLE);
      mEmptyView.setVisibility(View.GONE);
    } else {
      // The empty-state view appears only in browse mode with no drafts, and its text and top icon
      // are set again on each call.
      mEmptyView.setVisibility(
          CollectionUtils.isEmpty(mDraftList) ? View.VISIBLE : View.GONE);
      mError.setText(R.string.empty_list);
      Drawable drawable = getResources().getDrawable(R.drawable.ic_no_data);
      if (drawable != null) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mError.setCompoundDrawables(null, drawable, null, null);
      }
      // The button text goes blank when there is nothing to edit, so the action item shows no
      // label.
      mRightButton.setText(CollectionUtils.isEmpty(mDraftList) ? "" : getString(R.string.edit));
      mDeleteLayout.setVisibility(View.GONE);
      mSelectAllLayout.setVisibility(View.GONE);
    }
    mSelectDraftList.clear();
    updateSelectAllView();
  }

  private void updateSelectAllView() {
    if (mSelectDraftList.size() > 0) {
      mDeleteLayout.setEnabled(true);
    } else {
      mDeleteLayout.setEnabled(false);
    }
    // The check compares sizes only. With no drafts, 0 equals 0, so select-all shows as selected,
    // but the bar is hidden in that case.
    if (mDraftList.size() == mSelectDraftList.size()) {
      mSelectAll.setSelected(true);
      mSelectAllText.setText(R.string.select_none);
    } else {
      mSelectAll.setSelected(false);
      mSelectAllText.setText(R.string.select_all);
    }
  }

  class DraftAdapter extends BaseAdapter implements View.OnClickListener {

    @Override public int getCount() {
      return CollectionUtils.isEmpty(mDraftList) ? 0 : mDraftList.size();
    }

    @Override public Object getItem(int position) {
      // Rows read drafts straight from mDraftList by position, so this adapter hands out no item
      // objects.
      return null;
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      DraftViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(DraftActivity.this).inflate(R.layout.item_draft, null);
        holder = new DraftViewHolder();
        holder.selectView = convertView.findViewById(R.id.draft_select);
        holder.typeText = (TextView) convertView.findViewById(R.id.draft_type);
        holder.dateText = (TextView) convertView.findViewById(R.id.draft_date);
        holder.contentText = (TextView) convertView.findViewById(R.id.draft_content);
        convertView.setTag(holder);
      } else {
        holder = (DraftViewHolder) convertView.getTag();
      }
      Draft draft = mDraftList.get(position);
      // Every row gets the same type label, whatever the draft holds.
      holder.typeText.setText(R.string.clue);
      holder.dateText.setText(DateFormatUtil.formatDate(draft.getDate().getTime()));
      holder.contentText.setText(draft.getContent());

      if (mEditMode) {
        holder.selectView.setVisibility(View.VISIBLE);
        if (mSelectDraftList.indexOf(draft) >= 0) {
          holder.selectView.setSelected(true);
        } else {
          holder.selectView.setSelected(false);
        }
      } else {
        holder.selectView.setVisibility(View.GONE);
      }

      // The position goes under the R.id.position key because the plain tag already holds the view
      // holder. The one shared click listener uses it to find the row's draft.
      convertView.setTag(R.id.position, position);
      convertView.setOnClickListener(this);
      return convertView;
    }

    @Override public void onClick(View v) {
      Draft draft = mDraftList.get((Integer) v.getTag(R.id.position));
      // In edit mode a tap adds or removes the draft from the selection. In browse mode it opens
      // the draft for editing, but only when the user's gag state is 0; any other state shows a
      // toast instead.
      if (mEditMode) {
        int index = mSelectDraftList.indexOf(draft);
        if (index >= 0) {
          mSelectDraftList.remove(index);
        } else {
          mSelectDraftList.add(draft);
        }
        updateSelectAllView();
        mDraftAdapter.notifyDataSetChanged();
      } else {
        if (user.getGagState() == 0) {
          AddClueActivity.launchFromDraft(DraftActivity.this, draft.getId());
        } else {
          ToastUtil.showToast(DraftActivity.this, R.string.prompt_banned);
        }
      }
    }
  }

  class DraftViewHolder {
    View selectView;
    TextView typeText;
    TextView dateText;
    TextView contentText;
  }
}
