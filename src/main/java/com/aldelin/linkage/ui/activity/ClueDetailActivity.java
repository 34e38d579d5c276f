package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.ui.base.ActionBarActivity;

/**
 * 线索详情：线索正文、官方回复、评论、点赞。
 */
public class ClueDetailActivity extends ActionBarActivity {

    public static final String EXTRA_CLUE = "clue";
    public static final String EXTRA_CLUE_ID = "clue_id";
    public static final String EXTRA_IS_MINE = "is_mine";
    public static final String EXTRA_OPEN_COMMENTS = "open_comments";
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_COMMENT_ID = "comment_id";
    public static final String EXTRA_FROM_DATA_CENTER = "from_data_center";

    public boolean unFromDataCenter = true;

    private InformationVo mClue;
    private InformationVo mClueSp1;

    public static void launch(Activity activity, InformationVo clue, String clueId, boolean isMine,
                              boolean openComments, long messageId, long commentId, boolean fromDataCenter) {
        Intent intent = new Intent(activity, ClueDetailActivity.class);
        intent.putExtra(EXTRA_CLUE, clue);
        intent.putExtra(EXTRA_CLUE_ID, clueId);
        intent.putExtra(EXTRA_IS_MINE, isMine);
        intent.putExtra(EXTRA_OPEN_COMMENTS, openComments);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_COMMENT_ID, commentId);
        intent.putExtra(EXTRA_FROM_DATA_CENTER, fromDataCenter);
        activity.startActivity(intent);
    }

    public InformationVo getClue() {
        return mClue;
    }

    public InformationVo getClueSp1() {
        return mClueSp1;
    }

    public void updateCommentCount(int count) {
    }

    public void postClueChanged() {
    }
}
