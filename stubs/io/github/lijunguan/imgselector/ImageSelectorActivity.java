/* Stand-in for the image selector io.github.lijunguan.imgselector (not served by any registry): a small
   working replacement with only the members this app calls. */
package io.github.lijunguan.imgselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Grid of the device's images (newest first), opened by {@link ImageSelector}. In single mode a tap returns
 * that image; in multiple mode taps mark up to the maximum count and the done button returns them.
 * The optional first cell takes a photo and returns it. The result carries the paths under
 * {@link #EXTRA_RESULT}.
 */
public class ImageSelectorActivity extends Activity {

    static final String EXTRA_MULTIPLE = "multiple";
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_SPAN_COUNT = "span_count";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_TOOLBAR_COLOR = "toolbar_color";
    static final String EXTRA_RESULT = "selected_result";

    private static final int REQUEST_CAMERA = 1;

    private boolean mMultiple;
    private int mMaxCount;
    private boolean mShowCamera;
    private int mCellSize;
    private final ArrayList<String> mImages = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private TextView mDoneView;
    private BaseAdapter mAdapter;
    private File mCaptureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCaptureFile = (File) savedInstanceState.getSerializable("capture_file");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        mMultiple = intent.getBooleanExtra(EXTRA_MULTIPLE, true);
        mMaxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 9);
        mShowCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        int spanCount = intent.getIntExtra(EXTRA_SPAN_COUNT, 3);
        mCellSize = getResources().getDisplayMetrics().widthPixels / spanCount;
        int padding = dp(12);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(intent.getIntExtra(EXTRA_TOOLBAR_COLOR, 0xFF333333));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(padding, padding, padding, padding);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (mMultiple) {
            mDoneView = new TextView(this);
            mDoneView.setTextColor(Color.WHITE);
            mDoneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mDoneView.setPadding(padding, padding, padding, padding);
            mDoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mSelected.isEmpty()) {
                        finishWith(mSelected);
                    }
                }
            });
            bar.addView(mDoneView);
            updateDoneView();
        }
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(spanCount);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) mAdapter.getItem(position);
                if (path == null) {
                    takePhoto();
                } else if (!mMultiple) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(path);
                    finishWith(result);
                } else {
                    toggle(path);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        loadImages();
    }

    /**
     * Reads the paths of all images in external storage, newest first.
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    mImages.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void toggle(String path) {
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mMaxCount) {
            mSelected.add(path);
        } else {
            Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        updateDoneView();
        mAdapter.notifyDataSetChanged();
    }

    private void updateDoneView() {
        mDoneView.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    private void takePhoto() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        mCaptureFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCaptureFile != null
                && mCaptureFile.exists()) {
            // The new photo is added to the media store so that it shows in the gallery too.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mCaptureFile)));
            ArrayList<String> result = new ArrayList<>();
            result.add(mCaptureFile.getAbsolutePath());
            finishWith(result);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCaptureFile != null) {
            outState.putSerializable("capture_file", mCaptureFile);
        }
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The camera cell (item null) if shown, then one square cell per image with a check mark
     * when selected.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return mShowCamera ? (position == 0 ? null : mImages.get(position - 1)) : mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(ImageSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
                ImageView image = new ImageView(ImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView label = new TextView(ImageSelectorActivity.this);
                label.setTextColor(Color.WHITE);
                label.setBackgroundColor(0x80000000);
                label.setPadding(dp(6), dp(2), dp(6), dp(2));
                cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView label = (TextView) cell.getChildAt(1);
            FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) label.getLayoutParams();
            String path = (String) getItem(position);
            if (path == null) {
                Glide.clear(image);
                image.setImageDrawable(null);
                cell.setBackgroundColor(Color.DKGRAY);
                label.setText("拍照");
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                labelParams.gravity = Gravity.CENTER;
                label.setVisibility(View.VISIBLE);
            } else {
                cell.setBackgroundColor(Color.LTGRAY);
                Glide.with(ImageSelectorActivity.this).load(new File(path)).centerCrop().into(image);
                label.setText("\u2713");
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                labelParams.gravity = Gravity.TOP | Gravity.END;
                label.setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
            }
            label.setLayoutParams(labelParams);
            return cell;
        }
    }
}
