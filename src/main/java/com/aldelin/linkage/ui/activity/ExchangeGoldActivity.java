/*
 * Converts the user's area score into gold. It shows the area's score total, the rate fetched from
 * the server and the most gold that score can buy, checks the typed amount against that maximum,
 * and sends the exchange after the user confirms. mScore comes from the app-wide Rank and
 * mConvertibleGold from getConvertibleGold. Both start empty, and updateUseScore and
 * updateExchangeButton are rerun whenever either one arrives. A successful exchange lowers the
 * cached score, posts a LevelRange event and swaps the form for a success panel, whose buttons
 * lead to the mall or back to the form.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AreaSpecialEntity;
import com.aldelin.linkage.api.entity.ConvertibleGold;
import com.aldelin.linkage.api.entity.Rank;
import com.aldelin.linkage.api.response.RankResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.ConvertibleGoldResponse;
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.linkage.event.LevelRange;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class ExchangeGoldActivity extends ActionBarActivity implements TextWatcher,
    View.OnClickListener {

  private View mExchangeCommit;
  private TextView mArea;
  private TextView mAreaScore;
  private TextView mUseScore;
  private EditText mExchageScore;
  private TextView mExchangeScale;
  private TextView mMaxUserScore;
  private View mExchangeLayout;
  private View mSuccessLayout;
  /**
   * The area's summed points from the cached Rank, or 0 while no Rank is loaded.
   */
  private int mScore;
  private TextView mRemainScore;
  /**
   * Null until the rate request succeeds with a module. Its points field is the number of score
   * points one gold costs, and it is the divisor in every maximum computed here.
   */
  private ConvertibleGold mConvertibleGold;
  private Dialog mConfirmDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exchange_gold);
    needSession();
    initActionBar();
    mExchangeLayout = findViewById(R.id.exchange_gold_layout);
    mArea = (TextView) mExchangeLayout.findViewById(R.id.gold_area);
    mAreaScore = (TextView) mExchangeLayout.findViewById(R.id.gold_area_score);
    mUseScore = (TextView) mExchangeLayout.findViewById(R.id.gold_area_use_score);
    mExchageScore = (EditText) mExchangeLayout.findViewById(R.id.gold_exchange_score);
    mExchangeScale = (TextView) mExchangeLayout.findViewById(R.id.gold_exchange_scale);
    mMaxUserScore = (TextView) mExchangeLayout.findViewById(R.id.gold_max_use_score);
    mSuccessLayout = findViewById(R.id.exchange_success_layout);
    mRemainScore = (TextView) mSuccessLayout.findViewById(R.id.remain_score);
    mExchageScore.addTextChangedListener(this);
    mExchangeCommit = mExchangeLayout.findViewById(R.id.gold_exchange_commit);
    mExchangeCommit.setOnClickListener(this);
    mSuccessLayout.findViewById(R.id.gold_goto_mall).setOnClickListener(this);
    mSuccessLayout.findViewById(R.id.gold_exchange_again).setOnClickListener(this);

    showExchangeLayout();
    // At this point no rate is known, so the usable-gold line shows 0 and the rate text is hidden.
    updateUseScore(App.getApplication().getAreaSpecialEntity().orgName);
    updateExchangeButton();
    getConvertibleGold();
  }

  private void initActionBar() {
    ActionBarHost.ActionItem editItem =
        new ActionBarHost.ActionItem(getString(R.string.my_gold), 0, new View.OnClickListener() {
          @Override public void onClick(View v) {
            startActivity(new Intent(ExchangeGoldActivity.this, MyGoldActivity.class));
          }
        });
    mActionBarHost.addIconActionButton(editItem);
  }

  @Override public void onResume() {
    super.onResume();
    // Passing true lets the Rank be fetched when none is cached yet.
    updateScoreView(true);
  }

  /**
   * The flag limits loading to one call: the load callback passes false, so a Rank that is still
   * missing cannot start another load.
   */
  private void updateScoreView(boolean needUpdateRank) {
    Rank rank = App.getApplication().getRank();
    mArea.setText(getString(R.string.gold_area_score,
        App.getApplication().getAreaSpecialEntity().orgName));
    if (rank == null) {
      mScore = 0;
      mAreaScore.setText("");
      mRemainScore.setText("");
    } else {
      mScore = rank.pointsStatistics.sumPoints;
      mAreaScore.setText(String.valueOf(mScore));
      mRemainScore.setText(String.valueOf(mScore));
    }
    updateUseScore(App.getApplication().getAreaSpecialEntity().orgName);
    //update score
    if (needUpdateRank && rank == null) {
      App.getApplication().loadRankAndScore(null, new GatewayCallback<RankResponse>() {
        @Override public void onSuccess(RankResponse rankResponse) {
          if (!isFinishing()) {
            updateScoreView(false);
          }
        }
      });
    }
  }

  private void updateUseScore(String areaName) {
    if (mConvertibleGold != null && mScore > 0) {
      // Integer division gives whole gold only. For example, a score of 250 at 100 points per gold
      // gives 2, and the leftover 50 is not usable.
      int max = mScore / mConvertibleGold.points;
      mUseScore.setText(
          getString(R.string.gold_area_use_score, areaName == null ? "" : areaName, max));
    } else {
      mUseScore.setText(
          getString(R.string.gold_area_use_score, areaName == null ? "" : areaName, 0));
    }

    if (mConvertibleGold == null) {
      mExchangeScale.setVisibility(View.GONE);
    } else {
      mExchangeScale.setVisibility(View.VISIBLE);
      mExchangeScale.setText(getString(R.string.gold_exchange_scale, mConvertibleGold.points));
    }
  }

  /**
   * Despite its name, this method only styles the input field and the hint line. With no rate, the
   * field stays neutral and the hint is hidden. An empty or non-positive amount gets the theme
   * background and a prompt. An amount within the maximum is neutral. A larger amount shows the
   * maximum. For example, with a maximum of 2, typing 3 shows the hint for 2.
   */
  private void updateExchangeButton() {
    String score = mExchageScore.getText().toString().trim();
    // Input too large for an int counts as Integer.MAX_VALUE; empty input counts as 0.
    int requireScore;
    try {
      requireScore = TextUtils.isEmpty(score) ? 0 : Integer.parseInt(score);
    } catch (NumberFormatException e) {
      requireScore = Integer.MAX_VALUE;
    }
    int maxScore = mConvertibleGold == null ? 0 : mScore / mConvertibleGold.points;
    if (mConvertibleGold == null) {
      mExchageScore.setBackgroundResource(R.drawable.bg_rect_fillet_divider);
      mMaxUserScore.setVisibility(View.INVISIBLE);
    } else if (requireScore <= 0) {
      mExchageScore.setBackgroundResource(R.drawable.bg_rect_fillet_theme);
      mMaxUserScore.setVisibility(View.VISIBLE);
      mMaxUserScore.setText(getString(R.string.exchange_gold_hint));
    } else if (requireScore <= maxScore) {
      mExchageScore.setBackgroundResource(R.drawable.bg_rect_fillet_divider);
      mMaxUserScore.setVisibility(View.INVISIBLE);
    } else {
      mExchageScore.setBackgroundResource(R.drawable.bg_rect_fillet_theme);
      mMaxUserScore.setVisibility(View.VISIBLE);
      mMaxUserScore.setText(getString(R.string.gold_max_use_score, maxScore));
    }
  }

  private void showExchangeLayout() {
    mExchangeLayout.setVisibility(View.VISIBLE);
    mSuccessLayout.setVisibility(View.GONE);
    // Clearing the field also fires afterTextChanged, so the field style is recomputed for the
    // empty input.
    mExchageScore.setText("");
    setTitle(R.string.exchange_gold_title);
  }

  private void showSuccessLayout() {
    mExchangeLayout.setVisibility(View.GONE);
    mSuccessLayout.setVisibility(View.VISIBLE);
    setTitle(R.string.gold_exchange_success_title);
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  /**
   * Re-evaluated on every edit, so the style and hint follow the typed amount at once.
   */
  @Override public void afterTextChanged(Editable s) {
    updateExchangeButton();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.gold_exchange_commit:
        String score = mExchageScore.getText().toString().trim();
        // A commit is only considered once the rate is known and the field is not empty.
        if (!TextUtils.isEmpty(score) && mConvertibleGold != null) {
          int requireScore;
          try {
            requireScore = Integer.parseInt(score);
          } catch (NumberFormatException e) {
            requireScore = Integer.MAX_VALUE;
          }
          int maxScore = mScore / mConvertibleGold.points;
          // The amount must lie between 1 and the maximum. Overflowing input becomes
          // Integer.MAX_VALUE and fails the upper bound, and any failing case returns with no
          // message.
          if (maxScore > 0 && requireScore > 0 && requireScore <= maxScore) {
            showConfirmDialog();
          }
        }
        break;
      case R.id.gold_goto_mall:
        startActivity(new Intent(this, CreditActivity.class));
        finish();
        break;
      case R.id.gold_exchange_again:
        showExchangeLayout();
        // Refills the field with the new maximum, using the score updateScoreView read after the
        // exchange.
        mExchageScore.setText(String.valueOf(mScore / mConvertibleGold.points));
        break;
    }
  }

  private void showConfirmDialog() {
    if (mConfirmDialog == null) {
      CustomDialog.Builder builder = new CustomDialog.Builder(this);
      builder.setMessage(R.string.gold_exchange_commit_confirm);
      builder.setPositiveButton(R.string.cancel, null);
      // The confirming action sits in the negative slot. It reads the field again at confirm time,
      // and that text already passed the commit checks.
      builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          String score = mExchageScore.getText().toString().trim();
          exchangeGold(Integer.parseInt(score));
        }
      });
      mConfirmDialog = builder.create();
    }

    mConfirmDialog.show();
  }

  private void exchangeGold(final int value) {
    if (NetworkUtils.isNetworkAvailable(this)) {
      AreaSpecialEntity entity = App.getApplication().getAreaSpecialEntity();
      ApiClient.addGoldStatistics(this, entity.departmentNo, entity.orgName, value,
          new GatewayCallback<BooleanResponse>() {
            @Override public void onSuccess(BooleanResponse response) {
              if (!isFinishing()) {
                if (response.isSuccess()) {
                  // The cached score drops by the points spent, for example 2 gold at 100 points
                  // each gives a change of -200. updateScoreView then rereads the Rank for the
                  // remaining-score text.
                  App.getApplication().changeScore(-value * mConvertibleGold.points);
                  updateScoreView(false);
                  showSuccessLayout();
                  LevelRange range = new LevelRange();
                  range.value = value;
                  // Other screens subscribed on the default bus get the number of gold just
                  // exchanged.
                  EventBus.getDefault().post(range);
                } else {
                  toastIfResumed(response.getErrorMessage());
                }
              }
            }

            // Unlike onSuccess, this path does not check isFinishing before toasting.
            @Override public void onError(RequestError error) {
              super.onError(error);
              toastIfResumed(error.getErrorMessage());
            }
          });
    } else {
      toastIfResumed(R.string.errcode_network_unavailable);
    }
  }

  private void getConvertibleGold() {
    if (NetworkUtils.isNetworkAvailable(this)) {
      ApiClient.getGoldScaleRecord(this, App.getApplication().getAreaSpecialEntity().departmentNo,
          new GatewayCallback<ConvertibleGoldResponse>() {

            @Override public void onSuccess(ConvertibleGoldResponse convertibleGoldResponse) {
              if (!isFinishing()) {
                if (convertibleGoldResponse.isSuccess()) {
                  mConvertibleGold = convertibleGoldResponse.response.getModule();
                  updateScoreView(false);
                  if (mScore > 0 && mConvertibleGold != null) {
                    // Prefills the field with the full maximum, for example 250 / 100 gives "2".
                    // This fires the text watcher too.
                    mExchageScore.setText(String.valueOf(mScore / mConvertibleGold.points));
                  }
                } else {
                  toastIfResumed(convertibleGoldResponse.getErrorMessage());
                }
                // Runs whether or not the reply succeeded, so the form reflects whatever rate is
                // now known.
                updateUseScore(App.getApplication().getAreaSpecialEntity().orgName);
                updateExchangeButton();
              }
            }

            @Override public void onError(RequestError error) {
              super.onError(error);
              toastIfResumed(error.getErrorMessage());
              // Also refreshes on a failed request, leaving the form in its no-rate state when no
              // rate was ever loaded.
              updateUseScore(App.getApplication().getAreaSpecialEntity().orgName);
              updateExchangeButton();
            }
          });
    } else {
      // There is no retry here, so without a network the rate stays null and commits are ignored.
      toastIfResumed(R.string.errcode_network_unavailable);
    }
  }
}
