/*
 * Shows one content item with its comment list below it and a box for writing a comment or a
 * reply. A CommentPresenter, created and started in onCreate, decides what to show and calls back
 * to load the list fragment, add the item as the list header, toggle the reply input, update the
 * empty state, and open login, share and picture dialogs. A login started here returns its bundle
 * under the same extra key, which goes back to the presenter. Touches outside the focused input
 * close the keyboard, and lifecycle events are passed on to the presenter.
 */
package com.baidu.gif.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.gif.R;
import com.baidu.gif.presenter.CommentItemPresenter;
import com.baidu.gif.presenter.CommentPresenter;
import com.baidu.gif.presenter.SharePresenter;
import com.baidu.gif.view.CommentView;
import com.baidu.gif.view.fragment.ListFragment;
import com.baidu.gif.view.fragment.PictureDialogFragment;
import com.baidu.gif.view.fragment.ShareDialogFragment;
import com.baidu.gif.view.view.CommentItemView;
import com.baidu.gif.widget.CircleImageView;
import com.baidu.sw.library.app.BaseActivity;

/**
 * 内容评论界面，包括内容本身，和相关评论列表
 */
public class CommentActivity extends BaseActivity implements CommentView {

    /**
     * Request code for the login screen; onActivityResult forwards only results with this code and
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_LOGIN = 1;
    private static final String EXTRA_KEY = "extra";
    private CommentPresenter presenter;
    private ListFragment commentFragment;
    private CircleImageView userAvatar;
    /**
     * Id of the comment being answered, or "" for a top-level comment; reset to "" after each
     * send.
     */
    private String replyTo;
    private EditText commentInput;
    /**
     * Tracks whether toggleReplyInput last opened the keyboard, so the next call closes it
     * instead.
     */
    private boolean inputShown = false;
    /**
     * Header view built by addItemView; the no-comment text is looked up inside it, so it must
     * exist before setNoCommentVisible runs.
     */
    private View itemView;
    /**
     * Cached by updateEmptyState so the empty state can still be applied when the header is added
     * later.
     */
    private boolean noComments;

    /**
     * Hides the keyboard through the input's window token and clears inputShown so the next toggle
     * opens it again.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        inputShown = false;
    }

    private void setNoCommentVisible(boolean visible) {
        if (visible) {
            itemView.findViewById(R.id.no_comment_textview).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.no_comment_textview).setVisibility(View.GONE);
        }
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Chooses the toast length from the flag, so true gives Toast.LENGTH_LONG, and resolves the
     * text from a string resource id.
     */
    @Override
    public void showToast(int id, boolean isLong) {
        int length;
        if (isLong) {
            length = Toast.LENGTH_LONG;
        } else {
            length = Toast.LENGTH_SHORT;
        }
        Toast.makeText(this, getString(id), length).show();
    }

    /**
     * A null bitmap falls back to the default profile image.
     */
    @Override
    public void setAvatar(Bitmap bitmap) {
        if (bitmap != null)
            userAvatar.setImageBitmap(bitmap);
        else
            userAvatar.setImageResource(R.mipmap.profile_pm);
    }

    /**
     * Reuses a list fragment already in the container, as after recreation, passing its adapter at
     * once; otherwise adds a new one with the given arguments and passes the adapter when onReady
     * fires. Either way it then sets the divider and the no-content empty view.
     */
    @Override
    public void showComments(Bundle bundle) {
        commentFragment = (ListFragment) getSupportFragmentManager().
                findFragmentById(R.id.container);
        if (commentFragment != null) {
            presenter.setAdapter(commentFragment.getAdapter());
        } else {
            commentFragment = new ListFragment();
            commentFragment.setArguments(bundle);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container, commentFragment).commit();
            commentFragment.setCallback(new ListFragment.ListCallback() {
                @Override
                public void onReady(ListFragment listFragment) {
                    presenter.setAdapter(listFragment.getAdapter());
                }
            });
        }
        commentFragment.setDivider(R.drawable.divider_comment);
        showPlaceholder(false);
    }

    /**
     * Builds the header view for the item's type, binds its presenter and adds it to the list,
     * then applies the last known empty state to it.
     */
    @Override
    public void addItemView(CommentItemPresenter itemPresenter) {
        CommentItemView itemView = CommentItemView.newInstance(this,
                itemPresenter.getType());
        itemView.setPresenter(itemPresenter);
        commentFragment.addHeaderView(itemView);
        this.itemView = itemView;
        setNoCommentVisible(noComments);
    }

    /**
     * Opens the keyboard for a reply when it is closed and closes it when open. Opening records
     * replyId and shows userName as the hint, or the default hint when the name is null or empty;
     * closing leaves replyTo unchanged. Nothing opens while commentInput is null.
     */
    @Override
    public void toggleReplyInput(String userName, String replyId) {
        if (!inputShown) {
            if (commentInput != null) {
                replyTo = replyId;
                if (userName != null && userName.length() > 0) {
                    commentInput.setHint(userName);
                } else {
                    commentInput.setHint(R.string.comment_hint_default);
                }
                commentInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                inputShown = true;
            }
        } else {
            hideKeyboard();
        }
    }

    /**
     * Sets the list's empty view: a no-network view whose refresh button asks the presenter to
     * reload, or a plain no-content view.
     */
    @Override
    public void showPlaceholder(boolean noNetwork) {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (noNetwork) {
            View noNetworkView = inflater.inflate(R.layout.view_no_network,
                    (ViewGroup) commentFragment.getView(), false);
            commentFragment.setEmptyView(noNetworkView);
            View refresh = noNetworkView.findViewById(R.id.refresh);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.refresh();
                }
            });
        } else {
            View noContent = inflater.inflate(R.layout.view_no_content,
                    (ViewGroup) commentFragment.getView(), false);
            commentFragment.setEmptyView(noContent);
        }
    }

    /**
     * Compares only the vertical position of the touch with the focused EditText, so a touch
     * beside the box at the same height counts as inside. For a box with top 900 and height 120, a
     * raw y strictly between 900 and 1020 is inside. A null or non-EditText view gives false, so
     * such touches never close the keyboard.
     */
    public boolean isOutsideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int top = location[1];
            int bottom = top + v.getHeight();
            if (ev.getRawY() > top && ev.getRawY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes the empty state from the list's item count; the header is updated only if it
     * already exists, otherwise addItemView applies it.
     */
    @Override
    public void updateEmptyState() {
        noComments = (commentFragment.getItemCount() == 0);
        if (itemView != null) {
            setNoCommentVisible(noComments);
        }
    }

    /**
     * Clears the input focus and keyboard first, then passes the bundle to the login screen under
     * EXTRA_KEY; onActivityResult reads it back under the same key.
     */
    @Override
    public void showLogin(Bundle bundle) {
        if (commentInput != null) {
            commentInput.clearFocus();
            hideKeyboard();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(EXTRA_KEY, bundle);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * Clears the typed text and focus; the keyboard is hidden only when hide is true.
     */
    @Override
    public void resetInput(boolean hide) {
        if (commentInput != null) {
            commentInput.setText("");
            commentInput.clearFocus();
            if (hide) {
                hideKeyboard();
            }
        }
    }

    @Override
    public void showShareDialog(SharePresenter sharePresenter) {
        FragmentManager manager = getSupportFragmentManager();
        ShareDialogFragment shareDialog =
                (ShareDialogFragment) manager.findFragmentByTag("share");
        // An existing tagged dialog is reused with its own presenter. The isAdded check keeps
        // repeated taps from showing it twice.
        if (shareDialog == null) {
            shareDialog = new ShareDialogFragment();
            sharePresenter.setContext(this);
            shareDialog.setPresenter(sharePresenter);
        }
        if (!shareDialog.isAdded()) {
            shareDialog.show(manager, "share");
        }
    }

    /**
     * Uses the same tag reuse as the share dialog; the bundle is applied only to a newly created
     * dialog, so an existing one keeps its earlier arguments.
     */
    @Override
    public void showPictureDialog(Bundle bundle) {
        FragmentManager manager = getSupportFragmentManager();
        PictureDialogFragment pictureDialog =
                (PictureDialogFragment) manager.findFragmentByTag("picture");
        if (pictureDialog == null) {
            pictureDialog = new PictureDialogFragment();
            pictureDialog.setArguments(bundle);
        }
        if (!pictureDialog.isAdded()) {
            pictureDialog.show(manager, "picture");
        }
    }

    // 点击输入框以外的区域时收起键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked. When the keyboard is active the touch is consumed
        // after hiding it, so that tap does not reach the view beneath; otherwise the event is
        // dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideInput(v, ev)) {
                if (v != null) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        hideKeyboard();
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only a successful login with result data is passed on; a cancelled login or a null intent is
     * dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (REQUEST_CODE_LOGIN == requestCode &&
                Activity.RESULT_OK == resultCode) {
            if (intent != null) {
                Bundle bundle = intent.getBundleExtra(EXTRA_KEY);
                presenter.onLoginResult(bundle);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_comment);

        // Starts with no reply target, so a first comment is top-level.
        replyTo = "";

        Button commentInputBtn = (Button) findViewById(R.id.comment_input_btn);
        commentInput = (EditText) findViewById(R.id.comment_input_edit);
        if (commentInputBtn != null) {
            commentInputBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Empty text shows a toast and sends nothing; otherwise the comment goes to
                    // the presenter with the current reply target, which is then cleared.
                    String input = commentInput.getText().toString();
                    if (!input.isEmpty()) {
                        presenter.sendComment(input, replyTo);
                        replyTo = "";
                    } else {
                        Toast.makeText(CommentActivity.this,
                                "输入内容为空,请重新输入", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        ImageView back = (ImageView) findViewById(R.id.nav_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onBackClicked();
                }
            });
        }
        userAvatar = (CircleImageView) findViewById(R.id.user_headimg);

        // Created after the views are found so its start can use them; it receives the launch
        // extras.
        presenter = new CommentPresenter(this, getIntent().getExtras(), this);

        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    /**
     * Pause, resume and destroy are forwarded to the presenter in step with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }
}
