/*
 * Shows a settings screen, inside a sliding menu, for the DS and HappyGet download folders and a
 * HappyGet playlist name. onCreate inflates the layout, looks up views, wires listeners and reads
 * the shared GlobalSettingsApplication. onResume then starts a Timer that keeps reloading both
 * folder spinners through DownloadFolderTask and HgDownloadFolderTask, and onStop cancels it. The
 * done button turns the spinner selections into form fields. DownloadFolderSettingTask posts them
 * when a DS folder is selected, HgDownloadFolderSettingTask when only a HappyGet folder is, and
 * with neither selected the screen closes.
 */
package com.zendavel.com.qgetpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.httputil.dshttputil.DownloadFolderSettingTask;
import com.zendavel.com.qgetpro.httputil.dshttputil.DownloadFolderTask;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgDownloadFolderSettingTask;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgDownloadFolderTask;
import com.zendavel.com.qgetpro.utility.SlideMenuView;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.login.common.SystemConfig;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends SlidingFragmentActivity {
	
	private View settingLayout = null;
	private View slideMenuLayout = null;
	private SlideMenuView slideMenu = null;
	private Button done_btn = null;
	private ImageButton slide_btn = null;
	private TextView nas_title = null;
	private GlobalSettingsApplication settings = null;
	/**
	 * Folder-list link read from settings in onCreate and passed to DownloadFolderTask on each
	 * timer tick.
	 */
	private String folderListList = null;
	private EditText hg_list_editor = null;
	private Button hg_date_autogen_btn = null;
	private Spinner ds_folder_spinner = null;
	private Spinner hg_folder_spinner = null;
	private TextView dsPathTextView = null;
	private TextView hgPathTextView = null;
	private TextView hgRemindTextView = null;
	/**
	 * Last argument handed to HgDownloadFolderSettingTask by the done button.
	 */
	private static final String NONE = "none";
	
	/**
	 * Period of the folder reload timer, in milliseconds.
	 */
	long timeInterval = 15000;
	int num = 0;
	private Timer timer;
	private TimerTask tTask;
	
	private ProgressBar progressBarDS = null;
	private ProgressBar progressBarHG = null;

	@Override
	protected void onResume() {
		super.onResume();
		nas_title.setText(settings.getNasName());
		nas_title.setSelected(true);
		SystemConfig.updateNetworkInfo(this);
		if(!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION)
		{
			Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
		}
		
		// periodically reload the DS and HappyGet folder lists
		if(timer != null)
			timer.cancel();
		// A fresh Timer is needed on each resume, because a java.util.Timer that has been
		// cancelled cannot schedule new tasks.
		timer = new Timer();
	        tTask = new TimerTask(){
	        	@Override
	            public void run() {
					// run executes on the Timer's own thread. Each tick starts new tasks that fill
					// the spinners and path labels: the DS one from folderListList and the
					// HappyGet one from the read-folder setting.
					new DownloadFolderTask(SettingActivity.this,ds_folder_spinner,dsPathTextView,settings,null).execute(folderListList);
					new HgDownloadFolderTask(SettingActivity.this,hg_folder_spinner,hgPathTextView,settings,hgRemindTextView,null).execute(settings.getHappyGetReadDownloadFolder());					
			    }
	        };
	        
	        // With delay 0 and period 15000 ms, reloads run at 0 s, 15 s, 30 s and so on, until
	        // onStop or the next onResume cancels the timer.
	        timer.schedule(tTask, 0, timeInterval);
	    }
	    
	/**
	 * The timer is created in onResume and cancelled in onStop; onResume also cancels any previous
	 * timer first, since a pause need not be followed by a stop.
	 */
	@Override
	protected void onStop() {
        super.onStop();
        tTask = null;
        timer.cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand rather than by resource id, so settingLayout can be
		// searched directly for the slide button and the title.
		settingLayout = getLayoutInflater().inflate(R.layout.settings, null);
		slideMenuLayout = (new SlideMenuView(this)).getView();
		setContentView(settingLayout);
		setBehindContentView(slideMenuLayout);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// TOUCHMODE_NONE stops swipes on the content from opening the menu, so it opens only
		// through toggle() from the slide button.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		// findViews and setListener run before settings is assigned. This works because findViews
		// never reads settings and the listeners read it only when clicked.
		findViews();
		setListener();
		
		settings = (GlobalSettingsApplication) this.getApplication();
		folderListList = settings.getDSDownloadFolderLink();
		
		nas_title = (TextView)settingLayout.findViewById(R.id.nas_title);
		nas_title.setText(settings.getNasName());
		nas_title.setSelected(true);
		SystemConfig.updateNetworkInfo(this);
		if(!SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION)
		{
			Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_LONG).show();
		}
		
		// changing the download path is disabled
		ds_folder_spinner.setEnabled(false);
		hg_folder_spinner.setEnabled(false);
		hg_list_editor.setText(settings.getHgPlayList());
		
		// changing the playlist name is disabled
		hg_list_editor.setEnabled(false);
		hg_date_autogen_btn.setClickable(false);
		
	}
	
	private void findViews()
	{
		//Button
		done_btn = (Button)findViewById(R.id.done_btn);
		slide_btn = (ImageButton) settingLayout.findViewById(R.id.setting_slide_btn);
		//EditText
		hg_list_editor = (EditText)findViewById(R.id.hg_list_editor);
		//Date Button
		hg_date_autogen_btn = (Button)findViewById(R.id.hg_date_autogen_btn);
		// Labels the button with today's date as a two-digit year, month and day joined by
		// underscores, prefixed with +_.
		SimpleDateFormat date = new SimpleDateFormat("yy_MM_dd");
		Date dt = new Date();
		String dts = date.format(dt);
		hg_date_autogen_btn.setText("+_" + dts);
		
		//Spinner
		ds_folder_spinner = (Spinner)findViewById(R.id.ds_folder_spinner);
		hg_folder_spinner = (Spinner)findViewById(R.id.hg_folder_spinner);
		
		//TextView
		dsPathTextView = (TextView)findViewById(R.id.dsPathTextView);
		hgPathTextView = (TextView)findViewById(R.id.hgPathTextView);
		hgRemindTextView = (TextView)findViewById(R.id.hgRemindTextView);
		
		hgRemindTextView.setVisibility(View.GONE);
		
		//ProgressBar
		progressBarDS = (ProgressBar)findViewById(R.id.progressBarDS);
		progressBarHG = (ProgressBar)findViewById(R.id.progressBarHG);
		progressBarDS.setVisibility(View.GONE);
		progressBarHG.setVisibility(View.GONE);
	}
	
	private void setListener()
	{
		slide_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides any keyboard left open by the playlist editor before the menu slides.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(hg_list_editor.getWindowToken(), 0);
				toggle();
			}
			
		});
		
		hg_date_autogen_btn.setOnClickListener(new View.OnClickListener(){
			// One formatter per listener, reused on every click; its pattern matches the label set
			// in findViews.
			SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd");
			@Override
			public void onClick(View v) {
				Date dt = new Date();
				String dts = sdf.format(dt);
				String fileName = hg_list_editor.getText().toString();
				// Appends the date only if the text does not already contain it, so repeated taps
				// on the same day add it once. A name X becomes X_ plus the date, and a second tap
				// leaves it unchanged.
				if(fileName != null && !fileName.contains(dts))
					hg_list_editor.setText(fileName + "_" + dts);
			}
			
		});
		
		done_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String hgFolderEncode = null;
				// There are three cases. With a DS folder selected, a DS request is sent and the
				// HappyGet selection, if any, is passed along unencoded. With only a HappyGet
				// folder selected, a HappyGet request is sent. With neither, the screen just
				// closes.
				if(ds_folder_spinner.getSelectedItem()!=null)
				{
					String dsFolderEncode = URLEncoder.encode(ds_folder_spinner.getSelectedItem().toString());
					
					if(hg_folder_spinner.getSelectedItem()!=null)
						hgFolderEncode = hg_folder_spinner.getSelectedItem().toString();
					
					ArrayList<PostDataType> postAryList = new ArrayList<PostDataType>();
					postAryList.add(new PostDataType("subfun", "conf"));
					postAryList.add(new PostDataType("operation", "setConf"));
					postAryList.add(new PostDataType("limit", "15"));
					postAryList.add(new PostDataType("ver", "3.0"));
					postAryList.add(new PostDataType("type", "all"));
					postAryList.add(new PostDataType("sid", settings.getAuthId()));
					// Only the DS folder is URL-encoded into the form; the other fields are fixed
					// values plus the session id from settings.
					postAryList.add(new PostDataType("mvFolder", dsFolderEncode));
					
					PostDataType[] postDataAry = new PostDataType[postAryList.size()];
					postAryList.toArray(postDataAry);
					// The activity is passed twice, and hgFolderEncode reaches the task raw, so
					// any HappyGet change in this case is left to that task.
					DownloadFolderSettingTask folderSettingTask = new DownloadFolderSettingTask(SettingActivity.this,settings.getDSRequestUrl(),settings,SettingActivity.this,hgFolderEncode);
					folderSettingTask.execute(postDataAry);
				}
				else if(ds_folder_spinner.getSelectedItem() == null && hg_folder_spinner.getSelectedItem()!=null)
				{
					ArrayList<PostDataType> postAryList = new ArrayList<PostDataType>();
					SimpleDateFormat date = new SimpleDateFormat("yy_MM_dd");
					Date dt = new Date();
					String dts = date.format(dt);
					
					// the folder parameter depends on the HappyGet version
					if(settings.compareHGVersion("2.2.110c", settings.getHappyGet2Version()) >=0){
						hgFolderEncode = URLEncoder.encode("/"+hg_folder_spinner.getSelectedItem().toString()); 
						postAryList.add(new PostDataType(URLEncoder.encode("set[output_path]"), hgFolderEncode));
					}else{
						if(settings.getHappyGet2Version().equals("2.2.92c")){
							hgFolderEncode = URLEncoder.encode(hg_folder_spinner.getSelectedItem().toString());							
							postAryList.add(new PostDataType(URLEncoder.encode("set[output_root]"), hgFolderEncode));
						}else{
							hgFolderEncode = URLEncoder.encode("/share/"+hg_folder_spinner.getSelectedItem().toString());
							DebugLog.log("HgDownloadFolderSettingTask.hgFolderEncode:" + hgFolderEncode);
							postAryList.add(new PostDataType(URLEncoder.encode("set[default_path]"), hgFolderEncode));
						}
					
						// Only the two older branches send set[save_to_home], and it is 1 only
						// when the encoded folder is exactly home.
						if(hgFolderEncode.equals("home")){
							postAryList.add(new PostDataType(URLEncoder.encode("set[save_to_home]"), "1"));
						}else{
							postAryList.add(new PostDataType(URLEncoder.encode("set[save_to_home]"), "0"));
						}
					}
					
					PostDataType[] postDataAry = new PostDataType[postAryList.size()];
					postAryList.toArray(postDataAry);
					
					// The dialog is shown here and handed to the task rather than dismissed in
					// this method.
					ProgressDialog mDialog = new ProgressDialog(SettingActivity.this); 
					mDialog.setMessage(getResources().getString(R.string.Progressing)); 
					mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
					mDialog.show();
					
					// Posts to the HappyGet write-folder URL with the encoded folder, the
					// settings, this activity, the open dialog and NONE.
					HgDownloadFolderSettingTask hgSettingTask = new HgDownloadFolderSettingTask(SettingActivity.this,settings.getHappyGetWriteDownloadFolder(),hgFolderEncode,settings,SettingActivity.this,mDialog,NONE);
					hgSettingTask.execute(postDataAry);
				}
				else 
				{
					SettingActivity.this.finish();
				}
			}
			
		});
	}
}
