/*
 * Scans the local network for servers over UDP and lists the ones that answer, so the user can
 * pick one or add one by hand. onCreate starts a UDPControllPoint whose packet callback passes
 * each packet to a background HandlerThread. There the packet is parsed into a Server and added to
 * the shared serverList unless its preamble is already listed, and the main-thread
 * updateServerListHandler is then asked to rebuild the adapter data. A 10-second timer shows the
 * not-found views if nothing arrived, and reScan stops the scan, clears every list and starts
 * again. Tapping a server or the add button opens EditServer for a result, which this screen hands
 * back to its caller.
 */
package com.zendavel.login.servermanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.login.common.CommonActivity;
import com.zendavel.login.common.CommonFunctions;
import com.zendavel.login.common.LogFlag;
import com.zendavel.login.mediacenter.component.AutoScanAdapter;
import com.zendavel.common.udpsearch.PacketReceivedEvent;
import com.zendavel.common.udpsearch.PacketReceivedEventParam;
import com.zendavel.common.udpsearch.UDPControllPoint;
import com.zendavel.login.udp.util.Protocols;
import com.zendavel.login.vo.Server;
import com.zendavel.common.udpsearch.ServerDeviceItem;

import java.util.ArrayList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import java.util.HashMap;

import org.cybergarage.upnp.UPnP;

public class SearchLocalServerList extends CommonActivity {
	/**
	 * Request code for both EditServer launches; onActivityResult reacts only to this code.
	 */
	public static final int REQUESTCODE_ADDSERVERFROMSERVERSEARCH= 0;
	public static final int DIALOG_CONFIRM_GOTOCONFIGURE = 1;
	
	/**
	 * Static, so it holds the most recently created instance of this activity.
	 */
	public static Context m_context = null;
	/**
	 * Main-thread handler that runs waitResultRunnable after each scan starts.
	 */
	private Handler handler = new Handler();

	/**
	 * Shared by the parse thread, which adds entries, and the main thread, which reads and clears
	 * them; both lock on the list itself. It stays null until the first packet with command id 1
	 * is parsed.
	 */
	private ArrayList<Server> serverList = null;
	/**
	 * Rebuilt together with mScannedServers on every update; each map holds the keys ItemTitle and
	 * ItemHost.
	 */
	ArrayList<HashMap<String, Object>> mFolderTitleList = null;
	UDPControllPoint udpControllPoint = null;
	private ListView listView = null;
	AutoScanAdapter mServerListAdapter = null;
	/**
	 * Data behind AutoScanAdapter; it is cleared and refilled in place so the adapter keeps the
	 * same list object.
	 */
	ArrayList<QCL_Server> mScannedServers = new ArrayList<QCL_Server>();
	private TextView emptyTextView = null;
	Handler createhandler = new Handler();
	private HandlerThread mParsePacketHandlerThread = null;
	private android.os.Handler mParsePacketHandler = null;
	private RelativeLayout mProgressLayout;
	ImageView serverNotFoundImageView;
	TextView serverNotFoundTextView;
	
    /**
     * Fallback admin port used when a packet carries no positive port tag.
     */
    public static final int DEFAULT_ADMIN_WEB_PORT = 8080;
    /**
     * Last server tapped in the list; onCreateDialog reads it for the dialog title.
     */
    Server serverSelected = null; // 目前選取的 NAS
    private String webURLString ="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		setContentView(R.layout.qnap_login_activity_search_local_server_list);

		UPnP.setEnable(9);

		Button btnBack = (Button) findViewById(R.id.backButton_sharelink);
		btnBack.setOnClickListener(backEvent);
		Button btnReflesh = (Button) findViewById(R.id.btnReflesh_autoscan);
		btnReflesh.setOnClickListener(rescanServer);
		
		mProgressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		serverNotFoundTextView = (TextView) findViewById(R.id.ServerNotFoundView);
		serverNotFoundImageView = (ImageView) findViewById(R.id.ServerNotFoundImage);
		listView = (ListView) findViewById(R.id.AutoSearchedServerListView);
		listView.setLongClickable(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setFastScrollEnabled(true);
		emptyTextView = new TextView(this);
		emptyTextView.setOnClickListener(null);
		emptyTextView.setText(" ");
		listView.addFooterView(emptyTextView, null, true);
		
		View addServerButton = findViewById(R.id.manualAddServerButton);
		addServerButton.setOnClickListener(addServerEvent);
		
		// Start in the progress state; the list and not-found views stay hidden until a server is
		// parsed or the timer fires.
		listView.setVisibility(View.GONE);
		serverNotFoundTextView.setVisibility(View.GONE);
		serverNotFoundImageView.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		//scan
		if (mParsePacketHandlerThread == null && mParsePacketHandler == null) {
			mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
			mParsePacketHandlerThread.start();
			mParsePacketHandler = new android.os.Handler(mParsePacketHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					PacketReceivedEventParam packetReceivedEventParam = (PacketReceivedEventParam) msg.obj;
					if (packetReceivedEventParam != null) {
						byte[] buf = packetReceivedEventParam.getByteArrayData();
						if (buf != null) {
							// Only command id 1 is handled; packets with any other command id are
							// dropped.
							short commandId = Protocols.getCmdHeaderCommandId(buf);
							switch (commandId) {
							case 1:
								String addriress = packetReceivedEventParam
										.getLocalAddress();

								addriress = addriress.substring(addriress.indexOf("/") + 1,
										addriress.length());

								DebugLog.log("address: " + addriress);

								byte[] bytes = new byte[1024];
								Protocols.getTagData(buf, buf.length, 1, bytes, bytes.length);
								
								// The string spans all 1024 bytes, so unused zero bytes become
								// trailing NUL characters, which trim() removes because they are
								// below ' '.
								String serverName = new String(bytes, 0, bytes.length);
								DebugLog.log("Server name: " + serverName.trim());
								String preamble = Protocols.getCmdHeaderMacAddress(buf);
								int configured = Protocols.getTagDataInt(buf,buf.length, 32);
								DebugLog.log("Server is configured: " + configured);
								
								for(int i=0;i<bytes.length;i++)
								{
									bytes[i]=0;
								}
								int port= Protocols.getTagDataInt(buf,buf.length, 53);
								
								// A missing or zero port tag, e.g. 0, falls back to 8080.
								if(port<=0)
									port=DEFAULT_ADMIN_WEB_PORT;
								
								DebugLog.log("Server port: " + port);
								
								// Servers are matched by the preamble from the packet header; a
								// matching server is not added again, but the UI update below is
								// still requested.
								boolean isExist = false;
								// The first parsed packet creates the list here, on the parse
								// thread.
								if (serverList == null) {
									serverList = new ArrayList<Server>();
								} else if (serverList.size() > 0) {
									// check if the new data is already in the list
									synchronized (serverList)
									{
										for (Server server : serverList)
										{
											if (server.getPreamble().equals(preamble))
											{
												isExist = true;
											}										
										}
									}								
								}
								
								ArrayList<byte[]> listMacAddressesBytes =Protocols.getMacAddressListInBytes(buf);	
											
								if (!isExist) {
									ServerDeviceItem SDI = new ServerDeviceItem(serverName.trim(), addriress.toString(),configured,port,listMacAddressesBytes, preamble);
									synchronized (serverList)
									{
										serverList.add(new Server(SDI.getServerName(), SDI.getLocalAddress(), SDI.getIsConfigured(), Integer.toString(SDI.getAdminPortNumber()), SDI.getPreamble()));
									}
								}
								// Sent for new and repeated servers alike; the handler runs on the
								// main thread, where the views can be touched.
								updateServerListHandler.sendEmptyMessage(0);
								break;
							}
						}
					}
				}
			};
		}
		// If creating or starting the controller throws, the scan is stopped and no timeout is
		// posted, so the progress view stays on.
		try {
			udpControllPoint = new UDPControllPoint();
			udpControllPoint.asyncStart(mPacketReceivedEvent);
			
			handler.postDelayed(waitResultRunnable, 10000);
		} catch (Exception e) {
			e.printStackTrace();
			if (udpControllPoint != null)
			{
				udpControllPoint.asyncStop();
			}
		}
	}
	
	/**
	 * Switches to the list only when at least one server exists; otherwise the current views stay
	 * until waitResultRunnable decides.
	 */
	private Handler updateServerListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (serverList != null && serverList.size() > 0)
			{
				mProgressLayout.setVisibility(View.GONE);
				serverNotFoundTextView.setVisibility(View.GONE);
    			serverNotFoundImageView.setVisibility(View.GONE);
    			listView.setVisibility(View.VISIBLE);
				updateUPNPServerListView();
			}
		}
	};
	
	/**
	 * Called by UDPControllPoint; it does no parsing itself and forwards each packet as a what-0
	 * message, which reScan can remove from the queue.
	 */
	private PacketReceivedEvent mPacketReceivedEvent = new PacketReceivedEvent() {
		@Override
		public void fire(PacketReceivedEventParam packetReceivedEventParam) {
			if (packetReceivedEventParam != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					msg.what = 0;
					msg.obj = packetReceivedEventParam;
					if (mParsePacketHandler != null) {
						DebugLog.log("mParsePacketHandler.sendMessage()");
						mParsePacketHandler.sendMessage(msg);
					}
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		if (udpControllPoint != null)
		{
			udpControllPoint.asyncStop();
			udpControllPoint = null;
		}

		if (mParsePacketHandler != null) {
			if (mParsePacketHandlerThread != null) {
				mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
				HandlerThread destroyThread = mParsePacketHandlerThread;
				mParsePacketHandlerThread = null;
				destroyThread.getLooper().quit();
			}
		}	

		super.onDestroy();

	}
	/**
	 * Fires 10 seconds after a scan starts; with no servers it shows the not-found views and stops
	 * the scan, while with servers found the scan keeps running.
	 */
	private Runnable waitResultRunnable = new Runnable() {
		public void run() {
			if (serverList==null||serverList.isEmpty()) {
				listView.setVisibility(View.GONE);
				mProgressLayout.setVisibility(View.GONE);
				serverNotFoundTextView.setVisibility(View.VISIBLE);
				serverNotFoundImageView.setVisibility(View.VISIBLE);
				if (udpControllPoint != null) {
					udpControllPoint.asyncStop();
				}
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The wake lock is held only while the screen is in the foreground and is released in
		// onPause.
		CommonFunctions.acquireWakeLock(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonFunctions.releaseWakeLock();
		System.gc();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On activity result.
	 * 
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param imageReturnedIntent
	 *            the returned intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// EditServer results RESULT_OK (-1) and 1 are both passed back with the same intent and
		// close this screen; any other result code keeps it open.
		if (requestCode == REQUESTCODE_ADDSERVERFROMSERVERSEARCH){
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK, imageReturnedIntent);
				finish();
				break;
			}
			if (resultCode == 1){
				setResult(1, imageReturnedIntent);
				finish();
			}
				
		}
	}

	/**
	 * Opens EditServer with an empty serverID, and its result comes back through onActivityResult.
	 */
	private View.OnClickListener addServerEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LogFlag.i("Status", "Add server");
			Intent intent = new Intent();
			intent.setClass(SearchLocalServerList.this, EditServer.class);
			intent.putExtra("server", SelServer);
			Bundle bundle = new Bundle();
			bundle.putString("serverID", "");
			intent.putExtras(bundle);
			startActivityForResult(intent,REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
		}

	};
	

	/**
	 * Back event.
	 */
	private View.OnClickListener backEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back is routed through onKeyDown with a null event; if that throws a
			// NullPointerException, the activity is finished directly.
			try {
				SearchLocalServerList.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} catch (NullPointerException e) {
				SearchLocalServerList.this.finish();
			}
		}
	};

	private View.OnClickListener rescanServer = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			reScan();
		}
	};
	
	/**
	 * reScan the server in LAN.
	 */
	private void reScan()
	{
		// The old scan, pending timeout, queued packets and pending UI updates are all cancelled
		// before the lists are cleared, so nothing from the previous scan can refill or time out
		// the new one.
		listView.setVisibility(View.GONE);
		serverNotFoundTextView.setVisibility(View.GONE);
		serverNotFoundImageView.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		if (udpControllPoint != null){
			udpControllPoint.asyncStop();
		}
		
		if (handler != null){
			handler.removeCallbacks(waitResultRunnable);
		}
		if (mParsePacketHandler != null)
		{
			mParsePacketHandler.removeMessages(0);
		}
		if (updateServerListHandler != null)
		{
			updateServerListHandler.removeMessages(0);
		}
		if (serverList != null && serverList.size() > 0)
		{
			synchronized (serverList)
			{
				serverList.clear();
			}
		}
		if (mFolderTitleList != null && mFolderTitleList.size() > 0)
		{
			mFolderTitleList.clear();
		}
		// Clearing in place and notifying the adapter empties the visible list while the new scan
		// runs.
		mScannedServers.clear();
		if (mServerListAdapter != null)
		{
		    mServerListAdapter.notifyDataSetChanged();
		}
		
		// try to scan the server again
		try {
			// Each rescan uses a fresh controller with the same packet callback and restarts the
			// 10-second timeout.
			udpControllPoint = new UDPControllPoint();
			udpControllPoint.asyncStart(mPacketReceivedEvent);
			handler.postDelayed(waitResultRunnable, 10000);
		} catch (Exception e) {
			if (udpControllPoint != null){
				udpControllPoint.asyncStop();
			}
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Update UPNP server list view.
	 */
	private void updateUPNPServerListView()
	{
		// Called only from updateServerListHandler after serverList is known to be non-empty. Both
		// row lists are rebuilt from serverList under its lock, in the same order, so adapter
		// positions match serverList indexes.
		if (listView != null)
		{	
			if (mFolderTitleList == null)
			{
				mFolderTitleList = new ArrayList<HashMap<String, Object>>();
			}else {
				mFolderTitleList.clear();
			}
			mScannedServers.clear();
			synchronized (serverList)
			{
				for (Server server : serverList)
				{
					HashMap<String, Object> folderMap = new HashMap<String, Object>();			
					folderMap.put("ItemTitle",server.getName());
					folderMap.put("ItemHost", server.getHost());
					mFolderTitleList.add(folderMap);
					QCL_Server scanned = new QCL_Server();
					scanned.setName(server.getName());
					scanned.setHost(server.getHost());
					mScannedServers.add(scanned);
				}
			}	
			
			// The adapter is created on the first update only; later updates just notify it,
			// because mScannedServers is refilled in place.
			if (mServerListAdapter == null)
			{
				
				mServerListAdapter = new AutoScanAdapter(this, mScannedServers);
				mServerListAdapter.setClickItemNotifyHandler(clickServerItemHandler);
				listView.setAdapter(mServerListAdapter);
			}
			else
			{
				mServerListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The adapter reports the tapped position in arg1, which is used directly as a serverList
	 * index; a position past the end, e.g. 3 with two servers, is ignored.
	 */
	public Handler clickServerItemHandler = new Handler (){
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
			
			int position = msg.arg1;
			DebugLog.log("position: " + position);
			if (serverList != null && position < serverList.size())
			{
				serverSelected = serverList.get(position);
				if(!(serverSelected == null))
				{
					// The chosen server reaches EditServer through its static setters, and
					// serverID "UPNP" marks the scanned-server case, unlike the empty serverID of
					// the add button.
					EditServer.setServerInformation(serverSelected);
					EditServer.setModifyServerInformation(serverSelected);
					
					Intent i = new Intent();
					i.setClass(SearchLocalServerList.this, EditServer.class);
					i.putExtra("server", SelServer);
					Bundle bundle = new Bundle();
					bundle.putString("serverID", "UPNP");
					i.putExtras(bundle);
					startActivityForResult(i,REQUESTCODE_ADDSERVERFROMSERVERSEARCH);	
				}
			}								
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_CONFIRM_GOTOCONFIGURE:
			if (serverSelected != null )
			{
				builder.setTitle(serverSelected.getName()).setMessage(getResources().getString(R.string.str_configure))
					.setCancelable(false).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                Uri uri = Uri.parse(webURLString);
		            			Intent it=new Intent(Intent.ACTION_VIEW, uri);		            			
		            			it.putExtra("server",SelServer);
		            			startActivity(it);
		            			finish();
				           }
				     }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				     });
				dialog = builder.create();
			}
			else 
			{
				dialog = null;
			}
			break;

		default:
			dialog = null;
			break;
		}

		return dialog;
	}
}
