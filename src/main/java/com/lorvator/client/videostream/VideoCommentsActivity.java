/*
 * Shows an article package's comments and likes as two switchable layers of one screen, and lets
 * the user post a comment. onCreate builds both list adapters, the toolbar, the likes header and
 * the send footer. It then splits the package's attachments into comment and like lists, sorts
 * them oldest first and fills the adapters, giving the first three likes avatars in the header.
 * The comments list starts with at most five rows, using a null placeholder row that expands to
 * the full list. mIsLikeLayer records the visible layer, survives recreation through the saved
 * state and steers both back navigation paths. Sending enqueues a CommentSync task and, on
 * success, appends a locally built comment row.
 */
package com.lorvator.client.videostream;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.R;
import com.lorvator.client.ThemeManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.CommonUtilities;
import com.lorvator.client.service.task.CommentSync;
import com.lorvator.client.view.utils.ViewHolderHelper;
import com.lorvator.service.model.ArticleAction;
import com.lorvator.service.model.ArticleActionDao;
import com.lorvator.service.model.ArticleAttachment;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 *  Shows the comments and likes of an article package and lets the user post a comment.
 */

public class VideoCommentsActivity extends AppCompatActivity {
    public static final String TAG = VideoCommentsActivity.class.getSimpleName();
    /**
     * Saved-state key for mIsLikeLayer, so the visible layer is restored after the activity is
     * recreated.
     */
    private static final String BUNDLE_LIKE_LAYER = "BUNDLE_LIKE_LAYER";
    /**
     * True while the likes layer is visible. It is changed by switchToLikes, switchToComments and
     * the restore in onCreate.
     */
    boolean mIsLikeLayer;
    /**
     * Holds only a window of the comments: all of them, or the first, a null placeholder and the
     * last four. Comments posted from this screen are appended at the end.
     */
    private ArrayAdapter<ArticleAttachment> adapterComments;
    private ArrayAdapter<ArticleAttachment> adapterLikes;
    private ArticlePackage articlePackage;
    private AvailablePage page;
    private ThemeManager themeManager;
    private Toolbar toolbar;
    TextView tvToolbarTitle;
    private TextView txvLikes;
    private LinearLayout llRecentLiked;
    /**
     * Every comment attachment, sorted oldest first. The show-all button reads its hidden rows by
     * index from here, and newly posted comments are not added to it.
     */
    private List<ArticleAttachment> comments = new ArrayList<>();
    private List<ArticleAttachment> likes = new ArrayList<>();
    private EditText editTextViewComment;
    ViewGroup likesGlobalLayout;
    ViewGroup commentsGlobalLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Both layers live in the same layout, and only their visibility changes when switching.
        likesGlobalLayout = (ViewGroup) findViewById(R.id.likes_global_layout);
        commentsGlobalLayout = (ViewGroup) findViewById(R.id.comments_global_layout);
        // Order matters here. The two init calls create both adapters, llRecentLiked, themeManager
        // and articlePackage, and initLikesCommentsData fills those objects, so it must run last.
        initLikesGlobalLayout();
        initCommentsGlobalLayout();
        initLikesCommentsData();
        // On a fresh launch there is no bundle, so the comments layer is shown.
        mIsLikeLayer = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_LIKE_LAYER);
        if (mIsLikeLayer) {
            switchToLikes();
        } else {
            switchToComments();
        }


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so onCreate can reopen the same layer.
        outState.putBoolean(BUNDLE_LIKE_LAYER, mIsLikeLayer);
    }

    @Override
    public void onBackPressed() {

        // On the likes layer, back returns to the comments layer instead of leaving the activity.
        if (mIsLikeLayer) {
            switchToComments();
        } else {
            super.onBackPressed();
        }
    }

    private void switchToComments() {
        mIsLikeLayer = false;
        likesGlobalLayout.setVisibility(View.GONE);
        commentsGlobalLayout.setVisibility(View.VISIBLE);
        // Removes the like icon that switchToLikes puts on the title.
        tvToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvToolbarTitle.setText(getString(R.string.comments_title, articlePackage.getCommentsCount()));
    }

    private void refreshCommentsViewText() {
    }


    private void switchToLikes() {
        mIsLikeLayer = true;
        likesGlobalLayout.setVisibility(View.VISIBLE);
        commentsGlobalLayout.setVisibility(View.GONE);
        // Tints the like icon with the theme's detailNameColor, falling back to opaque black when
        // the theme has none.
        Drawable drawableLike = getResources().getDrawable(R.drawable.like);
        int colorDrawable = themeManager.getColor("detailNameColor", 0xFF000000);
        CommonUtilities.fillDrawableWithColor(drawableLike, colorDrawable);
        tvToolbarTitle.setText(getString(R.string.video_likes_pattern, articlePackage.getLikesCount()));
        tvToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(drawableLike, null, null, null);
    }

    private void initLikesGlobalLayout() {
        ListView likesListView = (ListView) findViewById(R.id.likes_list_view);
        // getView is overridden and inflates its own row, so the layout resource 0 passed here is
        // never used.
        adapterLikes = new ArrayAdapter<ArticleAttachment>(this, 0) {
            private PrettyTime prettyTime = new PrettyTime();

            @Override
            public boolean isEnabled(int position) {
                // Like rows cannot be clicked or selected.
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the data item for this position
                final ArticleAttachment item = getItem(position);
                // Rows are recycled. The date is only set when present, while avatar and name are
                // overwritten on every bind.
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.video_like_item, null);
                }
                SimpleDraweeView draweeLikerAvatarView = (SimpleDraweeView) ViewHolderHelper.get(convertView, R.id.liker_avatar);
                // A null avatar URL passes a null Uri and clears any image left from a recycled
                // row.
                draweeLikerAvatarView.setImageURI(item.getFromAvatar() != null ? Uri.parse(item.getFromAvatar()) : null);

                TextView likerAuthortTv = (TextView) ViewHolderHelper.get(convertView, R.id.liker_author);
                likerAuthortTv.setText(item.getFromName());
                Date date = item.getDateAdded();
                if (date != null) {
                    TextView likeDateTv = (TextView) ViewHolderHelper.get(convertView, R.id.like_date);
                    // PrettyTime renders the date as a relative phrase, using one instance per
                    // adapter.
                    likeDateTv.setText(prettyTime.format(date));
                }
                return convertView;
            }
        };
        likesListView.setAdapter(adapterLikes);
    }

    private void initCommentsGlobalLayout() {
        // Runs first because initToolbar and configureCommentLayoutLikesTopLine read
        // articlePackage, and themeManager is needed by both of those calls.
        initPagePackageEntities();
        themeManager = LorvatorApplication.getInstance().getThemeManager();
        initToolbar();
        configureCommentLayoutLikesTopLine();
        configureCommentsListViewAdapter();
        initSendPostLayer();

    }

    private void refreshLikesViewText() {
        // The header line shows the package's like count, not the size of the likes list.
        txvLikes.setText(getString(R.string.video_likes_pattern, articlePackage.getLikesCount()));
    }


    private void initLikesCommentsData() {
        // Only the first three like attachments, in their original attachment order before the
        // sort below, get an avatar in the header.
        int likesCounter = 3;
        for (ArticleAttachment entry : articlePackage.getAttachments()) {
            String attachmentType = entry.getAttachmentType();
            // Types other than comment and like are ignored. A switch on a String needs a non-null
            // value, so each attachment must carry a type.
            switch (attachmentType) {
                case "comment":
                    comments.add(entry);
                    break;
                case "like":
                    likes.add(entry);
                    if (likesCounter > 0) {
                        likesCounter--;
                        addResentLikes(entry);
                    }
                    break;
            }
        }

        // Sorts oldest first. A comment or like without a dateAdded sorts before dated ones.
        Collections.sort(comments, new Comparator<ArticleAttachment>() {
            @Override
            public int compare(ArticleAttachment alhs, ArticleAttachment arhs) {
                final long lhs = alhs.getDateAdded() != null ? alhs.getDateAdded().getTime() : 0;
                final long rhs = arhs.getDateAdded() != null ? arhs.getDateAdded().getTime() : 0;
                return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
            }
        });

        // Same ordering for likes. Collections.sort is stable, so likes with equal or missing
        // dates keep their attachment order.
        Collections.sort(likes, new Comparator<ArticleAttachment>() {
            @Override
            public int compare(ArticleAttachment alhs, ArticleAttachment arhs) {
                final long lhs = alhs.getDateAdded() != null ? alhs.getDateAdded().getTime() : 0;
                final long rhs = arhs.getDateAdded() != null ? arhs.getDateAdded().getTime() : 0;
                return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
            }
        });

        // The likes list always shows every like.
        adapterLikes.addAll(likes);
        int commentsSize = comments.size();
        if (commentsSize <= 5) {
            for (int i = 0; i < commentsSize; i++) {
                adapterComments.add(comments.get(i));
            }
        } else {
            // first comment, a "show all" placeholder row, then the last four comments
            adapterComments.add(comments.get(0));
            // After one add, index 1 is the end of the list. The null item is what getView renders
            // as the show-all row.
            adapterComments.insert(null, 1);
            // For 8 comments, i runs from 4 to 7, so the adapter holds 0, null, 4, 5, 6 and 7.
            for (int i = commentsSize - 4; i < commentsSize; i++) {
                adapterComments.add(comments.get(i));
            }
        }
    }

    private void initSendPostLayer() {
        RelativeLayout rlFooter = ((RelativeLayout) findViewById(R.id.rlFooter));
        // Footer and button colours come from the theme, with no fallback given.
        rlFooter.setBackgroundColor(themeManager.getColor("detailInteractionBlockColor"));
        editTextViewComment = (EditText) rlFooter.findViewById(R.id.edtComment);
        Button btnSendPost = (Button) rlFooter.findViewById(R.id.btnSendPost);
        btnSendPost.setBackgroundColor(themeManager.getColor("detailSendButtonColor"));
        btnSendPost.setTextColor(themeManager.getColor("detailSendButtonTextColor"));
        btnSendPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Users who are not permitted to interact socially are sent to login instead of
                // posting.
                final LorvatorUser lorvatorUser = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
                if (lorvatorUser.isSocialInteractionPermitted()) {
                    // Disabled so a second tap cannot send twice. Every path below re-enables the
                    // button: an empty message, onSuccess or onError.
                    view.setEnabled(false);
                    // Captured before the field is cleared at the end of this branch, so onSuccess
                    // can still show the posted text.
                    final CharSequence postText = editTextViewComment.getText().toString().trim();
                    if (TextUtils.isEmpty(postText)) {
                        String msg = getResources().getString(R.string.enter_a_message);
                        Toast.makeText(VideoCommentsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                    } else {
                        final CommentSync task = new CommentSync() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                // Records the comment as a social-action metric. The page id is
                                // null when no page was loaded.
                                MetricsUtils.syncMetric(MetricParamsFactory.forSocialAction("contentComment"
                                        , page != null? page.getRemoteId():null, articlePackage.getDeepLinkUrl()
                                        , articlePackage.getMetaName(), articlePackage != null ? articlePackage.getRemotePrimaryKey() : null));
                                final ArticleAttachment articleAttachment = new ArticleAttachment();
                                // Builds the local row's avatar from the user's Facebook id as a
                                // 100 by 100 picture URL.
                                articleAttachment.setFromAvatar("https://graph.facebook.com/" + lorvatorUser.getFacebookUserId()
                                        + "/picture?width=100&height=100");
                                articleAttachment.setDateAdded(new Date());
                                // Falls back to the label "Me" when the user has no Facebook name.
                                articleAttachment.setFromName(lorvatorUser.getFacebookUserName() != null ? lorvatorUser.getFacebookUserName() : "Me");
                                articleAttachment.setText(postText.toString());
                                // runOnUiThread runs the block at once on the main thread, or
                                // posts it there from any other thread, so the adapter and button
                                // are only touched on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setEnabled(true);
                                        adapterComments.add(articleAttachment);
                                    }
                                });

                            }

                            @Override
                            public void onError() {
                                super.onError();
                                // On failure the button is re-enabled, and the text is not
                                // restored to the field.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setEnabled(true);
                                    }
                                });

                            }
                        };
                        ArticleAction actionForComment = articlePackage.actionForComment();
                        // The request carries the package's remote key and the user's token.
                        task.setReqId(articlePackage.getRemotePrimaryKey());
                        task.setReqAbFbUserToken(lorvatorUser.getUserToken());
                        // Without a comment action, the campaign token comes from the package's
                        // "like" action in the local database. unique() expects at most one such
                        // row. Without either, the active outer campaign's token is sent.
                        if (actionForComment != null) {
                            task.setReqAbCampaignToken(actionForComment.getAbCampaignToken());
                        } else {
                            ArticleAction unique = LorvatorApplication.getSession().getArticleActionDao().queryBuilder()
                                    .where(ArticleActionDao.Properties.ArticlePackageId.eq(articlePackage.getId()))
                                    .where(ArticleActionDao.Properties.ActionType.eq("like")).unique();
                            task.setReqAbCampaignToken(unique != null ? unique.getAbCampaignToken()
                                    : LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken());
                        }
                        // Both the super-campaign token and the super client code are set to the
                        // outer client code.
                        task.setReqAbSuperCampaignToken(LorvatorApplication.getInstance().getOuterClientCode());
                        task.setSuperClientCode(LorvatorApplication.getInstance().getOuterClientCode());
                        // Read before the field is cleared below. This sends the untrimmed text,
                        // while the local row shows the trimmed text.
                        task.setReqDescription(editTextViewComment.getText().toString());
                        task.setArticlePackage(articlePackage);
                        task.setPage(page);
                        view.setEnabled(false);
                        // Runs asynchronously, and the result comes back through onSuccess or
                        // onError above.
                        SoiDataSyncManager.getInstance().enqueueDownload(task);
                        hideKeyboard();
                        // Clears the draft so toolbar navigation no longer asks for confirmation.
                        editTextViewComment.setText("");
                    }
                } else {
                    // Shows the login flow on top of this activity.
                    LorvatorApplication.getInstance().showLogin(VideoCommentsActivity.this);
                }
            }

        });

    }

    private void configureCommentsListViewAdapter() {
        // Rows come in two kinds, a comment and the show-all placeholder, which getView picks by
        // whether the item is null.
        adapterComments = new ArrayAdapter<ArticleAttachment>(this, 0) {
            private PrettyTime prettyTime = new PrettyTime();

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the data item for this position
                final ArticleAttachment item = getItem(position);
                View inflate;
                // A null item is the placeholder inserted by initLikesCommentsData.
                if (item != null) {
                    // A new row is inflated on every call and convertView is ignored, so a
                    // recycled view of the other row kind is never reused.
                    inflate = View.inflate(getContext(), R.layout.video_comment_item, null);
                    ((SimpleDraweeView) inflate.findViewById(R.id.sdvAvatar)).setImageURI(item.getFromAvatar() != null ? Uri.parse(item.getFromAvatar()) : null);
                    ((TextView) inflate.findViewById(R.id.txvCommentAuthor)).setText(item.getFromName());
                    ((TextView) inflate.findViewById(R.id.txvCommentMessage)).setText(item.getText());
                    Date date = item.getDateAdded();
                    if (date != null) {
                        ((TextView) inflate.findViewById(R.id.txvCommentDate)).setText(prettyTime.format(date));
                    }
                } else {
                    inflate = View.inflate(getContext(), R.layout.fragment_comments_addition_item, null);
                    inflate.findViewById(R.id.btnShowAllComments).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // insert the hidden comments 1 .. size-5 between the first and the last four
                            for (int i = comments.size() - 5; i > 0; i--) {
                                ArticleAttachment articleAttachment = comments.get(i);
                                insert(articleAttachment, 1);
                            }

                            // Removes the placeholder once the hidden comments are in place, so
                            // the button cannot be used again.
                            remove(null);
                        }
                    });
                }
                return inflate;
            }
        };
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapterComments);

    }

    private void configureCommentLayoutLikesTopLine() {
        ViewGroup llHeader = (ViewGroup) findViewById(R.id.rlHeader);
        // The header's like count is separate from the toolbar title shown on the likes layer.
        txvLikes = (TextView) llHeader.findViewById(R.id.txvLikes);
        refreshLikesViewText();

        Drawable drawableLike = getResources().getDrawable(R.drawable.like);
        // The same theme colour tints the icon, the count text and the arrow, so they match.
        int colorDrawable = themeManager.getColor("detailNameColor", 0xff000000);
        CommonUtilities.fillDrawableWithColor(drawableLike, colorDrawable);
        txvLikes.setCompoundDrawablesWithIntrinsicBounds(drawableLike, null, null, null);
        txvLikes.setTextColor(colorDrawable);

        ImageButton btnArrowLike = (ImageButton) findViewById(R.id.likes_arrow_right);
        // The arrow is the only control in this code that opens the likes layer.
        btnArrowLike.setColorFilter(colorDrawable);
        btnArrowLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToLikes();
            }
        });

        // Must be set here, because addResentLikes adds its avatars to this layout when
        // initLikesCommentsData runs later.
        llRecentLiked = (LinearLayout) llHeader.findViewById(R.id.llRecentLiked);
    }

    private void initToolbar() {
        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        // The listener set here finishes the activity outright.
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // Sets the title and icon for the current layer. switchToLikes or switchToComments in
        // onCreate then sets them again.
        if (mIsLikeLayer) {
            tvToolbarTitle.setText(getString(R.string.video_likes_pattern, articlePackage.getLikesCount()));
            Drawable drawableLike = getResources().getDrawable(R.drawable.like);
            int colorDrawable = themeManager.getColor("detailNameColor", 0xff000000);
            CommonUtilities.fillDrawableWithColor(drawableLike, colorDrawable);
            tvToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(drawableLike, null, null, null);
        } else {
            tvToolbarTitle.setText(getString(R.string.comments_title, articlePackage.getCommentsCount()));
        }
        // Replaces the listener above. On the likes layer it returns to comments; on comments it
        // closes at once for an empty draft and otherwise asks first.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsLikeLayer) {
                        switchToComments();
                } else {
                    if (TextUtils.isEmpty(editTextViewComment.getText())) {
                        close();
                    } else {
                        showCloseConfirmationDialog();
                    }
                }
            }
        });
    }

    private void initPagePackageEntities() {
        // articlePackage is only set inside this branch, and the rest of the activity reads it.
        // The intent is expected to carry the page extra plus one of the two package extras.
        if (getIntent().hasExtra("com.lorvator.PARAM_PAGE")) {
            page = (AvailablePage) getIntent().getSerializableExtra("com.lorvator.PARAM_PAGE");
            if (getIntent().hasExtra("com.lorvator.PARAM_ARTICLE_PACKAGE")) {
                articlePackage = (ArticlePackage) getIntent().getSerializableExtra("com.lorvator.PARAM_ARTICLE_PACKAGE");
            } else if (getIntent().hasExtra("ArticlePackage_ID")) {
                long articlePackageId = getIntent().getLongExtra("ArticlePackage_ID", -1);
                // The id is read as a long, and -1 is used if the stored value is not a long. The
                // package is then loaded from the local database session.
                articlePackage = ArticlePackage.findWithId(LorvatorApplication.getSession(), articlePackageId);
            }
            /**
             *  Special trick of Green DAO
             */
            articlePackage.__setDaoSession(LorvatorApplication.getSession());
            // Deserialized greenDAO entities hold no session, so both are attached to one so their
            // relation getters, such as getAttachments, can reach the database. The page is
            // attached only when the extra held an object.
            if (page != null) {
                page.__setDaoSession(LorvatorApplication.getSession());
            }
        }
    }

    private void addResentLikes(ArticleAttachment entry) {
        Resources resources = getResources();
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(resources.getDrawable(R.drawable.com_facebook_profile_picture_blank_square))
                .setRoundingParams(RoundingParams.asCircle())
                .build();

        // Converts 50 dp to pixels for the avatar's minimum size; at density 2.0 that is 100 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());

        // Each avatar gets its own hierarchy built above, with a circular crop and the
        // blank-profile placeholder.
        SimpleDraweeView draweeView = new SimpleDraweeView(this);
        draweeView.setMinimumHeight(px);
        draweeView.setMinimumWidth(px);
        // Without an avatar URL, no image is set and the placeholder stays visible.
        if (entry != null && entry.getFromAvatar()!= null) {
            draweeView.setImageURI(Uri.parse(entry.getFromAvatar()));
        }
        draweeView.setHierarchy(hierarchy);

        // Avatars are appended in call order, so the header shows the first liker first.
        llRecentLiked.addView(draweeView);

    }

    private void showCloseConfirmationDialog() {
        // OK discards the draft and closes. Cancel, with a null listener, only dismisses the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.comments_confirm_discard_title)
                .setMessage(R.string.comments_confirm_discard_message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                close();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    private void close() {
        // The keyboard is hidden before finishing so it does not stay open over the previous
        // screen.
        hideKeyboard();
        finish();
    }

    /**
     * Uses the comment field's window token, so this works whichever view has focus in this
     * window.
     */
    private void hideKeyboard (){
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editTextViewComment.getWindowToken(), 0);
    }
}
