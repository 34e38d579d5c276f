/*
 * Shows a full-width dialog that lists organizations as radio rows, marks the one whose id matches
 * the caller's selected id, and reports a tap on a different organization to a listener together
 * with an opaque tag. showOrganizations copies the given list into the dialog's own list, stores
 * the tag and selected id, refreshes the adapter and shows the dialog. The inner adapter reads
 * those shared fields directly. Every row tap dismisses the dialog, and the selected id changes
 * only on the next showOrganizations call.
 */
package com.aldelin.linkage.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Organization;
import com.aldelin.linkage.util.CollectionUtils;

import java.util.ArrayList;

public class OrganizationDialog {

  private Dialog dialog;
  private ListView listView;
  private OrganizationAdapter adapter;

  private ArrayList<Organization> organizations;

  private long selectedId;
  /**
   * Opaque value stored by showOrganizations and handed back unchanged with the selected
   * organization.
   */
  private Object selectedTag;
  private Context context;
  private OnOrganizationSelectListener listener;

  public OrganizationDialog(Context context) {
    this.context = context;
    initDialog(context);
  }

  public OrganizationDialog(Context context, OnOrganizationSelectListener listener) {
    this.context = context;
    this.listener = listener;
    initDialog(context);
  }

  public void setListener(OnOrganizationSelectListener listener) {
    this.listener = listener;
  }

  private void initDialog(Context context) {
    dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_organization, null);
    view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
    dialog.setContentView(view);
    listView = (ListView)view.findViewById(R.id.listview);
    adapter = new OrganizationAdapter();
    listView.setAdapter(adapter);

  }

  public void show() {
    adapter.notifyDataSetChanged();
    dialog.show();
  }

  public void showOrganizations(ArrayList<Organization> organizations, Object selectedTag, long id) {
    // The list is created once and then cleared and refilled on each call, so the adapter keeps
    // reading the same list object.
    if(this.organizations == null) {
      this.organizations = new ArrayList<Organization>();
    }
    this.organizations.clear();
    this.organizations.addAll(organizations);
    this.selectedTag = selectedTag;
    this.selectedId = id;
    adapter.notifyDataSetChanged();
    dialog.show();
  }

  public interface OnOrganizationSelectListener {

    public void OnOrganizationSelect(Organization organization, Object tag);
  }

  private void dismissDialog() {
    if(dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  class OrganizationAdapter extends BaseAdapter implements View.OnClickListener {

    @Override
    public int getCount() {
      return CollectionUtils.isEmpty(organizations) ? 0 : organizations.size();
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
      // A new row stores its holder as the view's tag inside OrganizationViewHolder.create, which
      // is how a recycled row gets its holder back in the else branch.
      OrganizationViewHolder holder = null;
      if(contentView == null) {
        contentView = LayoutInflater.from(context).inflate(R.layout.item_organization, parent, false);
        holder = OrganizationViewHolder.create(contentView);
      }else {
        holder = (OrganizationViewHolder)contentView.getTag();
      }
      Organization organization = organizations.get(position);
      if(organization.id == selectedId) {
        holder.radioButton.setChecked(true);
      }else {
        holder.radioButton.setChecked(false);
      }
      holder.nameView.setText(organization.orgName);
      // The position goes under a separate key so the plain tag still holds the holder, and
      // onClick can map the tapped row back to its organization.
      contentView.setTag(R.id.position, position);
      contentView.setOnClickListener(this);
      return contentView;
    }


    @Override
    public void onClick(View v) {
      int position = (Integer)v.getTag(R.id.position);
      Organization organization = organizations.get(position);
      // Tapping the organization that is already selected sends no callback; in either case the
      // dialog closes.
      if(organization.id != selectedId) {
        if(listener != null) {
          listener.OnOrganizationSelect(organization, selectedTag);
        }
      }
      dismissDialog();
    }

  }

  private static class OrganizationViewHolder {

    public static OrganizationViewHolder create(View view) {
      OrganizationViewHolder holder = new OrganizationViewHolder();
      holder.radioButton = (RadioButton)view.findViewById(R.id.org_select);
      holder.nameView = (TextView)view.findViewById(R.id.org_name);
      view.setTag(holder);
      return holder;
    }

    RadioButton radioButton;
    TextView nameView;
  }
}
