/*
 * Composes and publishes a topic made of text typed with an emoticon panel, up to six images from
 * the camera or gallery, and an optional theme label picked from a list fetched for the user's
 * department. onCreate resolves the department and any restored state, wires the views, then
 * fetches themes unless a theme dialog was rebuilt from saved state. Publishing validates the
 * text, compresses attached images on a background thread, checks their total size and sends
 * everything through ApiClient. A shared mRequestTime token is reset by each request and zeroed
 * when the loading dialog is cancelled, so late compression or server results can be dropped.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.keyboard.EmoticonsKeyBoardLayout;
import com.keyboard.utils.EmoticonBuilderProvider;
import com.keyboard.view.EmoticonsEditText;
import com.aldelin.keyboard.KeyboardHelper;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.AttachAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.ThemeLabel;
import com.aldelin.linkage.api.entity.UploadAttach;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.ThemeLabelListResponse;
import com.aldelin.linkage.event.CountedTime;
import com.aldelin.linkage.event.SizeRecord;
import com.aldelin.linkage.util.CameraIntentHelper;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.ImagePicker;
import com.aldelin.linkage.util.KeyboardUtils;
import com.aldelin.linkage.util.TextNormalizer;
import com.aldelin.linkage.util.UploadAttachBuilder;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.AutoGridLayoutManager;
import com.aldelin.linkage.widget.RemainTextView;
import com.aldelin.linkage.widget.ThemeLabelDialog;
import com.aldelin.linkage.ui.fragment.SquareFragment;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements its own text watcher, click, keyboard-change and theme-selection listeners, so most
 * callbacks land back on this activity's fields.
 */
public class AddTopicActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener,
        KeyboardHelper.KeyboardChangeListener, ThemeLabelDialog.OnThemeSelectListener {

    /**
     * Cap on attached images, shared by the adapter, the camera and gallery checks, and the text
     * of the limit toast.
     */
    private static final int MAX_ATTACH = 6;

    /**
     * The same key serves both the launch extra and saved state for the theme to preselect.
     */
    private static final String KEY_TARGET_THEME_ID = "target_theme_id";
    private static final String KEY_CHOOSE_THEME_ID = "theme_id";
    public static final String KEY_THEME_LIST = "theme_list";


    /**
     * 选择图片的list
     */
    private static final String KEY_PHOTO_LIST = "photo_list";

    private static final String KEY_CURRENT_FILE = "current_file";

    private RecyclerView mAttachView;
    private AttachAdapter mAttachAdapter;

    private EmoticonsKeyBoardLayout mEmoticonsKeyBoardLayout;
    private EmoticonsEditText mContent;
    private ImageView mFace;

    private View mPublishView, mHot;
    private TextView mThemeLabel;

    private PopupWindow mPublicWindow;


    /**
     * 点击的按钮id（拍照或相册）
     */
    private int currentClickId = -1;

    //拍摄的照片
    private File mCurrentFile;

    private RemainTextView mRemainTextView;

    /**
     * Set when the face button hides the soft keyboard, so onKeyboardChange opens the emoji panel
     * only after the keyboard reports hidden.
     */
    private boolean mShowEmojiDelay;
    private boolean isKeyboardShow;

    /**
     * Absolute paths of attached images; the adapter is built on this same list, so any change
     * here needs a notifyDataSetChanged.
     */
    private ArrayList<String> mAttachList;

    /**
     * Token for the newest request: set to the current time when compression or upload starts and
     * zeroed on dialog cancel; callbacks compare their captured copy against it and quit on
     * mismatch.
     */
    private long mRequestTime;
    private ThemeLabelDialog mChooseThemeDialog;
    /**
     * Theme id to preselect once labels arrive; 0 means none, and it is cleared after the first
     * successful fetch uses it.
     */
    private long mTargetThemeId;

    /**
     * Read from the application's area entity; both the theme fetch and the upload send it.
     */
    private String mDepartmentNo;
    private LoadingDialog mLoadingDialog;

    /**
     * The extra is added only for positive ids, so 0 or a negative id both arrive as the default 0
     * and preselect nothing.
     */
    public static void launch(Activity launcher, long themeId) {
        Intent intent = new Intent(launcher, AddTopicActivity.class);
        if (themeId > 0) {
            intent.putExtra(KEY_TARGET_THEME_ID, themeId);
        }
        launcher.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);
        resolveInputForAdjustResize();
        new KeyboardHelper(this).setOnKeyboardChangeListener(this);
        setTitle(R.string.topic);
        // Runs before the views are wired because the adapter below is built on mAttachList, which
        // this call fills.
        processIntent(getIntent(), savedInstanceState);
        initActionBar();

        mThemeLabel = (TextView) findViewById(R.id.theme_label);
        mHot = findViewById(R.id.hot);

        mAttachView = (RecyclerView) findViewById(R.id.recyclerviwe_attach);
        mAttachAdapter = new AttachAdapter(mAttachList, MAX_ATTACH);
        mAttachView.setLayoutManager(new AutoGridLayoutManager(this, 3));
        mAttachAdapter.bindToRecyclerView(mAttachView);

        mContent = (EmoticonsEditText) findViewById(R.id.content);
        mContent.addTextChangedListener(this);
        // 表情盘
        mEmoticonsKeyBoardLayout = (EmoticonsKeyBoardLayout) findViewById(R.id.emoji_layout);
        mEmoticonsKeyBoardLayout.setBuilder(EmoticonBuilderProvider.getBuilder(this));
        mEmoticonsKeyBoardLayout.setEditText(mContent);
        mContent.setOnClickListener(this);
        findViewById(R.id.theme_layout).setOnClickListener(this);
        mFace = (ImageView) findViewById(R.id.btn_face);
        mFace.setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        mRemainTextView = (RemainTextView) findViewById(R.id.text_char_remain);
        //设置最大字数
        mRemainTextView.setMaxNum(500);
        // Restoring first means getThemeLabel finds a dialog and skips the network fetch after
        // recreation.
        restoreThemeDialog(savedInstanceState);
        getThemeLabel();
    }

    /**
     * Without a department number the user is sent to area selection and the activity finishes;
     * otherwise state comes from the Bundle on recreation or from the launch Intent on first
     * start.
     */
    private void processIntent(Intent intent, Bundle savedInstanceState) {
        mDepartmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        if (TextUtils.isEmpty(mDepartmentNo)) {
            startActivity(new Intent(this, SelectAreaActivity.class));
            finish();
        } else {
            if (savedInstanceState != null) {
                mTargetThemeId = savedInstanceState.getLong(KEY_TARGET_THEME_ID, 0);
                // Absent whenever no photos were saved, since onSaveInstanceState skips an empty
                // list; the null check below then supplies an empty one.
                mAttachList = (ArrayList<String>) savedInstanceState.getSerializable(KEY_PHOTO_LIST);
                mCurrentFile = (File) savedInstanceState.getSerializable(KEY_CURRENT_FILE);
            } else {
                mTargetThemeId = intent.getLongExtra(KEY_TARGET_THEME_ID, 0);
            }

            if (mAttachList == null) {
                mAttachList = new ArrayList<>();
            }
        }
    }


    /**
     * Rebuilds the theme dialog only if a non-empty label list was saved, reselecting the saved
     * id, or 0 when none was stored.
     */
    private void restoreThemeDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<ThemeLabel> labelList = savedInstanceState.getParcelableArrayList(KEY_THEME_LIST);
            long themeId = savedInstanceState.getLong(KEY_CHOOSE_THEME_ID, 0);
            if (!CollectionUtils.isEmpty(labelList)) {
                mChooseThemeDialog = new ThemeLabelDialog(this, this);
                mChooseThemeDialog.showWithSelection(themeId, labelList);
            }
        }
    }


    /**
     * Replaces the back arrow with Cancel text, adds a Publish action whose view is kept for
     * updateRightButton, and makes the title open the publish-type menu.
     */
    private void initActionBar() {
        mActionBarHost.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down_white, 0);
        mActionBarHost.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick();
            }
        });
        mActionBarHost.getLeftBtn().findViewById(R.id.left_icon).setVisibility(View.GONE);
        mActionBarHost.setLeftText(getString(R.string.cancel));
        ActionBarHost.ActionItem publish = new ActionBarHost.ActionItem(getString(R.string.publish), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishTopic();
            }
        });
        mPublishView = mActionBarHost.addIconActionButton(publish);
    }

    /**
     * Builds the full-screen translucent menu on first use and reuses it afterwards; its clicks go
     * to onClick, where each handled id dismisses it.
     */
    private void onTitleClick() {
        if (mPublicWindow == null) {
            mPublicWindow = new PopupWindow(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_menu_bottom_publish, null);
            view.setOnClickListener(this);
            view.findViewById(R.id.add_clue).setOnClickListener(this);
            view.findViewById(R.id.add_topic).setOnClickListener(this);
            view.findViewById(R.id.cancel).setOnClickListener(this);
            mPublicWindow.setContentView(view);
            mPublicWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPublicWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mPublicWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.translucent)));
            mPublicWindow.setOutsideTouchable(true);
            // Returning false leaves the touch to normal handling; the interceptor only adds
            // dismissal for touches outside the window.
            mPublicWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mPublicWindow.dismiss();
                    }
                    return false;
                }
            });
        }
        mPublicWindow.showAsDropDown(mActionBarHost.getTopBar());
    }

    /**
     * Checks run in order: non-empty trimmed text, length within the limit, login, then network;
     * only then are line breaks normalised and the text sent, straight to upload when no images
     * are attached. The theme id is 0 until the theme dialog exists.
     */
    private void publishTopic() {
        String content = mContent.getText().toString().trim();
        // Recounted here because the publish button's selected state does not block clicks; with
        // 501 trimmed characters against the 500 limit the second branch fires.
        mRemainTextView.setCurrentNum(content.length());
        if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.content_empty);
        } else if (mRemainTextView.getCurrentNum() > mRemainTextView.getMaxNum()) {
            toastIfResumed(R.string.content_over_length);
        } else if (user.checkLogin(this)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                toastIfResumed(R.string.errcode_network_unavailable);
            } else if (CollectionUtils.isEmpty(mAttachList)) {
                upload(TextNormalizer.normalizeLineBreaks(content), mChooseThemeDialog != null ? mChooseThemeDialog.getSelectedId() : 0, null);
            } else {
                compressAttachAndUpload(TextNormalizer.normalizeLineBreaks(content), mChooseThemeDialog != null ? mChooseThemeDialog.getSelectedId() : 0);
            }
        }
    }


    /**
     * 压缩图片后上传
     */
    private void compressAttachAndUpload(final String content, final long themeId) {
        // The loading dialog stays up during compression; cancelling it zeroes mRequestTime, which
        // the worker sees by comparing its captured requestTime.
        showDialog();
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        final ArrayList<UploadAttach> uploads = new ArrayList<>();
        // Copies the paths so the worker walks a snapshot even if mAttachList changes on the UI
        // thread meanwhile.
        final ArrayList<String> attachs = new ArrayList<>();
        attachs.addAll(mAttachList);
        new Thread() {
            @Override
            public void run() {
                // 请求被取消或已被新请求替换时不再压缩
                for (String f : attachs) {
                    // Once stale, further files are skipped and the check after the loop drops the
                    // whole batch, so a partial list is never passed to upload.
                    if (!isFinishing() && requestTime == mRequestTime) {
                        uploads.add(UploadAttachBuilder.loadUploadAttach(f));
                    }
                }
                if (isFinishing() || requestTime != mRequestTime) {
                    return;
                }
                // Dialog dismissal and the upload are handed to App's post instead of running on
                // this worker thread.
                App.getApplication().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        upload(content, themeId, uploads);
                    }
                });
            }
        }.start();
    }

    /**
     * 上传信息
     *
     * @param uploads 图片信息
     */
    private void upload(final String content, final long themeId, ArrayList<UploadAttach> uploads) {
        // A null entry means that image failed to load; the toast names it by 1-based position, so
        // index 2 reports image 3.
        if (uploads != null) {
            long total = 0;
            for (int i = 0; i < uploads.size(); i++) {
                if (uploads.get(i) == null) {
                    toastIfResumed(getString(R.string.errcode_compress_image, i + 1));
                    return;
                }
                total += uploads.get(i).size;
            }
            // Rejects totals above 5242880 bytes (5 × 1024 × 1024): three images of 2,000,000
            // bytes sum to 6,000,000 and are refused before any request.
            if (total > 5242880L) {
                toastIfResumed(R.string.errcode_attach_overflowwer);
                return;
            }
        }
        // A fresh token here makes the success handler ignore a response from an earlier upload
        // once a newer one has started.
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        ApiClient.addCasualTalk(this, content, mDepartmentNo, themeId, uploads, new GatewayCallback<BooleanResponse>() {
            @Override
            public void onError(RequestError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMessage());
            }

            @Override
            public void onSuccess(BooleanResponse booleanResponse) {
                // Only the success path drops stale or post-finish responses; onError shows its
                // toast without that check.
                if (isFinishing() || requestTime != mRequestTime) {
                    return;
                }
                // Success requires both the gateway result and the boolean module carried in the
                // response.
                if (booleanResponse.isSuccess() && booleanResponse.response.getModule()) {
                    toastIfResumed(R.string.add_information_success);
                    // Posts a SizeRecord carrying the theme id in its size field, plus a
                    // CountedTime event, to subscribers on the default bus.
                    SizeRecord sizeRecord = new SizeRecord();
                    sizeRecord.size = themeId;
                    EventBus.getDefault().post(sizeRecord);
                    EventBus.getDefault().post(new CountedTime(-1, 2));

                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra(MainActivity.KEY_TARGET_TAG, MainActivity.TAB_SQUARE);
                    // The square tab is opened on its topic page so the new topic is visible after
                    // returning.
                    App.squar_PageIndex = SquareFragment.PAGE_TOPIC;
                    startActivity(intent);
                    finish();
                } else {
                    toastIfResumed(booleanResponse.getErrorMessage());
                    // This one error code additionally opens LoginActivity after the toast.
                    if ("IOE100-01".equals(booleanResponse.getErrorCode())) {
                        startActivity(new Intent(AddTopicActivity.this, LoginActivity.class));
                    }
                }
            }
        });
    }

    /**
     * Created lazily; back cancels it but outside touches do not. Cancelling sets mRequestTime to
     * 0, which no captured currentTimeMillis value equals, so pending compression stops and its
     * upload is skipped.
     */
    private void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    mRequestTime = 0;
                }
            });
        }
        mLoadingDialog.show();
    }

    private void dismissDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the publish button state each time the screen returns to the foreground.
        updateRightButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this watcher callback does work; each edit recomputes the publish button state.
        updateRightButton();
    }

    /**
     * 验证发布按钮可点击
     */
    private void updateRightButton() {
        // Selected marks the publish action as usable only while the trimmed length is in range;
        // it changes appearance, not clickability, so publishTopic repeats the checks.
        String content = mContent.getText().toString().trim();
        mRemainTextView.setCurrentNum(content.length());
        if (mRemainTextView.isOutOfRange()) {
            mPublishView.setSelected(false);
        } else {
            mPublishView.setSelected(true);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content://点击输入
                mShowEmojiDelay = false;
                mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
                mFace.setImageResource(R.drawable.icon_face);
                break;
            case R.id.btn_face://表情按钮
                // Three states: an open panel switches back to the keyboard; an open keyboard is
                // hidden and the panel deferred to onKeyboardChange; with neither open the panel
                // shows at once.
                if (mEmoticonsKeyBoardLayout.getVisibility() == View.VISIBLE) {
                    mShowEmojiDelay = false;
                    mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
                    mFace.setImageResource(R.drawable.icon_face);
                    KeyboardUtils.showKeyboard(mContent);
                } else if (isKeyboardShow) {
                    mShowEmojiDelay = true;
                    KeyboardUtils.hideKeyboard(mContent);
                } else {
                    mShowEmojiDelay = false;
                    mEmoticonsKeyBoardLayout.setVisibility(View.VISIBLE);
                    mFace.setImageResource(R.drawable.icon_keyboard);
                    KeyboardUtils.hideKeyboard(mContent);
                }

                break;

            case R.id.theme_layout://选择主题
                // Opens only after themes have loaded into a non-empty list; before that the tap
                // does nothing.
                if (mChooseThemeDialog != null && !CollectionUtils.isEmpty(mChooseThemeDialog.getThemes())) {
                    mChooseThemeDialog.show();
                }
                break;
            case R.id.btn_camera://拍照
                // The chosen source is remembered because doCameraResult reads it once the
                // permission checks complete.
                currentClickId = R.id.btn_camera;
                judgeSdCardPermission();
                break;

            case R.id.btn_gallery://从相册选择
                currentClickId = R.id.btn_gallery;
                judgeSdCardPermission();
                break;
            // These ids only close the menu.
            case R.id.menu_publish:
            case R.id.add_topic:
            case R.id.cancel:
                mPublicWindow.dismiss();
                break;
            // Choosing a clue launches the clue editor and closes this screen.
            case R.id.add_clue:
                mPublicWindow.dismiss();
                AddClueActivity.launch(this, 0, null);
                finish();
                break;
        }
    }

    @Override
    protected void doSdCardResult() {
        // Storage permission is handled first; its result starts the camera permission check,
        // whose result lands in doCameraResult.
        judgeCameraPermission();
    }

    @Override
    protected void doCameraResult() {

        // Both sources stop at MAX_ATTACH; the gallery picker is limited to the remaining slots,
        // so with 4 attached it may return at most 2.
        if (currentClickId == R.id.btn_camera) {
            if (mAttachList.size() < MAX_ATTACH) {
                // The capture file is kept in mCurrentFile and saved in state, so onActivityResult
                // can find it even if the activity was recreated while the camera ran.
                mCurrentFile = CameraIntentHelper.createCaptureFile();
                CameraIntentHelper.captureImage(this, mCurrentFile);
            } else {
                toastIfResumed(getString(R.string.errcode_attach_max_image, MAX_ATTACH));
            }
        } else if (currentClickId == R.id.btn_gallery) {
            if (mAttachList.size() < MAX_ATTACH) {
                ImagePicker.openImagePicker(mContext, MAX_ATTACH - mAttachList.size());
            } else {
                toastIfResumed(getString(R.string.errcode_attach_max_image, MAX_ATTACH));
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel; only a further press leaves the screen.
        if (mEmoticonsKeyBoardLayout.getVisibility() == View.VISIBLE) {
            mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
            mFace.setImageResource(R.drawable.icon_face);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The image picker's result extra holds the chosen paths.
            if (requestCode == ImagePicker.REQUEST_CODE) {
                // Picker paths are appended in the order returned.
                ArrayList<String> selected = data.getStringArrayListExtra(ImagePicker.SELECTED_RESULT_KEY);
                mAttachList.addAll(selected);
                mAttachAdapter.notifyDataSetChanged();
            } else if (CameraIntentHelper.isCaptureResult(requestCode, resultCode) && mCurrentFile != null && mCurrentFile.exists()) {
                mAttachList.add(mCurrentFile.getAbsolutePath());
                mAttachAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Photos are saved only when present and theme data only when labels loaded, matching the
        // null handling in processIntent and restoreThemeDialog.
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_TARGET_THEME_ID, mTargetThemeId);
        if (!CollectionUtils.isEmpty(mAttachList)) {
            outState.putSerializable(KEY_PHOTO_LIST, mAttachList);
        }
        if (mChooseThemeDialog != null && !CollectionUtils.isEmpty(mChooseThemeDialog.getThemes())) {
            outState.putLong(KEY_CHOOSE_THEME_ID, mChooseThemeDialog.getSelectedId());
            outState.putParcelableArrayList(KEY_THEME_LIST, mChooseThemeDialog.getThemes());
        }
        if (mCurrentFile != null) {
            outState.putSerializable(KEY_CURRENT_FILE, mCurrentFile);
        }
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // A shown keyboard always hides the emoji panel and refocuses the text; a hidden keyboard
        // opens the panel only when the face button asked for it. The flag is cleared on every
        // change, so a hide caused some other way leaves the panel closed.
        isKeyboardShow = isShow;
        if (isShow) {
            mEmoticonsKeyBoardLayout.setVisibility(View.GONE);
            mFace.setImageResource(R.drawable.icon_face);
            mContent.requestFocus();
        } else if (mShowEmojiDelay) {
            mEmoticonsKeyBoardLayout.setVisibility(View.VISIBLE);
            mFace.setImageResource(R.drawable.icon_keyboard);
        }
        mShowEmojiDelay = false;
    }

    @Override
    public void onThemeSelected(ThemeLabel chooseLabel) {
        // A null label clears the theme text; the dialog's empty label shows its name but keeps
        // the default hint; a real label uses its description as the hint and shows the hot marker
        // when isHot.
        if (chooseLabel == null) {
            mContent.setHint(R.string.topic_input_content_hint);
            mThemeLabel.setText("");
            mHot.setVisibility(View.GONE);
        } else if (mChooseThemeDialog.isEmptyLabel(chooseLabel.id)) {
            mContent.setHint(R.string.topic_input_content_hint);
            mThemeLabel.setText(chooseLabel.name);
            mHot.setVisibility(View.GONE);
        } else {
            mContent.setHint(chooseLabel.description);
            mThemeLabel.setText(chooseLabel.name);
            mHot.setVisibility(chooseLabel.isHot() ? View.VISIBLE : View.GONE);
        }
    }

    private void getThemeLabel() {
        // Fetches only when no dialog exists, which after recreation means no non-empty list was
        // saved. The department number is captured so a response for a different department is
        // discarded.
        if (mChooseThemeDialog == null) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                toastIfResumed(R.string.errcode_network_unavailable);
            } else {
                final String departmentNo = mDepartmentNo;
                ApiClient.findThemeContentsByDepartment(this, departmentNo, 5, new GatewayCallback<ThemeLabelListResponse>() {
                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        toastIfResumed(error.getErrorMessage());
                    }

                    @Override
                    public void onSuccess(ThemeLabelListResponse themeLabelResponse) {
                        if (isFinishing() || !departmentNo.equals(mDepartmentNo)) {
                            return;
                        }
                        if (themeLabelResponse.isSuccess()) {
                            mChooseThemeDialog = new ThemeLabelDialog(AddTopicActivity.this, AddTopicActivity.this);
                            ArrayList<ThemeLabel> labelList = themeLabelResponse.response.getModule();
                            if (!CollectionUtils.isEmpty(labelList)) {
                                // The launch theme is preselected and then cleared, so it is
                                // applied at most once.
                                mChooseThemeDialog.showWithSelection(mTargetThemeId, labelList);
                                mTargetThemeId = 0;
                            } else {
                                // An empty list still creates the dialog with no selection, so
                                // later calls skip the fetch; the theme row stays inert because
                                // its tap needs non-empty getThemes().
                                mChooseThemeDialog.showWithSelection(0, null);
                            }
                        } else {
                            toastIfResumed(themeLabelResponse.getErrorMessage());
                        }
                    }
                });
            }
        }
    }
}
