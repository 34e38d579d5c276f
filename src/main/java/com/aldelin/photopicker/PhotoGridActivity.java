/*
 * A photo picker screen that shows a grid of photos and a sliding list of photo folders, loaded
 * through loader callbacks, in one of two modes chosen by the "type" extra. In select mode the
 * user checks up to "count" photos, and finishing returns them as a list under RESULT_LIST. In cut
 * mode the chosen or newly taken photo is sent to a crop step, and the cropped file's path is
 * returned under RESULT_PHOTO. A camera capture is written to the file held in photoTakeFile,
 * which is saved across recreation, and the file is added to the media library when the camera
 * returns. The package-private fields and final methods are open to the loader callbacks and item
 * listeners, which are constructed with this activity.
 */
package com.aldelin.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.mobilelibrary.R;
import com.aldelin.slideback.SwipeBackActivity;
import com.aldelin.util.ClickFilter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示图片列表的页面
 */
public class PhotoGridActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Result extra keys read by callers such as PhotoPickActivity.
     */
    public static final String RESULT_PHOTO = "photo";
    public static final String RESULT_LIST = "photo_list";
    public static final int REQUEST_VIEW_CODE = 20001;
    public static final int REQUEST_CUT_CODE = 6709; /// 裁切照片
    public static final int REQUEST_TAKE_PHOTO = 20003; /// 调用系统相机

    /**
     * 选择模式
     */
    public static final int TYPE_SELECT = 0;
    /**
     * 裁切模式
     */
    public static final int TYPE_CUT = 1;

    /**
     * 照片目录列表
     */
    private ListView photoDirListView;
    /**
     * 照片列表
     */
    private GridView photoGridView;
    /**
     * 照片目录列表
     */
    List<PhotoDir> photoDirList;
    /**
     * 照片路径列表
     */
    List<PhotoItem> photoList;
    /**
     * 已选择的照片
     */
    ArrayList<PhotoItem> checkedPhotoList = new ArrayList<PhotoItem>();
    /**
     * 照片目录加载器回调
     */
    LoaderManager.LoaderCallbacks<Cursor> photoDirCallback = new PhotoDirLoaderCallbacks(this);
    /**
     * 照片加载器回调
     */
    LoaderManager.LoaderCallbacks<Cursor> photoListCallback = new PhotoListLoaderCallbacks(this);
    /// Loader id
    int id = 1;
    /**
     * 第一张照片的路径
     */
    String firstPhotoPath;
    /**
     * 当前显示的目录ID
     */
    String currentDirId;
    PhotoGridAdapter photoGridAdapter;
    PhotoDirAdapter photoDirAdapter;
    TextView photoDirButton;
    /**
     * 完成按钮
     */
    private TextView pickFinishButton;
    /**
     * 预览按钮
     */
    private TextView previewButton;
    /**
     * 最多选择的照片数
     */
    int maxCount = 3;

    /// 选择照片模式
    /// 0 是选择照片，1是裁切照片
    int pickType = TYPE_SELECT;

    /// 裁切照片循环索引
    static int CROP_PHOTO_INDEX = 1;

    /**
     * External storage root, used for crop files and as the fallback folder for camera files.
     */
    File CACHE_DIR = Environment.getExternalStorageDirectory();
    String CROP_PHOTO_BASE_NAME = "crop_photo_temp_";


    /**
     * Listeners are created at field initialization and hold this activity.
     */
    private AdapterView.OnItemClickListener photoDirListener = new PhotoDirItemListener(this);
    private AdapterView.OnItemClickListener photoItemListener = new PhotoItemListener(this);

    /**
     * A fast repeated click returns without launching. No count extra is sent, so maxCount falls
     * back to 1.
     */
    public static void launchForCut(Activity context, int requestCode) {
        if (ClickFilter.isFastClick()) {
            return;
        }
        Intent intent = new Intent(context, PhotoGridActivity.class);
        intent.putExtra("type", TYPE_CUT);
        context.startActivityForResult(intent, requestCode);
    }

    public static void launchForPick(Activity context, int requestCode, int count) {
        if (ClickFilter.isFastClick()) {
            return;
        }
        Intent intent = new Intent(context, PhotoGridActivity.class);
        intent.putExtra("type", TYPE_SELECT);
        intent.putExtra("count", count);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path so that a result arriving after the activity was recreated
        // still finds the file the camera wrote.
        if (savedInstanceState != null && savedInstanceState.getString("photo_take_file") != null) {
            photoTakeFile = new File(savedInstanceState.getString("photo_take_file"));
        }

        pickType = getIntent().getIntExtra("type", TYPE_SELECT);
        // A missing count means a single photo can be picked.
        maxCount = getIntent().getIntExtra("count", 1);
        setContentView(R.layout.activity_photo_grid);
        photoDirListView = ((ListView) findViewById(R.id.photo_dir_list));
        photoGridView = (GridView) findViewById(R.id.photo_grid);
        photoDirButton = (TextView) findViewById(R.id.photo_dir_button);
        pickFinishButton = (TextView) findViewById(R.id.finish_button);
        previewButton = (TextView) findViewById(R.id.preview_button);

        photoGridView.setOnItemClickListener(photoItemListener);
        photoDirListView.setOnItemClickListener(photoDirListener);
        photoDirButton.setOnClickListener(this);

        findViewById(R.id.left_btn).setOnClickListener(this);

        // Cut mode hides finish and preview; INVISIBLE keeps their layout space.
        if (pickType == TYPE_SELECT) {
            pickFinishButton.setOnClickListener(this);
            previewButton.setOnClickListener(this);
        } else {
            pickFinishButton.setVisibility(View.INVISIBLE);
            previewButton.setVisibility(View.INVISIBLE);
        }

        // Only photos load at start; folders load on the first tap of the folder button.
        loadPhotoList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoTakeFile != null) {
            outState.putString("photo_take_file", photoTakeFile.getAbsolutePath());
        }
    }

    private void loadPhotoDir() {
        // Loader id 0 is reserved for the folder query and started once; once photoDirList is set,
        // later taps only show the list again.
        if (photoDirList == null) {
            getSupportLoaderManager().initLoader(0, null, photoDirCallback);
        } else {
            updatePhotoDirView();
        }
    }

    /**
     * 加载照片列表
     */
    final void loadPhotoList() {
        // id starts at 1 and grows with each call, so every photo load starts a new loader instead
        // of getting back an existing loader.
        getSupportLoaderManager().initLoader(id++, null, photoListCallback);
    }

    final void updatePhotoDirView() {
        showPhotoDir();
        // The folder adapter is built once from photoDirList and firstPhotoPath; later calls only
        // show and animate the list.
        if (photoDirAdapter == null) {
            photoDirAdapter = new PhotoDirAdapter(this, photoDirList, firstPhotoPath);
            photoDirListView.setAdapter(photoDirAdapter);
        }
    }

    /**
     * 更新界面上的显示内容
     */
    final void updatePhotoGridView() {
        // The first call builds the adapter with the checked list and maxCount; later calls only
        // swap the photo list, so selections carry across folders.
        if (photoGridAdapter == null) {
            photoGridAdapter = new PhotoGridAdapter(this, photoList, checkedPhotoList, maxCount);
            photoGridView.setAdapter(photoGridAdapter);
        } else {
            photoGridAdapter.setPhotoList(photoList);
        }
    }

    public int getPickType() {
        return pickType;
    }

    public void updatePickedPhotoInfo() {
        if (pickType == TYPE_SELECT) {
            // Example: with 2 of 3 checked, the buttons read 完成(2/3) and 预览2; with none checked,
            // preview shows no number.
            pickFinishButton.setText(String.format("完成(%d/%d)", checkedPhotoList.size(), maxCount));
            previewButton.setText("预览" + (checkedPhotoList.size() == 0 ? "" : checkedPhotoList.size()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CUT_CODE:
                    // Finishes whenever the crop returns a non-null "dest", but sets RESULT_OK
                    // only if that path is an existing file.
                    String dest = data.getStringExtra("dest");
                    if (null != dest) {
                        File outputFile = new File(dest);
                        if (outputFile.exists() && outputFile.isFile()) {
                            Intent intent = new Intent();
                            intent.putExtra(RESULT_PHOTO, outputFile.getAbsolutePath());
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    // Returns the same file that was passed to the camera, then clears the field
                    // so the next capture gets a new timestamped name.
                    File file = getCameraPhotoTakeFile();
                    photoTakeFile = null;
                    if (file.exists() && file.isFile()) {
                        /// 刷新媒体库！非常关键！！
                        refreshMedia(file.getAbsolutePath());

                        PhotoItem p = new PhotoItem();
                        p.path = file.getAbsolutePath();
                        // In select mode the capture is added and the pick finishes immediately;
                        // in cut mode it goes to cropping.
                        if (pickType == TYPE_SELECT) {
                            checkedPhotoList.add(p);
                            onFinishPick();
                        } else {
                            toPhotoCropActivity(p);
                        }
                    } else {
                        Toast.makeText(this, "图片缓存失败,请重新拍摄", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

    }

    /**
     * 让本地媒体库刷新图片，以便可以在图库看到保存的图片
     * @param path
     */
    private void refreshMedia(String path) {
        // Broadcasts a scan request for the single file so the media library picks it up.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }


    private File photoTakeFile = null;

    /**
     * 调用系统相机
     */
    final void callCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = getCameraPhotoTakeFile();
        // A leftover file with the same name is removed so the existence check after capture
        // reflects this capture; otherwise the parent folders are created.
        if (file.exists() && file.isFile()) {
            file.delete();
        } else if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // The camera starts only if some activity handles the capture intent; otherwise nothing
        // happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * 跳转到预览页面
     */
    final void toPreviewActivity(PhotoItem item) {
        // The given item comes first, followed by all checked photos, and the preview opens at
        // index 0.
        final ArrayList<String> list = new ArrayList<String>(1);
        if (item != null) {
            list.add(item.path);
        }
        for (PhotoItem p : checkedPhotoList) {
            list.add(p.path);
        }
        if (list.size() > 0) {
            PhotoPreviewActivity.launch(this, list, 0);
        } else {
            toastPickPhoto();
        }
    }

    /**
     * 跳到裁切页面
     */
    final void toPhotoCropActivity(PhotoItem item) {
        // Any stale file at the crop path is deleted before the crop step writes to it.
        File outputFile = getPhotoCropFile();
        if (outputFile.isFile() && outputFile.exists()) {
            outputFile.delete();
        }
        com.soundcloud.android.crop.a.a(item.path, outputFile.getAbsolutePath())
                .a()
                .a(PhotoGridActivity.this);
    }

    /**
     * 获取调用系统照相机缓存的文件
     * @return
     */
    private File getCameraPhotoTakeFile() {
        // The name is built once per capture from a 14-digit second-resolution timestamp and
        // reused until onActivityResult clears it.
        if (photoTakeFile == null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // Mounted external storage gets DCIM/Camera; otherwise the file goes directly under
            // CACHE_DIR.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                /// 存在外卖SD卡
                /// 保存到额外的SD卡
                photoTakeFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/DCIM/Camera/" + dateFormat.format(new Date()) + ".jpg");
            } else {
                /// 不存在外卖SD卡
                /// 保存到缓存目录
                photoTakeFile = new File(CACHE_DIR + "/" + dateFormat.format(new Date()) + ".jpg");
            }
        }
        return photoTakeFile;
    }

    private File getPhotoCropFile() {
        // Example: index 9 gives crop_photo_temp_9.jpg and the index wraps to 1, so names cycle
        // through 1 to 9 and the tenth crop reuses the first name. The index is static and shared
        // by every instance in the process.
        File outputFile = new File(CACHE_DIR, CROP_PHOTO_BASE_NAME + CROP_PHOTO_INDEX + ".jpg");
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        CROP_PHOTO_INDEX++;
        if (CROP_PHOTO_INDEX > 9) {
            /// 仅保留最近的9个裁切图片缓存
            CROP_PHOTO_INDEX = 1;
        }
        return outputFile;
    }


    /**
     * 显示照片目录列表
     */
    private void showPhotoDir() {
        photoDirListView.setVisibility(View.VISIBLE);

        final Animation anima = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        photoDirListView.startAnimation(anima);
    }

    final void hidePhotoDirListView() {
        photoDirListView.setVisibility(View.INVISIBLE);
        final Animation anima = AnimationUtils.loadAnimation(PhotoGridActivity.this,
                R.anim.push_bottom_out);
        photoDirListView.startAnimation(anima);
    }

    /**
     * 完成选择
     */
    private void onFinishPick() {
        // An empty selection does nothing and leaves the screen open.
        if (checkedPhotoList.size() == 0) {
            return;
        }
        final Intent intent = new Intent();
        // Passed as a Serializable ArrayList; PhotoPickActivity reads it back with
        // getSerializableExtra.
        intent.putExtra(PhotoGridActivity.RESULT_LIST, checkedPhotoList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        /// 选择了照片目录列表，点击返回，则只返回目录列表的层级。
        if (photoDirListView.getVisibility() == View.VISIBLE) {
            hidePhotoDirListView();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id.
        if (v.getId() == photoDirButton.getId()) {
            if (photoDirListView.getVisibility() == View.VISIBLE) {
                hidePhotoDirListView();
            } else {
                loadPhotoDir();
            }
        } else if (v.getId() == pickFinishButton.getId()) {
            if (checkedPhotoList.size() > 0) {
                onFinishPick();
            } else {
                toastPickPhoto();
            }
        } else if (v.getId() == previewButton.getId()) {
            if (checkedPhotoList.size() > 0) {
                toPreviewActivity(null);
            } else {
                toastPickPhoto();
            }
        } else if (v.getId() == R.id.left_btn) {
            // The left button behaves like back, so it closes an open folder list before leaving
            // the screen.
            onBackPressed();
        }
    }

    private void toastPickPhoto() {
        Toast.makeText(this, "请选择照片", Toast.LENGTH_LONG).show();
    }

    public void toastPickFull() {
        Toast.makeText(this, "最多选择" + maxCount + "张", Toast.LENGTH_LONG).show();
    }
}
