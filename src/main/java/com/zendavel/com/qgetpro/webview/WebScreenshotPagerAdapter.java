/*
 * Feeds the shared tab list to the ViewPager, building one page per TabImage from
 * R.layout.tab_image with its thumbnail and delete button. It holds the same list object that
 * TabView mutates, so TabView's notifyDataSetChanged calls show those changes. Tapping a thumbnail
 * sends an OPEN_OLD_TAB message carrying the tab id. Deleting removes the tab, rebuilds the pager
 * and reports the new count through TabView.setTabCount.
 */
package com.zendavel.com.qgetpro.webview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.webview.TabView.ImageViewTag;
import com.zendavel.com.qgetpro.webview.TabView.TabImage;

import java.util.ArrayList;

public class WebScreenshotPagerAdapter extends PagerAdapter
{
    /**
     * The same list instance as TabView.mTabImageArrayList; additions and removals made by either
     * class are visible to both.
     */
    private ArrayList<TabImage> mListTab;
    
    private Context mContext;
    private LayoutInflater mInflater;
    private TextView mTabCount;
    private static Handler mTabHandler = null;
    private ViewPager m_pagerListView;
    private PagerAdapter adapter = this;

	private static String TAB = "tab";
	private static String ID = "id";
	private static String OPEN_NEW_TAB = "openNewTab";
	private static String OPEN_OLD_TAB = "openOldTab";
	private static String SHOW_ABOUTBLANK = "aboutblank";
	private static String SHOW_BROWSER = "showBrowser";

    public WebScreenshotPagerAdapter(ArrayList<TabImage> list, LayoutInflater inflater, TextView tabCount, Handler handler, ViewPager m_pagerListView, Context context)
    {
        super();
        mListTab = list;
        this.mInflater = inflater;
        this.mTabCount = tabCount;
        mTabHandler = handler;
        this.m_pagerListView = m_pagerListView;
        mContext = context;
    }

    /**
     * Each page is a fixed 535 pixels wide as a fraction of the screen. Example: a 1080-pixel
     * screen gives 535/1080, about 0.495, so about two pages show at once, and the display count
     * becomes 1080/535 = 2.
     */
    @Override
	public float getPageWidth (int position)
	{
    	DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int increment = metrics.widthPixels;
		float width = (float)535 / (float)increment;
		
		if (m_pagerListView instanceof CustomViewPager)
		{
			((CustomViewPager)m_pagerListView).setDisplayNum(metrics.widthPixels / 535);
		}

		return super.getPageWidth(position)*width;
	}
        
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
    
         container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) 
    {

		// Pages are built fresh for every position, so a thumbnail change shows up only after the
		// pager re-instantiates the page.
		RelativeLayout tabImageLayout = (RelativeLayout) mInflater.inflate(R.layout.tab_image, null); 
		ImageView imageView = (ImageView)tabImageLayout.findViewById(R.id.imageView);
		ImageButton deleteTabBtn = (ImageButton)tabImageLayout.findViewById(R.id.deleteTabBtn);
		tabImageLayout.setGravity(Gravity.CENTER);
		tabImageLayout.setClipChildren(false);
		imageView.setImageBitmap(mListTab.get(position).thumbnail);
		ImageViewTag imageViewTag = new ImageViewTag();
		imageViewTag.imageView = imageView;
		imageViewTag.deleteBtn = deleteTabBtn;
		imageViewTag.imageView.setImageBitmap(mListTab.get(position).thumbnail);
		imageViewTag.id = mListTab.get(position).getId();
		imageViewTag.webView = mListTab.get(position).webView;
		imageViewTag.bitmap = mListTab.get(position).thumbnail;
		tabImageLayout.setTag(imageViewTag);
		imageViewTag.imageView.setOnClickListener(new View.OnClickListener()
		{					
			@Override
			public void onClick(View v)
			{
				if (v == null)
					return ;
				
				// Expects the tab_image layout to nest the image in a FrameLayout inside the
				// RelativeLayout that holds the ImageViewTag; another nesting breaks these casts.
				FrameLayout view = (FrameLayout)v.getParent();
				RelativeLayout view2 = (RelativeLayout) view.getParent(); 
			    ImageViewTag imageViewTag = (ImageViewTag) view2.getTag();
			    Bundle data = new Bundle();
			    data.putString(TAB, OPEN_OLD_TAB);
			    data.putInt(ID, imageViewTag.id);
			    Message msg = new Message();
			    msg.setData(data);
			    mTabHandler.sendMessage(msg);
			}
		});
		
		// The position is fixed when the page is built and stays correct only because every data
		// change rebuilds all pages.
		deleteTabBtn.setOnClickListener(new DeleteListener(tabImageLayout, container, position));	
		 container.setClipChildren(false);
         ((ViewPager) container).addView(tabImageLayout);
         
        return tabImageLayout;
    }

    @Override
    public int getCount() 
    {
         return mListTab.size();
    }

    @Override
    public Parcelable saveState()
    {

        return super.saveState();
    }

   
	/**
	 * Marking every page as gone makes each notifyDataSetChanged destroy and rebuild all pages,
	 * which keeps positions and thumbnails in step with the list.
	 */
	@Override
	public int getItemPosition(Object object) 
	{		
		return POSITION_NONE;
	}	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) 
	{
		return arg0 == arg1;
	}	

	
    class DeleteListener implements View.OnClickListener
    {
        private View m_convertView;
        ViewGroup m_container;
        int m_position;
        public DeleteListener(View convertView, ViewGroup container, int position)
        {
            this.m_convertView = convertView;
            m_container = container;
            m_position = position;
        }

        @Override
        public void onClick(View v) 
        {
        	// Reads the id from the page's tag instead of the stored position, so the right tab is
        	// removed even if the list order has shifted.
        	if (m_convertView == null)
				return ;
				
			ImageViewTag imageViewTag = (ImageViewTag)m_convertView.getTag();
			
			if (imageViewTag == null)
				return ;
			
			int id = imageViewTag.id;
			
			deleteListTabItemBy(mListTab, id);
			
			// Detaching and re-attaching the adapter makes the pager drop every page and rebuild
			// from the updated list, starting from the first page.
			m_pagerListView.setAdapter(null);
			m_pagerListView.setAdapter(adapter);
	
			// Steps back one page after deleting from the third position onward. Example: deleting
			// the page at position 3 shows position 2, while deleting position 0 or 1 leaves the
			// first page shown.
			if (m_position > 1)
				m_pagerListView.setCurrentItem(m_position-1);
			
			// With no tabs left, the handler is asked to show a blank page instead of the
			// switcher.
			if(mListTab.size() <= 0)
			{
				Bundle data = new Bundle();
				data.putString(TAB, SHOW_ABOUTBLANK);
				Message msg = new Message();
				msg.setData(data);
				mTabHandler.sendMessage(msg);
			}
			
			TabView.setTabCount(mListTab.size());
			
        }

		/**
		 * Removes entries whose id matches; ids are unique in the list, so this removes at most
		 * one tab.
		 */
		private void deleteListTabItemBy(ArrayList<TabImage> listTab, int id) {
			for (int i=0; i<listTab.size(); ++i) {
				if (id == listTab.get(i).getId()) {
					listTab.remove(i);
				}
			}
		}
        
    }
}
