/*
 * Shows a bottom action sheet of actions for one feed item and carries out the action the user
 * picks. The item is an InformationVo clue, a TopicVo casual talk, a NewsInforMationVo news item
 * or a NewsMyComments entry. Each constructor fills one of the four item fields, and every later
 * method picks its branch by testing them in the order information, topic, newsInfo, myComments.
 * show2 builds the sheet, decides which rows appear from the item and the logged-in user, and
 * wires the rows back to this object. onClick then runs follow, unfollow, share, report, back or
 * delete; server results reach the caller through OperationListener and failures become toasts.
 */
package com.aldelin.linkage.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.entity.NewsInforMationVo;
import com.aldelin.linkage.api.entity.NewsMyComments;
import com.aldelin.linkage.api.entity.TopicVo;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.ui.activity.ReportActivity;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;

/**
 * Serves both as the click listener for the sheet's rows (View.OnClickListener) and for the delete
 * confirmation dialog (DialogInterface.OnClickListener), so both onClick overloads live in this
 * one object.
 */
public class ItemOperationHandler implements DialogInterface.OnClickListener, View.OnClickListener {
    Activity activity;
    InformationVo information;
    TopicVo topic;
    NewsInforMationVo newsInfo;
    /**
     * Action sheet created by show2; it is null until then, which is why onClick only dismisses it
     * when it exists and is showing.
     */
    ActionSheetDialog dialog;
    /**
     * Screen tag from the caller: show2 shows the return row for "detail", hides it for "list",
     * and leaves the layout's own visibility for null or any other value.
     */
    String from;
    /**
     * Follow state copied from the item in show2, where 0 means not followed. It stays -1 until
     * show2 runs, and onClick treats every value but 0, including -1, as followed and calls
     * unfollowItem. It is not changed after a request succeeds; the listener is told instead.
     */
    private int concernState = -1;
    /**
     * When non-empty, passed as the analytics event each time followItem runs; set through
     * setCopyText.
     */
    private String copyText;
    /**
     * Current user read once when the handler is built; show2's author check and the login and gag
     * checks in onClick all use this same object.
     */
    private User user = App.getApplication().getCurrentUser();
    /**
     * Receives delete, follow-change and back callbacks. The server callbacks check it for null,
     * but onBack is called without a check, so it must be non-null whenever the return row can be
     * tapped.
     */
    OperationListener listener;
    NewsMyComments myComments;

    /**
     * Handler for a news item; from stays null, so show2 keeps the return row as the layout
     * defines it, and it hides both delete and report.
     */
    public ItemOperationHandler(Activity activity, NewsInforMationVo information,
                                OperationListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.newsInfo = information;
    }

    /**
     * Handler for an entry from the user's comment list; like news it gets no delete or report
     * rows, and it follows and unfollows through the news endpoints.
     */
    public ItemOperationHandler(Activity activity, NewsMyComments information,
                                OperationListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.myComments = information;
    }

    /**
     * Handler for a clue item; from decides whether the return row appears.
     */
    public ItemOperationHandler(Activity activity, String from, InformationVo information,
                                OperationListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.information = information;
        this.from = from;
    }

    /**
     * Handler for a casual-talk topic; from decides whether the return row appears.
     */
    public ItemOperationHandler(Activity activity, String from, TopicVo topic,
                                OperationListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.topic = topic;
        this.from = from;
    }

    public void setCopyText(String text) {
        this.copyText = text;
    }

    /**
     * Inflates and shows the action sheet, then sets row visibility and listeners. It must run
     * before any row can be clicked, and it is the only place concernState is loaded from the
     * item.
     */
    public void show2() {
        final View contentView = activity.getLayoutInflater().inflate(
                R.layout.dialog_square_item_operation, null);
        dialog = ActionSheetHelper.createActionSheet(activity, contentView);
        dialog.show();
        // Stays -1 for news and comment items, which carry no publisher id here; those items hide
        // both delete and report further down anyway.
        long authUserId = -1;
        if (information != null) {
            // Clues and topics take the publisher id from their wrapped record so the author check
            // below can choose between delete and report.
            authUserId = information.information.publishUserId;
            concernState = information.concernState;
        } else if (topic != null) {
            authUserId = topic.casualTalk.publishUserId;
            concernState = topic.concernState;
        } else if (newsInfo != null) {
            concernState = newsInfo.concernState;
        } else if (myComments != null) {
            concernState = myComments.concernState;
        }
        // A logged-in viewer who is not the publisher gets report instead of delete. For example,
        // publishUserId 42 with user id "42" takes the else branch and shows delete. A logged-out
        // user also takes the else branch, but onClick asks for login before deleting. When logged
        // in, user.getId() must parse as a long.
        if (user.isLogin() && authUserId != Long.parseLong(user.getId())) {
            contentView.findViewById(R.id.delete).setVisibility(View.GONE);
            contentView.findViewById(R.id.delete_line).setVisibility(View.GONE);
            contentView.findViewById(R.id.report).setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.report).setVisibility(View.GONE);
            contentView.findViewById(R.id.report_line).setVisibility(View.GONE);
            contentView.findViewById(R.id.delete).setOnClickListener(this);
        }
        // Runs after the author check, so it overrides whatever that check chose: news items never
        // offer delete or report.
        if (newsInfo != null) {
            contentView.findViewById(R.id.delete).setVisibility(View.GONE);
            contentView.findViewById(R.id.delete_line).setVisibility(View.GONE);
            contentView.findViewById(R.id.report).setVisibility(View.GONE);
            contentView.findViewById(R.id.report_line).setVisibility(View.GONE);
        }
        // Same override for comment entries, which also never offer delete or report.
        if (myComments != null) {
            contentView.findViewById(R.id.delete).setVisibility(View.GONE);
            contentView.findViewById(R.id.delete_line).setVisibility(View.GONE);
            contentView.findViewById(R.id.report).setVisibility(View.GONE);
            contentView.findViewById(R.id.report_line).setVisibility(View.GONE);
        }
        // The isEmpty check keeps from.equals from running on a null from.
        if (!StringUtils.isEmpty(from) && from.equals("detail")) {
            contentView.findViewById(R.id.return_line).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tv_return).setVisibility(View.VISIBLE);
        } else if (!StringUtils.isEmpty(from) && from.equals("list")) {
            contentView.findViewById(R.id.return_line).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_return).setVisibility(View.GONE);
        }
        // The label reads follow only for state 0; any other value, including -1, shows the cancel
        // label, matching onClick's choice of unfollowItem.
        TextView concern = (TextView) contentView.findViewById(R.id.concern);
        if (concernState == 0) {
            concern.setText(R.string.concern);
        } else {
            concern.setText(R.string.cancel_concern);
        }
        // These four rows are wired for every item type; delete and report got their listener
        // above only in the branch that keeps them visible.
        contentView.findViewById(R.id.tv_return).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.share).setOnClickListener(this);
        contentView.findViewById(R.id.concern).setOnClickListener(this);
    }

    /**
     * Sends a follow request for whichever item is set and reports success as
     * onConcernChanged(true). Success needs both isSuccess() and a true module value; anything
     * else toasts the server's error message. onError toasts a network-unavailable message when
     * the device is offline, and otherwise the error's own message.
     */
    private void followItem() {
        if (!TextUtils.isEmpty(copyText)) {
            AnalyticsUtil.trackEvent(activity, copyText);
        }
        // Clue and topic follows send the current user id, while news and comment follows send the
        // item id with its sourceKinds instead.
        if (information != null) {
            ApiClient.addConcern(activity, information.information.id, user.getId(),
                                 new GatewayCallback<BooleanResponse>() {
                                     @Override
                                     public void onSuccess(BooleanResponse response) {
                                         if (response.isSuccess()
                                                 && response.response.getModule()) {
                                             if (listener != null) {
                                                 listener.onConcernChanged(true);
                                             }
                                         } else {
                                             ToastUtil.showToast(activity, response.getErrorMessage());
                                         }
                                     }

                                     @Override
                                     public void onError(RequestError error) {
                                         if (!NetworkUtils.isNetworkAvailable(activity)) {
                                             ToastUtil.showToast(activity,
                                                     R.string.errcode_network_unavailable);
                                         } else {
                                             ToastUtil.showToast(activity, error.getMessage());
                                         }
                                     }
                                 });
        } else if (topic != null) {
            // Topics follow through the casual-talk endpoint using the inner casualTalk id rather
            // than anything on the TopicVo wrapper.
            ApiClient.addCasualTalkConcern(activity, topic.casualTalk.id, user.getId(),
                                           new GatewayCallback<BooleanResponse>() {
                                               @Override
                                               public void onSuccess(BooleanResponse response) {
                                                   if (response.isSuccess()
                                                           && response.response.getModule()) {
                                                       if (listener != null) {
                                                           listener.onConcernChanged(true);
                                                       }
                                                   } else {
                                                       ToastUtil.showToast(activity, response.getErrorMessage());
                                                   }
                                               }

                                               @Override
                                               public void onError(RequestError error) {
                                                   if (!NetworkUtils.isNetworkAvailable(activity)) {
                                                       ToastUtil.showToast(activity,
                                                               R.string.errcode_network_unavailable);
                                                   } else {
                                                       ToastUtil.showToast(activity, error.getMessage());
                                                   }
                                               }

                                           });
        } else if (newsInfo != null) {
            // News uses newsInformation.id, while a comment entry uses its newsInformationId, so
            // both reach the same news-article follow endpoint.
            ApiClient.addNewsConcern(activity, newsInfo.newsInformation.id,
                    newsInfo.newsInformation.sourceKinds, new GatewayCallback<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (response.isSuccess() && response.response.getModule()) {
                                if (listener != null) {
                                    listener.onConcernChanged(true);
                                }
                            } else {
                                ToastUtil.showToast(activity, response.getErrorMessage());
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            if (!NetworkUtils.isNetworkAvailable(activity)) {
                                ToastUtil.showToast(activity,
                                        R.string.errcode_network_unavailable);
                            } else {
                                ToastUtil.showToast(activity, error.getMessage());
                            }
                        }
                    });
        } else if (myComments != null) {
            ApiClient.addNewsConcern(activity, myComments.newsInformationId,
                    myComments.sourceKinds, new GatewayCallback<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (response.isSuccess() && response.response.getModule()) {
                                if (listener != null) {
                                    listener.onConcernChanged(true);
                                }
                            } else {
                                ToastUtil.showToast(activity, response.getErrorMessage());
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            if (!NetworkUtils.isNetworkAvailable(activity)) {
                                ToastUtil.showToast(activity,
                                        R.string.errcode_network_unavailable);
                            } else {
                                ToastUtil.showToast(activity, error.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Mirror of followItem that uses the update endpoints and reports onConcernChanged(false) on
     * success. Unlike followItem, it tracks no analytics event.
     */
    private void unfollowItem() {
        if (information != null) {
            ApiClient.updateConcern(activity, information.information.id, user.getId(),
                                    new GatewayCallback<BooleanResponse>() {
                                        @Override
                                        public void onSuccess(BooleanResponse response) {
                                            if (response.isSuccess()
                                                    && response.response.getModule()) {
                                                if (listener != null) {
                                                    listener.onConcernChanged(false);
                                                }
                                            } else {
                                                ToastUtil.showToast(activity, response.getErrorMessage());
                                            }
                                        }

                                        @Override
                                        public void onError(RequestError error) {
                                            if (!NetworkUtils.isNetworkAvailable(activity)) {
                                                ToastUtil.showToast(activity,
                                                        R.string.errcode_network_unavailable);
                                            } else {
                                                ToastUtil.showToast(activity, error.getMessage());
                                            }
                                        }
                                    });
        } else if (topic != null) {
            ApiClient.updateCasualTalkConcern(activity, topic.casualTalk.id, user.getId(),
                                              new GatewayCallback<BooleanResponse>() {
                                                  @Override
                                                  public void onSuccess(BooleanResponse response) {
                                                      if (response.isSuccess()
                                                              && response.response.getModule()) {
                                                          if (listener != null) {
                                                              listener.onConcernChanged(false);
                                                          }
                                                      } else {
                                                          ToastUtil.showToast(activity, response.getErrorMessage());
                                                      }
                                                  }

                                                  @Override
                                                  public void onError(RequestError error) {
                                                      if (!NetworkUtils.isNetworkAvailable(activity)) {
                                                          ToastUtil.showToast(activity,
                                                                  R.string.errcode_network_unavailable);
                                                      } else {
                                                          ToastUtil.showToast(activity, error.getMessage());
                                                      }
                                                  }
                                              });
        } else if (newsInfo != null) {
            // Same id choice as in followItem: newsInformation.id with its sourceKinds for news,
            // newsInformationId with the entry's sourceKinds for a comment.
            ApiClient.updateNewsConcern(activity, newsInfo.newsInformation.id,
                    newsInfo.newsInformation.sourceKinds, new GatewayCallback<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (response.isSuccess() && response.response.getModule()) {
                                if (listener != null) {
                                    listener.onConcernChanged(false);
                                }
                            } else {
                                ToastUtil.showToast(activity, response.getErrorMessage());
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            if (!NetworkUtils.isNetworkAvailable(activity)) {
                                ToastUtil.showToast(activity,
                                        R.string.errcode_network_unavailable);
                            } else {
                                ToastUtil.showToast(activity, error.getMessage());
                            }
                        }
                    });
        } else if (myComments != null) {
            ApiClient.updateNewsConcern(activity, myComments.newsInformationId,
                    myComments.sourceKinds, new GatewayCallback<BooleanResponse>() {
                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (response.isSuccess() && response.response.getModule()) {
                                if (listener != null) {
                                    listener.onConcernChanged(false);
                                }
                            } else {
                                ToastUtil.showToast(activity, response.getErrorMessage());
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            if (!NetworkUtils.isNetworkAvailable(activity)) {
                                ToastUtil.showToast(activity,
                                        R.string.errcode_network_unavailable);
                            } else {
                                ToastUtil.showToast(activity, error.getMessage());
                            }
                        }

                    });
        }
    }

    /**
     * Builds a ShareDialog from the item's share URL, text, id as a string and an optional image,
     * tagged with a type string per item kind, then shows it. A dialog is only created when one of
     * the four item fields is set.
     */
    private void share() {
        ShareDialog dialog = null;
        // Clues and topics share their contentText and use the first image attachment's file name
        // when hasImgAttach is set, else null.
        if (information != null) {
            dialog = new ShareDialog(activity, information.shareUrl, null,
                    information.information.contentText,
                    String.valueOf(information.information.id), (information.hasImgAttach ?
                    information.imgAttachFiles.get(0).physicsFullFileName : null), "clue");
        } else if (topic != null) {
            dialog = new ShareDialog(activity, topic.shareUrl, null,
                    topic.casualTalk.contentText, String.valueOf(topic.casualTalk.id),
                    (topic.hasImgAttach ? topic.imgAttachFiles.get(0).physicsFullFileName : null),
                    "topic");
        } else if (newsInfo != null) {
            // News and comment entries share their title and thumbnail URL rather than body text
            // and an attachment.
            dialog = new ShareDialog(activity, newsInfo.shareURL, null, newsInfo.newsInformation.title,
                    String.valueOf(newsInfo.newsInformation.id), newsInfo.newsInformation.thumbnailUrl, "newsinformation");
        } else if (myComments != null) {
            dialog = new ShareDialog(activity, myComments.shareURL, null, myComments.infoTitle,
                    String.valueOf(myComments.newsInformationId), myComments.thumbnailUrl, "comments");
        }
        dialog.show4();
    }

    /**
     * Handles a tap on any sheet row. The sheet is dismissed first, so it is closed before a
     * confirmation dialog, share dialog or new screen appears; then the row id picks the action.
     * Delete, follow and report first go through user.checkLogin and run only when it returns
     * true.
     */
    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (v.getId() == R.id.delete) {
            if (user.checkLogin(activity)) {
                deleteItem();
            }
        } else if (v.getId() == R.id.share) {
            share();
        } else if (v.getId() == R.id.concern) {
            if (user.checkLogin(activity)) {
                // Chooses by the state loaded in show2: 0 follows, and anything else unfollows.
                if (concernState == 0) {
                    followItem();
                } else {
                    unfollowItem();
                }
            }
        } else if (v.getId() == R.id.report) {
            if (user.checkLogin(activity)) {
                // Gag state 0 lets the user report; any other value shows the banned prompt
                // instead.
                if (user.getGagState() == 0) {
                    // Report is only wired for clues and topics, so a null information means a
                    // topic here. Type 0 is passed for clues and type 5 for topics, each with its
                    // item in the matching argument slot.
                    if (information != null) {
                        ReportActivity.launch(activity, 0, false,
                                information, null, null, null);
                    } else {
                        ReportActivity.launch(activity, 5, false,
                                null, topic, null, null);
                    }
                } else {
                    ToastUtil.showToast(activity, activity.getString(R.string.prompt_banned));
                }
            }
        } else if (v.getId() == R.id.tv_return) {
            listener.onBack();
        }
    }

    /**
     * Asks for confirmation before deleting. The ok label sits on the negative button, whose
     * listener is this handler, so only that button reaches onClick(DialogInterface, int). The
     * positive button, labeled cancel, is given no listener.
     */
    private void deleteItem() {
        CustomDialog.Builder builder = new CustomDialog.Builder(
                activity);
        builder.setMessage(R.string.delete_information);
        builder.setPositiveButton(R.string.cancel, null);
        builder.setNegativeButton(R.string.ok, this);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.create().show();
    }

    /**
     * Runs when ok is pressed in the delete confirmation; which is not read, since only that
     * button has this listener. Delete is only wired for clues and topics, so anything that is not
     * a clue is deleted as a casual talk. Success needs isSuccess() and a true module and then
     * calls onDeleted; failures toast the same way as the follow requests.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (information != null) {
            // Clues are deleted by the inner information id, the same id used to follow them.
            ApiClient.deleteInformation(activity, information.information.id,
                                        new GatewayCallback<BooleanResponse>() {
                                            @Override
                                            public void onSuccess(BooleanResponse response) {
                                                if (response.isSuccess()
                                                        && response.response.getModule()) {
                                                    if (listener != null) {
                                                        listener.onDeleted();
                                                    }
                                                } else {
                                                    ToastUtil.showToast(activity, response.getErrorMessage());
                                                }
                                            }

                                            @Override
                                            public void onError(RequestError error) {
                                                if (!NetworkUtils.isNetworkAvailable(activity)) {
                                                    ToastUtil.showToast(activity,
                                                            R.string.errcode_network_unavailable);
                                                } else {
                                                    ToastUtil.showToast(activity, error.getMessage());
                                                }
                                            }
                                        });
        } else {
            ApiClient.deleteCasualTalk(activity, topic.casualTalk.id,
                                       new GatewayCallback<BooleanResponse>() {
                                           @Override
                                           public void onSuccess(BooleanResponse response) {
                                               if (response.isSuccess()
                                                       && response.response.getModule()) {
                                                   if (listener != null) {
                                                       listener.onDeleted();
                                                   }
                                               } else {
                                                   ToastUtil.showToast(activity, response.getErrorMessage());
                                               }
                                           }

                                           @Override
                                           public void onError(RequestError error) {
                                               if (!NetworkUtils.isNetworkAvailable(activity)) {
                                                   ToastUtil.showToast(activity,
                                                           R.string.errcode_network_unavailable);
                                               } else {
                                                   ToastUtil.showToast(activity, error.getMessage());
                                               }
                                           }
                                       });
        }
    }

    /**
     * Callbacks to the host: onDeleted after a confirmed delete succeeds, onConcernChanged with
     * the new follow state after a follow or unfollow succeeds, and onBack when the return row is
     * tapped.
     */
    public static interface OperationListener {
        void onDeleted();

        void onConcernChanged(boolean concerned);

        void onBack();
    }
}
