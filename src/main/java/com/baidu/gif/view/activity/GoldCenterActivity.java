/*
 * Shows the signed-in user's coin totals, sign-in streak and a list of coin tasks, and hands
 * loading, signing and invite-code submission to GoldCenterPresenter, whose results arrive through
 * the GoldCenterView callbacks below. onCreate builds the views and the presenter, onStart starts
 * it, and onResume, a return from the login screen and a local POPUP broadcast all call refresh.
 * onInfoLoaded writes the shared taskRightTexts and taskValues arrays and the inviteCodeFilled
 * flag in place, and TaskAdapter reads them when the list is rebound. Every click first passes
 * through checkLogin, which sends usage reports and can redirect to the login screen before
 * onClick dispatches.
 */
package com.baidu.gif.view.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gif.R;
import com.baidu.gif.account.UserManager;
import com.baidu.gif.bean.FeedType;
import com.baidu.gif.bean.ImageAdBean;
import com.baidu.gif.constants.ReportCmds;
import com.baidu.gif.model.GoldInfo;
import com.baidu.gif.presenter.GoldCenterPresenter;
import com.baidu.gif.view.GoldCenterView;
import com.baidu.gif.view.dialog.RewardDialog;
import com.baidu.gif.widget.DividerItemDecoration;
import com.baidu.gif.widget.TaskItemView;
import com.baidu.sw.library.app.BaseActivity;
import com.baidu.sw.library.network.Reporter;
import com.baidu.sw.library.utils.DataCovert;
import com.baidu.sw.library.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

public class GoldCenterActivity extends BaseActivity
        implements View.OnClickListener, GoldCenterView {
    private static final String TAG = "GoldCenterActivity";
    /**
     * Indexed by the signed-day count from GoldInfo. showInfo clamps any count of 8 or more to the
     * last icon, so the index stays within 0..7.
     */
    private static final int[] SIGN_ICON_IDS = {
            R.mipmap.signin_0, R.mipmap.signin_1, R.mipmap.signin_2, R.mipmap.signin_3,
            R.mipmap.signin_4, R.mipmap.signin_5, R.mipmap.signin_6, R.mipmap.signin_7
    };
    /**
     * Seven day-reward labels, filled only when the sign-step list from GoldInfo has exactly seven
     * entries.
     */
    private static final int[] DAY_GOLD_VIEW_IDS = {
            R.id.day_gold_num_1, R.id.day_gold_num_2, R.id.day_gold_num_3, R.id.day_gold_num_4,
            R.id.day_gold_num_5, R.id.day_gold_num_6, R.id.day_gold_num_7
    };

    /**
     * Tags set on the task action views, which all share one id; checkLogin and onClick use them
     * to tell which task action was clicked.
     */
    private static final String INVITE_CODE_TAG = "INVITE_CODE";
    private static final String INVITE_TAG = "INVITE";

    /**
     * onActivityResult refreshes on this request code whatever the result code, so the page also
     * reloads when login is cancelled.
     */
    private static final int REQUEST_LOGIN = 0x01;

    private NestedScrollView scrollContainer;

    private TextView totalCoinText;
    private TextView todayCoinText;
    private ImageView signinDaysImage;

    // 任务列表，任务 title 固定， rightText、detail、action、actionTag 都有可能动态变化
    private RecyclerView taskList;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver popupReceiver;
    /**
     * Right-hand text for each task, indexed by task position: 0 invite code, 1 sign-in, 2 hot
     * comment, 3 invite. These defaults show until onInfoLoaded overwrites them.
     */
    private String[] taskRightTexts = {"40", "1-7", "1", "60"};
    /**
     * Format arguments for each task's description. Row 1 is empty because the sign-in description
     * takes none, rows 2 and 3 hold two values, and onInfoLoaded overwrites the entries in place,
     * so the row lengths must stay as they are.
     */
    private int[][] taskValues = {{40}, new int[] {}, {1, 5}, {40, 20}};
    private GoldCenterPresenter presenter;
    /**
     * When true, the adapter drops the invite-code task, which is position 0, and shifts every
     * later index by one.
     */
    private boolean inviteCodeFilled = false;

    /**
     * Created anew by showInviteDialog; the invite-code callbacks dereference it, so they expect
     * the dialog to have been shown first.
     */
    private Dialog invitationDialog;
    /**
     * The last submitted code, kept so onInviteCodeSuccess can include it in its report.
     */
    private String inviteCodeInput;

    /**
     * Maps the clicked view to report values and sends a usage report when a taskid was set. Then,
     * unless the view is nav_back or store_bar, a logged-out user gets a second report when op is
     * set, the login screen opens for a result, and false stops onClick. For example, tapping
     * signin while logged out leaves taskid at 0, so only the op 22 report is sent before login
     * opens.
     */
    private boolean checkLogin(View view) {
        int op = 0;
        int target = 0;
        int taskid = 0;
        if (view.getId() == R.id.coin_in_detail) {
            target = 1;
            taskid = 263;
            op = 21;
        } else if (view.getId() == R.id.signin) {
            target = 1;
            op = 22;
        } else if (view.getId() == R.id.invite_at_dashboard) {
            target = 1;
            taskid = 253;
            op = 23;
        } else if (view.getId() == R.id.store_bar) {
            target = 1;
            taskid = 254;
        } else {
            // Task action views carry no distinguishing id, so the tag decides; a view without a
            // tag leaves all three values at 0 and reports nothing.
            if (view.getTag() != null) {
                if (view.getTag().equals(INVITE_CODE_TAG)) {
                    target = 1;
                    taskid = 255;
                    op = 24;
                } else if (view.getTag().equals(INVITE_TAG)) {
                    target = 2;
                    taskid = 253;
                    op = 25;
                }
            }
        }

        if (taskid != 0) {
            Reporter.report(ReportCmds.kReportCmdIDUse, taskid, target, 55,
                    UserManager.getInstance().getUserId());
        }

        // nav_back and store_bar work without login; every other view requires it.
        if (view.getId() != R.id.nav_back
                && view.getId() != R.id.store_bar
                && !UserManager.getInstance().isLoggedIn()) {
            if (op != 0) {
                Reporter.report(ReportCmds.kReportCmdIDUse, 221, op, 222, 1);
            }

            Intent intent = new Intent(GoldCenterActivity.this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
            return false;
        }

        return true;
    }

    /**
     * Binds four parallel arrays indexed by task position. The adapter position is shifted by one
     * when the invite-code task is hidden, so the arrays never shrink.
     */
    class TaskAdapter extends RecyclerView.Adapter {
        int[] titleIds = {
                R.string.gold_center_task_invite_code_title,
                R.string.gold_center_task_signin_title,
                R.string.gold_center_task_hot_comment_title,
                R.string.gold_center_task_invite_title
        };

        int[] descIds = {
                R.string.gold_center_task_invite_code_desc,
                R.string.gold_center_task_singin_desc,
                R.string.gold_center_task_hot_comment_desc,
                R.string.gold_center_task_invite_desc
        };

        int[] actionIds = {
                R.string.gold_center_task_invite_code_action,
                0,
                0,
                R.string.gold_center_task_invite_action
        };

        /**
         * Copied onto each item's action view so clicks can be told apart; null entries belong to
         * tasks whose action id is 0.
         */
        Object[] actionTags = {INVITE_CODE_TAG, null, null, INVITE_TAG};

        @Override
        public int getItemCount() {
            // Four tasks normally; three once the invite code has been filled.
            return titleIds.length - (inviteCodeFilled ? 1 : 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int originIndex) {
            LogUtils.d(TAG, "onBindViewHolder " + originIndex);
            // Converts the adapter index to an array index: with the invite code filled, adapter
            // row 0 binds position 1, the sign-in task.
            int position = originIndex + (inviteCodeFilled ? 1 : 0);
            TaskItemView itemView = (TaskItemView) holder.itemView;
            itemView.setTitle(titleIds[position]);
            itemView.setRightText(taskRightTexts[position]);
            // Descriptions differ in how many format arguments they take: sign-in none, hot
            // comment and invite two each, invite code one.
            if (position == 1) {
                itemView.setDetail(getString(descIds[position]));
            } else if (position == 2 || position == 3){
                itemView.setDetail(getString(descIds[position], taskValues[position][0], taskValues[position][1]));
            } else {
                itemView.setDetail(getString(descIds[position], taskValues[position][0]));
            }
            itemView.setAction(actionIds[position]);
            itemView.setActionTag(actionTags[position]);
            itemView.setOnActionListener(GoldCenterActivity.this);

            // When an item reports it has become visible, the outer scroll container is scrolled
            // by the given offset only after taskList's next layout, so the scroll uses the list's
            // updated size.
            itemView.setVisibleObserver(new TaskItemView.VisibleObserver() {
                @Override
                public void onVisible(View view, final int offset) {
                    // scroll once after the next layout pass of the list, then detach
                    final View.OnLayoutChangeListener l = new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            scrollContainer.scrollBy(0, offset);
                            // The listener detaches itself, so each visibility report scrolls just
                            // once.
                            taskList.removeOnLayoutChangeListener(this);
                        }
                    };

                    taskList.addOnLayoutChangeListener(l);
                }
            });
            itemView.setStatus(false);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TaskItemView itemView = new TaskItemView(parent.getContext());
            // Full width, wrapped height, with 16dp of horizontal padding converted to pixels.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            itemView.setPadding((int) DataCovert.dp2px(16f),
                    0,
                    (int) DataCovert.dp2px(16f),
                    0);
            itemView.setLayoutParams(lp);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the item
            // view.
            return new RecyclerView.ViewHolder(itemView) {};
        }
    }

    /**
     * Updates the total and today coin counts and the streak icon, and disables the sign-in button
     * once today is signed. For example, signed = 10 clamps to index 7, the last icon.
     */
    private void showInfo(GoldInfo info) {
        totalCoinText.setText(String.valueOf(info.getAll()));
        todayCoinText.setText(String.valueOf(info.getToday()));
        int imgId = SIGN_ICON_IDS[info.getSigned() >= SIGN_ICON_IDS.length ? SIGN_ICON_IDS.length - 1 : info.getSigned()];
        signinDaysImage.setImageResource(imgId);
        findViewById(R.id.signin).setEnabled(!info.isTodaySigned());
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onInfoLoaded(GoldInfo info) {
        showInfo(info);

        List<Integer> daygolds = info.getSignStep();
        taskRightTexts[0] = "" + info.getInviteCode();
        // The sign-in task shows the first and last day rewards as a range, for example "5~30";
        // with any other list size it keeps its previous text.
        if (daygolds != null && daygolds.size() == DAY_GOLD_VIEW_IDS.length) {
            Integer min = daygolds.get(0);
            Integer max = daygolds.get(daygolds.size() - 1);
            taskRightTexts[1] = String.format("%d~%d", min, max);
        }
        taskRightTexts[2] = info.getComment() + "";
        // The invite task's right text is the sum of the two invite rewards, for example invite 40
        // plus unbroken sign 20 gives "60".
        taskRightTexts[3] = "" + (info.getInvite() + info.getUnbrokenSign());

        taskValues[0][0] = info.getInviteCode();
        taskValues[2][0] = info.getComment();
        taskValues[2][1] = info.getHotCommentLimit();
        taskValues[3][0] = info.getInvite();
        taskValues[3][1] = info.getUnbrokenSign();
        // Set before notifyDataSetChanged so getItemCount and the index offset see the new value
        // during the rebind.
        inviteCodeFilled = info.isInviteCodeFilled();
        taskList.getAdapter().notifyDataSetChanged();

        if (daygolds != null && daygolds.size() == DAY_GOLD_VIEW_IDS.length) {
            for (int i = 0; i < DAY_GOLD_VIEW_IDS.length; i++) {
                TextView view = (TextView) findViewById(DAY_GOLD_VIEW_IDS[i]);
                Integer daygold = daygolds.get(i);
                view.setText("+" + daygold);
            }
        }
        TextView tip1 = (TextView) findViewById(R.id.invite_tip1);
        tip1.setText(getString(R.string.gold_center_invite_tip1, info.getInvite()));
        TextView tip2 = (TextView) findViewById(R.id.invite_tip2);
        tip2.setText(getString(R.string.gold_center_invite_tip2, info.getUnbrokenSign()));
    }

    @Override
    public void onSignFailed(String message) {
        // A null message is replaced with a fixed failure text before the toast.
        if (message == null) {
            message = "签到失败";
        }

        Toast.makeText(GoldCenterActivity.this, message, Toast.LENGTH_SHORT).show();
        Reporter.report(ReportCmds.kReportCmdIDUse, 252, -1, 55,
                UserManager.getInstance().getUserId());
    }

    @Override
    public void onNotLoggedIn() {
        // A freshly constructed GoldInfo replaces the displayed values for the logged-out state.
        GoldInfo info = new GoldInfo();
        showInfo(info);
        Toast.makeText(GoldCenterActivity.this, "还没有登录哦，登录后就可以签到咯！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSignSuccess(GoldInfo info) {
        // Marked as signed so showInfo disables the sign-in button.
        info.setTodaySigned(true);
        showInfo(info);
        RewardDialog.getInstance().show(null, "今日签到奖励", info.getCoin());
        Reporter.report(ReportCmds.kReportCmdIDUse, 252,
                info.getSigned(), // 已连续签到 n 天
                241, info.getCoin(),
                55, UserManager.getInstance().getUserId());
    }

    @Override
    public void onInviteCodeError(String message) {
        // Keeps the invite dialog open, reveals its error line and shakes the code field, then
        // shows the message; onInviteCodeShake does the same without the toast.
        View errorView = invitationDialog.findViewById(R.id.dialog_error);
        errorView.setVisibility(View.VISIBLE);
        Animation shake = AnimationUtils.loadAnimation(
                GoldCenterActivity.this, R.anim.edittext_shake);
        View code = invitationDialog.findViewById(R.id.code);
        code.startAnimation(shake);

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadFailed() {
        Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInviteCodeSuccess(GoldInfo info) {
        // Closes the dialog, hides the invite-code task by setting the flag and rebinding the
        // list, then shows the reward and reports the submitted code.
        invitationDialog.dismiss();
        showInfo(info);
        inviteCodeFilled = true;
        taskList.getAdapter().notifyDataSetChanged();

        RewardDialog.getInstance().show(null, "填写邀请码成功", info.getCoin());
        Reporter.report(ReportCmds.kReportCmdIDUse, 256, 1,
                257, inviteCodeInput,
                258, 1,
                55, UserManager.getInstance().getUserId(),
                241, info.getCoin());
    }

    @Override
    public void showConfirmDialog(String message) {
        // Replaces the invite dialog with a non-cancelable alert that has one button; INVISIBLE
        // hides the second button but keeps its space in the layout.
        invitationDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(GoldCenterActivity.this);
        View view = LayoutInflater.from(GoldCenterActivity.this)
                .inflate(R.layout.dialog_confirm, null, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(message);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        Button okView = (Button) view.findViewById(R.id.yes);
        okView.setText("确定");
        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View noView = view.findViewById(R.id.no);
        noView.setVisibility(View.INVISIBLE);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onInviteCodeShake() {
        View errorView = invitationDialog.findViewById(R.id.dialog_error);
        errorView.setVisibility(View.VISIBLE);
        Animation shake = AnimationUtils.loadAnimation(
                GoldCenterActivity.this, R.anim.edittext_shake);
        View code = invitationDialog.findViewById(R.id.code);
        code.startAnimation(shake);
    }

    @Override
    public void onInviteCodeFailed(String message) {
        // Closes the dialog and rebinds the list before showing the message.
        invitationDialog.dismiss();
        taskList.getAdapter().notifyDataSetChanged();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called in onCreate before the presenter exists, so callbacks that use taskList.getAdapter()
     * find the adapter already set.
     */
    public void initTaskList() {
        taskList = (RecyclerView) findViewById(R.id.expand_panel_list);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(this);
        taskList.addItemDecoration(
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_1px_line));
        taskList.setLayoutManager(layoutManager);
        taskList.setAdapter(new TaskAdapter());
    }

    /**
     * Task action buttons are not wired here; the adapter hands this activity to each item through
     * setOnActionListener.
     */
    public void bindClickListeners() {
        findViewById(R.id.nav_back).setOnClickListener(this);
        findViewById(R.id.coin_in_detail).setOnClickListener(this);
        findViewById(R.id.invite_at_dashboard).setOnClickListener(this);
        findViewById(R.id.store_bar).setOnClickListener(this);
        findViewById(R.id.signin).setOnClickListener(this);
    }

    /**
     * Each POPUP broadcast triggers a refresh; the receiver is unregistered in onDestroy.
     */
    public void registerPopupReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.gif.notify.POPUP");
        popupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.baidu.gif.notify.POPUP")) {
                    presenter.refresh();
                }
            }
        };
        localBroadcastManager.registerReceiver(popupReceiver, filter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_center);

        // Keeps the keyboard hidden when the screen opens; the invite dialog forces it open
        // explicitly.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        scrollContainer = (NestedScrollView) findViewById(R.id.container_scrollview);
        totalCoinText = (TextView) findViewById(R.id.total_coin);
        todayCoinText = (TextView) findViewById(R.id.today_coin);
        signinDaysImage = (ImageView) findViewById(R.id.signin_days);
        initTaskList();
        presenter = new GoldCenterPresenter(this);

        bindClickListeners();
        registerPopupReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(popupReceiver);
        presenter.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reloads the data after returning from other screens.
        presenter.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void onClick(View view) {
        if (!checkLogin(view)) {
            return;
        }

        Intent intent = null;
        switch (view.getId()) {
            // Every task action view shares this id, and its tag chooses between the invite-code
            // dialog and the invite screen.
            case R.id.expand_action:
                if (view.getTag().equals(INVITE_CODE_TAG)) {
                    showInviteDialog();
                } else if (view.getTag().equals(INVITE_TAG)) {
                    openActivity(InviteActivity.class);
                }
                break;
            case R.id.coin_in_detail:
                openActivity(BalanceActivity.class);
                break;
            case R.id.invite_at_dashboard:
                openActivity(InviteActivity.class);
                break;
            case R.id.store_bar:
                // WebViewActivity reads a page as an ad ("ad") with its report data ("report")
                JsonObject page = new JsonObject();
                page.addProperty("_id", "exchange");
                page.addProperty("title", "兑换中心");
                page.addProperty("url", "http://store.example/static/share/h5/exchange/index.html");
                page.addProperty("shareDisabled", true);
                // Gson turns the JsonObject into an ImageAdBean, the type the web screen expects
                // under the "ad" extra, and the type is then set to image ad.
                ImageAdBean ad = new Gson().fromJson(page, ImageAdBean.class);
                ad.seteType(FeedType.IMAGE_AD);
                intent = new Intent(GoldCenterActivity.this, WebViewActivity.class);
                intent.putExtra("ad", ad);
                intent.putExtra("report", new HashMap<String, Object>());
                startActivity(intent);
                break;
            case R.id.nav_back:
                onClose();
                break;
            // The outcome comes back through the GoldCenterView callbacks, such as onSignSuccess
            // or onSignFailed.
            case R.id.signin:
                presenter.sign();
        }
    }

    /**
     * Builds a new dialog on each call and stores it in invitationDialog for the result callbacks.
     * It is non-cancelable, so only its no button or one of those callbacks closes it.
     */
    public void showInviteDialog() {
        invitationDialog = new Dialog(this, R.style.InputDialog);
        invitationDialog.setContentView(R.layout.dialog_invitation_code);
        ((TextView) invitationDialog.findViewById(R.id.invite_dialog_gold_num))
                .setText(getString(R.string.gold_center_dialog_title, presenter.getInviteReward()));
        invitationDialog.setCancelable(false);
        Window window = invitationDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        invitationDialog.show();

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        final EditText code = (EditText) invitationDialog.findViewById(R.id.code);
        // The activity's soft-input mode keeps the keyboard hidden, so focus on the code field
        // forces it open; the requestFocus below fires this listener.
        code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        code.requestFocus();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.dialog_no) {
                    invitationDialog.dismiss();
                    imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                } else if (view.getId() == R.id.dialog_yes) {
                    // Submitting leaves the dialog open; the presenter's callback decides whether
                    // it closes, shakes or shows an error.
                    final String codeValue = code.getText().toString();
                    inviteCodeInput = codeValue;
                    presenter.submitInviteCode(codeValue);
                }
            }
        };
        invitationDialog.findViewById(R.id.dialog_no).setOnClickListener(listener);
        invitationDialog.findViewById(R.id.dialog_yes).setOnClickListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            presenter.refresh();
        }
    }
}
