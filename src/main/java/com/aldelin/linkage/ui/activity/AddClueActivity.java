/*
 * Lets a logged-in user write and publish a clue. A clue has 15 to 200 characters of text, a
 * required location, an optional theme label, photos and one voice recording of at most a minute,
 * and a public or private option; capture and picking stop at six photos. The location and option
 * screens report back through onActivityResult. The location result, or a reopened draft, fills a
 * ThemeLabelDialog whose selection becomes the theme id. Publishing validates the input, then
 * either uploads at once or first builds the attachments on a worker thread; mRequestTime works as
 * a token so that cancelled or superseded work is dropped. Leaving with text offers to save a
 * greenDAO Draft, and the draft is deleted once it is published.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.aldelin.keyboard.KeyboardHelper;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.AttachAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaThemeLabel;
import com.aldelin.linkage.api.entity.Draft;
import com.aldelin.linkage.api.entity.Gps;
import com.aldelin.linkage.api.entity.ThemeLabel;
import com.aldelin.linkage.api.entity.UploadAttach;
import com.aldelin.linkage.api.response.AreaThemeLabelResponse;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.linkage.event.CountedTime;
import com.aldelin.linkage.event.SyncTime;
import com.aldelin.linkage.greendao.DraftDao;
import com.aldelin.linkage.media.AudioRecordView;
import com.aldelin.linkage.media.SoundPlayer;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.CameraIntentHelper;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.CoordinateConverter;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.ImagePicker;
import com.aldelin.linkage.util.KeyboardUtils;
import com.aldelin.linkage.util.TextNormalizer;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.util.UploadAttachBuilder;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.AutoGridLayoutManager;
import com.aldelin.linkage.widget.PieProgress;
import com.aldelin.linkage.widget.RemainTextView;
import com.aldelin.linkage.widget.ThemeLabelDialog;
import com.aldelin.linkage.ui.fragment.SquareFragment;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own listener for clicks, text changes, keyboard changes, playback completion and
 * failure, and theme selection, so the callbacks below are entry points driven by the framework
 * and helpers.
 */
public class AddClueActivity extends ActionBarActivity implements MediaPlayer.OnCompletionListener, TextWatcher,
        View.OnClickListener, KeyboardHelper.KeyboardChangeListener, SoundPlayer.FailListener,
        ThemeLabelDialog.OnThemeSelectListener {
    private static final String KEY_TARGET_THEME_ID = "target_theme_id";
    private static final String KEY_TARGET_THEME_NAME = "target_theme_name";
    private static final String KEY_DRAFT_ID = "draft_id";
    private static final String KEY_CHOOSE_THEME_ID = "theme_id";
    public static final String KEY_THEME_LIST = "theme_list";
    private static final String KEY_PHOTO_LIST = "photo_list";
    private static final String KEY_RECORD_FILE = "record_file";
    private static final String KEY_RECORD_MILLIS = "record_millis";
    private static final String KEY_LOCATION_ADDRESS = "location_address";
    private static final String KEY_LOCATION_LON = "location_lon";
    private static final String KEY_LOCATION_LAT = "location_lat";
    private static final String KEY_LOCATION_DEPARTMENT_NO = "location_department_no";
    private static final String KEY_LOCATION_ORG_NAME = "location_org_name";
    private static final String KEY_CURRENT_FILE = "current_file";
    private static final String KEY_EDIT_CONTENT = "edit_content";
    private static final String KEY_USER_SHOW_STATE = "user_show_state";

    /**
     * Applies to the trimmed text. For example, 14 characters after trimming fails both
     * publishClue and updateRightButton.
     */
    private static final int CONTENT_MIN_LENGTH = 15;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. It is checked against a single finished recording file
     * and against the summed size of all built attachments in upload.
     */
    private static final int MAX_ATTACH_SIZE = 5 * 1024 * 1024;
    /**
     * Checked before the camera or gallery is launched; the gallery is asked for only the slots
     * still free.
     */
    private static final int MAX_ATTACH = 6;
    private AttachAdapter mAttachAdapter;
    private PopupWindow mPublicWindow;

    /**
     * Theme to preselect, taken from launch extras, a draft or saved state. It is reset to 0 the
     * first time a ThemeLabelDialog is created, so it applies only once.
     */
    private long mTargetThemeId;
    private String mTargetThemeName;
    /**
     * Id of the draft being edited, or 0 for a new clue. A nonzero value makes saveToDraft replace
     * that row and lets deleteDraft remove it after a publish.
     */
    private long mDraftId;

    private EditText mContent;
    private View mPublishView;

    /**
     * Mirrors the last onKeyboardChange, so the record button knows whether it must hide the
     * keyboard first.
     */
    private boolean isKeyboardShow;
    private View mRecordLayout;
    private TextView mRecordHint;
    private AudioRecordView mRecordView;
    /**
     * Countdown ring that is visible only while recording; its max is MAX_RECORDING_TIME and its
     * progress is elapsed milliseconds. AddClueActivity$$ViewBinder.bind assigns it, not
     * findViewById.
     */
    @Bind(R.id.id_count_down_progress)
    PieProgress id_count_down_progress;
    /**
     * Made visible in onStart of a recording and hidden again in onFinish.
     */
    @Bind(R.id.mask_view)
    View mask_view;

    private View mRecordSource;
    private ImageView mRecordPlayButton;
    private TextView mRecordTime;
    private ProgressBar mRecordProgressBar;
    /**
     * 最大录音时间1分钟
     */
    private static final int MAX_RECORDING_TIME = 60000;
    private TextView mThemeLabel;
    private View mHot;

    private TextView mLocationView;
    private TextView mRequiredField;
    private TextView mUserShowStateView;

    /**
     * Created on the first theme list, which comes from a location result, an area lookup or
     * restored state. While it is null no theme has been offered, and publishing sends theme id 0.
     */
    private ThemeLabelDialog mChooseThemeDialog;
    /**
     * Photo paths. The same list instance is handed to AttachAdapter, so it is changed in place
     * and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<String> mAttachList;

    /**
     * Target file of a pending camera capture. It is kept in saved state so the capture result can
     * still be matched after the activity is recreated.
     */
    private File mCurrentFile;
    /**
     * The one finished recording, or null. While it is set, new recording is refused and the
     * playback row is shown.
     */
    private File mRecorderFile;
    /**
     * Recording length in ms, used to work out the remaining-time label.
     */
    private int mRecorderMillis;

    private double mLocationLon;
    private double mLocationLat;
    private String mLocationAddress;
    private String mLocationOrgName;
    private String mLocationDepartmentNo;

    private LoadingDialog mLoadingDialog;
    /**
     * Request token. It is set to the current time when work starts and compared by the worker
     * thread and by the response handler. A later request, or cancelling the loading dialog (which
     * sets it to 0), makes older results be ignored.
     */
    private long mRequestTime;

    private Dialog mSaveDraftDialog;

    /**
     * Becomes true on the first text change, so the edit analytics event fires once, even across
     * recreation.
     */
    private boolean mEditContent;

    /**
     * True while SoundPlayer plays the recording. It drives the play button image and the faster
     * 250 ms progress polling.
     */
    private boolean mPlayerRunning;
    /**
     * Set when the record panel is requested while the keyboard is up. onKeyboardChange opens the
     * panel once the keyboard hides and then clears the flag.
     */
    private boolean mShowEmojiDelay;

    /**
     * Extras are added only for a positive id and a non-null name; otherwise processIntent falls
     * back to 0 and null.
     */
    public static void launch(Activity activity, long targetThemeId, String targetThemeName) {
        Intent intent = new Intent(activity, AddClueActivity.class);
        if (targetThemeId > 0) {
            intent.putExtra(KEY_TARGET_THEME_ID, targetThemeId);
        }
        if (targetThemeName != null) {
            intent.putExtra(KEY_TARGET_THEME_NAME, targetThemeName);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the editor on an existing draft, which restoreInstanceIfNeed then loads by this id.
     */
    public static void launchFromDraft(Activity activity, long draftId) {
        Intent intent = new Intent(activity, AddClueActivity.class);
        intent.putExtra(KEY_DRAFT_ID, draftId);
        activity.startActivity(intent);
    }

    /**
     * Sent as the source argument of addInformation; nothing in this class changes it from 0.
     */
    private int mInfoSource = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        setContentView(R.layout.activity_add_clue);
        resolveInputForAdjustResize();
        new KeyboardHelper(this).setKeyboardChangeListener(this);
        setTitle(R.string.clue);
        mContent = (EditText) findViewById(R.id.content);
        // Must run before the adapter is built below, because it creates mAttachList, which the
        // adapter wraps.
        processIntent(getIntent(), savedInstanceState);
        initActionBar();
        initRecordView();
        mThemeLabel = (TextView) findViewById(R.id.theme_label);
        mHot = findViewById(R.id.hot);
        mAttachView = (RecyclerView) findViewById(R.id.recyclerviwe_attach);
        mAttachAdapter = new AttachAdapter(mAttachList, 6);
        mAttachView.setLayoutManager(new AutoGridLayoutManager(this, 3));
        mAttachAdapter.bindToRecyclerView(mAttachView);
        mLocationView = (TextView) findViewById(R.id.choose_location);
        mRequiredField = (TextView) findViewById(R.id.required_field);
        mUserShowStateView = (TextView) findViewById(R.id.clue_public_state);
        mLocationView.setOnClickListener(this);
        mRequiredField.setOnClickListener(this);
        mContent.addTextChangedListener(this);
        mContent.setOnClickListener(this);
        mUserShowStateView.setOnClickListener(this);
        findViewById(R.id.theme_layout).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);
        mRemainTextView = (RemainTextView) findViewById(R.id.text_char_remain);
        mRemainTextView.setMaxNum(200);
        // Runs after the adapter exists, because the draft branch adds photos and notifies the
        // adapter. It also runs after mRemainTextView is set, because a draft's setText fires
        // afterTextChanged, which calls updateRightButton.
        restoreInstanceIfNeed(savedInstanceState);
        id_count_down_progress.setMax(MAX_RECORDING_TIME);

    }

    private RemainTextView mRemainTextView;
    private RecyclerView mAttachView;

    /**
     * Saved state takes priority: after recreation every field comes from the bundle and the
     * intent is ignored. Location fields are read only when an address was saved, which matches
     * onSaveInstanceState writing them only for a non-empty address.
     */
    private void processIntent(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTargetThemeId = savedInstanceState.getLong(KEY_TARGET_THEME_ID, 0);
            mTargetThemeName = savedInstanceState.getString(KEY_TARGET_THEME_NAME);
            mDraftId = savedInstanceState.getLong(KEY_DRAFT_ID, 0L);
            mAttachList = (ArrayList<String>) savedInstanceState.getSerializable(KEY_PHOTO_LIST);
            mRecorderFile = (File) savedInstanceState.getSerializable(KEY_RECORD_FILE);
            mRecorderMillis = savedInstanceState.getInt(KEY_RECORD_MILLIS);
            if (savedInstanceState.containsKey(KEY_LOCATION_ADDRESS)) {
                mLocationAddress = savedInstanceState.getString(KEY_LOCATION_ADDRESS);
                mLocationLon = savedInstanceState.getDouble(KEY_LOCATION_LON, 0);
                mLocationLat = savedInstanceState.getDouble(KEY_LOCATION_LAT, 0);
                mLocationDepartmentNo = savedInstanceState.getString(KEY_LOCATION_DEPARTMENT_NO);
                mLocationOrgName = savedInstanceState.getString(KEY_LOCATION_ORG_NAME);
            }
            mEditContent = savedInstanceState.getBoolean(KEY_EDIT_CONTENT);
            mUserShowState = savedInstanceState.getInt(KEY_USER_SHOW_STATE, 0);
            mCurrentFile = (File) savedInstanceState.getSerializable(KEY_CURRENT_FILE);
        }
        else {
            mTargetThemeId = intent.getLongExtra(KEY_TARGET_THEME_ID, 0);
            mTargetThemeName = intent.getStringExtra(KEY_TARGET_THEME_NAME);
            mDraftId = intent.getLongExtra(KEY_DRAFT_ID, 0L);
        }
        // Photos are saved only when the list is non-empty, so a fresh launch or a missing key
        // leaves null here; an empty list takes its place.
        if (mAttachList == null) {
            mAttachList = new ArrayList<>();
        }
    }
    /**
     * The title gets a dropdown arrow and opens the clue/topic popup. The left button reads cancel
     * and goes through the save-draft prompt. The publish action starts validation.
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
        mActionBarHost.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSaveDialog();
            }
        });
        ActionBarHost.ActionItem publishItem = new ActionBarHost.ActionItem(getString(R.string.publish), 0,
                new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent(AddClueActivity.this, "EVENT_ADD_CLUE_PUBLISH");
                publishClue();
            }
        });
        mPublishView = mActionBarHost.addIconActionButton(publishItem);
    }

    /**
     * Finds the recording widgets and installs the recorder callbacks. These drive the countdown
     * ring, the mask and the hint, and accept a finished file.
     */
    private void initRecordView() {
        mRecordSource = findViewById(R.id.record_source);
        mRecordPlayButton = (ImageView) findViewById(R.id.record_sound_play);
        mRecordTime = (TextView) findViewById(R.id.record_time);
        mRecordProgressBar = (ProgressBar) findViewById(R.id.record_progressbar);
        mRecordLayout = findViewById(R.id.record_layout);
        mRecordHint = (TextView) findViewById(R.id.record_hint);
        mRecordView = (AudioRecordView) findViewById(R.id.record);

        mRecordPlayButton.setOnClickListener(this);
        mRecordView.setOnClickListener(this);
        findViewById(R.id.record_delete).setOnClickListener(this);
        mRecordView.setonAudioFinishRecorderListener(new AudioRecordView.RecordListener() {

            // First resets the ring, mask and hint in every case. Then: an error message is shown
            // as a toast; a zero duration or an empty path is ignored; an existing file over
            // MAX_ATTACH_SIZE is deleted and rejected; otherwise the file becomes the recording,
            // the panel closes and attachChange shows the playback row.
            @Override
            public void onFinish(long milliseconds, String filePath, String errorMessage) {
                mask_view.setVisibility(View.GONE);
                mRecordHint.setText(R.string.record_pressed_hint);
                id_count_down_progress.setProgress(0);
                id_count_down_progress.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(errorMessage)) {
                    toastIfResumed(errorMessage);
                    return;
                }
                else if (milliseconds != 0 && !TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        if (file.length() > MAX_ATTACH_SIZE) {
                            toastIfResumed(R.string.errcode_attach_record_overflowwer);
                            file.delete();
                        }
                        else {
                            mRecorderFile = file;
                            // Caps any overshoot past the limit; for example, 61200 ms is stored
                            // as 60000.
                            mRecorderMillis = (int) Math.min(milliseconds, MAX_RECORDING_TIME);
                            mRecordLayout.setVisibility(View.GONE);
                            attachChange();
                        }
                    }
                    else {
                        toastIfResumed(R.string.errcode_attach_record_noexists);
                    }
                }
            }

            @Override
            public void onStart() {
                // Shows a zero duration until the first progress tick replaces it with the time
                // left.
                mRecordHint.setText(DateFormatUtil.formatDuration(0L));
                id_count_down_progress.setProgress(0);
                id_count_down_progress.setVisibility(View.VISIBLE);
                mask_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(long milliseconds) {
                // The hint shows the time left; for example, 45000 ms elapsed gives 15000 ms. The
                // ring shows elapsed time against the max set in onCreate.
                mRecordHint.setText(DateFormatUtil.formatDuration(MAX_RECORDING_TIME - milliseconds));
                id_count_down_progress.setProgress((int) milliseconds);
                // At the limit, a synthetic ACTION_CANCEL event is sent to the record view to end
                // the recording, and the one-minute toast follows.
                if (milliseconds >= MAX_RECORDING_TIME) {
                    mRecordView.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 10, 10, 0));
                    ToastUtil.showToast(mContext, "录音不能超过1分钟");
                }
            }
        });
    }

    /**
     * Handles three cases. Recreated state reopens the theme dialog, but only if a theme list was
     * saved. A draft id loads that draft. A fresh launch does nothing.
     */
    private void restoreInstanceIfNeed(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<ThemeLabel> result = savedInstanceState.getParcelableArrayList(KEY_THEME_LIST);
            long selectedId = savedInstanceState.getLong(KEY_CHOOSE_THEME_ID, 0);
            if (!CollectionUtils.isEmpty(result)) {
                mChooseThemeDialog = new ThemeLabelDialog(this, this);
                mChooseThemeDialog.showWithSelection(selectedId, result);
            }
        }
        else if (mDraftId > 0) {
            // Looks the draft up by primary key; unique() returns null when no row matches.
            Draft draft = App.getApplication().getDaoSession().getDraftDao().queryBuilder()
                    .where(DraftDao.Properties.id.eq(mDraftId)).unique();
            if (draft != null) {
                if (!TextUtils.isEmpty(draft.getContent())) {
                    mContent.setText(draft.getContent());
                }
                mLocationAddress = draft.getLocationAddress();
                mLocationLat = draft.getLocationLat();
                mLocationLon = draft.getLocationLon();
                mLocationOrgName = draft.getLocationOrgName();
                mLocationDepartmentNo = draft.getLocationDepartmentNo();
                // An empty record name means the draft had no recording, so mRecorderFile stays
                // null.
                if (!TextUtils.isEmpty(draft.getRecordFileName())) {
                    mRecorderFile = new File(draft.getRecordFileName());
                    mRecorderMillis = draft.getRecorderMillis();
                }
                if (!CollectionUtils.isEmpty(draft.getPhotoList())) {
                    mAttachList.addAll(draft.getPhotoList());
                    mAttachAdapter.notifyDataSetChanged();
                }
                mUserShowState = draft.getOption();
                mTargetThemeId = draft.getThemeId();
                // Fetches the theme list for the draft's location again; the mTargetThemeId set
                // just above becomes the preselection in initThemeDialog.
                getAreaThemeLabel(mLocationLat, mLocationLon, mLocationAddress);
            }
            else {
                // A missing draft turns this into a new clue, so saving inserts a new row and
                // publishing deletes nothing.
                mDraftId = 0;
            }
        }
    }

    /**
     * Builds the full-screen popup once and reuses it. An outside touch dismisses it, and
     * returning false lets the window still handle that event.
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
            mPublicWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent)));
            mPublicWindow.setOutsideTouchable(true);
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
        // Anchored under the top bar every time the title is tapped.
        mPublicWindow.showAsDropDown(mActionBarHost.getTopBar());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request codes: gallery picks, 1 location choice, 2 visibility option, and
            // camera capture only when the captured file exists.
            if (requestCode == ImagePicker.REQUEST_CODE) {
                ArrayList<String> paths = data.getStringArrayListExtra(ImagePicker.SELECTED_RESULT_KEY);
                mAttachList.addAll(paths);
                mAttachAdapter.notifyDataSetChanged();
            } else if (requestCode == 1) {
                onChooseLoacationResult(data);
            } else if (CameraIntentHelper.isCaptureResult(requestCode, resultCode) && mCurrentFile != null
                    && mCurrentFile.exists()) {
                mAttachList.add(mCurrentFile.getAbsolutePath());
                mAttachAdapter.notifyDataSetChanged();
            } else if (requestCode == 2) {
                // Keeps the current state if the extra is absent.
                mUserShowState = data.getIntExtra(OptionsActivity.SHOW_STATE, mUserShowState);
                updateOptionView();
            }
        }
    }

    /**
     * Optional entries are written only when present: photos when non-empty, the recording when
     * set, location when the address is non-empty, and the capture file when set. processIntent
     * reads them to match.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_TARGET_THEME_ID, mTargetThemeId);
        outState.putString(KEY_TARGET_THEME_NAME, mTargetThemeName);
        outState.putLong(KEY_DRAFT_ID, mDraftId);

        if (!CollectionUtils.isEmpty(mAttachList)) {
            outState.putSerializable(KEY_PHOTO_LIST, mAttachList);
        }

        // The dialog's themes and selection are saved so restoreInstanceIfNeed can rebuild it
        // without a new request.
        if (mChooseThemeDialog != null && !CollectionUtils.isEmpty(mChooseThemeDialog.getThemes())) {
            outState.putLong(KEY_CHOOSE_THEME_ID, mChooseThemeDialog.getSelectedId());
            outState.putParcelableArrayList(KEY_THEME_LIST, mChooseThemeDialog.getThemes());
        }

        if (mRecorderFile != null) {
            outState.putSerializable(KEY_RECORD_FILE, mRecorderFile);
            outState.putInt(KEY_RECORD_MILLIS, mRecorderMillis);
        }

        if (!TextUtils.isEmpty(mLocationAddress)) {
            outState.putString(KEY_LOCATION_ADDRESS, mLocationAddress);
            outState.putDouble(KEY_LOCATION_LON, mLocationLon);
            outState.putDouble(KEY_LOCATION_LAT, mLocationLat);
            outState.putString(KEY_LOCATION_DEPARTMENT_NO, mLocationDepartmentNo);
            outState.putString(KEY_LOCATION_ORG_NAME, mLocationOrgName);
        }
        outState.putBoolean(KEY_EDIT_CONTENT, mEditContent);
        outState.putInt(KEY_USER_SHOW_STATE, mUserShowState);
        if (mCurrentFile != null) {
            outState.putSerializable(KEY_CURRENT_FILE, mCurrentFile);
        }
    }

    /**
     * Copies the chosen location, then offers the returned themes. The first call creates the
     * dialog, picks the target theme, and clears both targets so they apply only once. Later calls
     * keep the current selection.
     */
    private void onChooseLoacationResult(Intent data) {
        mLocationAddress = data.getStringExtra("tag_location");
        mLocationLon = data.getDoubleExtra("tag_longitude", 0);
        mLocationLat = data.getDoubleExtra("tag_latitude", 0);
        mLocationDepartmentNo = data.getStringExtra("tag_department_no");
        mLocationOrgName = data.getStringExtra("tag_org_name");

        ArrayList<ThemeLabel> themes = null;
        if (data.getExtras().containsKey("tag_theme_list")) {
            themes = data.getParcelableArrayListExtra("tag_theme_list");
        }

        long selectedId = 0;
        if (mChooseThemeDialog == null) {
            mChooseThemeDialog = new ThemeLabelDialog(this, this);
            if (mTargetThemeId > 0) {
                selectedId = mTargetThemeId;
            }
            else if (mTargetThemeName != null && themes != null) {
                for (ThemeLabel theme : themes) {
                    if (theme.name.equals(mTargetThemeName)) {
                        selectedId = theme.id;
                        break;
                    }
                }
            }
            mTargetThemeId = 0;
            mTargetThemeName = null;
        }
        else {
            selectedId = mChooseThemeDialog.getSelectedId();
        }

        // A null or empty list falls back to selection 0 with a null list.
        if (!CollectionUtils.isEmpty(themes)) {
            mChooseThemeDialog.showWithSelection(selectedId, themes);
        }
        else {
            mChooseThemeDialog.showWithSelection(0, null);
        }

        updateLocationView();

        // A department that differs from the app's area entity brings up a toast naming the
        // organisation; an empty department number skips the toast.
        if (!TextUtils.isEmpty(mLocationDepartmentNo)
                && !mLocationDepartmentNo.equals(App.getApplication().getAreaSpecialEntity().departmentNo)) {
            ToastUtil.showToast(this, String.format(getString(R.string.clue_adding_format), mLocationOrgName));
        }
    }

    /**
     * Creates the loading dialog on first use. Back cancels it but outside touches do not.
     * Cancelling sets mRequestTime to 0, so a running compression and any pending response are
     * dropped.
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
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Refreshes the location, option and recording views, then starts the progress poller, which
     * keeps rescheduling itself until onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLocationView();
        updateOptionView();
        attachChange();
        mHandler.post(mProgressChecker);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing every callback stops mProgressChecker. Playback is released, so the flag is
        // cleared to keep the play button in step.
        mHandler.removeCallbacksAndMessages(null);
        mPlayerRunning = false;
        SoundPlayer.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundPlayer.release();
    }

    
    /**
     * One dispatcher for every registered view, popup items included; an unknown id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 内容接受触摸
            case R.id.content:
                // Tapping the text closes the record panel and cancels any deferred opening.
                mShowEmojiDelay = false;
                mRecordLayout.setVisibility(View.GONE);
                break;
            // Request code 1 sends the result to onChooseLoacationResult.
            case R.id.choose_location:
            case R.id.required_field:
                AnalyticsUtil.trackEvent(AddClueActivity.this, "EVENT_ADD_CLUE_CHOOSE_ADDRESS");
                startActivityForResult(new Intent(this, ChooseLocationActivity.class), 1);
                break;
            // Opens the theme dialog only when it holds themes. With no themes and no address, the
            // user is asked to pick a location first. With an address but no themes, nothing
            // happens.
            case R.id.theme_layout:
                if (mChooseThemeDialog != null && !CollectionUtils.isEmpty(mChooseThemeDialog.getThemes())) {
                    mChooseThemeDialog.show();
                }
                else if (TextUtils.isEmpty(mLocationAddress)) {
                    toastIfResumed(R.string.clue_select_address);
                }
                break;
            // Toggles playback. The flag flips before attachChange so the button image and the
            // time reflect the new state.
            case R.id.record_sound_play:
                if (mPlayerRunning) {
                    mPlayerRunning = false;
                    attachChange();
                    SoundPlayer.release();
                }
                else {
                    mPlayerRunning = true;
                    attachChange();
                    SoundPlayer.play(this, mRecorderFile.getAbsolutePath(), this, this);
                }
                break;
            // Stops playback if it is running and clears the recording fields so a new recording
            // can be made; attachChange then hides the playback row.
            case R.id.record_delete:
                if (mPlayerRunning) {
                    mPlayerRunning = false;
                    SoundPlayer.release();
                }
                mRecorderFile = null;
                mRecorderMillis = 0;
                mRecordHint.setText(R.string.record_pressed_hint);
                attachChange();
                break;
            case R.id.clue_public_state:
                // Request code 2 sends the visibility choice back to onActivityResult.
                OptionsActivity.launch(this, mUserShowState, 2);
                break;
            // currentClickId records which button started the permission chain, so the result
            // hooks know what to open.
            case R.id.btn_camera:
                currentClickId = R.id.btn_camera;
                judgeSdCardPermission();
                break;

            case R.id.btn_gallery:
                currentClickId = R.id.btn_gallery;
                judgeSdCardPermission();
                break;
            // Refuses when a recording exists. Otherwise an open panel is closed. With the
            // keyboard up, opening is deferred through mShowEmojiDelay until the keyboard hides.
            // Failing both, the permission chain runs and doRecordAudioResult opens the panel.
            case R.id.btn_record:
                // 如果已经有录音文件
                if (mRecorderFile != null) {
                    toastIfResumed(R.string.errcode_attach_had_record);
                }
                else if (mRecordLayout.getVisibility() == View.VISIBLE) {
                    mShowEmojiDelay = false;
                    mRecordLayout.setVisibility(View.GONE);
                }
                else if (isKeyboardShow) {
                    mShowEmojiDelay = true;
                    KeyboardUtils.hideKeyboard(mContent);
                }
                else {
                    // 请求录音权限
                    currentClickId = R.id.btn_record;
                    judgeSdCardPermission();
                }
                break;
            case R.id.record:
                if (mRecorderFile != null) {
                    toastIfResumed(R.string.errcode_attach_had_record);
                }
                else {
                    toastIfResumed(R.string.record_pressed_start);
                }
                break;
            // These items only close the popup, and the clue editor stays open.
            case R.id.menu_publish:
            case R.id.add_clue:
            case R.id.cancel:
                mPublicWindow.dismiss();
                break;
            // Switching to a topic replaces this screen.
            case R.id.add_topic:
                mPublicWindow.dismiss();
                AddTopicActivity.launch(this, 0L);
                finish();
                break;
        }

    }
    /**
     * Button that started the current permission chain; it stays -1 until one is pressed.
     */
    private int currentClickId = -1;
    /**
     * Routes by the button that started the chain: the record button goes on to the audio check,
     * and any other button to the camera check.
     */
    @Override
    protected void doSdCardResult() {
        if (currentClickId == R.id.btn_record) {
            judgeRecordAudioPermission();
        } else {
            judgeCameraPermission();
        }
    }
    @Override
    protected void doRecordAudioResult() {
        // 只有录音权限 获取成功才显示录音框
        mShowEmojiDelay = false;
        // With the deferral already cleared, the keyboard hiding afterwards leaves the panel as it
        // is.
        mRecordLayout.setVisibility(View.VISIBLE);
        KeyboardUtils.hideKeyboard(mRecordLayout);
    }

    /**
     * For the camera, the capture file is created first so onActivityResult can find it. For the
     * gallery, only the free slots are requested; for example, 4 photos attached leaves 2. Both
     * refuse once MAX_ATTACH is reached.
     */
    @Override
    protected void doCameraResult() {
        if (currentClickId == R.id.btn_camera) {
            if (mAttachList.size() < MAX_ATTACH) {
                mCurrentFile = CameraIntentHelper.createCaptureFile();
                CameraIntentHelper.captureImage(this, mCurrentFile);
            } else {
                toastIfResumed(getString(R.string.errcode_attach_max_image, MAX_ATTACH));
            }
        } else if (currentClickId == R.id.btn_gallery) {
            if (mAttachList.size() < MAX_ATTACH) {
                ImagePicker.openImagePicker(this, MAX_ATTACH - mAttachList.size());
            } else {
                toastIfResumed(getString(R.string.errcode_attach_max_image, MAX_ATTACH));
            }
        }

    }
    /**
     * Back first closes an open record panel; only a later press reaches the save prompt.
     */
    @Override
    public void onBackPressed() {
        if (mRecordLayout.getVisibility() == View.VISIBLE) {
            mRecordLayout.setVisibility(View.GONE);
        }
        else {
            showSaveDialog();
        }
    }

    /**
     * Prompts only a logged-in user with non-blank text; anyone else leaves at once. The dialog is
     * built once: the positive button exits without saving and the negative button saves the
     * draft.
     */
    private void showSaveDialog() {
        if (mContent.getText().toString().trim().length() != 0 && user.isLogin()) {
            if (mSaveDraftDialog == null) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.exit_save_to_draft);
                builder.setPositiveButton(R.string.exit_without_save, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.exit_with_save, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveToDraft();
                    }
                });
                mSaveDraftDialog = builder.create();
            }
            mSaveDraftDialog.show();
        }
        else {
            finish();
        }
    }

    /**
     * 0 shows the public label and any other value shows private. The value is sent to the server
     * and stored in drafts as the option.
     */
    private int mUserShowState;

    private void updateOptionView() {
        if (mUserShowState == 0)
        {
            mUserShowStateView.setText(R.string.clue_public);
            mUserShowStateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.custom_icon_public, 0, 0, 0);
        }
        else
        {
            mUserShowStateView.setText(R.string.clue_private);
            mUserShowStateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.custom_icon_private, 0, 0, 0);
        }
    }


    /**
     * Playback ended: clear the flag and redraw, so the play button and the time reset.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayerRunning = false;
        attachChange();
    }

    /**
     * Playback failed: handled the same way as completion.
     */
    @Override
    public void onFail() {
        mPlayerRunning = false;
        attachChange();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Every edit rechecks the publish view and the character counter.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!mEditContent) {
            mEditContent = true;
            AnalyticsUtil.trackEvent(AddClueActivity.this, "EVENT_ADD_CLUE_EDIT_CONTENT");
        }
        updateRightButton();
    }

    /**
     * When the keyboard shows, close the record panel and focus the text. When it hides, open the
     * panel only if opening was deferred. The deferral is cleared in both cases.
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        isKeyboardShow = isShow;
        if (isShow) {
            mRecordLayout.setVisibility(View.GONE);
            mContent.requestFocus();
        }
        else if (mShowEmojiDelay) {
            mRecordLayout.setVisibility(View.VISIBLE);
        }
        mShowEmojiDelay = false;
    }

    /**
     * An empty address shows the required marker instead. Both paths recheck the publish view,
     * since the address is one of its conditions.
     */
    private void updateLocationView() {
        if (TextUtils.isEmpty(mLocationAddress)) {
            mLocationView.setText("");
            mRequiredField.setText(R.string.required_field);
        }
        else {
            mLocationView.setText(mLocationAddress);
            mRequiredField.setText("");
        }
        updateRightButton();
    }

    /**
     * Marks the publish view selected when the address is empty, the trimmed text is under 15
     * characters, or the counter is over its limit. It is unselected only when all checks pass;
     * for example, 20 characters with an address and a max of 200 gives unselected. publishClue
     * still runs every check itself.
     */
    private void updateRightButton() {
        String content = mContent.getText().toString().trim();
        mRemainTextView.setCurrentNum(content.length());

        if (TextUtils.isEmpty(mLocationAddress) || content.length() < CONTENT_MIN_LENGTH) {
            mPublishView.setSelected(true);
        }
        else {
            if (mRemainTextView.isWithinLimit()) {
                mPublishView.setSelected(false);
            } else {
                mPublishView.setSelected(true);
            }
        }
    }

    /**
     * Null clears the label and uses the default hint. An empty label keeps the default hint but
     * shows its name. A real theme shows its description as the hint, plus the hot marker when
     * isHot.
     */
    @Override
    public void onThemeSelected(ThemeLabel theme) {
        if (theme == null) {
            mContent.setHint(R.string.clue_input_content_hint);
            mThemeLabel.setText("");
            mHot.setVisibility(View.GONE);
        }
        else if (mChooseThemeDialog.isEmptyLabel(theme.id)) {
            mContent.setHint(R.string.clue_input_content_hint);
            mThemeLabel.setText(theme.name);
            mHot.setVisibility(View.GONE);
        }
        else {
            mContent.setHint(theme.description);
            mThemeLabel.setText(theme.name);
            mHot.setVisibility(theme.isHot() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The record view is enabled only when there is no recording, and the playback row is visible
     * only when there is one; setProgress then redraws that row.
     */
    private void attachChange() {
        if (mRecorderFile != null) {
            mRecordView.setRecordState(false);
            mRecordSource.setVisibility(View.VISIBLE);
        }
        else {
            mRecordView.setRecordState(true);
            mRecordSource.setVisibility(View.GONE);
        }
        setProgress();
    }

    /**
     * Returns the playback position in ms, or 0 when the row is hidden or not playing; the poller
     * uses it to align its next tick. Progress is a percentage: position 3000 of 12000 gives 25, a
     * position at or past the duration gives 100, and a zero duration stays 0.
     */
    private int setProgress() {
        int position = 0;
        if (mRecordSource != null && mRecordSource.getVisibility() == View.VISIBLE) {
            if (mPlayerRunning) {
                mRecordPlayButton.setImageResource(R.drawable.record_sound_playing);
                position = SoundPlayer.getCurrentPosition();
                int duration = SoundPlayer.getDuration();
                int prograss = 0;
                if (duration > 0) {
                    if (position >= duration) {
                        prograss = 100;
                    }
                    else {
                        prograss = position * 100 / duration;
                    }
                }
                mRecordTime.setText(getTimeStringByProgress(prograss));
                mRecordProgressBar.setProgress(prograss);
            }
            else {
                mRecordPlayButton.setImageResource(R.drawable.record_sound_play);
                mRecordProgressBar.setProgress(0);
                mRecordTime.setText(getTimeStringByProgress(0));
            }
        }
        return position;
    }

    private final Handler mHandler = new Handler();

    /**
     * Polls every 1000 ms, or every 250 ms while playing. The delay is offset by the position so
     * ticks fall on whole steps of playback; for example, position 1130 with a 250 ms step
     * schedules the next tick 120 ms later.
     */
    private final Runnable mProgressChecker = new Runnable() {
        @Override
        public void run() {
            int position = setProgress();
            int delay = 1000;
            if (mPlayerRunning) {
                delay = 250;
            }
            mHandler.postDelayed(mProgressChecker, delay - position % delay);
        }
    };

    /**
     * Remaining time for a percentage; for example, 40000 ms at 25 gives 30000 ms, and progress 0
     * gives the full length.
     */
    private String getTimeStringByProgress(int prograss) {
        long milliseconds = mRecorderMillis * (100 - prograss) / 100;
        return DateFormatUtil.formatDuration(milliseconds);
    }

    /**
     * An existing draft is always replaced. A new draft is written only while the user has fewer
     * than five type-1 drafts; otherwise a failure toast is shown. A null id makes insertOrReplace
     * insert a new row. The theme comes from the dialog if one exists, otherwise from the pending
     * target. The screen finishes either way.
     */
    private void saveToDraft() {
        DraftDao dao = App.getApplication().getDaoSession().getDraftDao();
        if (mDraftId > 0 || dao.queryBuilder()
                .where(DraftDao.Properties.type.eq(1), DraftDao.Properties.userId.eq(user.getId())).count() < 5) {
            Draft draft = new Draft(
                    mDraftId > 0 ? Long.valueOf(mDraftId) : null,
                    user.getId(),
                    mContent.getText().toString().trim(),
                    mChooseThemeDialog == null ? mTargetThemeId : mChooseThemeDialog.getSelectedId(),
                    mLocationAddress, mLocationLon, mLocationLat, mLocationDepartmentNo,
                    mLocationOrgName, mRecorderFile == null ? null : mRecorderFile.getAbsolutePath(), mRecorderMillis,
                    new Date(), 1, mUserShowState, 0, mAttachList);
            // A positive row id counts as success for the toast.
            if (dao.insertOrReplace(draft) > 0) {
                toastIfResumed(R.string.save_draft_success);
            }
            finish();
        }
        else {
            toastIfResumed(R.string.save_draft_failed);
            finish();
        }
    }

    private void deleteDraft() {
        // Only an existing draft is removed; this runs after a successful publish.
        if (mDraftId > 0) {
            ((App) getApplication()).getDaoSession().getDraftDao().deleteByKey(mDraftId);
        }
    }

    /**
     * Shows the loading dialog, takes a fresh token and copies the photo list, then builds the
     * attachments on a worker thread. The recording goes first, then each photo while the page is
     * alive and the token is unchanged. upload is posted back only if the token still matches.
     */
    private void compressAttachAndUpload(final String content, final long themeId, final String departmentNo) {
        showDialog();
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        final ArrayList<UploadAttach> uploadAttaches = new ArrayList<>();
        final ArrayList<String> attachList = new ArrayList<>();
        attachList.addAll(mAttachList);
        new Thread() {
            @Override
            public void run() {
                if (mRecorderFile != null) {
                    uploadAttaches.add(UploadAttachBuilder.createAttachFromFile(mRecorderFile, getTimeStringByProgress(0)));
                }
                for (String path : attachList) {
                    // A cancel or a newer request changes mRequestTime, so the remaining photos
                    // are skipped.
                    if (!isFinishing() && requestTime == mRequestTime) {
                        uploadAttaches.add(UploadAttachBuilder.loadUploadAttach(path));
                    }
                }
                if (!isFinishing() && requestTime == mRequestTime) {
                    App.getApplication().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            upload(content, themeId, departmentNo, uploadAttaches);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Rejects the batch if any attachment failed to build, numbering it from 1 (a first null at
     * index 2 is reported as 3). It also rejects the batch if the summed size exceeds
     * MAX_ATTACH_SIZE. A null list means a text-only clue and skips both checks.
     */
    private void upload(String content, final long selectedId, final String departmentNo, ArrayList<UploadAttach> uploadAttaches) {
        if (uploadAttaches != null) {
            long size = 0;
            for (int index = 0; index < uploadAttaches.size(); index++) {
                if (uploadAttaches.get(index) == null) {
                    toastIfResumed(getString(R.string.errcode_compress_image, index + 1));
                    return;
                }
                size += uploadAttaches.get(index).size;
            }
            if (size > MAX_ATTACH_SIZE) {
                toastIfResumed(R.string.errcode_attach_overflowwer);
                return;
            }
        }
        // New token for this request. onSuccess drops the response if the page is finishing or
        // another request has started since.
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;

        // The stored coordinates are converted to WGS-84 and sent alongside the original pair.
        Gps gps = CoordinateConverter.bd09ToWgs84(mLocationLat, mLocationLon);

        ApiClient.addInformation(this, content, mLocationAddress, mLocationLon, mLocationLat, gps.getWgLon(),
                gps.getWgLat(), selectedId, mUserShowState, mInfoSource, uploadAttaches, new GatewayCallback<BooleanResponse>() {
                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        toastIfResumed(error.getMessage());
                    }

                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if (isFinishing() || requestTime != mRequestTime) return;
                        // Success needs both the response flag and a true module value.
                        if (response.isSuccess() && response.response.getModule().booleanValue()) {
                            toastIfResumed(R.string.add_information_success);
                            deleteDraft();

                            // A clue with no department, or one in the app's own department, posts
                            // the sync event carrying the theme id. The counter event is posted
                            // for every success.
                            if (departmentNo == null || departmentNo.equals(App.getApplication().getAreaSpecialEntity().departmentNo)) {
                                SyncTime syncTime = new SyncTime();
                                syncTime.lastSync = selectedId;
                                EventBus.getDefault().post(syncTime);
                            }
                            // 更新计数器数据
                            CountedTime countedTime = new CountedTime(-1L, 1);
                            EventBus.getDefault().post(countedTime);

                            // Returns to the main screen on the square tab with the clue page
                            // chosen, then closes this screen.
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra(MainActivity.KEY_TARGET_TAG, MainActivity.TAB_SQUARE);
                            App.squar_PageIndex = SquareFragment.PAGE_CLUE;
                            startActivity(intent);

                            finish();
                        }
                        else {
                            toastIfResumed(response.getErrorMessage());
                            if ("IOE100-01".equals(response.getErrorCode())) {
                                // 重新登陆
                                Intent intent = new Intent(AddClueActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    /**
     * Checks in order: non-empty text, at least 15 characters, within the counter maximum, an
     * address, then login; the first failure shows a toast and stops. Line breaks are normalized
     * only after these checks. Without photos or a recording the clue uploads at once; otherwise
     * the attachments are built first.
     */
    private void publishClue() {
        long selectedId = 0;
        String content = mContent.getText().toString().trim();
        // Refreshes the counter so the maximum check below uses exactly this text.
        mRemainTextView.setCurrentNum(content.length());

        if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.content_empty);
        }
        else if (content.length() < CONTENT_MIN_LENGTH) {
            toastIfResumed(R.string.content_too_little);
        }
        else if (mRemainTextView.getCurrentNum() > mRemainTextView.getMaxNum()) {
            toastIfResumed(R.string.content_over_length);
        }
        else if (TextUtils.isEmpty(mLocationAddress)) {
            toastIfResumed(R.string.choose_location_empty);
        }
        else if (user.checkLogin(this)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                toastIfResumed(R.string.errcode_network_unavailable);
            }
            else if (CollectionUtils.isEmpty(mAttachList) && mRecorderFile == null) {
                AnalyticsUtil.trackEvent(AddClueActivity.this, "EVENT_ADD_CLUE_UPLOAD");
                // No dialog means no theme was offered, so theme id 0 is sent.
                selectedId = mChooseThemeDialog == null ? 0 : mChooseThemeDialog.getSelectedId();
                content = TextNormalizer.normalizeLineBreaks(content);
                upload(content, selectedId, mLocationDepartmentNo, null);
            }
            else {
                AnalyticsUtil.trackEvent(AddClueActivity.this, "EVENT_ADD_CLUE_UPLOAD");
                selectedId = mChooseThemeDialog == null ? 0 : mChooseThemeDialog.getSelectedId();
                content = TextNormalizer.normalizeLineBreaks(content);
                compressAttachAndUpload(content, selectedId, mLocationDepartmentNo);
            }
        }
    }

    /**
     * Loads the theme labels for the stored location. The lat and lon arguments only detect stale
     * replies: the response is dropped if the stored location has changed meanwhile or the page is
     * finishing.
     */
    private void getAreaThemeLabel(final double lat, final double lon, final String address) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        Gps gps = CoordinateConverter.bd09ToWgs84(mLocationLat, mLocationLon);

        ApiClient.findThemeContentByPoint(this, gps.getWgLon(), gps.getWgLat(), 0,
                new GatewayCallback<AreaThemeLabelResponse>() {
                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        toastIfResumed(error.getMessage());
                    }

                    @Override
                    public void onSuccess(AreaThemeLabelResponse response) {
                        if (isFinishing() || mLocationLat != lat || mLocationLon != lon) {
                            return;
                        }
                        if (response.isSuccess()) {
                            AreaThemeLabel areaTheme = response.response.getModule();
                            // A missing area, or an empty department number, leaves the theme
                            // dialog untouched.
                            if (areaTheme == null || TextUtils.isEmpty(areaTheme.departmentNo)) {
                                return;
                            }
                            initThemeDialog(areaTheme.themeContentMobileVo);
                        }
                        else {
                            toastIfResumed(response.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * The first creation preselects the pending target theme and clears it; later calls keep the
     * user's current selection. An empty list falls back to selection 0 with a null list.
     */
    private void initThemeDialog(ArrayList<ThemeLabel> themes) {
        long selectedId = 0;
        if (mChooseThemeDialog == null) {
            mChooseThemeDialog = new ThemeLabelDialog(this, this);
            selectedId = mTargetThemeId;
            mTargetThemeId = 0;
        }
        else {
            selectedId = mChooseThemeDialog.getSelectedId();
        }
        if (!CollectionUtils.isEmpty(themes)) {
            mChooseThemeDialog.showWithSelection(selectedId, themes);
        }
        else {
            mChooseThemeDialog.showWithSelection(0, null);
        }
    }
}
