/*
 * Lists medal explanations passed in through the medal_list intent extra, one row per MedalEntity
 * with its name and description. launch puts the list into the intent, onCreate reads it back
 * before building the ListView, and the adapter renders each row. Each description is prefixed
 * with the medal's own text, styled by a shared span from buildDescriptionContentText. Tapping the
 * top bar scrolls back to the first row.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.MedalEntity;
import com.aldelin.linkage.ui.base.ActionBarActivity;

import java.util.ArrayList;

public class MedalExplainActivity extends ActionBarActivity {
	private ListView mListView;
	private ArrayList<MedalEntity> mMedals = new ArrayList<MedalEntity>();
	private MedalExplainAdapter mAdapter;
	
	/**
	 * Created lazily on first use and reused for every row.
	 */
	ClickableSpan clickableSpan = null;
	
	public static void launch(Activity activity,ArrayList<MedalEntity> medals) {
		Intent intent = new Intent(activity, MedalExplainActivity.class);
		// The list travels as a Serializable extra, so MedalEntity must be serializable and the
		// receiver casts it back to ArrayList.
		intent.putExtra("medal_list", medals);
		activity.startActivity(intent);
	}
	
	private void processIntent(Intent intent) {
		mMedals = (ArrayList<MedalEntity>) getIntent().getSerializableExtra("medal_list");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		setContentView(R.layout.activity_medal_explain);
		processIntent(getIntent());
		setTitle(R.string.get_instructions);
		initView();
	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.list_medal);
		mAdapter = new MedalExplainAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Kept in each row's tag so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView nameView;
        public TextView contentView;
    }
	
	class MedalExplainAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMedals.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MedalExplainActivity.this).inflate(R.layout.item_medal_explain, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			}else{
                holder = (ViewHolder) convertView.getTag();
            }
			
			MedalEntity info = mMedals.get(position);
			if (info != null) {
				if (info.medalName != null) {
					holder.nameView.setText(info.medalName);
				} else {
					holder.nameView.setText("");
				}
				
				// Both fields are required; if either is null the content is set to empty text.
				if (info.medalDescribe != null && info.description != null) {
					holder.contentView.setText(buildDescriptionContentText(info.medalDescribe));
					holder.contentView.append(info.description);
				} else {
					holder.contentView.setText("");
				}
			}
			
			return convertView;
		}
		
	}
	
	protected CharSequence buildDescriptionContentText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
        	// Example: "Helper" becomes "Helper： ", and the span covers all 8 characters.
        	String content = text + "： ";
            SpannableString str = new SpannableString(content);
            if (clickableSpan == null) {
                // Its onClick does nothing; updateDrawState drops the underline and applies
                // text_color_primary, so the prefix reads as plain colored text.
                clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.text_color_primary));
                    }
                };
            }
            str.setSpan(clickableSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return str;
        }
    }

	@Override
	public void onTopBarClickListener() {
		if(mAdapter != null){
			// Scrolls the list back to its first row.
			mListView.setSelection(0);
		}
	}
}
