/*
 * Builds the app's sliding side menu from a layout and wires each button to a screen. A navigation
 * button first checks the host activity's runtime class name. If the host is not the target, it
 * starts the target with REORDER_TO_FRONT, in some cases passing the auth id and a view tag. If
 * the host already is the target, it acts in place or does nothing. It then calls toggle on the
 * host to close the menu. Three title buttons collapse and expand their sections. The context must
 * be an Activity, and also a SlidingFragmentActivity once any click handler runs. The host takes
 * the built menu from getView.
 */
package com.zendavel.com.qgetpro.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.GuideActivity;
import com.zendavel.com.qgetpro.login.LoginActivity;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.content.SettingActivity;
import com.zendavel.com.qgetpro.TeachActivity;
import com.zendavel.com.qgetpro.WebViewActivity;
import com.zendavel.com.qgetpro.addtaskurl.AddTaskUrlActivity;
import com.zendavel.com.qgetpro.btfiles.BtUploadActivity;
import com.zendavel.com.qgetpro.dsbtsearch.BtSearchActivity;

public class SlideMenuView 
{
	/**
	 * These values are sent under the extra key held in curView so WebViewActivity or
	 * BtSearchActivity knows which view to open.
	 */
	protected final static String View_Browser = "Browser";
	protected final static String View_Favorite = "Favorite";
	protected final static String View_Ds = "Ds";
	protected final static String View_BTSearch="BTSearch";
	protected final static String curView = "curView";
	/**
	 * It is cast to Activity in the constructor and to SlidingFragmentActivity and WebViewActivity
	 * in click handlers, so the host must be of those types for those paths.
	 */
	private Context m_context = null;
	
	private LinearLayout slideMenuLayout = null;
	private Button slideMenuBrowser = null;
	private Button slideMenuBtSearch = null;
	private Button slideMenuDownloads = null;
	private Button slideMenuSettings = null;
	private Button slideMenuLogout = null;
	private Button slideMenuGuide = null;
	private Button slideMenuTeach = null;
	private Button slideMenuBtUpload = null;
	private Button slideMenuAddTaskUrl = null;
	
	private Button slideDwTittle = null;
	private Button slideSettingTittle = null;
	private Button slideOtherTittle = null;
	
	
	private LinearLayout slideDwLayout = null;
	private LinearLayout slideSettingLayout = null;
	private LinearLayout slideOtherLayout = null;
	
	/**
	 * These strings are compared with m_context.getClass().getName() to tell whether the menu is
	 * hosted in the target screen. The match is exact, so a subclass of a target never matches.
	 */
	private String nameOfWebActivity = "com.zendavel.com.qgetpro.WebViewActivity";
	private String nameOfGuideActivity ="com.zendavel.com.qgetpro.GuideActivity";
	private String nameOfBTActivity = "com.zendavel.com.qgetpro.dsbtsearch.BtSearchActivity";
	private String nameOfSettingActivity = "com.zendavel.com.qgetpro.SettingActivity";
	private String nameOfTeachActivity = "com.zendavel.com.qgetpro.TeachActivity";
	private String nameOfBTUploadActivity = "com.zendavel.com.qgetpro.btfiles.BtUploadActivity";
	private String nameOfAddTaskUrlActivity = "com.zendavel.com.qgetpro.addtaskurl.AddTaskUrlActivity";
	
	public SlideMenuView(Context context)
	{
		m_context = context;
		// It is captured as final so the listeners can read it. The auth id is read at click time,
		// not at construction.
		final GlobalSettingsApplication settings = (GlobalSettingsApplication)((Activity) m_context).getApplication();
		// It is inflated without a parent. The host attaches it using getView.
		slideMenuLayout = (LinearLayout)((Activity) m_context).getLayoutInflater().inflate(R.layout.slide_menu_layout, null);
		
		slideDwLayout = (LinearLayout)slideMenuLayout.findViewById(R.id.slide_dw_layout);
		slideSettingLayout =(LinearLayout)slideMenuLayout.findViewById(R.id.slide_settings_layout);
		slideOtherLayout = (LinearLayout)slideMenuLayout.findViewById(R.id.slide_other_layout);
		
		
		slideMenuBrowser = (Button) slideMenuLayout.findViewById(R.id.btn_browser);
		slideMenuBtSearch = (Button) slideMenuLayout.findViewById(R.id.btn_btsearch);
		slideMenuDownloads = (Button) slideMenuLayout.findViewById(R.id.btn_downloads);
		slideMenuSettings = (Button) slideMenuLayout.findViewById(R.id.btn_settings);
		slideMenuLogout = (Button) slideMenuLayout.findViewById(R.id.btn_logout);
		slideMenuGuide = (Button) slideMenuLayout.findViewById(R.id.btn_guide);
		slideMenuTeach = (Button) slideMenuLayout.findViewById(R.id.btn_teach);
		
		
		slideDwTittle =(Button) slideMenuLayout.findViewById(R.id.slide_dw_tittle);
		slideSettingTittle =(Button) slideMenuLayout.findViewById(R.id.slide_setting_tittle);
		slideOtherTittle =(Button) slideMenuLayout.findViewById(R.id.slide_other);
		
		slideMenuBtUpload = (Button) slideMenuLayout.findViewById(R.id.btn_bt_upload);
		slideMenuAddTaskUrl = (Button) slideMenuLayout.findViewById(R.id.btn_add_task);
		
		// All three sections start expanded, regardless of any XML visibility.
		slideDwLayout.setVisibility(LinearLayout.VISIBLE);
		slideSettingLayout.setVisibility(LinearLayout.VISIBLE);
		slideOtherLayout.setVisibility(LinearLayout.VISIBLE);
		
		slideMenuBrowser.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if(!m_context.getClass().getName().equals(nameOfWebActivity))
				{
					Intent m_intent = new Intent(m_context,WebViewActivity.class);
					Bundle bundle = new Bundle();
					// REORDER_TO_FRONT brings an existing WebViewActivity forward instead of
					// stacking a second copy.
					m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// The session id is taken from the shared settings at the moment of the click.
					bundle.putString("sessionId", settings.getAuthId());
					bundle.putString(curView, View_Browser);
					m_intent.putExtras(bundle);
					m_context.startActivity(m_intent);
				}
				else
				{
					((WebViewActivity) m_context).showBrowser(12, null);
				}
				((SlidingFragmentActivity) m_context).toggle();
			}
		});
		
		slideMenuBtSearch.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if(!m_context.getClass().getName().equals(nameOfBTActivity))
				{
					// No session id is passed here. Only the view tag goes in the extras.
					Intent searchIntent = new Intent();
					searchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					searchIntent.setClass(m_context, BtSearchActivity.class);				
					Bundle bundle = new Bundle();
					bundle.putString(curView, View_BTSearch);
					searchIntent.putExtras(bundle);
					((Activity) m_context).startActivity(searchIntent);
				}
				((SlidingFragmentActivity) m_context).toggle();
			}
		});
		
		slideMenuDownloads.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if(!m_context.getClass().getName().equals(nameOfWebActivity))
				{
					Intent m_intent = new Intent(m_context,WebViewActivity.class);
					Bundle bundle = new Bundle();
					m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					bundle.putString("sessionId", settings.getAuthId());
					bundle.putString(curView, View_Ds);
					m_intent.putExtras(bundle);
					m_context.startActivity(m_intent);
				}
				else
				{
					((WebViewActivity) m_context).showDsStatus();
				}
				((SlidingFragmentActivity) m_context).toggle();
			}
		});
		
		slideMenuSettings.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				// If the host is the settings screen, no new activity starts and the menu is only
				// closed.
				if(!m_context.getClass().getName().equals(nameOfSettingActivity))
				{
					Intent searchIntent = new Intent();
					searchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					searchIntent.setClass(m_context, SettingActivity.class);	
					((Activity) m_context).startActivity(searchIntent);
				}
				((SlidingFragmentActivity) m_context).toggle();
			}
		});
		

		slideMenuLogout.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				((SlidingFragmentActivity) m_context).toggle();
				
				Intent in = new Intent(m_context,ServiceNotify.class);
				// The notification service is stopped before the login screen is shown.
				m_context.stopService(in);
				Intent intent = new Intent();
				// CLEAR_TOP together with NEW_TASK removes the activities above an existing
				// LoginActivity, so back does not return to the signed-in screens.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(m_context, LoginActivity.class);
				((Activity) m_context).startActivity(intent);
			}
		});
		
		slideMenuGuide.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if(!m_context.getClass().getName().equals(nameOfGuideActivity))
				{
					// The guide screen gets no extras.
					Intent searchIntent = new Intent();
					searchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					searchIntent.setClass(m_context, GuideActivity.class);	
					((Activity) m_context).startActivity(searchIntent);
				}
				((SlidingFragmentActivity) m_context).toggle();
			}
		});

		slideMenuTeach.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if(!m_context.getClass().getName().equals(nameOfTeachActivity))
				{
					// setClass below sets the same target again, so the component stays
					// TeachActivity.
					Intent searchIntent = new Intent(m_context,TeachActivity.class);
					searchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					searchIntent.setClass(m_context, TeachActivity.class);	
					((Activity) m_context).startActivity(searchIntent);
				}
				((SlidingFragmentActivity) m_context).toggle();
			}
		});
		
		slideDwTittle.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				// Only GONE counts as collapsed. VISIBLE or INVISIBLE both lead to GONE on the
				// next click.
				if(slideDwLayout.getVisibility()==LinearLayout.GONE)
				{
					slideDwLayout.setVisibility(LinearLayout.VISIBLE); 
				}
				else
				{
					slideDwLayout.setVisibility(LinearLayout.GONE); 
				}
			}
		});
		
		slideSettingTittle.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				// This follows the same GONE/VISIBLE toggle as the download section title.
				if(slideSettingLayout.getVisibility()==LinearLayout.GONE)
				{
					slideSettingLayout.setVisibility(LinearLayout.VISIBLE); 
				}
				else
				{
					slideSettingLayout.setVisibility(LinearLayout.GONE); 
				}
			}
		});
		
		slideOtherTittle.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				// This follows the same GONE/VISIBLE toggle as the other section titles.
				if(slideOtherLayout.getVisibility()==LinearLayout.GONE)
				{
					slideOtherLayout.setVisibility(LinearLayout.VISIBLE); 
				}
				else
				{
					slideOtherLayout.setVisibility(LinearLayout.GONE); 
				}
			}
		});
		

		slideMenuBtUpload.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if(!m_context.getClass().getName().equals(nameOfBTUploadActivity))
				{
					// Two activities start in a row: WebViewActivity on the download view, then
					// BtUploadActivity. The upload screen therefore sits above the download view
					// in the back stack.
					Intent m_intent = new Intent(m_context,WebViewActivity.class);
					Bundle bundle = new Bundle();
					m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// NO_ANIMATION hides the transition into the intermediate WebViewActivity, so
					// only the move to the upload screen is animated.
					m_intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);					
					bundle.putString("sessionId", settings.getAuthId());
					bundle.putString(curView, View_Ds);
					m_intent.putExtras(bundle);
					
					m_context.startActivity(m_intent);
					
					// This second start goes on top of the WebViewActivity started just above.
					Intent uploadIntent = new Intent(m_context, BtUploadActivity.class);
					uploadIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					uploadIntent.setClass(m_context, BtUploadActivity.class);
					((Activity) m_context).startActivity(uploadIntent);
				}
				((SlidingFragmentActivity) m_context).toggle();
			}
		});

		slideMenuAddTaskUrl.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if(!m_context.getClass().getName().equals(nameOfAddTaskUrlActivity))
				{
					// This uses the same two-step pattern as the upload button: the download view
					// first, then AddTaskUrlActivity above it.
					Intent m_intent = new Intent(m_context,WebViewActivity.class);
					Bundle bundle = new Bundle();
					m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					m_intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);					
					bundle.putString("sessionId", settings.getAuthId());
					bundle.putString(curView, View_Ds);
					m_intent.putExtras(bundle);
					
					m_context.startActivity(m_intent);
					
					// This second start places the add-task screen over the download view.
					Intent addTaskUrlIntent = new Intent(m_context, AddTaskUrlActivity.class);
					addTaskUrlIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					addTaskUrlIntent.setClass(m_context, AddTaskUrlActivity.class);
					((Activity) m_context).startActivity(addTaskUrlIntent);
				}
				((SlidingFragmentActivity) m_context).toggle();
			}
		});
		
	}
	
	/**
	 * Returns the same root built in the constructor on every call. The host installs it as the
	 * sliding menu's content.
	 */
	public View getView()
	{
		return slideMenuLayout;
	}

}
