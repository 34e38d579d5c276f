/*
 * Shows the user's sign-in record: a month calendar with signed days marked, a seven-slot strip
 * for the current week, a streak message on the button and the user's credit total. onCreate reads
 * from the intent whether today is already signed. initParams then builds the empty week strip and
 * the error view, and disposeNetWork fetches the statistics. A successful fetch feeds initData and
 * then the credits text. initData reads the strip children that initParams creates, so initParams
 * must run first. A tips popup explaining the rules is built on the first tap of the explain text.
 */
package com.aldelin.linkage.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.calendar.CalendarAdapter;
import com.aldelin.linkage.calendar.CalendarDay;
import com.aldelin.linkage.calendar.DateUtil;
import com.aldelin.linkage.calendar.MonthGridBuilder;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Rank;
import com.aldelin.linkage.api.entity.UserSignInStatistics;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.RankResponse;
import com.aldelin.linkage.api.response.UserSignInStatisticsResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.DisplayUtil;
import com.aldelin.linkage.widget.SignLayout;
import com.aldelin.mobilelibrary.error.RequestError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description: 签到记录
 *
 */
public class SignInRecordActivity extends ActionBarActivity {
    /**
     * Parses the server's compact date strings, made of a four-digit year, a two-digit month and a
     * two-digit day; one static instance is shared by every activity.
     */
    private static final SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
    @Bind(R.id.tv_credits)
    TextView tvCredits;
    @Bind(R.id.tv_explain)
    TextView tvExplain;
    @Bind(R.id.sign_record_linear)
    LinearLayout signRecordLinear;
    @Bind(R.id.btn_sign)
    TextView btnSign;
    @Bind(R.id.tv_current_date)
    TextView tvCurrentDate;
    @Bind(R.id.week_linear)
    LinearLayout week_linear;
    @Bind(R.id.gv_calendar)
    GridView gv_calendar;

    private PopupWindow tipsPopupWindow;
    /**
     * Taken from the launching intent's "isTodaySigned" extra, defaulting to false. It decides how
     * today's slot is drawn and whether the rank is reloaded before the credits are shown.
     */
    private boolean isTodaySigned;
    private String[] week_array;
    /**
     * Signed days parsed from the server response; initData clears and refills it only when a
     * non-null list arrives.
     */
    private List<CalendarDay> signedList = new ArrayList<>();
    /**
     * Maps each week slot, 0 to 6, to whether the date at that slot appears in signedList.
     */
    private SparseBooleanArray signedWeekMap = new SparseBooleanArray();
    /**
     * Starts true and becomes false in initData when any slot from the start of the week up to
     * today is unsigned; it picks the plain or the streak text for the button.
     */
    private boolean isSeriable = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_record);
        setTitle(R.string.str_sign_in_title);
        isTodaySigned = getIntent().getBooleanExtra("isTodaySigned", false);
        initParams();
        disposeNetWork();
    }

    /**
     * Builds the calendar and the week strip around todayDateLong, the server's value for today,
     * not the device clock.
     */
    private void initData(long todayDateLong, List<UserSignInStatistics.UserSignInStatisticsBean> signedDateList) {
        int[] ymd = DateUtil.getYearMonthDay(new Date(todayDateLong));
        final CalendarDay todayDate = new CalendarDay(ymd[0], ymd[1], ymd[2]);
        tvCurrentDate.setText(ymd[0] + "年" + ymd[1] + "月");
        final CalendarAdapter calendarAdapter = new CalendarAdapter
                (MonthGridBuilder.getMonthDays(ymd[0], ymd[1]), mContext, todayDate);
        // A null list leaves signedList as it was. An entry that fails to parse is skipped after
        // its stack trace is printed, so one bad string does not drop the rest.
        if (signedDateList != null) {
            signedList.clear();
            for (UserSignInStatistics.UserSignInStatisticsBean signedDate : signedDateList) {
                try {
                    Date date = date_format.parse(signedDate.getDateStr());
                    int ym[] = DateUtil.getYearMonthDay(date);
                    signedList.add(new CalendarDay(ym[0], ym[1], ym[2]));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        calendarAdapter.setMarkedDays(signedList);
        gv_calendar.setAdapter(calendarAdapter);
        // Posted so it runs after the grid has laid out; before layout, getLastVisiblePosition
        // does not reflect the visible cells. The grid jumps to the selected cell when that cell
        // is at or past seven positions before the last visible one.
        gv_calendar.post(new Runnable() {
            @Override
            public void run() {
                //选中日期靠近可见区域底部时滚动到该日期
                if (calendarAdapter.getSelectedPosition()
                        >= gv_calendar.getLastVisiblePosition() - 7)
                    gv_calendar.setSelection(calendarAdapter.getSelectedPosition());
            }
        });
        // Turns the weekday value into a strip slot. A value of 1 goes to slot 6, and any other
        // value v goes to v minus 2, so 2 becomes slot 0 and 7 becomes slot 5. Slot 6 is the last
        // child, built without a connecting line.
        int index=DateUtil.getWeekDay(ymd[0], ymd[1], ymd[2]);
        if(index==1){
            index=6;
        }else{
            index=index-2;
        }
        // Slot i is paired with the i-th date returned for this week, so that date order has to
        // match the strip's slot order.
        List<Date> dates = DateUtil.getWeekDates(ymd[0], ymd[1], ymd[2]);
        for (int i = 0; i < dates.size(); i++) {
            int[] dateYmd = DateUtil.getYearMonthDay(dates.get(i));
            CalendarDay signDate = new CalendarDay(dateYmd[0], dateYmd[1], dateYmd[2]);
            if (signedList.contains(signDate))
                signedWeekMap.put(i, true);
            else
                signedWeekMap.put(i, false);
        }
        // Marks the other signed slots. Today's slot is skipped here because the branch below
        // draws it from isTodaySigned rather than from the server list.
        for (int i = 0; i < signRecordLinear.getChildCount(); i++) {
            if (signedWeekMap.get(i)&&i!=index) {
                ((SignLayout) signRecordLinear.getChildAt(i)).setSigned();
            }
        }
        //判断今日是否签到
        if (!isTodaySigned) {
            ((SignLayout) signRecordLinear.getChildAt(index)).setUnsignedToday();
        }else {
            SignLayout todaySignLayout = (SignLayout) signRecordLinear.getChildAt(index);
            todaySignLayout.setSigned();
        }

        // Counts the signed slots from slot 0 through today's slot. Example: today at slot 3, with
        // slots 0, 1 and 3 signed, gives count 3, and isSeriable becomes false because slot 2 is
        // unsigned.
        int count = 0;
        for (int i = 0; i <= index; i++) {
            if (signedWeekMap.get(i)) {
                count++;
            } else {
                isSeriable = false;
            }
        }
        // count can reach 7 only when today is slot 6 and all seven slots are signed; then the
        // last slot shows a "+6" label.
        if (count >= 7) {
            SignLayout sundaySignLayout = (SignLayout) signRecordLinear.getChildAt(6);
            sundaySignLayout.setPlusNumber("+" + 6);
        }
        // A broken run, or a single signed day, uses the plain completion text with count; an
        // unbroken run of two or more days uses the serial text.
        if (!isSeriable) {
            btnSign.setText(getString(R.string.str_sign_in_complete, count));
        } else {
            if (count == 1)
                btnSign.setText(getString(R.string.str_sign_in_complete, count));
            else
                btnSign.setText(getString(R.string.str_sign_in_complete_serial, count));
        }
    }


    /**
     * Wires the error view's refresh button to repeat the request and inserts the hidden error
     * view as child 1 of the action bar's content view. It then rebuilds both rows with seven
     * children each. Labels come from the week string array, which needs at least seven entries.
     */
    @Override
    protected void initParams() {
        mErrorView.setOnRefreshButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disposeNetWork();
            }
        });
        mErrorView.setVisibility(View.GONE);
        mActionBarHost.getContentView().addView(mErrorView, 1);

        week_array = getResources().getStringArray(R.array.week);
        signRecordLinear.removeAllViews();
        week_linear.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        LinearLayout.LayoutParams centerCircleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Slots 0 to 5 have zero width and weight 1, so they split the spare width evenly. Slot 6
        // wraps its content and hides its line because it ends the strip. Every label uses the
        // weighted params.
        for (int i = 0; i < 7; i++) {
            SignLayout signLayout = new SignLayout(mContext);
            TextView textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setText(week_array[i]);
            textView.setTextSize(12);
            textView.setTextColor(Color.parseColor("#666666"));
            if (i == 6) {
                signLayout.setLineVisible(false);
                signRecordLinear.addView(signLayout, centerCircleParams);
            } else {
                signRecordLinear.addView(signLayout, params);
            }
            week_linear.addView(textView,params);
        }

    }

    /**
     * Requests the sign-in statistics. A failed response shows a toast, a transport error shows
     * the error view, and every onSuccess hides the error view again.
     */
    private void disposeNetWork() {
        ApiClient.getUserSignInStatistics(this,
                new GatewayCallback<UserSignInStatisticsResponse>() {
                    @Override
                    public void onSuccess(UserSignInStatisticsResponse response) {
                        if (response.isSuccess()) {
                            UserSignInStatistics data = response.response.getModule();
                            List<UserSignInStatistics.UserSignInStatisticsBean>
                                signedDateList = data.getUserSignInStatistics();
                            long todayDate = data.getTodayDate();
                            initData(todayDate, signedDateList);
                            // If today is already signed, the cached rank is used as it is.
                            // Otherwise rank and score are reloaded first, and the credits text is
                            // updated in that callback.
                            if (isTodaySigned) {
                                updateCreditsView();
                            } else {
                                App.getApplication().loadRankAndScore(null, new GatewayCallback<RankResponse>() {
                                    @Override
                                    public void onSuccess(RankResponse data) {
                                        updateCreditsView();
                                    }
                                });
                            }
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                        mErrorView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        mErrorView.setVisibility(View.VISIBLE);
                    }
                }

        );
    }

    /**
     * Shows the summed points of the cached rank, or 0 when no rank has been loaded yet.
     */
    private void updateCreditsView() {
        Rank rank = App.getApplication().getRank();
        tvCredits.setText(getString(R.string.str_sign_in_credits, rank == null ? 0 : rank.pointsStatistics.sumPoints));
    }


    @Override
    @OnClick(R.id.tv_explain)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_explain:
                showPopUp();
                break;
            default:
                break;
        }
    }

    /**
     * The popup and its text are built on first use and reused after that. The content is measured
     * with zero specs, which the platform treats as unspecified, to get its natural width. An x
     * offset of minus that width minus the padding places the popup left of tvExplain, and the y
     * offset lifts it 21 dp.
     */
    private void showPopUp() {
        int paddingSize = DisplayUtil.dpToPx(mContext, 5);

        if (tipsPopupWindow == null) {
            LinearLayout layout = new LinearLayout(this);

            layout.setBackgroundResource(R.drawable.bg);

            TextView textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setText("每周app签到可获得1积分\n每周一到周日连续签到一周可\n额外获得5积分");
            textView.setTextColor(Color.WHITE);
            textView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            textView.setTextSize(14);
            layout.addView(textView);

            // -2 is the WRAP_CONTENT value for both width and height. Being focusable and
            // outside-touchable, with a background drawable set, lets a tap outside close the
            // popup.
            tipsPopupWindow = new PopupWindow(layout, -2, -2);
            tipsPopupWindow.setFocusable(true);
            tipsPopupWindow.setOutsideTouchable(true);
            tipsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        tipsPopupWindow.getContentView().measure(0, 0);
        tipsPopupWindow.getContentView().getMeasuredHeight();
        int w = tipsPopupWindow.getContentView().getMeasuredWidth();

        tipsPopupWindow.showAsDropDown(tvExplain, -w - paddingSize, -DisplayUtil.dpToPx(mContext, 21));
    }

}
