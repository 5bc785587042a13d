/*
 * Builds a swipeable switcher of browser tabs, each shown as a thumbnail of its WebView. Tab state
 * lives in the static mTabImageArrayList, which is shared with the pager adapter and kept across
 * TabView instances. The other views and the handler sit in static fields that each new instance
 * overwrites. Opening or refreshing a tab first stores a white placeholder, then posts a
 * TabCapture to the UI thread, which draws the page, swaps in the real thumbnail and moves the
 * pager to it. Button taps are not handled here: they send handler messages whose "tab" bundle
 * entry names the request.
 */
package com.zendavel.com.qgetpro.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zendavel.com.qgetpro.R;

import java.util.ArrayList;

public class TabView
{
	/**
	 * Upper bound on open tabs; reaching it disables both add buttons until setTabCount sees the
	 * list drop below it again.
	 */
	private static final int MAX_TAB_COUNT = 8;
	private static Handler mTabHandler = null;
	/**
	 * Thumbnail width in pixels; every capture is scaled to this width, and placeholders use
	 * mWidth by mHeight.
	 */
	private static int mWidth = 435;
	private static int mHeight = 515;
	private static Context mContext = null;
	private static ImageButton mAddNewTabBtn = null;
	private static TextView mTabCount = null;
	private static WebScreenshotPagerAdapter mAdapter = null;
	private static CustomViewPager mViewPager = null;
	private static LayoutInflater mInflater = null;
	private static Button mWebViewAddTabBtn = null;
	
	/**
	 * Bundle key and values for messages sent to mTabHandler; the handler reads the action from
	 * the "tab" entry.
	 */
	private static String TAB = "tab";
	private static String ID = "id";
	private static String OPEN_NEW_TAB = "openNewTab";
	private static String OPEN_OLD_TAB = "openOldTab";
	private static String TAB_COUNT = "tab_count";
	private static String SHOW_ABOUTBLANK = "aboutblank";
	private static String SHOW_BROWSER = "showBrowser";
	
	/**
	 * Page widths at or above this are drawn at a fixed narrower width in TabCapture.
	 */
	private final int BITMAP_MAXIMUM_SIZE = 2048;
	private Activity mActivity = null;
	private RelativeLayout mTabviewLayout = null;
	private ImageButton mBackTabBtn = null;
	
	/**
	 * Ordered tab list, with the pager showing one page per entry in the same order; ids increase
	 * along the list because new tabs are always appended.
	 */
	public static ArrayList<TabImage> mTabImageArrayList = null;
	
	public TabView(Activity activity, Context context, Handler handler, Button btn)
	{		
		mActivity = activity;
		mContext = context;
		mTabHandler = handler;
		// The list survives while a new TabView is built, so tabs already open stay in the
		// switcher.
		if (mTabImageArrayList == null)
			mTabImageArrayList = new ArrayList<TabImage>();
		
		// The context is cast to Activity here, so passing a non-Activity context throws
		// ClassCastException.
		mInflater = ((Activity)mContext).getLayoutInflater();	
		mTabviewLayout = (RelativeLayout)mInflater.inflate(R.layout.tabview, null);
		
		mAddNewTabBtn = (ImageButton)mTabviewLayout.findViewById(R.id.addTab);
		
		mAddNewTabBtn.setOnClickListener(addNewTabListener);
		mBackTabBtn = (ImageButton)mTabviewLayout.findViewById(R.id.backTab);
		
		mBackTabBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle data = new Bundle();
	        	 data.putString(TAB, SHOW_BROWSER);
	        	 Message msg = new Message();
	        	 msg.setData(data);
	        	 mTabHandler.sendMessage(msg);
			}
		});
		
		mTabCount = (TextView)mTabviewLayout.findViewById(R.id.backTabCount);
		
		mViewPager = (CustomViewPager)mTabviewLayout.findViewById(R.id.listview);
		mWebViewAddTabBtn = btn;				
		mAdapter = new WebScreenshotPagerAdapter(mTabImageArrayList, mInflater, mTabCount, mTabHandler, mViewPager, mContext);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
		
			@Override
			public void onPageSelected(int arg0)
			{				

			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
				// Redrawing the whole layout on every scroll step keeps neighbouring pages
				// correct, since the pager and its pages do not clip their children.
				if (mTabviewLayout != null)
					mTabviewLayout.invalidate();
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {			

			}
		});
		
		// Up to five pages on each side of the current one stay built, so swiping across a full
		// list of eight tabs reuses pages.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setAdapter(mAdapter);
		
		// Lets neighbouring thumbnails show beyond the pager's own bounds, because each page is
		// narrower than the screen.
		mViewPager.setClipChildren(false);
		
		mViewPager.setPageMargin(mContext.getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
	}
	
	public View getView()
	{
		return mTabviewLayout;
	}
	
	/**
	 * Tag stored on each adapter page, so click handlers can find the tab id from the view alone.
	 */
	public static class ImageViewTag
	{
		public ImageView imageView;
		public WebView webView;
		public int id;
		public boolean isClickDelete;
		public ImageButton deleteBtn;
		public Bitmap bitmap;
	}
	
	/**
	 * Tag stored on each WebView by createNewTab; refreshTabImage reads it back to find the
	 * matching list entry.
	 */
	public static class WebViweTag
	{
		public int id;
	}
	
	/**
	 * Pairs a tab's WebView with its current thumbnail; entries are replaced rather than changed
	 * when a new thumbnail arrives.
	 */
	public static class TabImage
	{
		Bitmap thumbnail;
		WebView webView;
		int id;
		
		public TabImage(Bitmap thumbnail, WebView webView, int id)
		{
			this.thumbnail = thumbnail;
			this.webView = webView;
			this.id = id;
		}
		
		public int getId()
		{
			return id;
		}
		
		public WebView getWebview()
		{
			return webView;
		}
		
	}
	
	
	
	/**
	 * Draws a WebView into a thumbnail and then puts it into the list entry with the same id; both
	 * steps run in sequence inside run, on whatever thread runs it.
	 */
	public class TabCapture implements Runnable
	{
		private WebView mWebView = null;
		private int mWebViewId = 0;
		private Bitmap thumbnail = null;
		public TabCapture(WebView webView, int id)
		{
			mWebView = webView;
			mWebViewId = id;
		}

		private Integer doInBackground()
		{
			Picture picture = mWebView.capturePicture();

			// An empty capture of zero width falls through to a white placeholder, so the entry
			// always gets a bitmap.
			if (picture != null && picture.getWidth() > 0) {
				// Very wide pages are drawn at a reduced width to bound the bitmap size
				int imageWidth = picture.getWidth() >= BITMAP_MAXIMUM_SIZE ? 1706 : picture.getWidth();
				
				// The source height is always 1.2 times the width, cropping taller pages. Example:
				// width 800 gives an 800x960 bitmap, and scaling by 435/800 gives about 435x522.
				// Width 3000 is drawn at 1706x2047 and scaled by 435/1706.
				int imageHeight = (int) (imageWidth * 1.2);
				Bitmap b = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);                
				Canvas canvas = new Canvas(b);
				picture.draw(canvas);
				final float scaleFactor = (float) mWidth / (float) imageWidth;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleFactor, scaleFactor);
				thumbnail = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);				
				
			} else {
				thumbnail = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				thumbnail.setPixel(0, 0, Color.WHITE);
			}		
			
			return null;
		}
		
		/**
		 * Finds the entry by id and replaces it; if the tab was closed before this ran, nothing is
		 * replaced and the pager still jumps to the first page.
		 */
		private void onPostExecute()
		{
			TabImage replaceTabImage = null;
			int replaceIdx = 0;
			for(int i=0; i<mTabImageArrayList.size(); ++i)
			{
				replaceTabImage = (TabImage)mTabImageArrayList.get(i);
				if(replaceTabImage.id == mWebViewId)
				{					
					replaceTabImage = new TabImage(thumbnail, mWebView, replaceTabImage.id);
					mTabImageArrayList.set(i, replaceTabImage);
					replaceIdx = i;
					break;
				}		
			}
			mAdapter.notifyDataSetChanged();
			setPagerPosition(replaceIdx);
		}

		@Override
		public void run()
		{
			doInBackground();
			onPostExecute();
		}
	}
	
	public View.OnClickListener addNewTabListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
	        Bundle data = new Bundle();
	        data.putString(TAB, OPEN_NEW_TAB);
	        Message msg = new Message();
	        msg.setData(data);
	        mTabHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Placeholder shown until a capture finishes; only pixel (0,0) is set explicitly.
	 */
	public static Bitmap createWhiteBitmap()
	{
		Bitmap loadingImage = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		loadingImage.setPixel(0, 0, Color.WHITE);
		return loadingImage;
	}
	
	/**
	 * Tags the WebView with a fresh id, appends a placeholder entry, shows it, then queues the
	 * capture that replaces the placeholder.
	 */
	public void createNewTab(WebView wv)
	{

		WebViweTag webViweTag = new WebViweTag();
		// One more than the newest tab's id, so no id repeats once an earlier tab is closed.
		webViweTag.id = mTabImageArrayList.isEmpty() ? 0 : mTabImageArrayList.get(mTabImageArrayList.size() - 1).id + 1;
		wv.setTag(webViweTag);
		
		Bitmap bm = createWhiteBitmap();
		mTabImageArrayList.add(new TabImage(bm, wv, webViweTag.id));
		mAdapter.notifyDataSetChanged();		
		setPagerPosition(mTabImageArrayList.size()-1);
		TabCapture tabAsync = new TabCapture(wv, webViweTag.id);
		mActivity.runOnUiThread(tabAsync);
		
		mTabCount.setText(String.valueOf(mTabImageArrayList.size()));
		// Checked after adding, so the eighth tab is created and then both add buttons are
		// disabled.
		if(mTabImageArrayList.size() >= MAX_TAB_COUNT)
		{
			mAddNewTabBtn.setEnabled(false);
			Toast.makeText(mContext, mContext.getResources().getString(R.string.tab_limit), Toast.LENGTH_SHORT).show();
			mWebViewAddTabBtn.setEnabled(false);
		}
	}
	
	/**
	 * Called by the adapter after a delete; it only re-enables the add buttons and never disables
	 * them.
	 */
	public static void setTabCount(int tabCount)
	{
		mTabCount.setText(String.valueOf(tabCount));
		
		if(mTabImageArrayList.size() < MAX_TAB_COUNT)
		{
			mAddNewTabBtn.setEnabled(true);
			mWebViewAddTabBtn.setEnabled(true);
		}
		
	}
	/**
	 * Resets an existing tab to a placeholder and recaptures it. The WebView must carry the
	 * WebViweTag set by createNewTab, or the cast or id read fails. An unknown id leaves the list
	 * unchanged and moves the pager to the first page.
	 */
	public void refreshTabImage(WebView wv)
	{

		Bitmap bm = createWhiteBitmap();		
		
		TabImage replaceTabImage = null;
		int replaceIdx = 0;
		WebViweTag webViweTag = (WebViweTag)wv.getTag();
		int id = webViweTag.id;		
		for(int i=0; i<mTabImageArrayList.size(); ++i)
		{
			replaceTabImage = (TabImage)mTabImageArrayList.get(i);
			if(replaceTabImage.id == id)
			{					
				replaceTabImage = new TabImage(bm, wv, id);
				mTabImageArrayList.set(i, replaceTabImage);
				replaceIdx = i;
				break;
			}		
		}
		
		TabCapture tabAsync = new TabCapture(wv, id);
		mActivity.runOnUiThread(tabAsync);
		
		mTabCount.setText(String.valueOf(mTabImageArrayList.size()));
		mAdapter.notifyDataSetChanged();
		setPagerPosition(replaceIdx);
		if(mTabImageArrayList.size() >= MAX_TAB_COUNT)
		{
			mAddNewTabBtn.setEnabled(false);
			Toast.makeText(mContext, mContext.getResources().getString(R.string.tab_limit), Toast.LENGTH_SHORT).show();
			mWebViewAddTabBtn.setEnabled(false);
		}
		
	}
	
	/**
	 * Pager position equals the tab's index in mTabImageArrayList.
	 */
	public void setPagerPosition(int idx)
	{
		mViewPager.setCurrentItem(idx);
	}

	
	public int getPagerPosition()
	{
		return mViewPager.getCurrentItem();
	}
	
	/**
	 * Needed after callers change the shared list directly, since the pager only re-reads it on
	 * notification.
	 */
	public void notifyTabViewAdapter()
	{
		mAdapter.notifyDataSetChanged();
	}
}
