/*
 * Runs a keyword search with two tabs, content and theme. Each tab is a SearchFragment held in
 * fragmentList, at index 0 and 1. The activity owns the search box, the clear icon and the search
 * button, and it routes each search, clear, tab switch and top-bar tap to the fragment at the
 * ViewPager's current index. A TextWatcher turns the button and clear icon on or off as the box
 * changes. The pager adapter stores whichever fragment instances the FragmentManager attaches, so
 * the list and the two typed fields keep pointing at the fragments on screen.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.SearchFragment;
import com.aldelin.linkage.ui.fragment.TopicContentSearchFragment;
import com.aldelin.linkage.ui.fragment.TopicThemeSearchFragment;
import com.aldelin.linkage.util.KeyboardUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchActivity extends ActionBarActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Indexed by tab position: 0 is the content search and 1 is the theme search. The adapter, the
     * tab titles and every dispatch by getCurrentItem rely on this order.
     */
    private List<SearchFragment> fragmentList;
    private TabLayout tabIndicatorView;
    /**
     * Kept alongside fragmentList so each page can be reached by its type. instantiateItem
     * reassigns both fields so they match the attached instances.
     */
    private TopicContentSearchFragment myContentFragment;
    private TopicThemeSearchFragment myThemeFragment;
    private LinearLayout mClose;
    public EditText mUserName;
    private Button mSearch;
    private ImageView ivClose;
    private View mTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue_topic_search);
        // The layout draws its own top area, so the base title bar is hidden.
        mActionBarHost.setTitleBarVisibility(false);
        user = App.getApplication().getCurrentUser();
        // The fragments are created before initView because the page listener and the adapter set
        // up there read fragmentList and the two typed fields.
        fragmentList = new ArrayList<>();
        myContentFragment = new TopicContentSearchFragment();
        myThemeFragment = new TopicThemeSearchFragment();
        fragmentList.add(myContentFragment);
        fragmentList.add(myThemeFragment);
        initView();
    }

    private void initView() {
        mTop = findViewById(R.id.ll_top);
        tabIndicatorView = findViewById(R.id.tab_indicator);
        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!StringUtils.isEmpty(mUserName.getText().toString().trim())) {
                    if (position == 0) {
                        myContentFragment.haveSearchData(mUserName.getText().toString().trim());
                    } else if (position == 1) {
                        myThemeFragment.haveSearchData(mUserName.getText().toString().trim());
                    }
                } else {
                    if (position == 0) {
                        myContentFragment.noneSearchData();
                    } else if (position == 1) {
                        myThemeFragment.noneSearchData();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mClose = findViewById(R.id.ll_close);
        mUserName = findViewById(R.id.etUserName);
        ivClose = findViewById(R.id.ivClose);
        mSearch = findViewById(R.id.btSearch);
        mClose.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mTop.setOnClickListener(this);
        // The watcher is attached before any text is set, so later setText calls, from clearing or
        // from changeEditView, also run it.
        mUserName.addTextChangedListener(new SearchTextWatcher());
        mUserName.setHint(R.string.search_topic);
        mUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Proceeds only for the keyboard's search action or a hardware Enter key. Anything
                // else returns false so the editor's default handling runs.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                KeyboardUtils.hideKeyboard(mUserName);
                // A blank or whitespace-only keyword shows a toast instead of searching; otherwise
                // the trimmed text goes to the page currently shown.
                if (TextUtils.isEmpty(mUserName.getText().toString().trim())) {
                    ToastUtil.showToast(TopicSearchActivity.this, "搜索内容不能为空");
                } else {
                    fragmentList.get(viewPager.getCurrentItem()).onSearch(mUserName.getText().toString().trim());
                }
                // Returning true consumes the action whether or not a search was started.
                return true;
            }
        });
        // The adapter is set after the listeners. The TabLayout is bound last so its tabs take
        // their labels from getPageTitle.
        viewPager.setAdapter(new TopicPagerAdapter(getSupportFragmentManager()));
        tabIndicatorView.setupWithViewPager(viewPager);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_close:
                finish();
                break;
            case R.id.ivClose:
                // Clearing the box also runs SearchTextWatcher. The explicit steps below then
                // leave the button disabled and greyed, the clear icon hidden, and the shown page
                // reset through changeControls.
                mUserName.setText("");
                mSearch.setFocusable(false);
                mSearch.setEnabled(false);
                mSearch.setTextColor(getResources().getColor(R.color.text_color_third));
                ivClose.setVisibility(View.GONE);
                fragmentList.get(viewPager.getCurrentItem()).changeControls();
                break;
            case R.id.btSearch:
                KeyboardUtils.hideKeyboard(mUserName);
                // The button path records an analytics event first. It then passes the trimmed
                // text to the current page without its own emptiness check.
                AnalyticsUtil.trackEvent(TopicSearchActivity.this, "EVENT_CLUE_SEARCH_COMMIT");
                String content = mUserName.getText().toString().trim();
                fragmentList.get(viewPager.getCurrentItem()).onSearch(content);
                break;
            case R.id.ll_top:
                // Taps on the top area are forwarded to whichever page is showing.
                fragmentList.get(viewPager.getCurrentItem()).onTopBarClickListener();
                break;
            default:
                break;
        }
    }

    /**
     * Enables and recolours the search button and shows the clear icon. This is the counterpart of
     * the clear case in onClick, which turns them off.
     */
    public void changeControls() {
        mSearch.setEnabled(true);
        mSearch.setTextColor(getResources().getColor(R.color.text_color_primary));
        ivClose.setVisibility(View.VISIBLE);
    }

    /**
     * Puts a keyword in the box and moves the cursor to its end. setText runs SearchTextWatcher,
     * which updates the button and the clear icon to match.
     */
    public void changeEditView(String keyword) {
        mUserName.setText(keyword);
        mUserName.setSelection(mUserName.length());
    }


    class SearchTextWatcher implements TextWatcher {

        private final int baseCount = 0;
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {

            // When lastText, the sequence captured in beforeTextChanged, is empty, the current
            // page and the content page are told to changeControls, and the button is disabled and
            // greyed with the clear icon hidden. Otherwise the button is enabled and the icon is
            // shown.
            if (StringUtils.isEmpty(lastText.toString()) || lastText.length() <= 0) {
                fragmentList.get(viewPager.getCurrentItem()).changeControls();
                mSearch.setEnabled(false);
                mSearch.setTextColor(getResources().getColor(R.color.text_color_third));
                ivClose.setVisibility(View.GONE);
                myContentFragment.changeControls();
            } else {
                mSearch.setEnabled(true);
                mSearch.setTextColor(getResources().getColor(R.color.text_color_primary));
                ivClose.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Serves the two pages from fragmentList. FragmentPagerAdapter keeps the fragments it creates
     * in the FragmentManager and reuses them by position.
     */
    class TopicPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles are indexed by position in the same order as fragmentList.
         */
        private String[] titles = new String[]{getString(R.string.search_content), getString(R.string.search_theme)};

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem may return a fragment the FragmentManager already holds, such
            // as one restored after the activity is recreated, rather than the one from getItem.
            // Storing it back in fragmentList and in the typed field makes later dispatches reach
            // the fragment actually on screen.
            SearchFragment fragment = (SearchFragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            if (position == 0) {
                myContentFragment = (TopicContentSearchFragment) fragment;
            } else if (position == 1) {
                myThemeFragment = (TopicThemeSearchFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per entry in fragmentList, which holds two.
            return fragmentList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }


}
