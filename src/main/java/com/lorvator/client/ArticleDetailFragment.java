/*
 * Shows one article and its comment and like attachments as list rows, and lets the user post a
 * comment. onCreateView reads the page and article from the arguments, reloads the article from
 * the session by id and builds the navbar and interaction helpers. onActivityCreated then builds
 * the binders, fills the list through syncUxWithModel, registers a local broadcast receiver and
 * wires the send button. Media-update broadcasts refresh the article and rebuild the list, and
 * onResume and onPause report view and session-time metrics. The receiver lives until onDestroy,
 * but the layout helper is dropped in onDestroyView, so the receiver checks the helper for null.
 */
package com.lorvator.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvator.client.facebook.LocalFacebookEventLoggerHelper;
import com.lorvator.client.metrics.MetricManager;
import com.lorvator.client.metrics.MetricParamsFactory;
import com.lorvator.client.metrics.MetricsUtils;
import com.lorvator.client.service.LorvatorUser;
import com.lorvator.client.service.task.CommentSync;
import com.lorvator.client.view.NavigationBarView;
import com.lorvator.service.model.ArticleAction;
import com.lorvator.service.model.ArticleAttachment;
import com.lorvator.service.model.ArticlePackage;
import com.lorvator.service.model.AvailablePage;
import com.bugsense.trace.BugSenseHandler;
import com.brasavan.android.restapp.SoiDataSyncManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

/**
 * Provides a detailed view on an article of a particular page that a user
 * has entered
 * 
 */
public class ArticleDetailFragment extends ListFragment
{
  	private static final String TAG = ArticleDetailFragment.class.getSimpleName();
    private PrimaryLayoutHelper layoutHelper;

	private PostInteractionHelper interactionHelper;
	
    /**
     * Loaded from the session rather than taken from the arguments, and refreshed in place on
     * media broadcasts. Every row and metric reads this instance.
     */
    private ArticlePackage articlePackage;
    private AvailablePage parentPage;
    
    private ArticleViewBinder binder;
	private CommentViewBinder commentBinder;

	private NavigationBarView primaryNavbar;

	private Button buttonComment;
	private EditText editTextComment;

	/**
	 * Set in onResume and cleared in onPause once the elapsed time is reported, so each resume and
	 * pause pair sends one session-time metric.
	 */
	protected Date sessionTimeStartTimestamp;

	/**
	 * Set when syncUxWithModel runs while no activity is attached, so that onResume replays the
	 * sync.
	 */
	private boolean syncUxOnResume = false;
	
	private View commentLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_article_detail,container, false);		
		
		this.layoutHelper = new PrimaryLayoutHelper(rootView, (MainActivity) this.getActivity())
		.setEnableNavbar(true);
		
		this.primaryNavbar = (NavigationBarView) rootView.findViewById(R.id.primaryNavbar);
		
		AvailablePage parentPage = (AvailablePage)getArguments().getSerializable("com.lorvator.PARAM_PAGE");
		ArticlePackage articlepackage = (ArticlePackage)getArguments().getSerializable("com.lorvator.PARAM_ARTICLE_PACKAGE");
	
		
		// Only the id of the serialized argument is used here. The rest of the fragment works on
		// the stored entity looked up by that id.
		this.articlePackage = ArticlePackage.findWithId(LorvatorApplication.getSession(), articlepackage.getId());
		
		this.interactionHelper = new PostInteractionHelper(this.getActivity())
				.setThemeButtonBackgroundColorKey("detailInteractionBlockColor")
				.setThemeButtonColorKey("detailInteractionBlockIconColor")
				.onCreateView("detailView", primaryNavbar, parentPage, this.articlePackage);
		
		if (parentPage != null && articlepackage != null) {
			parentPage.__setDaoSession(LorvatorApplication.getSession()); // hydrate child collection
			configureWithArticlePackage(articlepackage, parentPage);
		} else {
			Log.e(TAG, "bundle parameters invalid");
		}
		
		this.commentLayout = rootView.findViewById(R.id.createCommentToolbar);	
		this.buttonComment = (Button)this.commentLayout.findViewById(R.id.buttonComment);
		this.editTextComment = (EditText)this.commentLayout.findViewById(R.id.editTextComment);
		
		return rootView;
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		binder = new ArticleViewBinder(this.getActivity())
				.setThemeMainTextColorKey("detailMainTextColor")
				.setThemeTextDateColorKey("detailTimestampColor")
				.setThemeTextAuthorColorKey("detailNameColor")
				.setThemeIconServiceColorKey("detailSocialIconColor")
				.setThemeBackgroundInfoKey("detailUpperContentBlockColor")  
				.setThemeBackgroundPostKey("detailLowerContentBlockColor")
		.setUseFullText(true);
		
		commentBinder = new CommentViewBinder(this.getActivity());
		
		syncUxWithModel();
		
		layoutHelper.configureNavbar();
		
		IntentFilter intentFilter = new IntentFilter("com.lorvator.INTENT_UPDATE_MEDIA");
		intentFilter.addAction("com.lorvator.INTENT_UPDATE_SYNC_QUEUE");
		// The receiver stays registered past onDestroyView until onDestroy.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mMessageReceiver, intentFilter);

		this.buttonComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				// Users without social permission are sent to the login screen, and nothing is
				// queued.
				if (!LorvatorApplication.getInstance().getUserManager().getLorvatorUser().isSocialInteractionPermitted()) {
					LorvatorApplication.getInstance().showLogin(ArticleDetailFragment.this.getActivity());
				} else {
					String text = editTextComment.getText().toString();
					
					if (text != null) {
						text = text.trim();
					}
					
					// Input that is only whitespace counts as empty after trimming and only
					// produces a toast.
					if (text == null
							|| text.equals("")) {
						
						String msg = ArticleDetailFragment.this.getResources().getString(R.string.enter_a_message);		
						Toast toast = Toast.makeText(ArticleDetailFragment.this.getActivity(), msg, Toast.LENGTH_SHORT);
						toast.show();
					} else {
						
						
						// In COPPA compliance mode, the comment is never queued for the server.
						if (LorvatorApplication.getInstance().getEnv().isCoppaCompliance()) {
							String warningMessage = "Interaction with server denied due to can\'t receiving your user\'s data.";
							Toast toast1 = Toast.makeText(ArticleDetailFragment.this.getActivity(), warningMessage, Toast.LENGTH_SHORT);
							toast1.show();
						} else {
							CommentSync task = new CommentSync();
							
							LorvatorUser user = LorvatorApplication.getInstance().getUserManager().getLorvatorUser();
							
							ArticleAction articleAction = ArticleDetailFragment.this.getArticlePackage().actionForComment();		
							// The campaign token comes from the article's comment action when
							// there is one. Otherwise it comes from the active outer campaign
							// package.
							String campaignToken = articleAction != null ? articleAction.getAbCampaignToken() :
								LorvatorApplication.getInstance().getActiveOuterCampaignPackage().getToken(); // if articleAction.token not available must provide fallback value
							
							// set params
							task.setReqId(ArticleDetailFragment.this.getArticlePackage().getRemotePrimaryKey());
							task.setReqAbFbUserToken(user.getUserToken());
							task.setReqAbCampaignToken(campaignToken);
							task.setReqAbSuperCampaignToken(LorvatorApplication.getInstance().getOuterClientCode());
							task.setSuperClientCode(LorvatorApplication.getInstance().getOuterClientCode());
							// The text is read again from the field without trimming, so leading
							// and trailing spaces the user typed are sent.
							task.setReqDescription(editTextComment.getText().toString());
							
							((Button) v).setEnabled(false);
							editTextComment.setEnabled(false); // prevent double send
							
							// The task is only queued. This handler does not wait for the result
							// or report it.
							SoiDataSyncManager.getInstance().enqueueDownload(task);
							
							// hide keyboard
							InputMethodManager imm = (InputMethodManager)ArticleDetailFragment.this.getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editTextComment.getWindowToken(), 0);
						}
					}
				}
			}
		});
		
		LocalFacebookEventLoggerHelper.logViewContentEvent(this.getActivity(), articlePackage);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getLayoutHelper() != null) {
				getLayoutHelper().onBroadcastReceive(context, intent);
			}
			
			// Only media updates rebuild the list; sync-queue updates reach only the layout
			// helper. The rebuild also happens only once an adapter has been set.
			if (intent.getAction().equals("com.lorvator.INTENT_UPDATE_MEDIA")) {
				if (getListAdapter() != null) {
					try {
						// refresh entity and relationships
						articlePackage.refresh();
						articlePackage.resetAttachments();
						articlePackage.resetActions();

					} catch (Exception e) {
						BugSenseHandler.sendException(e);
					}
					
					syncUxWithModel();
				}
			}
		}
	};	
	
	
	/**
	 * Builds a new adapter on each call. It adds the article row first, then one row for each
	 * attachment whose type is "comment" or "like", in the order getAttachments returns them.
	 * Other attachment types are left out. It then restyles and resets the comment form.
	 */
	private void syncUxWithModel() {
		if (getActivity() == null) {
			this.syncUxOnResume = true;
		} else {
		
			Log.w(TAG, "start syncUxWithModel");
			
			SampleAdapter adapter = new SampleAdapter(getActivity());

			DetailArticleTuple articleTuple = new DetailArticleTuple(binder,
					getActivity(),
					articlePackage);
			adapter.add(articleTuple);

			List<ArticleAttachment> commentAttachments;

			commentAttachments = this.articlePackage.getAttachments();
			
			for (ArticleAttachment entry : commentAttachments) {
				Log.v(TAG, "adding attachment row");
				boolean shouldInsertRow = (entry.getAttachmentType()
						.equals("comment") || entry
						.getAttachmentType().equals(
								"like"));

				if (shouldInsertRow) {
					DetailCommentTuple commentTuple = new DetailCommentTuple(
							commentBinder, getActivity(), entry);
					adapter.add(commentTuple);
				}
			}
			
			setListAdapter(adapter);
			
			this.interactionHelper.resetButtonState();
			this.interactionHelper.setArticlePackage(this.articlePackage);
			
			
			// style form
			this.buttonComment.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("detailSendButtonColor"));
			this.buttonComment.setTextColor(LorvatorApplication.getInstance().getThemeManager().getColor("detailSendButtonTextColor").intValue());
			
			
			// Each channel floors to 230, so the toolbar gets a uniform grey.
			commentLayout.setBackgroundColor(Color.rgb(
					(int) Math.floor(230.01000000000002), 
					(int) Math.floor(230.01000000000002), 
					(int) Math.floor(230.01000000000002)));
			
			this.editTextComment.setEnabled(false);
			this.buttonComment.setEnabled(false);
			
			// Both controls were just disabled, so this check always passes. Every sync therefore
			// clears the comment field and re-enables the field and the button.
			if (!this.editTextComment.isEnabled()) {
				this.editTextComment.setText(null);
				this.editTextComment.setEnabled(true);	
				this.buttonComment.setEnabled(true);
			}
			
			if (this.getView() != null) {
				this.getView().setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("detailScreenBackgroundColor"));
			}
			
	
		}
	}
	
	public PrimaryLayoutHelper getLayoutHelper() {
		return layoutHelper;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reports a detail view with no metric name or value. A missing page or article becomes a
		// null id.
		MetricsUtils.syncMetric(MetricParamsFactory.forDetail(this.parentPage != null ? this.parentPage.getRemoteId() : null,
				this.articlePackage != null ? this.articlePackage.getRemotePrimaryKey() : null,
				null,
				null,
				this.articlePackage != null ? this.articlePackage.getMetaName() : null));
		
		this.sessionTimeStartTimestamp = new Date();
		
		if (this.syncUxOnResume) {
			this.syncUxOnResume = false;
			this.syncUxWithModel();
		}
		
		if (layoutHelper != null) {
			layoutHelper.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	
		if (this.sessionTimeStartTimestamp != null) {
			// The duration is sent in seconds: for example, a visit of 90,500 ms is reported as
			// 90.5.
			MetricsUtils.syncMetric(MetricParamsFactory.forDetail(this.parentPage != null ? this.parentPage.getRemoteId() : null,
					this.articlePackage != null ? this.articlePackage.getRemotePrimaryKey() : null,
					MetricManager.REST_METRIC_NAME_DETAIL_SESSION_TIME,
					(new Date().getTime() - this.sessionTimeStartTimestamp.getTime()) / 1000.0,
					this.getArticlePackage().getMetaName()));
			this.sessionTimeStartTimestamp = null;
		}
	}
	
	private MainActivity getParentActivity()
    {
    	return ((MainActivity) this.getActivity());	    
    }
  
    /**
     * Row model for the mixed list, where each subtype inflates and binds its own row. The context
     * is held weakly, and getView returns null once it has been collected.
     */
    private abstract class DetailTuple {
    	
    	protected WeakReference<Context> context;

    	public DetailTuple(Context ctx) {
			this.context = new WeakReference<Context>(ctx);
		}
    	
		public abstract View getView(int position, View convertView,
				ViewGroup parent);		
	}
    
    private class DetailArticleTuple extends DetailTuple {
    
    	ArticleViewBinder binder;
		ArticlePackage articlePackage;
		
		public DetailArticleTuple(ArticleViewBinder viewbinder, Context ctx,
				ArticlePackage articlePackage) {
			super(ctx);
			this.binder = viewbinder;
			this.articlePackage = articlePackage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (this.context.get() == null) {
				view = null;
			} else {
				// A new row is inflated on every call, and convertView is ignored.
				View rowView = LayoutInflater.from(context.get())
						.inflate(R.layout.article_list_item, null);

				rowView.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor(ThemeManager.DetailsThemeKeys.LOWER_CONTENT_BLOCK_COLOR));

				View postImageView = rowView.findViewById(R.id.postImage);
				// Gives the interaction helper the image view of the most recently bound article
				// row.
				interactionHelper.setPostImage((ImageView)postImageView);
				
				// Videos use the video link and other posts the post link. If the chosen link is
				// null, tapping the image does nothing.
				String postVideoLink = articlePackage.isVideo() ? articlePackage.getPostVideoLink() : articlePackage.getPostLink();
				
				if (postImageView != null && postVideoLink != null) {	
					final String url = postVideoLink; 
					
					postImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent;
							// Video links are opened directly with an ACTION_VIEW activity for
							// video/mp4. Both branches then broadcast the intent locally, and for
							// other posts that broadcast is a custom-browser request carrying the
							// URL.
							if (articlePackage.isVideo()) {
								Uri intentUri = Uri.parse(url);								
								intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(intentUri, "video/mp4");
								
								ArticleDetailFragment.this.startActivity(intent);
								
								intent.putExtra("com.lorvator.PARAM_URL", articlePackage.getPostVideoLink());
							} else {
								intent = new Intent("com.lorvator.INTENT_CUSTOM_BROWSER");
								intent.putExtra("com.lorvator.PARAM_URL", url);
							}	
							LocalBroadcastManager.getInstance(LorvatorApplication.getInstance()).sendBroadcast(intent);
						}
					});
				}
				
				View inlineIteractionBar = rowView.findViewById(R.id.layoutInteraction);
				if (inlineIteractionBar != null) {
					// In the detail view the inline bar is hidden, and interaction goes through
					// the helper attached to the navbar.
					inlineIteractionBar.setVisibility(View.GONE);
				}
				
				view = binder.getView(position, rowView, parent, articlePackage);
			}
			return view;
		}    
    }
    
    private class DetailCommentTuple extends DetailTuple {	    	
    
    	CommentViewBinder binder;
    	ArticleAttachment articleAttachment;
		
		public DetailCommentTuple(CommentViewBinder viewbinder, Context ctx,
				ArticleAttachment articleAttachment) {
			super(ctx);
			this.binder = viewbinder;
			this.articleAttachment = articleAttachment;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (context.get() == null) {
				view = null;
			} else {
				View rowView = LayoutInflater.from(context.get()).inflate(
						R.layout.article_comment_item, null);
				
				rowView.setBackgroundColor(LorvatorApplication.getInstance().getThemeManager().getColor("detailLowerContentBlockColor"));
				
				view = binder.getView(position, rowView, parent, articleAttachment);
			}
			return view;
		}    
    }
    
    /**
     * Hands each position to its tuple, so article and comment rows share one adapter. Resource id
     * 0 is never inflated, because getView is overridden.
     */
    public class SampleAdapter extends ArrayAdapter<DetailTuple> {
		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetailTuple rowTuple = getItem(position);
			return rowTuple.getView(position, convertView, parent);
		}
	}
    
    public void configureWithPage(AvailablePage page) {        
        parentPage = page;
        this.layoutHelper.setPage(page);
        this.layoutHelper.setArguments(this.getArguments());
    }
    
    /**
     * Sets the page on the layout helper along with the fragment arguments, through
     * configureWithPage.
     */
    public void configureWithArticlePackage(ArticlePackage articlePackage, AvailablePage page) {
        this.configureWithPage(page);   
    }

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mMessageReceiver);		
		super.onDestroy();			
	}

	@Override
	public void onDestroyView() {
		// Because the helper is nulled here, broadcasts that arrive between view destruction and
		// onDestroy skip it.
		this.layoutHelper = null;
		super.onDestroyView();
	}

    
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable
	{
		super.finalize();
		Log.i(TAG, "finalize");
	};
	
	public ArticlePackage getArticlePackage() {
		return articlePackage;
	}

	public void setArticlePackage(ArticlePackage articlePackage) {
		this.articlePackage = articlePackage;
	}
    
}
