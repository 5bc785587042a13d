/*
 * Lets the user enter one or more download links, one per line, with an optional account and
 * password, and submit them as a batch. As the user types, a text watcher counts valid and invalid
 * lines and enables the add button only when no line is invalid. Pressing add builds a TaskUrlInfo
 * list, starts an AddTaskUrlAsyncTask that reports back through addTaskUrlHandler, and shows a
 * modal dialog. The handler closes the dialog, then either ends the screen or starts an enable or
 * login step, depending on two flags in the message.
 */
package com.zendavel.com.qgetpro.addtaskurl;

import com.zendavel.com.qgetpro.datatype.TaskUrlInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.httputil.admin.EnableLoginMachine;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.SlideMenuView;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class AddTaskUrlActivity extends SlidingFragmentActivity{
	/**
	 * Extra key read by both onCreate and onNewIntent to prefill the link box.
	 */
	protected static final String webLink = "webLink";	
	private EditText urlEditText = null;
	private EditText accountEditText = null;
	private EditText pwdEditText = null;
	private Button addBtn = null;
	private Button cancelBtn = null;
	private CheckBox verifyCheckBox = null;
	private GlobalSettingsApplication settings = null;
	private Context  m_context = null;
	private View slideMenuLayout = null;
	private TextView validTextView = null;
	private TextView inValidTextView = null;
	private LinearLayout dialogLayout = null;
	private Dialog dialog = null;	
	private Button dialog_cancelBtn = null;	
	private ArrayList<TaskUrlInfo> taskUrlList = null;
	private AddTaskUrlAsyncTask asyncTask = null;
	@Override
	 public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_task_layout);
		settings = (GlobalSettingsApplication) getApplication();
		m_context = this;
		urlEditText = (EditText) findViewById(R.id.edit_url);
		accountEditText = (EditText) findViewById(R.id.edit_name);
		// Account and password stay disabled until the verify checkbox is ticked, and are disabled
		// again when it is cleared.
		accountEditText.setEnabled(false);
		pwdEditText = (EditText) findViewById(R.id.edit_pwd);
		pwdEditText.setEnabled(false);
		addBtn = (Button) findViewById(R.id.btn_add);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		verifyCheckBox = (CheckBox) findViewById(R.id.verify_checkbox);
		validTextView = (TextView) findViewById(R.id.valid_textview);
		inValidTextView = (TextView) findViewById(R.id.invalid_textview);
		
		//SlideMenuView
		slideMenuLayout = new SlideMenuView(this).getView();
		
		//set url textwatcher
		urlEditText.addTextChangedListener(urlTextWatcher);
		
		//set listener
		addBtn.setOnClickListener(addListener);
		// Stays disabled until the text watcher sees non-empty text with no invalid line.
		addBtn.setEnabled(false);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		verifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					accountEditText.setEnabled(true);
					pwdEditText.setEnabled(true);
				}else{
					accountEditText.setEnabled(false);
					pwdEditText.setEnabled(false);
				}
			}
		});
		//set dialog view
		setDialogView();
		
		//get file info from bundle
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){			
			String url = bundle.getString(webLink);
			// Setting the text fires urlTextWatcher, so the counts and the add button update for
			// the prefilled link.
			urlEditText.setText(url);
			DebugLog.log("onCreate:" + url);
			Parameter.outerFileLink = null;
		}
		
	    setBehindContentView(slideMenuLayout);
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(2);		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if(bundle != null){			
			String url = bundle.getString(webLink);
			// Same prefill as in onCreate, for when the running activity receives a new intent and
			// onCreate does not run again.
			urlEditText.setText(url);
			DebugLog.log("onNewIntent:" + url);
			Parameter.outerFileLink = null;
		}
	}
	private View.OnClickListener addListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(urlEditText != null){
				String url = urlEditText.getText().toString();
				
				if(!url.equals("")){
					String[] array = url.split("\n");
					taskUrlList = new ArrayList<TaskUrlInfo>();
					TaskUrlInfo info = null;
					for(int i = 0; i < array.length; i++){
						if(array[i] == null || array[i].length() == 0){
							continue;
						}
						
						info = new TaskUrlInfo();
						info.setTaskUrl(array[i]);
						info.setStatus(0);
						taskUrlList.add(info);
					}
					
					if(taskUrlList.size() != 0){
						//start dialog		
						String user = null;
						String pwd = null;
						if(verifyCheckBox.isChecked()){
							user = accountEditText.getText().toString();
							pwd =  pwdEditText.getText().toString();
						}
						asyncTask = new AddTaskUrlAsyncTask(m_context, settings, taskUrlList, user, pwd, addTaskUrlHandler);

						asyncTask.execute(new PostDataType[0]);
						// The dialog cannot be dismissed by touch or back, so it stays up until
						// the handler or its own cancel button closes it.
						dialog.show();
					}
				}
			}
		}
	};
	
	private Handler addTaskUrlHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Bundle.getBoolean returns false for a missing key, so a message without these flags
			// takes the enable branch.
			dialog.dismiss();
			
			Bundle bundle = msg.getData();
	        Boolean IsDsEnable = bundle.getBoolean("IsDsEnable");
	        Boolean IsDsAuthIdValid = bundle.getBoolean("IsDsAuthIdValid");
	        // Both true closes the screen. If IsDsEnable is false, the enable step runs whatever
	        // the auth flag is. If only IsDsAuthIdValid is false, the login step runs and the
	        // screen stays open.
	        if (IsDsEnable && IsDsAuthIdValid) {
	        	finish();	    		
	        } else if (!IsDsEnable) {
	        	EnableLoginMachine enableLogin = new EnableLoginMachine(m_context,settings);
	    		enableLogin.enableLoginDS();	    		
	        } else if (!IsDsAuthIdValid ) {
	        	EnableLoginMachine loginDS = new EnableLoginMachine(m_context,settings);
	        	loginDS.loginDS(null);	    		
	        }else{
	        	finish();
	        }		
		}		
	};
	private TextWatcher urlTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String url = s.toString();			
			if(url != null){
				int valid = 0; 
				int invalid = 0;
				if(!url.equals("")){
					//check url string
					String[] urlArray = url.split("\n"); 
					for(int i = 0; i < urlArray.length; i++){
						if(!urlArray[i].equals("")){
							if (urlArray[i].indexOf("magnet:") == 0 || 
									urlArray[i].indexOf("http://") == 0 ||
									urlArray[i].indexOf("https://") == 0 || 
									urlArray[i].indexOf("ftp://") == 0 ||
									urlArray[i].indexOf("ftps://") == 0) {
								valid += 1;
							}else{
								invalid += 1;
							}
						}												
					}
					if(invalid == 0){
						addBtn.setEnabled(true);
					}else{
						addBtn.setEnabled(false);
					}
				}
				
				// Counts are shown even for empty text, where both reset to 0.
				validTextView.setText(String.valueOf(valid));
				inValidTextView.setText(String.valueOf(invalid));				
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	private void setDialogView(){
		// Built once in onCreate and reused for every add, so the dialog and its cancel button
		// persist across submissions.
		dialogLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.addtaskurl_dialog,null);
		
		dialog = new Dialog(m_context);

		dialog.setTitle(null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(dialogLayout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		dialog_cancelBtn = (Button) dialogLayout.findViewById(R.id.btn_cancel);	
		dialog_cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(asyncTask != null){
					// Cancels the running task with interruption allowed and closes the dialog,
					// leaving the user on this screen to edit or resubmit.
					asyncTask.cancel(true);
				}
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
				
	}

}
