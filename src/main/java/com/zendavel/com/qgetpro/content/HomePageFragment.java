/*
 * Builds the home page on top of BookmarksFragment, with four quick-link tiles and a search bar. A
 * tap on a tile reaches onClick, which asks the host FragmentCallback to replace the child
 * fragment with a numeric code, while onTouch swaps the tile's icon between its active and normal
 * images. Pressing Enter in the search bar sends the typed text as webLink, with curView set to
 * Browser. The tile grid uses two columns in portrait and four in landscape, rechecked on each
 * configuration change and on resume.
 */
package com.zendavel.com.qgetpro.content;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.gridlayout.widget.GridLayout;

import com.zendavel.com.qgetpro.R;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

public class HomePageFragment extends BookmarksFragment implements View.OnClickListener, View.OnTouchListener {

	private static final int QUICK_LINK_PORTRAIT_COLUMN_NUM = 2;
	private static final int QUICK_LINK_LANDSCAPE_COLUMN_NUM = 4;

	private ImageView mBrowserImg;
	private ImageView mBtSearchImg;
	private ImageView mInputUrlImg;
	private ImageView mDownloadTaskImg;
	private RelativeLayout mQuickLinkMainLayout;
	private GridLayout mQuickLinkGridLayout;

	@Override
	protected boolean init(ViewGroup v) {
		// Exceptions from the parent init or from the view lookup are only logged and init still
		// returns true, so any field not yet assigned stays null.
		try{
			super.init(v);
			initViews(v);
		}
		catch (Exception e){
			DebugLog.log(e);
		}
		return true;
	}

	private void initViews(ViewGroup v) {
		mQuickLinkMainLayout = v.findViewById(R.id.quick_link_main_layout);
		mQuickLinkGridLayout = v.findViewById(R.id.quick_link_grid_layout);

		LinearLayout mBrowserLayout = v.findViewById(R.id.browser_link_layout);
		mBrowserLayout.setOnClickListener(this);
		mBrowserLayout.setOnTouchListener(this);
		mBrowserImg = v.findViewById(R.id.browser_image);

		LinearLayout mBtSearchLayout = v.findViewById(R.id.bt_search_link_layout);
		mBtSearchLayout.setOnClickListener(this);
		mBtSearchLayout.setOnTouchListener(this);
		mBtSearchImg = v.findViewById(R.id.bt_search_image);

		LinearLayout mInputUrlLayout = v.findViewById(R.id.input_url_link_layout);
		mInputUrlLayout.setOnClickListener(this);
		mInputUrlLayout.setOnTouchListener(this);
		mInputUrlImg = v.findViewById(R.id.input_url_image);

		LinearLayout mDownloadTaskLayout = v.findViewById(R.id.download_task_link_layout);
		mDownloadTaskLayout.setOnClickListener(this);
		mDownloadTaskLayout.setOnTouchListener(this);
		mDownloadTaskImg = v.findViewById(R.id.download_task_image);

		EditText mHomePageSearchBar = v.findViewById(R.id.simpleSearchBar);
		mHomePageSearchBar.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the Enter key-down is handled here; key-up and other keys return false, so
				// the EditText processes them itself.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Hides the soft keyboard for whichever view has focus before navigating.
					if (mActivity != null) {
						if (mActivity.getCurrentFocus() != null) {
							QCL_ScreenUtil.hideSoftInput(mActivity,
									mActivity.getCurrentFocus().getWindowToken());
						}
					}
					// Carries the session id and the typed text to the fragment chosen by code 65,
					// the same code the browser tile sends without data.
					Bundle data = new Bundle();
					data.putString("sessionId", mSettings.getAuthId());
					data.putString("curView", "Browser");
					data.putString("webLink", mHomePageSearchBar.getText().toString());
					mFragmentCallback.onReplaceChildFragment(65, data);
					return true;
				}
				return false;
			}
		});
		SpannableString spannableString = new SpannableString(mActivity.getResources().getString(R.string.home_page_search_hint));
		// The true flag makes 12 a density-independent size, applied over the whole hint string;
		// setHint then receives it as an immutable SpannedString.
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(12, true);
		spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mHomePageSearchBar.setHint(new SpannedString(spannableString));

	}

	@Override
	public void onClick(View v) {
		// Each tile maps to a fixed code passed to onReplaceChildFragment with no data; any other
		// id is ignored.
		switch (v.getId()){
			case R.id.browser_link_layout:
				mFragmentCallback.onReplaceChildFragment(65, null);
				break;
			case R.id.bt_search_link_layout:
				mFragmentCallback.onReplaceChildFragment(66, null);
				break;
			case R.id.input_url_link_layout:
				mFragmentCallback.onReplaceChildFragment(68, null);
				break;
			case R.id.download_task_link_layout:
				mFragmentCallback.onReplaceChildFragment(34, null);
				break;
		}
	}

	/**
	 * Returns false so the event still reaches onClick. A press shows the tile's active icon,
	 * release or cancel restores the normal one, and moves change nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()){
			case R.id.browser_link_layout:
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						mBrowserImg.setImageResource(R.drawable.ic_big_browser_active);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mBrowserImg.setImageResource(R.drawable.ic_big_browser_normal);
						break;
				}
				break;
			case R.id.bt_search_link_layout:
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						mBtSearchImg.setImageResource(R.drawable.ic_big_search_active);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mBtSearchImg.setImageResource(R.drawable.ic_big_search_normal);
						break;
				}
				break;
			case R.id.input_url_link_layout:
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						mInputUrlImg.setImageResource(R.drawable.ic_big_url_active);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mInputUrlImg.setImageResource(R.drawable.ic_big_url_normal);
						break;
				}
				break;
			case R.id.download_task_link_layout:
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						mDownloadTaskImg.setImageResource(R.drawable.ic_big_download_tasks_active);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mDownloadTaskImg.setImageResource(R.drawable.ic_big_download_tasks_normal);
						break;
				}
				break;
		}
		return false;
	}

	@Override
	public String getActionBarTitleString() {
		return mActivity.getResources().getString(R.string.home_page_title);
	}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {
		super.doConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			changeColumnCount(QUICK_LINK_LANDSCAPE_COLUMN_NUM);
		}else{
			changeColumnCount(QUICK_LINK_PORTRAIT_COLUMN_NUM);
		}
	}

	/**
	 * Does nothing when the grid already has colCount columns. Otherwise it resets the container
	 * height from the dimension resource and places child i at column i % colCount and row i /
	 * colCount, each with weight 1 and filling its cell. With four children, two columns give a
	 * 2x2 grid and four columns a single row. The column count itself is set only after every
	 * child's specs are updated.
	 */
	private void changeColumnCount(int colCount){
		if(mQuickLinkGridLayout.getColumnCount() != colCount) {
			ViewGroup.LayoutParams params= mQuickLinkMainLayout.getLayoutParams();
			params.height = (int) getResources().getDimension(R.dimen.home_page_quick_link_height);
			mQuickLinkMainLayout.setLayoutParams(params);
			mQuickLinkMainLayout.invalidate();
			int childCount = mQuickLinkGridLayout.getChildCount();
			for(int i = 0 ; i < childCount ; i ++) {
				View v = mQuickLinkGridLayout.getChildAt(i);
				GridLayout.LayoutParams gridParams = (GridLayout.LayoutParams) v.getLayoutParams();
				gridParams.columnSpec = GridLayout.spec(i % colCount, 1, GridLayout.FILL, 1.0f);
				gridParams.rowSpec = GridLayout.spec(i / colCount, 1, GridLayout.FILL, 1.0f);
				v.setLayoutParams(gridParams);
			}
			mQuickLinkGridLayout.setColumnCount(colCount);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies the column count for the current orientation on each resume, so the grid matches
		// even when no configuration change was delivered to this fragment.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			changeColumnCount(QUICK_LINK_LANDSCAPE_COLUMN_NUM);
		}else{
			changeColumnCount(QUICK_LINK_PORTRAIT_COLUMN_NUM);
		}
	}

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.home_page_layout;
	}
}
