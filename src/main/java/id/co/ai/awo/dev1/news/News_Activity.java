/*
 * Runs a news screen whose four pages (splash, headlines grid, brand news list, article content)
 * are children of one ViewFlipper, switched only through movePage, which also records lastPage.
 * Downloads run as AsyncTasks: onPreExecute flips to the splash page, doInBackground calls a
 * web-service sync request, and onPostExecute builds the page from the matching read request
 * before flipping to it. The chosen brand lives in the static selectedHeadlinesNews and the chosen
 * article in the static selectedNewsBrand. The brand name is also saved under active_brandName in
 * the USER_PREF preferences and checked again in onResume. A spotlight gallery of the brand's
 * other articles auto-advances every five seconds, and horizontal flings on the content page step
 * through its items.
 */
package id.co.ai.awo.dev1.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotor.android.json.news.GetNewsAllHeadlineHandler;
import com.cyrotor.android.json.news.News;
import com.cyrotor.android.json.news.NewsContent;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.GUI;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.Screen;
import com.cyrotor.android.lib.Screen.ScreenInfo;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.brand.Brand;
import com.zenvevex.android.table.T_Brand;
import com.ocpsoft.pretty.time.PrettyTime;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.news.webservice.GetNews;
import id.co.ai.awo.dev1.news.webservice.GetNewsContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each task field is non-null while a download of that kind is in flight, and the start methods
 * refuse to launch a second one. Any change to how these fields are set or cleared changes which
 * downloads can start.
 */
public class News_Activity extends AWOBasicActivity {
	/**
	 * Get Logo mapping by brandname
	 */
	public int getBrandLogo(String brandName) {
		// Trimming together with equalsIgnoreCase lets a padded or upper-case name still match one
		// of the listed cases.
		String s = brandName.trim();
		if (s.equalsIgnoreCase("toyota")) {
			return R.drawable.brand_toyota;
		}else if (s.equalsIgnoreCase("daihatsu")) {
			return R.drawable.brand_daihatsu;
		}else if (s.equalsIgnoreCase("isuzu")) {
			return R.drawable.brand_isuzu;
		}else if (s.equalsIgnoreCase("peugeot")) {
			return R.drawable.brand_peugeot;
		}else if (s.equalsIgnoreCase("bmw")) {
			return R.drawable.brand_bmw;
		}else if (s.equalsIgnoreCase("astraworld")) {
			return R.drawable.brand_awo;
		}else if (s.equalsIgnoreCase("ud trucks")) {
			return R.drawable.brand_udtrucks;
		}else if (s.equalsIgnoreCase("other")) {
			return R.drawable.brand_other;
		}else {
			// Any name outside the eight listed cases throws a RuntimeException, so callers must
			// pass only names from this set.
			throw new RuntimeException("invalid brandName=" + s);
		}
	}private static final int MSG_STOPLOADNEWS = 13;
	/**
	 * These page constants are passed straight to ViewFlipper.setDisplayedChild, so their values
	 * must match the order of the flipper's children in the layout.
	 */
	public static final int PAGE_SPLASH = 0;
	public static final int PAGE_SELECTHEADLINES = 1;
	public static final int PAGE_SELECTBRANDNEWS = 2;
	public static final int PAGE_NEWS_CONTENT = 3;
	/**
	 * Delay in milliseconds (60 s) before the cancel button is revealed on the splash page during
	 * a content download.
	 */
	private final int TIMEOUT_NEWS = 60000;
	private final String TAG_NEWS = "news";
	private Typeface globalFace = null;
	private Typeface fontHeader = null;

	private Button btnNewsCancel = null;
	// All
	private static GetNewsAllHeadlineHandler dataNewsAllHeadlineHandler = new GetNewsAllHeadlineHandler();
	private TaskDownloadBrandAWO _taskDownloadBrandAWO = null;
	private TaskDownloadAllHeadline _taskDownloadAllHeadline = null;
	/**
	 * Sync date passed to populateListEx on each headline download.
	 */
	private String lastSynchronizeDate_AllHeadline = "2010-01-01";
	// Headlines
	private static News selectedHeadlinesNews = null;
	private News headlineOfHeadlinesNews = null;
	private TextView LabelNewsHeadlineBrand01;
	private RelativeLayout RLSpotlight;
	/**
	 * Compared in onResume with the stored active_brandName; a difference means the brand was
	 * changed elsewhere and must be loaded again.
	 */
	public String last_active_brandName = "";

	private TaskDownloadNewsBrand _taskDownloadNewsBrand = null;
	private TaskDownloadNewsContent _taskDownloadNewsContent = null;
	private Brand selectedBrand = null;
	// Headlines of the Brand
	private static News headlineOfNewsBrand = null;

	private Vector<News> listAllNews = new Vector<News>();
	/**
	 * Article whose content is being downloaded or shown; buildNewsContent, setLayoutNewsContent
	 * and the share actions all read it.
	 */
	private static News selectedNewsBrand = null;
	/**
	 * listSyncNewsContent receives the result of the network sync; listAllNewsContent receives the
	 * stored rows read when no download is made.
	 */
	private Vector<NewsContent> listSyncNewsContent = new Vector<NewsContent>();
	private Vector<NewsContent> listAllNewsContent = new Vector<NewsContent>();
	private NewsContentGestureListener newsContentGestureListener = new NewsContentGestureListener();
	/**
	 * Built in onCreate; dispatchTouchEvent feeds it every touch so flings are seen wherever they
	 * start.
	 */
	private GestureDetector newsContentGestureDetector = null;

	/*----------------------------------------------------------
	 * GLOBAL VARIABLES 
	 ----------------------------------------------------------*/
	ArrayList<T_Brand> brandList = new ArrayList<T_Brand>(); 
	private int lastPage;
	private ViewFlipper flipper;
	private ViewFlipper layout_dots;
	private Gallery galleryNewsSpotlight;
	private SpotlightHandler mSpotlightHandler = new SpotlightHandler();
	/**
	 * Reveals the cancel button when the delayed MSG_STOPLOADNEWS arrives; movePage hides it again
	 * on every page change.
	 */
	private Handler loadNewsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STOPLOADNEWS:
				btnNewsCancel.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, which would otherwise return null.
		setContentView(R.layout.news_main);

		globalFace = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
		fontHeader = Typeface.createFromAsset(getAssets(), "fonts/sneakers.ttf");

		// headline
		LabelNewsHeadlineBrand01 = (TextView) findViewById(R.id.LabelNewsHeadlineBrand01);
		LabelNewsHeadlineBrand01.setTypeface(null, Typeface.BOLD);
		LabelNewsHeadlineBrand01.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));

		// Uses the listener instance created at field initialisation, whose onFling steps between
		// spotlight articles.
		newsContentGestureDetector = new GestureDetector(newsContentGestureListener);
		RLSpotlight = (RelativeLayout) findViewById(R.id.RLSpotlight);
		galleryNewsSpotlight = (Gallery) findViewById(R.id.galleryNewsSpotlight);
		layout_dots = (ViewFlipper) findViewById(R.id.layout_dots);
		btnNewsCancel = (Button) findViewById(R.id.btnNewsCancel);

		Button backToHeadlines = (Button) findViewById(R.id.ButtonBackToHeadlines);
		backToHeadlines.setVisibility(View.INVISIBLE);

		RelativeLayout headlineBrand = (RelativeLayout) findViewById(R.id.headerBrandHeadline);

		// The current date string is parsed with the "yyyy-MM-dd HH:mm:ss" pattern; the first
		// label shows only day and date, the second adds hours and minutes.
		String _todayName = Utility.getDayName(Utility.getCurrentDate(), "yyyy-MM-dd HH:mm:ss");
		String _date = Utility.changeDatePattern(Utility.getCurrentDate(), "yyyy-MM-dd HH:mm:ss", "d MMM yyyy");
		TextView tvTodayDate = (TextView) findViewById(R.id.tvTodayDate);
		tvTodayDate.setText("TODAY - " + _todayName + ", " + _date);
		
		TextView TextHeadlineTodayDate = (TextView) findViewById(R.id.TextHeadlineTodayDate);
		TextHeadlineTodayDate.setText(getString(R.string.label_today_date, _todayName + ", " + Utility.changeDatePattern(Utility.getCurrentDate(), "yyyy-MM-dd HH:mm:ss", "d MMM yyyy HH:mm")));
		
		String brand ;
		// Single-app mode: syncs the city list with a forced full refresh, selects the fixed brand
		// id "1" (which starts its download), saves the name and hides the brand header so the
		// user cannot switch brands.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			setDownloadCity(true, true);
			selectNews("1", "TOYOTA");
			brand = "TOYOTA";
			SharedPreferences sp_user = getApplicationContext().getSharedPreferences("USER_PREF", 0);
			Editor editor = sp_user.edit();
			editor.putString("active_brandName", brand);
			editor.commit();
			headlineBrand.setVisibility(View.GONE);
		}else{
			// Multi-brand mode syncs the brand table and the city list from their last sync dates
			// on this thread, then reads the saved brand name.
			setBrandDialog(false, false);
			setDownloadCity(false, false);

			new Utility();
			SharedPreferences sp_user = getSharedPreferences("USER_PREF", 0);
			brand = sp_user.getString("active_brandName", "");

			// Returns straight to the brand page when a brand was chosen earlier in this process
			// and a name is saved. Online it starts a non-refresh download; offline it builds the
			// page from whatever GetNews returns.
			if(selectedHeadlinesNews != null && brand != ""){
				if (Utility.checkConnection(this)) {
					_taskDownloadNewsBrand = new TaskDownloadNewsBrand(false);
					_taskDownloadNewsBrand.execute(selectedHeadlinesNews.getBrandId());
				}else{
					setLayoutNewsBrand();
				}
				// execute runs onPreExecute at once on this thread, so the splash shown there is
				// immediately replaced by the brand page. This movePage call also sets
				// _taskDownloadNewsBrand to null.
				movePage(PAGE_SELECTBRANDNEWS, true);
			}else{
				
				// No brand chosen: the saved name is cleared, the brand picker dialog opens, and
				// the brand page shows the no-brand message with the list and spotlight hidden.
				SharedPreferences sp_user1 = getApplicationContext().getSharedPreferences("USER_PREF", 0);
				Editor editor1 = sp_user1.edit();
				editor1.putString("active_brandName", "");
				editor1.commit();
				
				onHeaderClick(null);
				
				TextView LabelNoBrandNews = (TextView) findViewById(R.id.LabelNoBrandNews);
				LinearLayout layoutNewsBrand = (LinearLayout) findViewById(R.id.layoutNewsBrand);
				LabelNoBrandNews.setText(getString(R.string.msg_no_news_no_brand));
				LabelNoBrandNews.setVisibility(View.VISIBLE);
				layoutNewsBrand.setVisibility(View.GONE);

				lastPage = PAGE_SELECTBRANDNEWS;
				buildSpotlight(null);
				movePage(PAGE_SELECTBRANDNEWS, true);
			}
		}
	}

	/**
	 * Launches only when no headline task is in flight; when offline it shows an error dialog
	 * instead and leaves the field null.
	 */
	private void startDownloadAllHeadlines() {
		if (_taskDownloadAllHeadline == null) {
			if (Utility.checkConnection(this)) {
				_taskDownloadAllHeadline = new TaskDownloadAllHeadline();
				_taskDownloadAllHeadline.execute();
			} else {
				Utility.showDialogMsg(this, getResources().getString(R.string.msg_somethingwrong));
			}
		}
	}

	private void startDownloadNewsContent(boolean moveFromRightToLeft) {
		if (_taskDownloadNewsContent == null) {
			if (Utility.checkConnection(this)) {
				_taskDownloadNewsContent = new TaskDownloadNewsContent();
				// The direction must be set before execute, because onPreExecute reads it to
				// choose the slide animation for the splash page.
				_taskDownloadNewsContent.moveFromRightToLeft = moveFromRightToLeft;
				_taskDownloadNewsContent.execute();
			} else {
				Utility.showDialogMsg(this, getResources().getString(R.string.msg_somethingwrong));
			}
		}
	}

	/**
	 * Rejects a null id, the literal text "null" and an empty id with an error dialog. Otherwise
	 * it starts a task only if none is running. It does not check the connection itself; some
	 * callers do that first.
	 */
	private void startDownloadNewsBrand(final String brandId, boolean isRefresh) {
		if (brandId == null || brandId.equalsIgnoreCase("null")) {
			showDialogError(getString(R.string.msg_select_news));
		} else if(brandId.length() < 1) {
			showDialogError(getString(R.string.msg_select_news));
		} else if (_taskDownloadNewsBrand == null) {
			_taskDownloadNewsBrand = new TaskDownloadNewsBrand(isRefresh);
			_taskDownloadNewsBrand.execute(brandId);
		}
	}
	private void cancelDownloadNewsContent() {
		if (_taskDownloadNewsContent != null) {
			// cancel(true) may interrupt the worker thread; clearing the field lets the next start
			// call pass its null guard.
			_taskDownloadNewsContent.cancel(true);
			_taskDownloadNewsContent = null;
		}
	}
	private void cancelDownloadNewsBrand() {
		if (_taskDownloadNewsBrand != null) {
			_taskDownloadNewsBrand.cancel(true);
			_taskDownloadNewsBrand = null;
		}
	}
    private void cancelDownloadAllHeadline() {
        if (_taskDownloadAllHeadline != null) {
            _taskDownloadAllHeadline.cancel(true);
            _taskDownloadAllHeadline = null;
        }
    }	
    
    /**
     * Builds a label for log output; a page value outside the four constants gives an empty
     * string.
     */
    private String pageToLabel(int page) {
    	String s= "";
    	switch (page) {
    	case PAGE_SPLASH:
    		s += "SPLASH-PAGE("+page+")";
    		break;
    	case PAGE_SELECTHEADLINES:
    		s += "HEADLINES-PAGE("+page+")";
    		break;
    	case PAGE_SELECTBRANDNEWS:
    		s += "BRANDNEWS-PAGE("+page+")";
    		break;
    	case PAGE_NEWS_CONTENT:
    		s += "NEWSCONTENT-PAGE("+page+")";
    		break;
    	}
    	return s;
    }
    
	/**
	 * Full refresh: redraws the date labels, forces a full brand-table sync, then cancels and
	 * restarts the download that belongs to the current page. The headline cache is emptied first
	 * so the grid is rebuilt from fresh data.
	 */
	private void refreshNews() {
		String _todayName = Utility.getDayName(Utility.getCurrentDate(), "yyyy-MM-dd HH:mm:ss");
		String _date = Utility.changeDatePattern(Utility.getCurrentDate(), "yyyy-MM-dd HH:mm:ss", "d MMM yyyy");
		TextView tvTodayDate = (TextView) findViewById(R.id.tvTodayDate);
		tvTodayDate.setText("TODAY - " + _todayName + ", " + _date);
		
		TextView TextHeadlineTodayDate = (TextView) findViewById(R.id.TextHeadlineTodayDate);
		TextHeadlineTodayDate.setText(getString(R.string.label_today_date, _todayName + ", " + Utility.changeDatePattern(Utility.getCurrentDate(), "yyyy-MM-dd HH:mm:ss", "d MMM yyyy HH:mm")));
		
    	d("refreshing "+pageToLabel(lastPage));

		// isRefresh true sends the fixed start date instead of the stored one, so the whole brand
		// list is requested again.
		setBrandDialog(false, true);
		if (lastPage == PAGE_SELECTBRANDNEWS) {
			cancelDownloadNewsBrand();
			if (selectedHeadlinesNews != null) {
				// isRefresh true makes the task send the fixed start date rather than the brand's
				// stored last sync date.
				startDownloadNewsBrand(selectedHeadlinesNews.getBrandId(), true);
			} else {
				showDialogError("No selected brand. Please choose the brand.");
			}
		} else if (lastPage == PAGE_SELECTHEADLINES) {
			cancelDownloadAllHeadline();
	    	dataNewsAllHeadlineHandler.clearCache(this, null);
			startDownloadAllHeadlines();
		}else if (lastPage == PAGE_NEWS_CONTENT) {
			cancelDownloadNewsContent();
			startDownloadNewsContent(true);
		}

	}
	
	/**
	 * Lighter than refreshNews: no date redraw, no brand-table sync, and the brand and content
	 * tasks are not cancelled first. A task already in flight therefore makes those branches do
	 * nothing through the start guards.
	 */
	public void refreshNews_gently() {
    	d("refreshing "+pageToLabel(lastPage)+" gently");

		if (lastPage == PAGE_SELECTBRANDNEWS) {
			startDownloadNewsBrand(selectedHeadlinesNews.getBrandId(), true);
		} else if (lastPage == PAGE_SELECTHEADLINES) {
			cancelDownloadAllHeadline();
	    	dataNewsAllHeadlineHandler.clearCache(this, null);
			startDownloadAllHeadlines();
		}else if (lastPage == PAGE_NEWS_CONTENT) {
			startDownloadNewsContent(true);
		}
	}
	
	/**********************************
	 * 
	 * MENU, ACTION, RESPONSE
	 * 
	 **********************************/
	
	/**
	 * Menu create
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.news_menu, menu);
		return true;
	}
	/**
	 * Menu display config
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The share item is shown only on the content page, where selectedNewsBrand is the article
		// on screen.
		if (lastPage == PAGE_NEWS_CONTENT) {
			menu.findItem(R.id.news_share_content).setVisible(true);
		}else{
			menu.findItem(R.id.news_share_content).setVisible(false);
		}
		return true;
	}
	/**
	 * Menu actions: settings, refresh, share
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.global_settings) {
			callSettings();
		}else if (item.getItemId() == R.id.news_refresh) {
			refreshNews();
		} else if(item.getItemId() == R.id.news_share_content){
			shareNews(selectedNewsBrand);
		}
		return false;
	}
	
	/**
	 * Share news
	 * @param news
	 */
	private void shareNews(News news) {
		// Sends plain text through the system chooser: the title becomes the subject, and the body
		// is a string resource chosen by app name and filled with the title and share link.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, news.getTitle());

		// share via text
		intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(
				Constan.getApp().toString().equalsIgnoreCase("Auto2000") ? 
				R.string.menu_news_share_body_auto2000 : R.string.menu_news_share_body, 
				news.getTitle(),  news.getShareLink()));

		startActivity(Intent.createChooser(intent, "Share News"));
	}
	
	/**
	 * Pretty Time: Date ago
	 * @param bean
	 * @return
	 */
	private String prettyDate(News bean) {
		// Parses the published date with "yyyy-MM-dd HH:mm:ss" and returns PrettyTime's wording
		// relative to now, for example a phrase like "3 hours ago" for an item published three
		// hours earlier.
		String _date = bean.getPublishedDate();
		Utility.getDayName(_date, "yyyy-MM-dd HH:mm:ss");
		PrettyTime t = new PrettyTime(new Date());
		Date then = Utility.String2Date(_date, "yyyy-MM-dd HH:mm:ss");
		t.approximateDuration(then);
		return t.format(then);
	}
	
	/**
	 * HOME PAGE
	 * Display list of news for "selected brand" / "headlines"
	 */
	private void setLayoutNewsBrand() {
		// These views and selectedHeadlinesNews must already exist. In multi-brand mode the method
		// reads selectedHeadlinesNews.getBrandId without checking for null.
		LoaderImageViewCache imageHeadline02 = (LoaderImageViewCache) findViewById(R.id.MainHeadline02);
		TextView textHeadlineDate = (TextView) findViewById(R.id.TextHeadlineDate);
		TextView textHeadlineTitle = (TextView) findViewById(R.id.TextHeadlineTitle);
		TextView textHeadlineSnip = (TextView) findViewById(R.id.TextHeadlineSnip);

		TextView LabelNoBrandNews = (TextView) findViewById(R.id.LabelNoBrandNews);
		LinearLayout layoutNewsBrand = (LinearLayout) findViewById(R.id.layoutNewsBrand);

		String _brandName;
		// The header shows the fixed app name in single-app mode; otherwise the brand name is
		// looked up in t_brand, giving an empty string when no row matches.
		if(Constan.getApp().equalsIgnoreCase("Auto2000")){
			_brandName = ("Auto2000");
		}else{
			_brandName = getBrandName(selectedHeadlinesNews.getBrandId());
		}
		LabelNewsHeadlineBrand01.setText(getString(R.string.label_news_brand, _brandName));

		// GetNews is built with the brand id and that brand's stored last sync date from
		// t_news_brand; reqGetNewsAll supplies the items to display.
		GetNews gn = new GetNews(this, selectedHeadlinesNews.getBrandId(), Utility
				.getLastUpdateDateFromTable(this, "t_news_brand", "lastSynchronizeDate",
						"where brandId = '" + selectedHeadlinesNews.getBrandId() + "'"));
		listAllNews = gn.reqGetNewsAll();
		// With no items, the page shows the "no news for" message and hides the list and
		// spotlight. The dialog then differs by connection: online it reports no news, offline the
		// generic error.
		if (listAllNews.size() < 1) {
			LabelNoBrandNews.setText(getString(R.string.msg_no_news_for, _brandName));
			LabelNoBrandNews.setVisibility(View.VISIBLE);
			layoutNewsBrand.setVisibility(View.GONE);
			
			lastPage = PAGE_SELECTBRANDNEWS;
			buildSpotlight(null);
			
			if (Utility.checkConnection(this)) {
				showDialogError(getString(R.string.msg_no_news));
			} else {
				Utility.showDialogMsg(this, getResources().getString(R.string.msg_somethingwrong));
			}
			return;
		} else {
			LabelNoBrandNews.setVisibility(View.GONE);
			layoutNewsBrand.setVisibility(View.VISIBLE);
		}

		List<News> snipNews = new ArrayList<News>();
		// Splits the items: any whose isHeadline text equals "true" in any case fills the big
		// headline views, and all others become rows and spotlight entries. If several are
		// flagged, each overwrites the previous one, so the last one stays shown.
		for (int i = 0; i < listAllNews.size(); i++) {
			News _bean = listAllNews.get(i);
			d("_Newsbean:" + _bean.toString());
			if (_bean.getIsHeadline().equalsIgnoreCase("true")) {
				headlineOfNewsBrand = _bean;
				imageHeadline02.setImageDrawable(_bean.getNewsImageUrl());
				
				// reset before attaching makes the fade play from its start each time the page is
				// rebuilt.
				Animation fadeImage = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				fadeImage.reset();
				imageHeadline02.setAnimation(fadeImage);
				
				textHeadlineTitle.setText(_bean.getTitle());
				textHeadlineSnip.setText(_bean.getNewsSnip());
				textHeadlineDate.setText(prettyDate(_bean));
				String _brandName1;
				if(isauto2k){
					_brandName1 = ("AUTO2000");
				}else{
					_brandName1 = getBrandName(_bean.getBrandId());
				}
				TextView LabelNewsBrand01 = (TextView) findViewById(R.id.LabelNewsBrand01);
				
				// In single-app mode the label always shows the fixed brand; otherwise it shows
				// the headline item's own brand name.
				if(Constan.getApp().equalsIgnoreCase("Auto2000")){
					LabelNewsBrand01.setText(" " + getString(R.string.label_news_brand, ("TOYOTA")) + " ");
				}else{
					LabelNewsBrand01.setText(" " + getString(R.string.label_news_brand, _brandName1) + " ");
				}
			} else {
				snipNews.add(_bean);
			}
		}
		
		LinearLayout listNewsBrand = (LinearLayout) findViewById(R.id.layoutNewsBrand);
		// Clears the rows from any earlier build so a refresh does not append duplicates.
		listNewsBrand.removeAllViews();

		LayoutInflater inflater = this.getLayoutInflater();
		for (int i = 0; i < snipNews.size(); i++) {
			final News news = snipNews.get(i);
			// Inflated without a parent; the layout params come from the addView call at the end
			// of the loop.
			final View vi = inflater.inflate(R.layout.news_row, null);
			TextView labelHeader = (TextView) vi.findViewById(R.id.TextHeader01);
			labelHeader.setText(news.getTitle());
			if(!isauto2k){
				labelHeader.setTextColor(Color.parseColor("#04283b"));
			}
			TextView labelDtl = (TextView) vi.findViewById(R.id.TextDetail01);
			labelDtl.setText(news.getNewsSnip());
			TextView labelDate = (TextView) vi.findViewById(R.id.TextDate);
			labelDate.setText(prettyDate(news));

			LoaderImageViewCache icon = (LoaderImageViewCache) vi.findViewById(R.id.IconNews01);
			icon.mImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			if(Constan.getApp().equalsIgnoreCase("Auto2000")){
				// The fallback image is set before the URL so it can be used if the URL image
				// cannot be loaded.
				icon.setImageDrawableIfNotFound("nophoto.png");
			}else{
				icon.setImageDrawableIfNotFound("nopic.jpg");
			}
			icon.setImageDrawable(news.getNewsImageUrl());
			vi.setClickable(true);
			// Row tap: online, the article content is downloaded. Offline, the stored content is
			// read and rendered. With zero stored rows, get(0) throws and is caught, and the
			// finally block shows the error dialog instead of flipping the page.
			vi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d("selectedNewsBrand:" + String.valueOf(selectedNewsBrand));
					selectedNewsBrand = news;

					if (Utility.checkConnection(News_Activity.this)) {
						startDownloadNewsContent(true);
					} else {

						GetNewsContent gnc = new GetNewsContent(News_Activity.this, selectedNewsBrand.getNewsId());
						listAllNewsContent = gnc.reqGetNewsContentAll();
						
						try {
							String _content = buildNewsContent(listAllNewsContent.get(0).content);
							setLayoutNewsContent(_content, selectedNewsBrand);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (listAllNewsContent.size() < 1) {
								Utility.showDialogMsg(News_Activity.this, getResources().getString(R.string.msg_somethingwrong));
							} else {
								movePage(PAGE_NEWS_CONTENT, true);
							}
						}

					}
				}
			});
			
			// Long press opens a QuickAction popup with a single Share item that sends the pressed
			// article.
			vi.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					selectedNewsBrand = news;
					
					final QuickAction qa = new QuickAction(v);
					ActionItem addAction = new ActionItem();
					addAction.setTitle("Share");
					addAction.setIcon(getResources().getDrawable(R.drawable.share32));
					addAction.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							qa.dismiss();
							shareNews(selectedNewsBrand);
						}
					});
					qa.addActionItem(addAction);
					qa.setAnimStyle(2);
					qa.show();

					return false;
				}
			});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Adds a 10-pixel top margin between rows.
			layoutParams.setMargins(0, 10, 0, 0);
			listNewsBrand.addView(vi, layoutParams);
		}
		System.gc();
		
		// Build spotlight
		buildSpotlight(snipNews);

		// Scrolls the rebuilt page back to its top.
		final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView01);
		Thread t1 = new Thread() {
			public void run() {
				try {
					scroll.fullScroll(ScrollView.FOCUS_UP);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t1.start();
	}

	private String getBrandId(String brandName) {
		// Matches on the upper-cased, trimmed name and returns an empty string when no brand row
		// matches.
		ArrayList<String> data = Utility.getQueryFromAColumn(this, "select brandId from t_brand where UPPER(brandName)='"
				+ brandName.toUpperCase().trim() + "'");
		return data.size() < 1 ? "" : data.get(0);
	}
	
	private String getBrandName(String brandId) {
		// Returns the first matching brandName, or an empty string when the id is not in t_brand.
		ArrayList<String> data = Utility.getQueryFromAColumn(this, "select brandName from t_brand where brandId='"
				+ brandId + "'");
		return data.size() < 1 ? "" : data.get(0);
	}
	
	/**
	 * Show NEWS CONTENT DETAILS
	 * @param html
	 * @param news
	 * @throws Exception
	 */
	private void setLayoutNewsContent(final String html, final News news) throws Exception {

		TextView titleText = (TextView) findViewById(R.id.titleText);
		// The title and share text read selectedNewsBrand, while the link handler below reads the
		// news argument; all shown callers pass selectedNewsBrand for both.
		titleText.setText(selectedNewsBrand.getTitle());

		TextView shareText = (TextView) findViewById(R.id.shareText);
		shareText.setText("Share this News");
		shareText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareNews(selectedNewsBrand);
			}
		});

		WebView webContent = (WebView) findViewById(R.id.WebContent);
		// Renders the HTML string from buildNewsContent directly, with built-in pinch zoom
		// enabled.
		webContent.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8", "");
		webContent.getSettings().setBuiltInZoomControls(true);

		webContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = true;
				if (url.contains("sharehttp")) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, news.getTitle());

					intent.putExtra(android.content.Intent.EXTRA_TEXT, url.substring(5));
					view.getContext().startActivity(Intent.createChooser(intent, "Share News"));
				} else {
					handled = super.shouldOverrideUrlLoading(view, url);
				}
				return handled;
			}
		});
	}

	/**
	 * HOME
	 * Set layout HEADLINES NEWS (NEWS CATEGORY)
	 */
	private void setLayoutHeadlinesNews() {
		GridView gvHeadlinesNews = (GridView) findViewById(R.id.gridViewNews01);

		// With an empty headline list the grid is left exactly as it was.
		if (dataNewsAllHeadlineHandler.list.size() >= 1) {
		} else {
			return;
		}

		List<News> snipNews = new ArrayList<News>();
		for (int i = 0; i < dataNewsAllHeadlineHandler.list.size(); i++) {
			News _bean = dataNewsAllHeadlineHandler.list.get(i);
			d("_Newsbean:" + _bean.toString());

			snipNews.add(_bean);
		}

		// The adapter receives a copy of the handler's list, so later changes to that list do not
		// change the grid's contents.
		NewsListAdapter newsHeadlineAdapter = new NewsListAdapter(this, R.layout.news_row, snipNews);
		gvHeadlinesNews.setAdapter(newsHeadlineAdapter);

		gvHeadlinesNews.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped headline item becomes the chosen brand; only its brand id is used for
				// the non-refresh brand download.
				selectedHeadlinesNews = (News) parent.getAdapter().getItem(position);
				d("selectedHeadlinesNews:" + String.valueOf(selectedHeadlinesNews));

				// startting from HEADLINES
				if (Utility.checkConnection(News_Activity.this)) {
					startDownloadNewsBrand(selectedHeadlinesNews.getBrandId(), false);
				} else {
					Utility.showDialogMsg(News_Activity.this, getResources().getString(R.string.msg_somethingwrong));
				}
			}
		});
	}

	GridView gv_brand;
	BrandAdapter brandAdapter;
	
	/**
	 * Handling ClickListener <br>
	 * Shows the DIALOG BRAND LIST
	 * @param v
	 */
	public void onHeaderClick(View v) {

		final Dialog dialog = new Dialog(News_Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.ChooseBrandDialogAnimation;
		dialog.setContentView(R.layout.brands_dialog);
		
		// The brand list is reread from t_brand and shuffled every time the dialog opens, so the
		// order changes each time.
		brandList = getBrandListAWO();
		Collections.shuffle(brandList);
		BrandAdapter brandAdapter = new BrandAdapter( this, R.layout.dialog_brand_row, brandList);

		final int screenType = getScreenType();
		final int screenWidth = getScreenWidth();
		gv_brand = (GridView) dialog.findViewById(R.id.gv_brand);
		// On small screen types only, widths of 240 and 480 get fixed column widths of 64 and 144;
		// other widths keep the layout's default.
		if (screenType < 2) {
			if (screenWidth == 240) {
				gv_brand.setColumnWidth(64);
			}
			if (screenWidth == 480) {
				gv_brand.setColumnWidth(144);
			}
		}

		gv_brand.setAdapter(brandAdapter);
		gv_brand.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				T_Brand item = (T_Brand) parent.getAdapter().getItem(position);
				// Picking a brand saves it and starts its refresh download before the dialog
				// closes.
				selectNews(item.brandId, item.brandName);
				dialog.dismiss();
			}
		});
		dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.toast_frame);
		// Touching outside the dialog cancels it without changing the brand.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void selectNews(String brandId, String brandName){
		// Replaces the chosen brand with a bare News holding only the id, saves the name, and sets
		// last_active_brandName so onResume does not select the same brand again. No connection
		// check is made before the download starts.
		selectedHeadlinesNews = new News();
		selectedHeadlinesNews.setBrandId(brandId);
		SharedPreferences sp_user = getApplicationContext().getSharedPreferences("USER_PREF", 0);
		Editor editor = sp_user.edit();
		editor.putString("active_brandName", brandName);
		editor.commit();
		
		last_active_brandName = brandName;
		
		startDownloadNewsBrand(selectedHeadlinesNews.getBrandId(), true);
	}
	
	public int getNewsCount(String brandId){
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		String query = "select count(1) from t_news_brand where brandId = ?";
		Cursor c = null;
		int news_count = 0;
		try {
			dbHelper.openDataBase();
			// The count query is parameterised with the brand id. The result stays 0 when the
			// cursor is empty or any step throws, and the cursor and database are closed in
			// finally.
			c = dbHelper.selectRecordsCursor(query, new String[] { brandId });
			if(c.moveToFirst()){
				news_count = c.getInt(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			dbHelper.close();
		}
		return news_count;
	}

	public int getNewsContentCount(String newsId){
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		String query = "select count(1) from t_news_content where newsId = ?";
		Cursor c = null;
		int news_content_count = 0;
		try {
			dbHelper.openDataBase();
			// Same pattern on t_news_content. Callers treat a count below 1 as "not stored yet"
			// and download the content instead of reading it.
			c = dbHelper.selectRecordsCursor(query, new String[] { newsId });
			if(c.moveToFirst()){
				news_content_count = c.getInt(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			dbHelper.close();
		}
		return news_content_count;
	}

	/**
	 * Builds the HTML page of the selected news
	 * @param _content
	 * @return
	 */
	private String buildNewsContent(final String _content) {
		String cacheThumb = null;
		try {
			cacheThumb = Utility.startAndGetCacheFileBinary(this, selectedNewsBrand.getNewsImageUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String src = "<p><center><img border=\"0\" src=\"file://" + cacheThumb + "\"></center></img>";

		// Builds the day name and a "d MMM yyyy" date from the published timestamp for the bold
		// header line.
		String _date = Utility.changeDatePattern(selectedNewsBrand.getPublishedDate(), "yyyy-MM-dd HH:mm:ss", "d MMM yyyy");
		String _dayName = Utility.getDayName(selectedNewsBrand.getPublishedDate(), "yyyy-MM-dd HH:mm:ss");

		_date = "<font size=\"1\" color=\"#000000\"><b>" + _dayName + "," + _date + "</b></font>";
		
		String _scrollTop = "<script type='text/javascript'>"
				+ "$(document).ready(function() {"
				+ "$('a[href=#top]').click(function(){"
				+ "$('html, body').animate({scrollTop:0}, 'slow');"
				+ " return false;"
				+ "});"
				+ "});"
				+ "</script>";
		
		String _htmlContent = "<html><head><title></title>" + _scrollTop + _date + "<br>" + src + "<hr>"
				+ "<font color=\"#333333\" face=\"Tahoma\" size=\"2\">"
				+ "<div class=\"xo4ewz\">"
				+ "<p  align=\"justify\">"
				+ _content.replaceAll("    ", "<p  align=\"justify\">")
				.replaceAll(" \n", "<p  align=\"justify\">")
				.replaceAll("\n", "<p  align=\"justify\">")
				+ "</div>"
				+ "</font>"
				+ "<hr>"
				+ "<p align=\"center\"><a href=\"#top\">Back to Top</a>" + "</body></html>";
		return _htmlContent;
	}

	/**
	 * ANIM
	 */
	public Animation inFromRightAnimation() {
		// Slides the incoming page from one parent width to the right into place over 350 ms,
		// slowing as it ends.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(350);
		inFromRight.setInterpolator(new DecelerateInterpolator());
		return inFromRight;
	}

	/**
	 * ANIM
	 */
	public static Animation inFromLeftAnimation() {
		// Mirror of inFromRightAnimation, starting one parent width to the left; static because it
		// uses no instance state.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(350);
		inFromLeft.setInterpolator(new DecelerateInterpolator());
		return inFromLeft;
	}
	
	/**
	 * ANIM
	 * @param index
	 * @param moveFromRightToLeft
	 */
	private void movePage(int index, boolean moveFromRightToLeft) {
		flipper = (ViewFlipper) findViewById(R.id.layout_one);
		
		//clear anim
		flipper.clearAnimation();
		
		// The animation pair must be set before setDisplayedChild so that this change uses them.
		if (moveFromRightToLeft) {
			flipper.setInAnimation(inFromRightAnimation());
			flipper.setOutAnimation(GUI.outToLeftAnimation());
		} else {
			flipper.setInAnimation(inFromLeftAnimation());
			flipper.setOutAnimation(GUI.outToRightAnimation());
		}

		flipper.setDisplayedChild(index);
		lastPage = index;
		// The cancel button is hidden on every change and shown again only through the delayed
		// message below.
		btnNewsCancel.setVisibility(View.INVISIBLE);
		switch (lastPage) {
		case PAGE_SPLASH:
			// The content task field is assigned before execute, so when onPreExecute reaches this
			// check the field is non-null and the delayed message is posted.
			if (!(_taskDownloadNewsContent == null)) {
				Message msg = new Message();
				msg.what = MSG_STOPLOADNEWS;
				loadNewsHandler.sendMessageDelayed(msg, TIMEOUT_NEWS);
			}
			break;
		case PAGE_SELECTHEADLINES:
			// Reaching a result page clears that page's task field, so a new download of the same
			// kind can start.
			_taskDownloadAllHeadline = null;
			break;
		case PAGE_SELECTBRANDNEWS:
			_taskDownloadNewsBrand = null;
			break;
		case PAGE_NEWS_CONTENT:
			_taskDownloadNewsContent = null;
			break;
		}
	}
	
	/*
	 * OnClickEvent for many Buttons
	 */
	/**
	 * Handling clickListener <br>onItemClicked during "HEADLINE" page
	 * @param v
	 */
	public void viewHeadline(View v) {
		// Opens the brand of headlineOfHeadlinesNews; when that is null, nothing happens.
		selectedHeadlinesNews = headlineOfHeadlinesNews;
		d("selectedHeadlinesNews:" + String.valueOf(selectedHeadlinesNews));
		if (selectedHeadlinesNews != null) {
			startDownloadNewsBrand(selectedHeadlinesNews.getBrandId(), false);
		}
	}

	/**
	 * Handling clickListener <br>onItemClicked during "SELECTNEWSBRAND" page
	 * @param v
	 */
	public void viewHeadlineBrand(View v) {
		// Opens the big headline of the brand page by downloading its content; nothing happens
		// when no item was flagged as headline.
		selectedNewsBrand = headlineOfNewsBrand;
		if (selectedNewsBrand != null) {
			d("selectedNewsBrand:" + selectedNewsBrand.toString());
			startDownloadNewsContent(true);
		}
	}

	/**
	 * Handling clickListener <br>onItemClicked during "SELECTNEWSCONTENT" page
	 */
	public void viewContentDetail(View v) {
		d("should display Content detail");
	}

	/**
	 * Handling clickListener <br>onItemClicked during "SELECTNEWSCONTENT" page
	 * @param v
	 */
	public boolean backToHeadlines(View v) {
		// Moves to the headlines grid only when isauto2k is false and headlines were loaded. The
		// return value tells onBackPressed whether to fall back to the exit prompt.
		boolean moved = false;
		if (isauto2k == false && dataNewsAllHeadlineHandler.list.size() != 0) {
			movePage(PAGE_SELECTHEADLINES, false);
			moved = true;
		}
		return moved;
	}

	/**
	 * Handling clickListener <br>onItemClicked during "NEWSBRAND" page
	 * @param v
	 */
	public boolean backToHeadline(View v) {
		// Always returns to the brand list and reports true, so back from the content page never
		// reaches the exit prompt.
		movePage(PAGE_SELECTBRANDNEWS, false);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to onBackPressed and consumed, so the activity is not finished by
		// the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	public void onBackPressed() {
		d("lastPage:" + pageToLabel(lastPage));
		// Back walks from content to the brand list, then to the headlines grid when allowed. From
		// the splash or headlines page, or when no move is possible, it asks to confirm exit.
		if (lastPage == PAGE_SELECTBRANDNEWS) {
			if (!backToHeadlines(null)) {
				confirmExit(Constan.getApp().toString());
			}
		} else if (lastPage == PAGE_NEWS_CONTENT) {
			if (!backToHeadline(null)) {
				confirmExit(Constan.getApp().toString());
			}
		} else {
			confirmExit(Constan.getApp().toString());
		}
	}
	
	/*
	 * ANIM
	 */
	/**
	 * Anim Slide down 
	 * @param panel
	 */
	public static void setLayoutAnim_slidedownfromtop(ViewGroup panel) {
		// Combines a fade from 0 to 1 over 1000 ms with a drop from one own height above over 100
		// ms. Each child starts a quarter of the animation's duration after the previous one.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		panel.setLayoutAnimation(controller);
		panel.clearAnimation();
	}
	
	/**
	 * CLEAR Cache listener
	 * @param act
	 * @return
	 */
	public static boolean clearCache(Activity act) {
		// Static, so it can be called without an instance; it empties the shared headline cache
		// and always returns true.
		dataNewsAllHeadlineHandler.clearCache(act, null);
		return true;
	}

	/**
	 * HEADLINES NEWS TASKFORCE
	 *
	 */
	private class TaskDownloadAllHeadline extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			d("TTaskDownloadHeadlineNews.onPreExecute()");
			super.onPreExecute();
			// Shows the splash page while the headline list downloads.
			movePage(PAGE_SPLASH, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (Utility.checkConnection(News_Activity.this)) {
					// Fills dataNewsAllHeadlineHandler.list, which setLayoutHeadlinesNews reads on
					// the UI thread after the download ends.
					dataNewsAllHeadlineHandler.populateListEx(News_Activity.this, lastSynchronizeDate_AllHeadline);
				} else {
					Utility.showDialogMsg(News_Activity.this, getResources().getString(R.string.msg_somethingwrong));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			d("TaskDownloadHeadlineNews.onPostExecute()");
			super.onPostExecute(result);
			// The grid is built before the flip, so the headlines page appears already filled.
			setLayoutHeadlinesNews();
			movePage(PAGE_SELECTHEADLINES, true);
		}
	}

	/**
	 * BRAND NEWS TASKFORCE
	 *
	 */
	private class TaskDownloadNewsBrand extends AsyncTask<String, Void, Void> {
		private boolean isRefresh;
		public TaskDownloadNewsBrand(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}
		@Override
		protected void onCancelled() {
			d("TaskDownloadNewsBrand.onCancelled()");
			super.onCancelled();
			// Clearing the field on cancel lets a later brand download start.
			_taskDownloadNewsBrand = null;
		}

		@Override
		protected void onPreExecute() {
			d("TaskDownloadNewsBrand.onPreExecute()");
			super.onPreExecute();

			movePage(PAGE_SPLASH, true);

		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// A refresh sends the fixed start date. Otherwise the brand's stored last sync
				// date from t_news_brand is sent, so only newer items are requested.
				String lastSynchDate = "2010-01-01 00:00:00";
		if(!isRefresh)
		{
			lastSynchDate = Utility.getLastUpdateDateFromTable(News_Activity.this, "t_news_brand", "lastSynchronizeDate", "where brandId = '" + params[0].toString() + "'");
		}
				GetNews gn = new GetNews(News_Activity.this, params[0].toString(), lastSynchDate);
				// The sync result is not kept here; setLayoutNewsBrand reads the news afterwards
				// through reqGetNewsAll.
				gn.reqGetNewsSync();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			d("TaskDownloadNewsBrand.onPostExecute()");
			super.onPostExecute(result);
			// The field is cleared before building the page, so a download started during the
			// rebuild is not blocked.
			_taskDownloadNewsBrand = null;
			setLayoutNewsBrand();
			movePage(PAGE_SELECTBRANDNEWS, true);
		}
	}

	/**
	 * NEWS CONTENT TASKFORCE
	 *
	 */
	private class TaskDownloadNewsContent extends AsyncTask<Void, Void, String> {
		boolean moveFromRightToLeft = true;

		@Override
		protected void onCancelled() {
			d("TaskDownloadNewsContent.onCancelled()");
			super.onCancelled();
			// Clearing the field also makes onPostExecute skip rendering for a task that was
			// replaced or cancelled.
			_taskDownloadNewsContent = null;
		}

		@Override
		protected void onPreExecute() {
			d("TaskDownloadNewsContent.onPreExecute()");
			super.onPreExecute();
			movePage(PAGE_SPLASH, moveFromRightToLeft);
		}

		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			try {
				GetNewsContent gnc = new GetNewsContent(News_Activity.this, selectedNewsBrand.getNewsId());
				listSyncNewsContent = gnc.reqGetNewsContentSync();
				// Builds the HTML from the first content item. An empty list throws inside the
				// try, so the result stays an empty string.
				res = buildNewsContent(listSyncNewsContent.get(0).content);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(final String result) {
			d("TaskDownloadNewsContent.onPostExecute()");
			super.onPostExecute(result);

			// Renders only while the field is still set. The finally block clears it and flips to
			// the content page even when rendering throws.
			if (!(_taskDownloadNewsContent == null)) {
				try {
					setLayoutNewsContent(result, selectedNewsBrand);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					_taskDownloadNewsContent = null;
					movePage(PAGE_NEWS_CONTENT, moveFromRightToLeft);
				}
			}
			
		}
	}

	// Auto-scrolls the spotlight gallery
	class SpotlightHandler extends Handler {
		/**
		 * Set while a finger is on the gallery, so automatic scrolling does not fight the user.
		 */
		public boolean PAUSE = false;

		@Override
		public void handleMessage(Message msg) {
			// Each tick advances the gallery one step right unless paused, then schedules the next
			// tick.
			if (!PAUSE) {
				try {
					scroll(DIR_RIGHT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sleep(5000);
		}

		public void sleep(long delayMillis) {
			// Removing pending what=0 messages first keeps at most one tick queued, even when
			// buildSpotlight and onResume both start the timer.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

	};

	public class BrandAdapter extends ArrayAdapter<T_Brand> {
		public BrandAdapter(Context context, int textViewResourceId, T_Brand[] objects) {
			super(context, textViewResourceId, objects);
		}

		public BrandAdapter(Context context, int textViewResourceId, List<T_Brand> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.dialog_brand_row, parent, false);

			T_Brand _data = (T_Brand) getItem(position);

			TextView Label01 = (TextView) v.findViewById(R.id.Label01);
			Label01.setText(_data.brandName);

			LoaderImageViewCache Thumb01 = (LoaderImageViewCache) v.findViewById(R.id.Thumb01);
			try {
				Thumb01.setImageDrawable(_data.imageUrl);
			} catch (Exception e) {
				e.printStackTrace();
				Thumb01.setBackgroundResource(R.drawable.brand_other);
			}
			return v;
		}
	}

	; 

	class SpotlightAdapter extends ArrayAdapter<News> {
		public SpotlightAdapter(Context context, News[] objects) {
			super(context, R.layout.spotlight_row, objects);
		}

		public SpotlightAdapter(Context context, List<News> objects) {
			super(context, R.layout.spotlight_row, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.spotlight_row, parent, false);

			News _data = (News) getItem(position);

			LoaderImageViewCache icon = (LoaderImageViewCache) v.findViewById(R.id.IconNews01);
			icon.bitmapSample = 2;
			// FIT_XY with fill-parent params stretches the image over the whole spotlight cell.
			icon.mImage.setScaleType(ScaleType.FIT_XY);
			icon.mImage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			if(Constan.getApp().equalsIgnoreCase("Auto2000")){
				icon.setImageDrawableIfNotFound("nophoto.png");
			}else{
				icon.setImageDrawableIfNotFound("nopic.jpg");
			}
			icon.setImageDrawable(_data.getNewsImageUrl());

			return v;
		}
	}
	
	class NewsListAdapter extends ArrayAdapter<News> {
		public NewsListAdapter(Context context, int textViewResourceId, News[] objects) {
			super(context, textViewResourceId, objects);
		}

		public NewsListAdapter(Context context, int textViewResourceId, List<News> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.news_row, parent, false);

			News _data = (News) getItem(position);

			TextView labelHeader = (TextView) v.findViewById(R.id.TextHeader01);
			labelHeader.setText(_data.getTitle());

			TextView labelDtl = (TextView) v.findViewById(R.id.TextDetail01);
			labelDtl.setText(_data.getNewsSnip());

			TextView labelDate = (TextView) v.findViewById(R.id.TextDate);
			labelDate.setText(prettyDate(_data));

			LoaderImageViewCache icon = (LoaderImageViewCache) v.findViewById(R.id.IconNews01);
			// Grid cells load getUrlFrontImg, while the brand list rows load getNewsImageUrl.
			icon.setImageDrawable(_data.getUrlFrontImg());
			
			labelDtl.setTextColor(getContext().getResources().getColor(R.color.black));
			labelDate.setTextColor(getContext().getResources().getColor(R.color.black));
			labelHeader.setTextColor(getContext().getResources().getColor(R.color.black));
	
			View lineBottom = v.findViewById(R.id.lineBottom);
			// Hides the divider under the last cell only; for example, with 5 items, position 4
			// has no divider.
			lineBottom.setVisibility(position == getCount()-1 ? View.GONE : View.VISIBLE);
			return v;
		}
	}

	/**
	 * Gallery position recorded at touch-down and compared at touch-up to tell a tap from a swipe;
	 * -1 until the first touch.
	 */
	private int lastIndex = -1;

	
	private void buildSpotlight(List<News> news) {
		// A null or empty list hides the spotlight, and no timer is started.
		if (news == null || news.size() < 1) {
			RLSpotlight.setVisibility(View.GONE);
			return;
		}

		final List<News> _news = news;
		// One dot row is built per item, and selecting item n shows dot row n.
		buildDots(_news.size());

		SpotlightAdapter brandAdapter = new SpotlightAdapter(this, news);
		galleryNewsSpotlight.setAdapter(brandAdapter);
		galleryNewsSpotlight.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				layout_dots.setDisplayedChild(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		galleryNewsSpotlight.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int action = e.getAction();
				e.getX();
				e.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					mSpotlightHandler.PAUSE = true;
					// get selected index when touch down
					lastIndex = galleryNewsSpotlight.getSelectedItemPosition();
					break;

				case MotionEvent.ACTION_UP:
					// Touch-up resumes auto-scrolling. If the selection did not change, the touch
					// counts as a tap and opens the selected article: it downloads when nothing is
					// stored, otherwise it renders the stored content.
					mSpotlightHandler.PAUSE = false;
					// get selected index when touch up
					int selectedIndex = galleryNewsSpotlight.getSelectedItemPosition();

					// a tap (no swipe) keeps the same selected index
					if (selectedIndex == lastIndex) {
						selectedNewsBrand = (News) galleryNewsSpotlight.getSelectedItem();

						if (getNewsContentCount(selectedNewsBrand.getNewsId()) < 1) {
							startDownloadNewsContent(true);
						}else{
							GetNewsContent gnc = new GetNewsContent(News_Activity.this, selectedNewsBrand.getNewsId());
							listAllNewsContent = gnc.reqGetNewsContentAll();
							
							try {
								String _content = buildNewsContent(listAllNewsContent.get(0).content);
								setLayoutNewsContent(_content, selectedNewsBrand);
							} catch (Exception e1) {
								e1.printStackTrace();
							} finally {
								movePage(PAGE_NEWS_CONTENT, true);
							}
						}
					}
					break;
				default:
					break;
				}
				// Returns false so the gallery still handles the touch and scrolls normally.
				return false;
			}
		});

		galleryNewsSpotlight.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item clicks only resume the auto-scroll timer; opening the article is handled by
				// the touch listener.
				mSpotlightHandler.PAUSE = false;
			}
		});

		RLSpotlight.setVisibility(View.VISIBLE);
		// Starts the five-second auto-scroll cycle once the spotlight is visible.
		mSpotlightHandler.sleep(5000);
	}

	private final int DIR_LEFT = -1;
	private final int DIR_RIGHT = 1;

	/**
	 * Builds one row per item, each with maxDot dots, where dot i of row i is highlighted at 11 px
	 * and the others are 10 px with 10-pixel side margins.
	 */
	private void buildDotsOld(final int maxDot) {
		layout_dots.removeAllViews();
		final int defaultGap = 10;
		final int dotWidth = 11;

		for (int i = 0; i < maxDot; i++) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 12);
			params.gravity = Gravity.CENTER;
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(params);

			for (int j = 0; j < maxDot; j++) {
				ImageView dot = new ImageView(this);
				dot.setScaleType(ScaleType.FIT_XY);
				dot.setImageResource(j == i ? R.drawable.dot_light_2 : R.drawable.dot_light_1);
				LinearLayout.LayoutParams pDot = new LinearLayout.LayoutParams(defaultGap, defaultGap);
				pDot.setMargins(defaultGap, 0, defaultGap, 0);
				pDot.gravity = Gravity.CENTER;

				// increase gravity for selected image index
				if (j == i) {
					pDot.width = dotWidth;
					pDot.height = dotWidth;
				}

				dot.setLayoutParams(pDot);
				ll.addView(dot);
			}

			layout_dots.addView(ll);
		}
	}

	/**
	 * Set the dots at bottom scaled by resolution
	 * @param maxDot
	 */
	private void buildDots(final int maxDot) {
		layout_dots.removeAllViews();
		int dw =  9;	// size of dot
		int defaultGap = 3; // space between dot
		ScreenInfo si = Screen.getScreenInfo(this);
		int ratio = si.width/33;	// equivalent to gap

		final int screenType = getScreenType();
		final int screenWidth = getScreenWidth();
		// A 240-pixel-wide screen gets 5 px dots with 1 px gaps; any other width gets 9 px dots
		// with 3 px gaps.
		if(screenWidth == 240){
			dw = 5;
			defaultGap = 1;
		} else {
			dw = 9;
			defaultGap = 3;
		}
		
		// Builds one row per item, each holding all maxDot dots; for example, 3 items give 3 rows
		// of 3 dots, 9 ImageViews in all. The flipper shows the row that matches the gallery
		// selection.
		for (int i = 0; i < maxDot; i++) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, dw+2);
			params.gravity = Gravity.CENTER;
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(params);

			for (int j = 0; j < maxDot; j++) {
				ImageView dot = new ImageView(this);
				dot.setScaleType(ScaleType.FIT_XY);
				dot.setImageResource(j == i ? R.drawable.dot_light_2 : R.drawable.dot_light_1);
				LinearLayout.LayoutParams pDot = new LinearLayout.LayoutParams(dw, dw);
				pDot.setMargins(defaultGap, 0, defaultGap, 0);
				pDot.gravity = Gravity.CENTER;

				// increase gravity for selected image index
				if (j == i) {
					// The highlighted dot is 2 px larger than the others, matching the row height
					// of dw+2.
					pDot.width = dw+2;
					pDot.height = dw+2;
				}

				dot.setLayoutParams(pDot);
				ll.addView(dot);
			}

			layout_dots.addView(ll);
		}
	}

	private void scroll(int type) throws Exception {
		if (!isStop()) {
			View selectedV = galleryNewsSpotlight.getSelectedView();
			// The index counts the gallery's visible child views, not adapter positions, and is
			// moved one step while kept within those children.
			int idx = galleryNewsSpotlight.indexOfChild(selectedV);

			switch (type) {
			case DIR_LEFT:
				if (idx > 0) {
					--idx;
				}
				break;
			case DIR_RIGHT:
			default:
				if (idx < galleryNewsSpotlight.getChildCount() - 1) {
					++idx;
				}
				break;
			}

			View nextView = galleryNewsSpotlight.getChildAt(idx);
			int x = nextView.getLeft() + nextView.getWidth() / 2;// touch point
			int y = nextView.getTop() + nextView.getHeight() / 2;// touch point

			/* Simulate a tap on the next view */
			MotionEvent event = MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, x, y, 0);
			galleryNewsSpotlight.onDown(event);
			galleryNewsSpotlight.onSingleTapUp(null);

			/* Wrap around to the first view */
			if (galleryNewsSpotlight.getSelectedItemPosition() == galleryNewsSpotlight.getCount() - 1)
				galleryNewsSpotlight.setSelection(0, true);
		}
	}
	
	/**************************************************
	 * 
	 * GestureDetector implementation
	 *
	 **************************************************/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so flings on the
		// content page are seen even over the WebView.
		if(newsContentGestureDetector != null) {
			newsContentGestureDetector.onTouchEvent(ev);
		}
		
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If normal dispatch throws, the exception is printed and the event is reported as not
		// handled.
		return false;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
       return super.onTouchEvent(event);
    }
    class NewsContentGestureListener extends SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	
		     // A fling counts only with at most 250 px vertical travel, more than 120 px
		     // horizontal travel and horizontal speed above 200 px/s.
		     if (Math.abs(e1.getY() - e2.getY()) > 250) // too much vertical movement
		      		return false; 
		         
		     
		     if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) { // right to left swipe
		     	if(lastPage == PAGE_NEWS_CONTENT) {
		     		// A leftward fling on the content page opens the next spotlight item. If the
		     		// current article is not in the spotlight, the position found is -1, so pos is
		     		// 0 and the first item opens.
		     		final int pos = (getCurrentNewsSpotlightPosition() + 1);
		     		if(pos < galleryNewsSpotlight.getCount()) {
		     			selectedNewsBrand = (News) galleryNewsSpotlight.getItemAtPosition(pos);
		     			if (getNewsContentCount(selectedNewsBrand.getNewsId()) < 1) {
		     				startDownloadNewsContent(true);
		     			}else{
		     				GetNewsContent gnc = new GetNewsContent(News_Activity.this, selectedNewsBrand.getNewsId());
		     				listAllNewsContent = gnc.reqGetNewsContentAll();

		     				try {
		     					String _content = buildNewsContent(listAllNewsContent.get(0).content);
		     					setLayoutNewsContent(_content, selectedNewsBrand);
		     				} catch (Exception e) {
		     					e.printStackTrace();
		     				} finally {
		     					movePage(PAGE_NEWS_CONTENT, true);
		     				}
		     			}
		     		}
		     	}
		     } else if ( e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) { //left to right swipe
		    	 if(lastPage == PAGE_NEWS_CONTENT) {
		    		 
			     		// A rightward fling opens the previous item, sliding in from the left.
			     		// When the current article is first, or not in the spotlight (pos -2),
			     		// nothing happens.
			     		final int pos = (getCurrentNewsSpotlightPosition() - 1);
			     		if(pos > -1) {
			     			selectedNewsBrand = (News) galleryNewsSpotlight.getItemAtPosition(pos);
			     			if (getNewsContentCount(selectedNewsBrand.getNewsId()) < 1) {
			     				startDownloadNewsContent(false);
			     			}else{
			     				GetNewsContent gnc = new GetNewsContent(News_Activity.this, selectedNewsBrand.getNewsId());
			     				listAllNewsContent = gnc.reqGetNewsContentAll();

			     				try {
			     					String _content = buildNewsContent(listAllNewsContent.get(0).content);
			     					setLayoutNewsContent(_content, selectedNewsBrand);
			     				} catch (Exception e) {
			     					e.printStackTrace();
			     				} finally {
			     					movePage(PAGE_NEWS_CONTENT, false);
			     				}
			     			}
			     		}
			    	 
		    	 }
		     } 
		     
		     return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
    
    private int getCurrentNewsSpotlightPosition() {
    	News bean = null;
    	for(int i=0; i<galleryNewsSpotlight.getCount(); i++) {
    		bean = (News) galleryNewsSpotlight.getItemAtPosition(i);
    		// Compares news ids ignoring case and returns the first match, or -1 when the chosen
    		// article is not in the gallery.
    		if(bean.getNewsId().equalsIgnoreCase(selectedNewsBrand.getNewsId())) {
    			return i;
    		}
    	}
    	return -1;
    }
	
	private ArrayList<T_Brand> getBrandListAWO() {
		ArrayList<T_Brand> t_brand = new ArrayList<T_Brand>();
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		Cursor c = null;
		try {
			dbHelper.openDataBase();
			// Brands are listed when their isShowInNews text contains "true". Any error leaves the
			// list empty or partly filled, and the cursor and database are always closed.
			String sql = "select * from "
					+ "t_brand "
					+ "where isShowInNews LIKE '%true%'";

			c = dbHelper.selectRecordsCursor(sql, null);
			if (c.getCount() > 0) {
				if(c.moveToFirst()) {
					do {
						t_brand.add(new T_Brand(c));
					}while(c.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			try{
				dbHelper.close();
			} catch(Exception ex ){}
		}
		return t_brand;
	}
	
	public void onCancelNews(View v) {
		// Cancels the first task found, checking headlines, then brand, then content. Headline and
		// brand cancels go to the headlines page, and a content cancel returns to the brand page.
		if (_taskDownloadAllHeadline != null) {
			_taskDownloadAllHeadline.cancel(true);
			movePage(PAGE_SELECTHEADLINES, false);
		} else if (_taskDownloadNewsBrand != null) {
			_taskDownloadNewsBrand.cancel(true);
			movePage(PAGE_SELECTHEADLINES, false);
		} else if (_taskDownloadNewsContent != null) {
			_taskDownloadNewsContent.cancel(true);
			movePage(PAGE_SELECTBRANDNEWS, false);
		}
	}
	
	public class TaskDownloadBrandAWO extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onCancelled() {
			_taskDownloadBrandAWO = null;
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			d("Downloading Brand from server");
		}
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// If the request fails, the array is null, length() throws, and the outer catch
				// skips all writes.
				JSONArray brandListAWO = getBrandListAWOFromWS("false");
				if (brandListAWO.length() > 0) {
					synchronized (News_Activity.this) {
						DBHelper dbHelper = DBHelper.getDBAdapterInstance(News_Activity.this);
						try {
							dbHelper.openDataBase();
							// Upserts each brand: a row with that brandId is updated in place,
							// otherwise a new row is inserted.
							for (int i = 0; i < brandListAWO.length(); i++) {
								Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from " + "t_brand "
										+ "where brandId = ?", new String[] { brandListAWO.getJSONObject(i).getString("brandId") });
								if (c_exist.moveToFirst()) {
									T_Brand _t_brand = new T_Brand(brandListAWO.getJSONObject(i));
									c_exist.getInt(0);
									if (c_exist.getInt(0) > 0) {
										dbHelper.updateRecordsInDB("t_brand", _t_brand.getContentValues(),
												"brandId = ?", new String[] { brandListAWO.getJSONObject(i).getString("brandId") });
									} else if (c_exist.getInt(0) < 1) {
										dbHelper.insertRecordsInDB("t_brand", null, _t_brand.getContentValues());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
		        			try {
								dbHelper.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			_taskDownloadBrandAWO = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the pending auto-scroll tick while the activity is paused.
		mSpotlightHandler.removeMessages(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The timer restarts only when a spotlight adapter has been set, that is, once
		// buildSpotlight has run with items.
		if (galleryNewsSpotlight.getAdapter() != null) mSpotlightHandler.sleep(5000);
		String active_brandName = getApplicationContext().getSharedPreferences("USER_PREF", 0).getString("active_brandName", "");
		// Single-app mode selects the fixed brand again on every resume, which starts a refresh
		// download each time.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			
			RelativeLayout headlineBrand = (RelativeLayout) findViewById(R.id.headerBrandHeadline);
			LabelNewsHeadlineBrand01.setText("TOYOTA");
			LabelNewsHeadlineBrand01.setOnClickListener(null);
			selectNews("1", "TOYOTA");
			headlineBrand.setVisibility(View.GONE);
		}else{
			// Reloads when the saved brand name differs from last_active_brandName, but not while
			// on the splash page. The id is looked up by name and is empty when the name is
			// unknown, which startDownloadNewsBrand rejects.
			if (!last_active_brandName.equalsIgnoreCase(active_brandName) ) {
				if(lastPage != PAGE_SPLASH){
					selectNews(getBrandId(active_brandName), active_brandName);
					last_active_brandName = active_brandName;
				}
			}
		}
	}
	
	private JSONArray getBrandListAWOFromWS(String isAUTO2000) {
		// Uses the last sync date of t_brand rows whose brandId is not '10', or the fixed start
		// date when none is stored.
		String lastSynchronizeDate = Utility.getLastUpdateDateFromTable(News_Activity.this, "t_brand", "lastSynchronizeDate", "brandId <> '10'");
		if(lastSynchronizeDate == null || lastSynchronizeDate.equalsIgnoreCase("")) 
			lastSynchronizeDate = "2010-01-01 00:00:00";
		JSONArray jObj = null;
		try {
			JSONObject _request = new JSONObject();
			_request.put("isAUTO2000", isAUTO2000);
			_request.put("lastSynchronizeDate", lastSynchronizeDate);

			CallJSON js = CallJSON.getInstance();
			// Posts the request to the brand-list endpoint and returns
			// synchronizeBrandAWO.brandList, or null when any step throws.
			JSONObject jObjectAll = js.getResponseAsObjAfter_dWcf(js.URL + "/GetBrandListAll", _request);
			JSONObject jObjAll = jObjectAll.getJSONObject("synchronizeBrandAWO");
			jObj = jObjAll.getJSONArray("brandList");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObj;
	}
	
	private void setBrandDialog(boolean isAUTO2000, boolean isRefresh) {
		String auto2000 = "false";
		// Syncs the brand table on the calling thread. A refresh, or a missing stored date, sends
		// the fixed start date.
		String lastSynchronizeDate = Utility.getLastUpdateDateFromTable(News_Activity.this, "t_brand", "lastSynchronizeDate", "brandId <> '10'");
		if(isRefresh) {
			lastSynchronizeDate = "2010-01-01 00:00:00";
		} else {
			if(lastSynchronizeDate == null || lastSynchronizeDate.equalsIgnoreCase(""))
				lastSynchronizeDate = "2010-01-01 00:00:00";
		}
		try {
			if(isAUTO2000){
				auto2000 = "true";
			}
			JSONObject _request = new JSONObject();
			_request.put("isAUTO2000", auto2000);
			// Only the first 10 characters of the date are sent; for example "2010-01-01 00:00:00"
			// becomes "2010-01-01".
			_request.put("lastSynchronizeDate", lastSynchronizeDate.subSequence(0, 10));

			CallJSON js = CallJSON.getInstance();
			JSONObject jObjectAll = js.getResponseAsObjAfter_dWcf(js.URL + "/GetBrandListAll", _request);
			JSONObject jObjAll = jObjectAll.getJSONObject("synchronizeBrandAWO");
			JSONArray jObj = jObjAll.getJSONArray("brandList");

			// Each returned brand is upserted by brandId; an empty list shows the "No brand."
			// error dialog instead.
			if (jObj.length() > 0) {
				synchronized (this) {
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
					dbHelper.openDataBase();
					for (int i = 0; i < jObj.length(); i++) {
						Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from " + "t_brand "
								+ "where brandId = ?", new String[] { jObj.getJSONObject(i).getString("brandId") });
						if (c_exist.moveToFirst()) {
							T_Brand _t_brand = new T_Brand(jObj.getJSONObject(i));
							c_exist.getInt(0);
							if (c_exist.getInt(0) > 0) {
								dbHelper.updateRecordsInDB("t_brand", _t_brand.getContentValues(),
										"brandId = ?", new String[] { jObj.getJSONObject(i).getString("brandId") });
							} else if (c_exist.getInt(0) < 1) {
								dbHelper.insertRecordsInDB("t_brand", null, _t_brand.getContentValues());
							}
						}
					}
					dbHelper.close();
				}
			}else{
					showDialogError("No brand.");
				}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setDownloadCity(boolean isAUTO2000, boolean isRefresh) {
		// Syncs the city list on the calling thread from the stored city sync date, or from the
		// fixed start date on refresh or when none is stored.
		String lastSynchronizeDate = Utility.getLastUpdateDateCityFromTable(News_Activity.this);
		if(isRefresh) {
			lastSynchronizeDate = "2010-01-01 00:00:00";
		} else {
			if(lastSynchronizeDate == null || lastSynchronizeDate.equalsIgnoreCase(""))
				lastSynchronizeDate = "2010-01-01 00:00:00";
		}
		try {
			JSONObject _request = new JSONObject();
			_request.put("lastSynchronizeDate", lastSynchronizeDate);
			
			CallJSON js = CallJSON.getInstance();
			JSONObject jObjectAll = js.getResponseAsObjAfter_dWcf(js.URL + "/GetIndonesianCityListNew", _request);
			// The city list is processed only when the response message equals "success" ignoring
			// case; otherwise the server's errorMessage is shown.
			if(jObjectAll.getString("message").equalsIgnoreCase("success")){
				JSONObject jObjAll = jObjectAll.getJSONObject("city");
				JSONArray jObj = jObjAll.getJSONArray("indonesianCityList");
				if (jObj.length() > 0) {
					synchronized (this) {
						DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
						dbHelper.openDataBase();
						
						for (int i = 0; i < jObj.length(); i++) {
							// Each city row stores its id, its name and the current date as
							// lastModifiedDate.
							ContentValues cv_news = new ContentValues();
							cv_news.put("cityID", jObj.getJSONObject(i).getString("IndonesianCityId"));
							cv_news.put("cityName", jObj.getJSONObject(i).getString("IndonesianCityName"));
							cv_news.put("lastModifiedDate", Utility.getCurrentDate());
							Cursor c_exist = dbHelper.selectRecordsCursor("select count(1) from " + "t_city "
									+ "where cityID = ?", new String[] { jObj.getJSONObject(i).getString("IndonesianCityId") });
							try {
							if (c_exist.moveToFirst()) {
								new T_Brand(jObj.getJSONObject(i));
								c_exist.getInt(0);
								// A city whose id is already present is updated in place;
								// otherwise it is inserted. The count cursor is closed in finally
								// for every row.
								if (c_exist.getInt(0) > 0) {
									dbHelper.updateRecordsInDB("t_city", cv_news,
											"cityID = ?", new String[] { jObj.getJSONObject(i).getString("IndonesianCityId") });
								} else if (c_exist.getInt(0) < 1) {
									dbHelper.insertRecordsInDB("t_city", null, cv_news);
								}
							}
							} finally {
								c_exist.close();
							}
						}
						dbHelper.close();
					}
				}
			}else{
				showDialogError(jObjectAll.getString("errorMessage"));
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
