/*
 * Shows a five-page tutorial in a ViewPager, with previous and next buttons, a row of indicator
 * dots and a sliding menu opened from a title-bar button. onCreate must set m_context before
 * findViews, because findViews casts it to reach the application. findViews attaches
 * ViewPagerAdapter, which inflates one layout per page from imageArra, and wires the buttons and
 * menu. initeViews then builds the dots and a page listener. That listener highlights the dot of
 * the selected page, hides the previous button on the first page and hides the next button on the
 * last.
 */
package com.zendavel.com.qgetpro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zendavel.com.qgetpro.utility.SlideMenuView;

public class TeachActivity extends SlidingFragmentActivity {
	/**
	 * Page and dot count; it equals the length of imageArra, and onPageSelected treats NUM-1 as
	 * the last page.
	 */
	private static final int NUM = 5;  
	private ViewPagerAdapter adapter;  
	private ViewPager myPager;  
	private ImageView[] mImageViews;  
	private ImageView mImageView;  
	private ViewGroup indicatorViewGroup;  
	private Button btn_Next;  
	private Button btn_Pre; 
	private DisplayMetrics metrics;
	/**
	 * Set to this in onCreate before findViews, which casts it to Activity to reach the
	 * application.
	 */
	private Context m_context = null;
	
	private View slideMenuLayout = null;
	private ImageButton slide_btn = null;
	private TextView nas_title = null;
	GlobalSettingsApplication settings = null;

	/**
	 * Assigned in findViews before the adapter is attached; instantiateItem uses it to inflate
	 * every page.
	 */
	private LayoutInflater mInflater = null; 
	private int[] imageArra = {	R.layout.teach_imgtxt_youtube_layout,
			                    R.layout.teach_imgtext_browser_layout,
			                    R.layout.teach_imgtxt_ds_layout,
								R.layout.teach_imgtxt_bt_layout,
								R.layout.teach_imgtext_intro_layout
			                    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_layout);
		m_context = this;
		findViews();
		initeViews();
		
	}
	@Override
	public void onResume()
	{
		super.onResume();
		nas_title.setText(settings.getNasName());
		nas_title.setSelected(true);
	}
	private void findViews()
	{
		settings = (GlobalSettingsApplication)((Activity)m_context).getApplication();
		slideMenuLayout = (new SlideMenuView(this)).getView();
		slide_btn = (ImageButton)findViewById(R.id.teach_slide_btn);
		nas_title = (TextView)findViewById(R.id.nas_title);
		nas_title.setText(settings.getNasName());
		nas_title.setSelected(true);
		btn_Pre = (Button) findViewById(R.id.btn_pre);//上一步按钮 
		btn_Next = (Button) findViewById(R.id.btn_next);//下一步按钮 
		indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);
		
		mInflater = this.getLayoutInflater();
		adapter = new ViewPagerAdapter(this,imageArra);  
		myPager = (ViewPager) findViewById(R.id.image_slide_page);
		myPager.setAdapter(adapter);  
		
		slide_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				toggle();
			}
			
		});
        btn_Pre.setOnClickListener(new View.OnClickListener() {										 
			public void onClick(View arg0) {//上一步操作，图片下标-1 											
				// Moves back one page from items 1 to 4, so item 3 goes to 2; on item 0 nothing
				// happens.
				final int num = myPager.getCurrentItem(); 
				if (num == 1) { 		
					myPager.setCurrentItem(0); 		
				} 
				else if (num == 2){
					myPager.setCurrentItem(1); 	
				}
				else if (num == 3){
					myPager.setCurrentItem(2); 	
				}
				else if (num == 4){
					myPager.setCurrentItem(3); 	
				}
			} 							
		});  
		btn_Next.setOnClickListener(new View.OnClickListener() { 									
			public void onClick(View arg0) {//下一步操作，图片下标+1 		
				// Moves forward one page from items 0 to 3, so item 3 goes to 4; on the last item,
				// 4, nothing happens.
				final int num = myPager.getCurrentItem(); 		
				if (num == 0) { 			
					myPager.setCurrentItem(1); 		
				} 	
				else if (num == 1) { 			
					myPager.setCurrentItem(2); 		
				} 
				else if (num == 2) { 			
					myPager.setCurrentItem(3); 		
				} 
				else if (num == 3) { 			
					myPager.setCurrentItem(4); 		
				} 				
			} 							
		});
		// Same menu setup as the settings screen: swipes do not open it, only toggle() from
		// slide_btn.
		setBehindContentView(slideMenuLayout);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	private void initeViews() {  
		  
		// Set before the listener is attached, so this call triggers no onPageSelected; the first
		// dot is highlighted in the loop below instead.
		myPager.setCurrentItem(0);  
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			
			@Override 
			public void onPageSelected(int page) { 	
				
				// Reads mImageViews, which this method builds after attaching the listener; page
				// changes only arrive once initeViews has returned.
				for (int i = 0; i < mImageViews.length; i++) { 		
					if (i == page) { 			
						mImageViews[i].setBackgroundResource(R.drawable.btn_s); 		
					} else { 
						mImageViews[i].setBackgroundResource(R.drawable.btn_n); 		
					} 				
				} 	
				if(page == ((int)0))
				{
					btn_Pre.setVisibility(View.INVISIBLE);
					btn_Pre.setClickable(false);
				}
				else
				{
					btn_Pre.setVisibility(View.VISIBLE);
					btn_Pre.setClickable(true);
				}
				
				if(page == NUM-1)
				{
					btn_Next.setVisibility(View.INVISIBLE);
					btn_Next.setClickable(false);
				}
				else
				{
					btn_Next.setVisibility(View.VISIBLE);
					btn_Next.setClickable(true);
				}
			} 
			@Override 
			public void onPageScrolled(int arg0, float arg1, int arg2) { 	
			} 		 
			@Override 
			public void onPageScrollStateChanged(int arg0) { 	
			} 
		});  
		/* 创建状态圆点视图 */  
		mImageViews = new ImageView[NUM]; 
		for (int i = 0; i < mImageViews.length; i++) {   
			mImageView = new ImageView(this);
			// These 20x20 params are replaced when getLinearLayout adds the view with its own
			// size.
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));  
			mImageView.setPadding(50, 0, 50, 0);  
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);  
			mImageViews[i] = mImageView;  
			if (i == 0) {  
				mImageView.setBackgroundResource(R.drawable.btn_s);
			} else { 
				mImageView.setBackgroundResource(R.drawable.btn_n);
			} 	
			
			metrics = getResources().getDisplayMetrics();
						// Dots are 20 px on screens above 300 dpi and 10 px otherwise. Each sits
						// in its own weighted wrapper, so the dots share the row width.
						if(metrics.densityDpi > 300)
			{   
				indicatorViewGroup.addView(getLinearLayout(mImageViews[i], 20, 20));
			}
			else
			{   
				indicatorViewGroup.addView(getLinearLayout(mImageViews[i], 10, 10));
			}
			
		} 
	}  	
	/**
	 * Reads metrics, so initeViews must have set that field first. Weight 1 gives each wrapper an
	 * equal share of the indicator row, with 10 px padding beside each dot above 300 dpi, else 5
	 * px.
	 */
	public View getLinearLayout(View view, int width, int height)
	{  		
		LinearLayout linerLayout = new LinearLayout(this);  		
		LinearLayout.LayoutParams linerLayoutParames = new LinearLayout.LayoutParams(width, height, 1);

		if(metrics.densityDpi > 300)
		{   
			linerLayout.setPadding(10, 0, 10, 0);
		}
		else
		{   
			linerLayout.setPadding(5, 0, 5, 0);
		}
		
		linerLayout.addView(view, linerLayoutParames);  		
		return linerLayout;  	
	}
	// ViewPagerAdapter is a normal PagerAdapter   
	public class ViewPagerAdapter extends PagerAdapter {  
		/**
		 * Same array as imageArra, since the activity passes that array to the constructor;
		 * getCount uses it, giving 5 pages.
		 */
		int[] imageArray;
		Activity activity;
	    public ViewPagerAdapter(Activity act, int[] imgArra)  
	    {  
	    	imageArray = imgArra;
	    	activity = act;
	    }  
	 
	    @Override  
	        public int getCount() {  
	            // 有多少个界面  
	    	return imageArray.length;  
	        }  
	 
		    @Override  
		        public boolean isViewFromObject(View view, Object object) {  
		            // instantiateItem returns the page view itself as its key, so identity
		            // comparison matches a page to its view.
		            return view==(View)object;  
		        }  
	 
	       @Override  
	       public void  destroyItem(View container, int position, Object object) {     
		     ((ViewPager) container).removeView((View) object);  
		  }  
	 
	      @Override  
	      public Object instantiateItem(View view, int position) {  
	            
	    	   // Inflates the layout for this position from the outer imageArra and adds it to the
	    	   // pager as child 0.
	    	   View v =   mInflater.inflate(imageArra[position], null);
	    	   ((ViewPager)view).addView(v, 0);  
	    	   return v;
	        }  
	 
	       @Override  
		   public Parcelable saveState() {  
		       
			   // Returning null means the adapter saves no state of its own.
			   return null;  
		  } 
	}  
}
