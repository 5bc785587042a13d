/*
 * Shows a form for adding or editing one server entry and saves it through
 * CvalueToDbForEditServer. Callers first fill the static fields with setServerInformation (a
 * UPnP-found server) or setModifyServerInformation (a stored server), then start the activity with
 * serverID, password and settingId extras; onCreate picks the edit, UPnP-add or blank-add layout
 * from serverID. The Done button runs getServerEditText, which copies the form into instance
 * strings and, when every required field passes, starts settingTask; that task writes the record
 * on a background thread and finishes the activity with the resulting settingId. The delete button
 * removes the record after a confirmation dialog.
 */
package com.zendavel.login.servermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.login.common.CommonActivity;
import com.zendavel.login.common.CommonFunctions;
import com.zendavel.login.common.LogFlag;
import com.zendavel.login.interfaces.CvalueToDbForEditServer;
import com.zendavel.login.onlyappmaintain.WriteToDBMachineForEditServer;
import com.zendavel.login.vo.Server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class EditServer extends CommonActivity {
	/**
	 * Name and host of a discovered UPnP server, copied into the form only when serverID is
	 * "UPNP"; being static, they keep their values between launches until set again.
	 */
	private static String upnpServerName = "";
	private static String upnpServerHost = "";
	/**
	 * Static id of the stored setting: onCreate overwrites it from the settingId extra (default
	 * -1), both add paths reset it to -1, and settingTask replaces it with the id returned by
	 * insertUpdateSettings.
	 */
	private static int settingId = -1;
	/**
	 * Snapshot of the server being edited, used to prefill the form and passed unchanged to the
	 * database under the ori* keys.
	 */
	private static String oriServerName = "";
	private static String oriServerHost = "";
	private static String oriUsername = "";
	private static String oriPort = "";
	private static String oriUseSSL = "";
	private static String oriRememberPwd = "";
	private static HashMap<String, String> oriLocalIP = new HashMap<String, String>();
	private static String oriDDNS = "";
	private static String oriMycloudNas = "";
	private static String oriExternalIP = "";
	private CvalueToDbForEditServer mCvalueToDbForEditServer;
	
    
    //Port and protocol are set related to each other
    private final static String SSLON="443";
    /**
     * Default port shown on create and whenever the SSL box is unchecked; SSLON (443) replaces it
     * when the box is checked.
     */
    private final static String SSLOFF="8080";
    private final static String WEBDAV_SSLON="8081";
    private final static String WEBDAV_SSLOFF="80";    
    private final static String requestON="1";
    private final static String requestOFF="0";
    
	public static void setServerInformation(Server server)
	{
		upnpServerName = server.getName();
		upnpServerHost = server.getHost();
	}	
	
	public static void setModifyServerInformation(Server server)
	{
		settingId = server.getSettingID();
		oriServerName = server.getName();
		oriServerHost = server.getHost();
		oriUsername = server.getUsername();
		oriPort = server.getPortKeyInByUser();
		oriUseSSL = server.getSSL();
		oriRememberPwd = server.getDoRememberPassword();
		oriLocalIP = server.getLocalIP();
		oriDDNS = server.getDDNS();
		oriMycloudNas = server.getMycloudnas();
		oriExternalIP = server.getExternalIP();
	}
	
	Context currentContext = null;
    EditText serverNameEditText = null;
    EditText serverHostEditText = null;
    EditText userNameEditText = null;
    EditText userPasswordEditText = null;
    LinearLayout domainLinearLayout = null;
    TextView serverLocalEditText = null;
    TextView serverMycloudEditText = null;
    TextView serverDDNSEditText = null;
    TextView serverExternalEditText = null;    
    CheckBox rememberPasswordBox = null;
    EditText editPort = null;
    CheckBox useSSLBox = null;
    Button btnDone = null;
    public ProgressDialog loginDialog = null;
    private String serverHostOrig = "";
    
	private Server mServer = new Server();
	/**
	 * Set by onCreate for each mode, then replaced by the database layer's answer after saving;
	 * onPostExecute uses it to choose the result code.
	 */
	private boolean mAddServer = false;
	/**
	 * Reset to true at each validation and cleared by any missing required field.
	 */
	boolean checkFlag = true;
	/**
	 * Values collected by getServerEditText and read by settingTask on its background thread; they
	 * keep their last values between presses of Done.
	 */
	String serverName = "";
	String serverHost = "";
	String userName = "";
	String playListName = "HappyGet";
	String userPassword = "";
	String rememberPassword = "";
	String port = "";
	String useSSL = "";
	HashMap<String, String> local_ips = new HashMap<String, String>();
	String mycloudnas = "";
	String ddns = "";
	String external_ip = "";
	String loginRefresh = "";
	String webServerPort = "";    
    private String ServerId = null;
    boolean enableQsync = false;
    /**
     * Recomputed by each validation; an unchanged host keeps the stored address fields.
     */
    boolean oldServerHost = true;
    GlobalSettingsApplication m_settings = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);      
	
		this.setContentView(R.layout.qnap_login_server_info);
		m_settings = (GlobalSettingsApplication) getApplication();
		mCvalueToDbForEditServer = new CvalueToDbForEditServer();
		// The writer must be registered before any insert or delete, which first happen on Done or
		// on delete confirmation.
		mCvalueToDbForEditServer.register(new WriteToDBMachineForEditServer(this, m_settings));
		
        serverNameEditText = (EditText)findViewById(R.id.server_name_edit);
        serverHostEditText = (EditText)findViewById(R.id.server_host_edit);
        userNameEditText = (EditText)findViewById(R.id.user_name_edit);
        userPasswordEditText = (EditText)findViewById(R.id.user_password_edit);
        rememberPasswordBox = (CheckBox)findViewById(R.id.remember_password_checkbox);
        editPort = (EditText)findViewById(R.id.port_edit);
        useSSLBox = (CheckBox)findViewById(R.id.safe_connection_checkbox);
        // The listener is attached before the prefill below, so setChecked(true) in the edit path
        // also sets the port to 443 until oriPort is written afterward.
        useSSLBox.setOnCheckedChangeListener(portChange);
        domainLinearLayout = (LinearLayout)findViewById(R.id.linearlayout_domain);
        domainLinearLayout.setVisibility(View.GONE);
        serverLocalEditText = (TextView)findViewById(R.id.localEdit);
        serverMycloudEditText = (TextView)findViewById(R.id.mycloudEdit);
        serverDDNSEditText = (TextView)findViewById(R.id.ddnsEdit);
        serverExternalEditText = (TextView)findViewById(R.id.externalEdit);
        serverLocalEditText.setSelected(true);
        serverMycloudEditText.setSelected(true);
        serverDDNSEditText.setSelected(true);
        
        currentContext = this;
        this.findViewById(R.id.backButton).setOnClickListener(backEvent);
 
        Button btnDeleteServer = (Button)findViewById(R.id.button_DeleteServer);
        btnDeleteServer.setOnTouchListener(buttonOnTouch);
        btnDeleteServer.setOnClickListener(deleteEvent);
        btnDeleteServer.setLongClickable(false);
        
        btnDone =(Button)findViewById(R.id.doneButton);
        btnDone.setOnTouchListener(buttonOnTouch);
        
        // Defaults applied before the mode is known; the edit and UPnP paths then overwrite the
        // port.
        editPort.setText(SSLOFF);
        rememberPasswordBox.setChecked(true);        
        
        Intent intent = getIntent();
		String serverID = "";
		String password = "";
		
		Bundle bundle = intent.getExtras();
		// String.valueOf turns a missing extra into the text "null", so only an explicitly empty
		// serverID reaches the blank-add branch; a missing one takes the edit branch.
		serverID = String.valueOf(bundle.getString("serverID"));       		
		password = String.valueOf(bundle.getString("password"));
		// This extra replaces the settingId stored by setModifyServerInformation; without it the
		// value is -1.
		settingId = bundle.getInt("settingId", -1);
		if(!serverID.equals("")) {
			if(!serverID.equals("UPNP")) {
				mAddServer = false;
                btnDone.setOnClickListener(doAddEvent);
                
				serverNameEditText.setText(oriServerName);
				serverHostEditText.setText(oriServerHost);
				userNameEditText.setText(oriUsername);
				userPasswordEditText.setText(password);
				// Checking the box fires portChange, which sets 443; setText(oriPort) further down
				// runs after it, so the stored port wins.
				if(oriUseSSL.equals("1")) {
					useSSLBox.setChecked(true);
				}
				// A stored "0" unticks remember-password; any other value leaves it ticked from
				// the default.
				if(oriRememberPwd.equals("0")) {
					rememberPasswordBox.setChecked(false);
					userPasswordEditText.setText(""); //if the password is not remembered, clear the editbox
				}
				editPort.setText(oriPort);					
				// The address panel stays hidden only when no local IP, cloud name, DDNS or
				// external IP is stored.
				if(oriLocalIP.size() == 0 && oriMycloudNas.length() == 0 && oriDDNS.length() == 0 && oriExternalIP.length() == 0){
					domainLinearLayout.setVisibility(View.GONE);
				}
				else
				{
					domainLinearLayout.setVisibility(View.VISIBLE);
					String temp = "";
					// Joins the non-empty local IP values with a trailing comma, e.g. values a and
					// b give "a,b,", in the HashMap's iteration order.
					Iterator<Map.Entry<String, String>> iter = oriLocalIP.entrySet().iterator();
					while (iter.hasNext()) { 
					    Map.Entry<String, String> entry = iter.next();
					    String localIPValue = entry.getValue();
					    if(!localIPValue.isEmpty())
					    {
					    	temp = temp + localIPValue + ",";
					    }
					}					
					serverLocalEditText.setText(temp);
					serverMycloudEditText.setText(oriMycloudNas);
					serverDDNSEditText.setText(oriDDNS);
					serverExternalEditText.setText(oriExternalIP);						
				}
				// The ToolBar frame is shown only in edit mode; both add modes hide it.
				FrameLayout v = (FrameLayout) findViewById(R.id.ToolBar);
				v.setVisibility(View.VISIBLE);
			}
			else {
				mAddServer = true;
                btnDone.setOnClickListener(doAddEvent);
                
				serverNameEditText.setText(upnpServerName);	
				serverHostEditText.setText(upnpServerHost);	
				userNameEditText.setText("admin");
				rememberPasswordBox.setChecked(true);
				useSSLBox.setChecked(false);				
				editPort.setText(oriPort);				
				
				FrameLayout v = (FrameLayout) findViewById(R.id.ToolBar);
				v.setVisibility(View.GONE);
				
				LogFlag.i("UPNP Server for edit", upnpServerHost);
				// Clearing the originals and settingId makes the save send -1 and empty ori*
				// values, as for a new server.
				oriServerName = "";
				oriServerHost = "";
				oriUsername = "";
				settingId = -1;
			}
		}
		else {
			mAddServer = true;
            btnDone.setOnClickListener(doAddEvent);

            userNameEditText.setText("admin");
			FrameLayout v = (FrameLayout) findViewById(R.id.ToolBar);
			v.setVisibility(View.GONE);
						
			oriServerName = "";
			oriServerHost = "";
			oriUsername = "";
			settingId = -1;
		}
		
		// Keeps the soft keyboard hidden when the form first opens.
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * Called when the activity will start interacting with the user.
	 */
    @Override
    protected void onResume() {
        super.onResume();
        // Acquired here and released in onPause, so the wake lock is held only while the form is
        // in the foreground.
        CommonFunctions.acquireWakeLock(this); 
    }    
    
	/**
	 * Called when activity loses foreground state, for example user answer the phone.
	 */    
    @Override
    protected void onPause() {
        super.onPause();
        CommonFunctions.releaseWakeLock();
    } 
    
	private void alarm(String message, View v) {
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(getResources().getString(com.zendavel.common.R.string.app_name))
		.setMessage(message)
	    .setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.dismiss();
	        }
	    })
		.create()
		.show();
	}
	
	/**
	 * Reads and checks every form field, storing results in the instance fields that settingTask
	 * later sends. Each missing name, host, user name or port adds one line to errorMessage and
	 * clears checkFlag; if any fails, one dialog lists them all and null is returned, otherwise
	 * the save task is started. An empty password is accepted and stored as an empty string.
	 */
	private Server getServerEditText() {
		String errorMessage = "";
		checkFlag = true;
		if (this.serverNameEditText != null && String.valueOf(this.serverNameEditText.getText()).length() > 0)
		{
			serverName = String.valueOf(this.serverNameEditText.getText());
			LogFlag.i("serverName", serverName);
		}else {
			errorMessage = errorMessage + getString(R.string.noServerName) + "\n";
			LogFlag.i("Create faild", "No server name");
			checkFlag = false;
		}
		if (this.serverHostEditText != null && String.valueOf(this.serverHostEditText.getText()).length() > 0)
		{
			serverHost = String.valueOf(this.serverHostEditText.getText());
			// All spaces are removed, e.g. "nas .local" becomes "nas.local"; the oldServerHost
			// test below still compares the unstripped field text.
			serverHost = serverHost.replaceAll(" ", "");
			LogFlag.i("serverHost", serverHost);
		}else {
			errorMessage = errorMessage + getString(R.string.noServerHost) + "\n";
			LogFlag.i("Create faild", "No serverHost");
			checkFlag = false;
		}			
    	if (this.userNameEditText != null && String.valueOf(this.userNameEditText.getText()).length() > 0)
		{
			userName = String.valueOf(this.userNameEditText.getText());
			LogFlag.i("userName", userName);
		}else {
			errorMessage = errorMessage + getString(R.string.noUsername)  + "\n";
			LogFlag.i("Create faild", "No userName");
			checkFlag = false;
		}
		
		// The checkboxes become "1" or "0" strings, the form in which settingTask puts them into
		// the map.
		if(rememberPasswordBox != null)
		{
			boolean flag = rememberPasswordBox.isChecked();
			if(flag){
				rememberPassword = "1";
			}else{
				rememberPassword = "0";
			}
		}
		
		if (this.userPasswordEditText != null)
		{
			if(String.valueOf(this.userPasswordEditText.getText()).length() > 0){
				userPassword = String.valueOf(this.userPasswordEditText.getText());
			}else{
				userPassword = "";
			}				
		}else {
			errorMessage = errorMessage + getString(R.string.noPassword)  + "\n";
			LogFlag.i("Create faild", "No userPassword");
			checkFlag = false;
		}		
		
		if (this.editPort != null && String.valueOf(this.editPort.getText()).length() > 0)
		{
			port = String.valueOf(this.editPort.getText());
		}else {
			errorMessage = errorMessage + getString(R.string.noPort)  + "\n";
			LogFlag.i("Create faild", "No userPort");
			checkFlag = false;
		}		

    	if(useSSLBox != null)
		{
			boolean flag = useSSLBox.isChecked();
			if(flag){
				useSSL = "1";
			}else{
				useSSL = "0";
			}
		}
    	
		// This compares the typed host with the original host of the server being edited.
		// The address fields below are read only when this comparison is true, and loginRefresh is
		// set from it.
		if (String.valueOf(serverHostEditText.getText()).equals(oriServerHost))
			oldServerHost = true;
		else
			oldServerHost = false;
		
		// Each address field is taken only when it has text and the host is unchanged; otherwise
		// the instance field keeps its earlier value.
		if (this.serverLocalEditText != null && String.valueOf(this.serverLocalEditText.getText()).length() > 0 && oldServerHost)
		{
			// The map gets a single entry whose key and value are both the whole comma-joined text
			// shown in the panel.
			local_ips.clear();
			local_ips.put(String.valueOf(this.serverLocalEditText.getText()), String.valueOf(this.serverLocalEditText.getText()));
		}

		if (this.serverMycloudEditText != null && String.valueOf(this.serverMycloudEditText.getText()).length() > 0 && oldServerHost)
		{
			mycloudnas = String.valueOf(this.serverMycloudEditText.getText());
		}

		if (this.serverDDNSEditText != null && String.valueOf(this.serverDDNSEditText.getText()).length() > 0&& oldServerHost)
		{
			ddns = String.valueOf(this.serverDDNSEditText.getText());
		}
		
		if (this.serverExternalEditText != null && String.valueOf(this.serverExternalEditText.getText()).length() > 0&& oldServerHost)
		{
			external_ip = String.valueOf(this.serverExternalEditText.getText());
		}
		
		// An empty loginRefresh marks an unchanged host; "1" marks a changed one.
		if(checkFlag) {
			if (oldServerHost)
				loginRefresh = "";
			else
				loginRefresh = "1";			
			onDone();
			return mServer;
		}
		else {
			alarm(errorMessage, getCurrentFocus());
			return null;
		}
	}
	
    /**
     * Hides the keyboard, draws a fresh random ServerId for this save and runs settingTask
     * asynchronously, so getServerEditText returns before the record is written.
     */
    private void onDone()
    {
    	//Hide soft keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(serverNameEditText.getWindowToken(), 0);    	
		ServerId = UUID.randomUUID().toString();
		settingTask task = new settingTask();
		task.execute();	
    }

	//if the server id is not the same, clear the cache directory
    public void checkServer(String serverID) {
    	// Reads the last server id from the qfile_preferences file; when the given id differs,
    	// stores the new one with a synchronous commit and deletes each direct entry of the app
    	// cache directory. A second call with the same id does nothing.
    	String compare = getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).getString("serverID", "");
    	
    	if (!serverID.toString().equals(compare.toString())) {
    		getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).edit().putString("serverID", serverID).commit();
    	
    		File cache = getCacheDir();
    		File[] files = cache.listFiles();
    		
    		for(File f:files)
    			f.delete();
    	}    	
    }

	private void showMessageAlarm(String title, String message, View v) {
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(title)
		.setMessage(message)
	    .setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.dismiss();
	        }
	    })
		.create()
		.show();
	}
	
	//when user click ok, delete this server setting information
	private void deleteServerConfirm() {
	    	showDeleteServerConfirmAlarm();
	}
	
	/**
	 * Deletes the record by the static settingId when OK is pressed, then finishes with RESULT_OK;
	 * Cancel only closes the dialog.
	 */
	private void showDeleteServerConfirmAlarm() {
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(mServer.getName())
		.setMessage(getResources().getString(R.string.confrimDelete))
	    .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	          	mCvalueToDbForEditServer.deleteSettings(settingId);
	          	Toast.makeText(EditServer.this, getResources().getString(R.string.deleteDone), Toast.LENGTH_LONG).show();
	            dialog.dismiss();
	            setResult(Activity.RESULT_OK);
	            finish();
	        }
	    })
	    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.dismiss();
	        }
	    })
		.create()
		.show();
	}
	
	private OnClickListener deleteEvent = new OnClickListener(){
	    public void onClick(View v) {
			deleteServerConfirm();
	    }
	};
	
	String mTempPassword = "";
	/**
	 * Validation errors appear as a dialog and a successful save finishes the activity, so nothing
	 * is done here with the returned Server.
	 */
	private OnClickListener doAddEvent = new OnClickListener(){
	    public void onClick(View v) {
	    	getServerEditText();
	    }
	};
	
	/**
	 * Every touch action sets the text white; returning false lets the button still handle the
	 * event, so clicks are delivered.
	 */
	private OnTouchListener buttonOnTouch = new OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			Button touchedButton = (Button)v.findViewById(v.getId());
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					touchedButton.setTextColor(Color.WHITE);
					break;
				default:
					touchedButton.setTextColor(Color.WHITE);
					break;
			}
			return false;
		}
	};

	
    private OnClickListener backEvent = new OnClickListener(){
        public void onClick(View v) {
    		// RESULT_CANCELED tells the caller that this path saved nothing.
    		EditServer.this.setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };

    
    //Switch the default port when SSL is toggled
    private OnCheckedChangeListener portChange =new OnCheckedChangeListener(){
		// Any port the user typed is overwritten whenever the box is toggled.
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			
			if(isChecked){			
				editPort.setText(SSLON);
						
			}else{
				editPort.setText(SSLOFF);
				
			}			
		}    	
    };


	/**
	 * Saves the collected fields: shows a spinner on the UI thread, writes on a background thread,
	 * then returns the setting id and finishes the activity.
	 */
	@SuppressWarnings("deprecation")
	public class settingTask extends AsyncTask<Integer, Integer, Integer> {
		ProgressDialog mDialog = null;
	    @Override
	    protected void onPreExecute() {
	    	mDialog = new ProgressDialog(EditServer.this);
	    	mDialog.setMessage(getResources().getString(R.string.Progressing));
	    	// The spinner is cancelable, but dismissing it does not stop the task, which still
	    	// writes and finishes the activity.
	    	mDialog.setCancelable(true);
	    	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	if (mDialog != null && !isFinishing()) {
	    			mDialog.show();
	    	}
	    }

	    @Override
	    protected Integer doInBackground(Integer... urls) {
            // The timestamp uses the device's default locale and time zone in yyyy-MM-dd HH:mm:ss
            // form.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("oriServerName",oriServerName);
            data.put("oriServerHost",oriServerHost);
            data.put("oriUsername",oriUsername);
            data.put("serverName",serverName);
            data.put("serverHost",serverHost);
            data.put("userName",userName);
            data.put("port",port);
            data.put("userPassword",userPassword);
            data.put("useSSL",useSSL);
            data.put("rememberPassword",rememberPassword);
            data.put("formattedDate",formattedDate);
            data.put("ServerId",ServerId);
            // the form has no model, port-mode or cloud fields: store the typed port as given
            data.put("ServerModelName", "");
            data.put("ServerDisplayModelName", "");
            data.put("key_is_use_autoport", "0");
            data.put("key_user_input_internal_port", port);
            data.put("key_user_input_external_port", "");
            data.put("key_user_input_port_mode", "0");
            data.put("key_is_ssl_stored", "0");
            data.put("key_my_qnap_cloud_nas", mycloudnas);
            data.put("key_ddns", ddns);
            // The returned id is written back to the static settingId so onPostExecute can return
            // it; getmAddServer then decides the result code.
            settingId = mCvalueToDbForEditServer.insertUpdateSettings(settingId, data);
            mAddServer = mCvalueToDbForEditServer.getmAddServer();
	    	return 0;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    }

		@SuppressWarnings({ "deprecation", "unused" })
		@Override
	    protected void onPostExecute(Integer result) {
	    	if (mDialog != null && !isFinishing())
	    		mDialog.dismiss();
    		Bundle b = new Bundle();
        	b.putInt("FIELD_SETTINGS_ID", settingId);
        	Intent intent = new Intent();
        	intent.putExtras(b);
        	// An update returns RESULT_OK; an add returns code 1, the value of
        	// Activity.RESULT_FIRST_USER; both carry FIELD_SETTINGS_ID.
        	if(!mAddServer)
 	           EditServer.this.setResult(Activity.RESULT_OK,intent);
        	else
 	           EditServer.this.setResult(1,intent);
            
	        EditServer.this.finish();
	    }
	}
}
