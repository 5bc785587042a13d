/*
 * Runs a login to a stored server for an Android activity and reports the outcome to a
 * LoginEventListener as LOGIN_SUCCESS, LOGIN_FAIL or LOGIN_CANCEL. NASLogin runs session
 * acquisition on a worker thread, while progressDialogHandler shows and removes the progress
 * dialog on the main thread. After a failure, or when the user asks, dialogs let the user pick
 * another connection type (each list row maps to a doSelectConnectType in mSelectMap), re-enter
 * credentials, or accept a changed LAN IP. NASLoginWithUDP also listens for UDP packets, which are
 * parsed on a HandlerThread: a packet with the server's MAC from an unknown address is recorded as
 * newIP. One ErrorHandlingContext carries cancellation, the error code and timing through every
 * step.
 */
package com.zendavel.login.common.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.com.qgetpro.R;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import com.zendavel.common.udp.protocol.Protocols;
import com.zendavel.common.udpsearch.PacketReceivedEvent;
import com.zendavel.common.udpsearch.PacketReceivedEventParam;
import com.zendavel.common.udpsearch.UDPControllPoint;
import com.zendavel.com.qgetpro.login.common.SystemConfig;
import com.zendavel.login.controller.AuthController;
import com.zendavel.login.controller.ServerController;
import com.zendavel.common.errorhandling.ErrorHandlingContext;
import com.zendavel.login.interfaces.CvalueToDbForNasLoginHandle;
import com.zendavel.login.onlyappmaintain.WriteToDBMachineForNasLoginHandle;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.login.vo.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds per-login state shared by the worker thread, the parse thread and the main-thread dialogs.
 * The constructor creates two Handlers, and the progress handler only acts when bound to the main
 * looper, so the object must be built on the main thread with an Activity as context.
 */
public class NASLoginHandle {

	/**
	 * Result codes handed to LoginEventListener.loginFinished by every exit path of the dialogs
	 * and the worker.
	 */
	public static final int LOGIN_SUCCESS = 50;
	public static final int LOGIN_FAIL = 51;
	public static final int LOGIN_CANCEL = 52;
	public static final int showconfirmdlg =1;
	/**
	 * These equal the literal map keys that createConnectionDialog gives to SimpleAdapter for the
	 * two row text views.
	 */
	private static final String LOGIN_HOST_NAME_INFO = "host_name";
	private static final String LOGIN_METHOD = "login_method";
	LoginEventListener loginListener;
	/**
	 * Session of the latest attempt. NASLogin replaces it with an empty Session first, and the
	 * worker replaces it with the acquired one only if that attempt is still the current one.
	 */
	Session newSession;
	private AlertDialog loginDialog = null;
	/**
	 * Thread and handler that parse UDP packets off the main thread. They are created once in the
	 * constructor and torn down by stopUDPthread.
	 */
	private HandlerThread mParsePacketHandlerThread = null;
	private Handler mParsePacketHandler = null;
	/**
	 * Shared by every attempt, so cancel, reset and the error code here always refer to the
	 * current login.
	 */
	private ErrorHandlingContext mErrorHandlingContext = new ErrorHandlingContext();
	
	private View view = null;
	EditText userNameEditText = null;
	EditText userPasswordEditText = null;
	private Dialog editdialog = null;
	AlertDialog ipchangedialog = null;
	Boolean mHostIsLan = false;
	/**
	 * Written by the packet parser and read by showIPchangeDlg. newIP stays empty unless a packet
	 * from this server's MAC arrived from an address not in its local IP list.
	 */
	boolean useNewIP = true;
	AlertDialog alertChoiceDlg = null;
	Server selServer;
	String newIP = "";
	private Context mContext;
	/**
	 * Bound to the constructing thread's looper. It only schedules waitResultRunnable, the 30 s
	 * cut-off for UDP listening.
	 */
	private Handler handler = new Handler();
	UDPControllPoint udpControllPoint = null;
	/**
	 * Maps a row position in the connection chooser to its action. It is filled in the same order
	 * as the rows, so position N runs the N-th entry.
	 */
	private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<Integer, doSelectConnectType>();
	TextView mTextViewConnectionType = null;
	TextView mTextViewConnectTo = null;
	private long mStartTime = 0;
	private long mEndTime = 0;
	/**
	 * Volatile so the worker's loginThread == this test sees a newer attempt started on another
	 * thread, and a superseded worker drops its result.
	 */
	private volatile Thread loginThread;
	/**
	 * Lower-case substrings searched in host and cloud names to decide which connection rows and
	 * which login route apply.
	 */
	public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";
	public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";
	
	private CvalueToDbForNasLoginHandle mCvalueToDbForNasLoginHandle;
	
	/**
	 * Keeps the context and server, routes status callbacks from the error context to the progress
	 * dialog, and starts the UDP parse thread. The context is cast to Activity in several places,
	 * so it has to be one.
	 */
	public NASLoginHandle(Context ctx, Server server) {
		mContext = ctx;
		selServer = server;
		mErrorHandlingContext.setLoginStatusListener(new LoginServerStatusListener());
		
		// create HandlerThread and Handler
		if(mParsePacketHandlerThread == null && mParsePacketHandler == null){
			mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
			mParsePacketHandlerThread.start();
			// Runs on the parse thread. Each message carries a PacketReceivedEventParam that
			// mUDPPacketReceivedEvent posted with what = 0.
			mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()){
				@Override
				public void handleMessage(Message msg) {
					PacketReceivedEventParam param = (PacketReceivedEventParam) msg.obj;
					if( param == null ) {
						return;
					}
					byte[] buf = param.getByteArrayData();
					if( buf == null ) {
						return;
					}
					String address = param.getLocalAddress();
					// Drops everything up to and including the first "/", so "/a.b.c.d" becomes
					// "a.b.c.d". With no "/", indexOf gives -1 and substring(0) keeps the whole
					// string.
					address = address.substring(address.indexOf("/") + 1, address.length());
					DebugLog.log("address: " + address);
					
					// The MAC is read from the packet's command header, and its dashes are turned
					// into colons so it can be compared case-insensitively with getMAC0.
					String mac = Protocols.getCmdHeaderMacAddress(buf);
					
					mac = mac.replaceAll("-", ":");
					// Packets from other devices are ignored, so only the selected server can
					// change newIP.
					if( selServer.getMAC0().compareToIgnoreCase(mac) == 0 )
					{
						newIP = "";
						useNewIP = false;
						boolean bChange=true;
						// The sender's address counts as new only if it matches none of the values
						// in the server's local IP map.
						for (Map.Entry<String, String> entry : selServer.getLocalIP().entrySet()){
							if (entry.getValue().equals(address)){
								bChange=false;
								break;
							}
						}
						// The server still answers on a known address, so there is nothing to
						// offer and the listener is stopped at once.
						if (bChange==false){
							if (udpControllPoint != null){
								udpControllPoint.asyncStop();
								udpControllPoint = null;
							}
							return;
						}
						// A new address is kept both here, for showIPchangeDlg, and in the error
						// context.
						useNewIP = true;
						newIP = address;
						if (mErrorHandlingContext != null){
							mErrorHandlingContext.setNewIP(newIP);
						}
						DebugLog.log("!!!!!! get new IP " + newIP);
					}
				}			
			};
		}
		
		//create cvalue database machine.
		mCvalueToDbForNasLoginHandle = new CvalueToDbForNasLoginHandle();
		// Credential writes from the edit dialogs go through this object to the registered
		// database writer.
		mCvalueToDbForNasLoginHandle.register(new WriteToDBMachineForNasLoginHandle(mContext));
	}

	/**
	 * Guarded so that repeated calls cancel the shared context only once.
	 */
	public void cancel() {
		if (!mErrorHandlingContext.isCancelled()){
			mErrorHandlingContext.cancel();
		}
	}
	
	public int getErrorCode() {
		return mErrorHandlingContext.getErrorCode();
	}
	
	public long getLoginProcessTime() {
		return mErrorHandlingContext.getLoginProcessTime();
	}
	
	/**
	 * Stops the UDP listener and quits the parse looper. Messages still queued are dropped, and
	 * fire() drops later packets because the handler field becomes null. The method can be called
	 * repeatedly because it nulls each field it tears down.
	 */
	public void stopUDPthread() {
		if (udpControllPoint != null){
			udpControllPoint.asyncStop();
			udpControllPoint = null;
		}

		if( mParsePacketHandler != null && mParsePacketHandlerThread != null ) {
			mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
			mParsePacketHandler = null;
			HandlerThread handlerThread = mParsePacketHandlerThread;
			mParsePacketHandlerThread = null;
			handlerThread.getLooper().quit();
		}
	}

	/**
	 * Reports LOGIN_CANCEL with the current session. The message, string id, flag and view
	 * arguments do not affect what it does.
	 */
	private void alarm(LoginEventListener listener, String str, int stringID, boolean boolKill, View viewIn) {
		if (listener != null) {
			listener.loginFinished(NASLoginHandle.LOGIN_CANCEL, newSession, mErrorHandlingContext);
		}
	}
	
	/**
	 * On a new thread it shows the progress dialog, asks AuthController to enable the file service
	 * for newSession, and then reports LOGIN_SUCCESS whatever happened. Callers have to read any
	 * error from the context.
	 */
	public void enableWFM(final LoginEventListener listener){
		Thread t = new Thread(){
			public void run(){
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
				
				AuthController.enableFileStation(newSession, mErrorHandlingContext);
				
				listener.loginFinished(NASLoginHandle.LOGIN_SUCCESS, newSession, mErrorHandlingContext);
			}
		};
		t.start();
	}

	/**
	 * OK starts enableWFM. Cancel removes newSession from SessionManager and reports LOGIN_CANCEL.
	 * Either way the listener hears exactly once from this dialog.
	 */
	protected void showWFSEnableConfirmDlg(final LoginEventListener listener, Server server, final String message){
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mContext)
				.setMessage(message)
				.setPositiveButton(mContext.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					enableWFM(listener);
				}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            	SessionManager.getSingletonObject().removeSession(newSession);
	            	listener.loginFinished(NASLoginHandle.LOGIN_CANCEL, newSession, mErrorHandlingContext);
	            }
	            }).create().show();
			}
		});
	}
	
	/**
	 * Item 0 opens the connection chooser and item 1 opens the credential dialog. The back key
	 * ends the login with LOGIN_CANCEL.
	 */
	protected void showConnectErrorDlg(final LoginEventListener listener, Server server){
		Server serverNew=server;
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CharSequence[] items = {mContext.getResources().getString(R.string.str_other_connection),mContext.getResources().getString(R.string.str_edit_user_pwd)};
				AlertDialog.Builder choice = new AlertDialog.Builder(mContext);
				choice.setTitle(mContext.getResources().getString(R.string.str_connect_fail_recommend_you_use_other_connection));
				choice.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						switch (item) {
						case 0:
							showSelectConnectDlg(listener, serverNew);
							break;
						case 1:
							showEditUserPsdDlg(listener, serverNew);
							break;
						}
					}
				});
				
				choice.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) { 
						DebugLog.log("onKey() called");
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							//exit login status
							if (listener != null) {
								listener.loginFinished(NASLoginHandle.LOGIN_CANCEL, newSession, mErrorHandlingContext);
							}
						}

						// Returning false leaves the key to the dialog's default handling after
						// the dismiss and the callback above.
						return false; 
					}
				}); 
				
				AlertDialog alertDlg = choice.create();
				alertDlg.show();
			}
		});
	}
	
	/**
	 * Asks whether to use newIP. Yes adds it to the local IP map, clears both connect lists and
	 * logs in straight to that address. No clears useNewIP and either shows the chooser or ends
	 * the login with LOGIN_FAIL.
	 */
	protected void showIPchangeDlg(final LoginEventListener listener, Server server){
		final Server serverNew=server;
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getResources().getString(R.string.str_ip_change_detected_whether_to_connect_with_the_new_ip, newIP))
					   .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   dialog.dismiss();
							   // newIP is put in the map only if the parser set it. The login
							   // below still uses newIP even when it is empty.
							   if (useNewIP && !newIP.equals("")){
								   serverNew.getLocalIP().put(newIP, newIP);
							   }
							   serverNew.CleanAlreadyConnectList();
							   serverNew.CleanConnectList();
							   // The fourth argument, 1, matches the value the LAN-IP chooser
							   // entry gives to setLoginFirstPriority.
							   IPInfoItem LanItem = new IPInfoItem(newIP, selServer.getPort(), -1, 1, 1, true);
							   NASLogin(listener, serverNew, LanItem, mErrorHandlingContext, false);
						   }
					   }).setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
							   useNewIP =false;
							   dialog.dismiss();
							   // With more than one entry in the connect list there are other
							   // routes to offer. Otherwise the login is finished as failed.
							   if (serverNew.GetConnectList().size()>1){
								   //other connect types
								   showSelectConnectDlg(listener, serverNew);
							   } else {
								   if (listener != null){
									   listener.loginFinished(NASLoginHandle.LOGIN_FAIL, newSession, mErrorHandlingContext);
								   }
							   }
						   }
					   });
					   builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) { 
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									//exit login status
									if (listener != null) {
										listener.loginFinished(NASLoginHandle.LOGIN_CANCEL, newSession, mErrorHandlingContext);
									}
								}

								return false; 
							}
						}); 
					   
					   AlertDialog alert = builder.create();
					   alert.show();
			}
		});
	}
	
	/**
	 * Credential dialog shown when the login fails with error code 3. The username is prefilled
	 * from selServer and the password starts empty. OK retries the login and Back cancels it.
	 */
	protected void showEditUserPsdDlg(final LoginEventListener listener, Server server){
		
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.edit_user_psd, null); 
				// Only one credential dialog exists at a time. A dialog still open is dismissed
				// before the new one is built.
				if (editdialog != null){
					editdialog.dismiss();
					editdialog = null;
				}
				editdialog = new Dialog(mContext);
				editdialog.setContentView(layout);
				editdialog.setTitle(mContext.getResources().getString(R.string.wrongUsernameorPassword));
				userNameEditText = (EditText) editdialog.findViewById(R.id.user_name_edit);		 		 		
				userPasswordEditText = (EditText) editdialog.findViewById(R.id.userPWD_edit);
				Button manual_ok_button = (Button) editdialog.findViewById(R.id.manual_ok_button);
				userNameEditText.setText(selServer.getUsername());
				userPasswordEditText.setText("");

				manual_ok_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String errmsg = "";
						String newUserName = "";
						String newPassword = "";
						boolean checked = true;
						// An empty username fails the check and adds to errmsg. An empty password
						// is accepted as "", and errmsg only gains the password text when the
						// password view is missing.
						if (userNameEditText != null && String.valueOf(userNameEditText.getText()).length() > 0) {
							newUserName = String.valueOf(userNameEditText.getText());
						} else {
							errmsg = errmsg + mContext.getResources().getString(R.string.noUsername) + "\n";
							checked = false;
						}
						if (userPasswordEditText != null) {
							if (String.valueOf(userPasswordEditText.getText()).length() > 0 ) {
								newPassword = String.valueOf(userPasswordEditText.getText());
							} else {
								newPassword = "";
							}
						} else {
							errmsg = errmsg + mContext.getResources().getString(R.string.noPassword) + "\n";
							checked = false;
						}
						
						//add password to database
						mCvalueToDbForNasLoginHandle.writeDataToDB(server, newUserName, newPassword);
						
						editdialog.dismiss();
						// On success both selServer and the stored copy from ServerController get
						// the new credentials. The stored copy is skipped if no server with this
						// ID is stored.
						if (checked) {
							selServer.setUsername(newUserName);
							selServer.setPassword(newPassword);
							//update password
							ServerController controller = CommonResource.getServerController();
							Server sOld = controller.getServer(selServer.getID());
							if (sOld != null) {
								sOld.setUsername(newUserName);
								sOld.setPassword(newPassword);
								controller.updateServer(selServer.getID(), sOld);
							}
							if (mErrorHandlingContext != null){
								// reset clears the previous failure, and clearing both connect
								// lists lets the retry start from scratch instead of skipping
								// routes already tried.
								mErrorHandlingContext.reset();
							}
							selServer.CleanAlreadyConnectList();
							selServer.CleanConnectList();
							NASLogin(listener, selServer, new IPInfoItem(), mErrorHandlingContext, false);

						} else {
							// A failed check ends the login through alarm, which reports
							// LOGIN_CANCEL.
							alarm(listener, errmsg, R.string.str_ok, false, view);
						}
					}
				});

				editdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) { 
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							//exit login status
							if (listener != null) {
								listener.loginFinished(NASLoginHandle.LOGIN_CANCEL, newSession, mErrorHandlingContext);
							}
						}

						return false; 
					}
				}); 
				// A dialog must not be shown for an activity that is finishing.
				if((Activity)mContext != null && !((Activity)mContext).isFinishing()) {
					editdialog.show();
				}
			}
		});
	
	} 
	
	/**
	 * Clears the position map before the chooser rebuilds it on the UI thread, so no earlier
	 * entries remain.
	 */
	protected void showSelectConnectDlg(final LoginEventListener listener, Server server){
		// initialize connect type
		mSelectMap.clear();
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				createConnectionDialog();
			}
		});
	}

	/*
	 * show or dismiss the login progress dialog on the main thread
	 */
	
	private static final int PROGRESS_DIALOG_SHOW = 1;
	private static final int PROGRESS_DIALOG_DISMISS = 2;
	private static final int PROGRESS_DIALOG_SHOW_NO_CHOICES_CONNECTION = 3;
	/**
	 * Main-thread handler that owns loginDialog. SHOW builds the progress dialog with an "other
	 * connection" button, SHOW_NO_CHOICES builds it without that button, and DISMISS closes it and
	 * stops UDP listening. Messages handled off the main looper do nothing.
	 */
	private Handler progressDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                switch(msg.what) {
                    case PROGRESS_DIALOG_SHOW: {
                        // Any progress or chooser dialog already showing is replaced, so at most
                        // one loginDialog is visible.
                        if(loginDialog != null && loginDialog.isShowing()) {
                            loginDialog.dismiss();
                            loginDialog = null;
                        }
                        
                        View view = View.inflate(mContext, R.layout.widget_login_dialog, null);
                        
                        String loginString = String.format(mContext.getResources().getString(R.string.str_ConnectTo), selServer.getName()); 
                        
                        mTextViewConnectTo = (TextView)view.findViewById(R.id.textView_Loading);
                        mTextViewConnectTo.setText(loginString);
                        
                        Button buttonUseOtherConnection = (Button) view.findViewById(R.id.button_UseOtherConnection);
                        // Switching connection cancels the running attempt and replaces this
                        // dialog with the chooser.
                        buttonUseOtherConnection.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								createConnectionDialog();
							}

                        });
                        
                        Button buttonCancel = (Button) view.findViewById(R.id.button_Cancel);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancel tears everything down in order: UDP listening, the shared
								// context (cancelled on a separate thread), the worker, the dialog
								// and the session. Only then does it report LOGIN_CANCEL.
								stopUDPthread();
								
								if (mErrorHandlingContext != null) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											mErrorHandlingContext.cancel();
										}
									}).start();
								}
								loginThread.interrupt();
								
								if (loginDialog != null && loginDialog.isShowing()) {
	                                loginDialog.dismiss();
	                                loginDialog = null;
	                            }
								
								// release memory resource - session
								if(newSession != null) {
									SessionManager.getSingletonObject().removeSession(newSession);
								}
								
								loginListener.loginFinished(NASLoginHandle.LOGIN_CANCEL, newSession, mErrorHandlingContext);
							}
                        });
                        
                        // Kept in a field so LoginServerStatusListener can replace this
                        // "preparing" text with the connection type the worker is currently
                        // trying.
                        mTextViewConnectionType = (TextView)view.findViewById(R.id.textView_ConnectionType);
                        mTextViewConnectionType.setText(mContext.getResources().getString(R.string.str_preparing));
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(false);
                        
                        // The dialog is shown only for a live activity. Otherwise loginDialog
                        // stays null, and later dismiss requests find nothing to close.
                        if(mContext != null && (Activity)mContext != null && !((Activity) mContext).isFinishing()) {
                        	loginDialog = builder.setView(view).show();
                        }
                        
                        break;
                    }
                    case PROGRESS_DIALOG_DISMISS: {
                        // Stopping UDP here means listening for IP changes ends as soon as any
                        // attempt's result arrives, not only on the 30 s timeout.
                        stopUDPthread();
                        
                        if(loginDialog != null && loginDialog.isShowing()) {
                            loginDialog.dismiss();
                        } 
                        loginDialog = null;
                        break;
                    }
                    // Used for a first login. It has the same layout and cancel steps as SHOW, but
                    // the other-connection button is hidden and the context is cancelled on this
                    // thread.
                    case PROGRESS_DIALOG_SHOW_NO_CHOICES_CONNECTION: {
                        if(loginDialog != null && loginDialog.isShowing()) {
                            loginDialog.dismiss();
                            loginDialog = null;
                        }
                        
                        View view = View.inflate(mContext, R.layout.widget_login_dialog, null);
                        
                        String loginString = String.format(mContext.getResources().getString(R.string.str_ConnectTo), selServer.getName()); 
                        
                        mTextViewConnectTo = (TextView)view.findViewById(R.id.textView_Loading);
                        mTextViewConnectTo.setText(loginString);
                        
                        Button buttonUseOtherConnection = (Button) view.findViewById(R.id.button_UseOtherConnection);
                        buttonUseOtherConnection.setVisibility(View.GONE);
                        
                        Button buttonCancel = (Button) view.findViewById(R.id.button_Cancel);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								stopUDPthread();
								
								if (mErrorHandlingContext != null) {
									mErrorHandlingContext.cancel();
								}
								loginThread.interrupt();
								
								if (loginDialog != null && loginDialog.isShowing()) {
	                                loginDialog.dismiss();
	                                loginDialog = null;
	                            }
								
								// release memory resource - session
								if(newSession != null) {
									SessionManager.getSingletonObject().removeSession(newSession);
								}
								
								loginListener.loginFinished(NASLoginHandle.LOGIN_CANCEL, newSession, mErrorHandlingContext);
							}
                        });
                        
                        mTextViewConnectionType = (TextView)view.findViewById(R.id.textView_ConnectionType);
                        mTextViewConnectionType.setText(mContext.getResources().getString(R.string.str_preparing));
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(false);
                        loginDialog = builder.setView(view).show();
                        
                        break;
                    }
                }
            }
        }
    };

	/**
	 * Lets callers close the progress dialog and stop UDP listening from any thread.
	 */
	public void disableProgressDialog(){
		progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
	}
	/*
	 * start the login and, when the first LAN IP is on Wi-Fi,
	 * listen for UDP packets to detect a changed LAN IP of the server
	 */
	public void NASLoginWithUDP(LoginEventListener listener, Server server, IPInfoItem connectAddr, Boolean isFirstLogin) {
		try {
			NASLogin(listener,server,connectAddr,mErrorHandlingContext,isFirstLogin);
			
			// Listening needs a MAC to match packets against and a LAN address to judge the
			// network type.
			if (!server.getMAC0().isEmpty() ) {
				String strLan = "";
				if(server.getLocalIP().size() >0 ) {
					// The loop keeps the first non-empty value in the map's iteration order. For
					// values "" then "x", strLan becomes "x".
					for (Map.Entry<String, String> entry : server.getLocalIP().entrySet()){
						if (strLan.isEmpty()) {
							strLan = entry.getValue();
						}
					}
				}
				
				if (!strLan.equals("")){
			       int connectiveType = SystemConfig.getConnectiveType(strLan);
			       // Only connective type 2 starts the listener. Any other type logs in without
			       // it.
			       if (connectiveType == 2){
					  //start UDP listener
					  if (udpControllPoint != null){
						 udpControllPoint.asyncStop();
					  }
					  if (mParsePacketHandler != null) {
						  // Parse messages still queued from an earlier listener use what = 0 and
						  // are cleared, so a stale packet cannot set newIP.
						  mParsePacketHandler.removeMessages(0);
					  }
					  udpControllPoint = new UDPControllPoint();
					  udpControllPoint.asyncStart(mUDPPacketReceivedEvent);
					  // After 30 * 1000 = 30000 ms, waitResultRunnable stops the listener and the
					  // parse thread even if no packet came.
					  handler.postDelayed(waitResultRunnable, (30*1000));
			       }
				}
			}	      
		} catch (Exception e) {
			e.printStackTrace();
			// If the login start or the listener setup throws, any listener already created is
			// stopped, so no packets arrive for a failed start.
			if (udpControllPoint != null) {
				udpControllPoint.asyncStop();
			}
		}
	}

	/**
	 * Posted 30 s after the listener starts, it ends UDP listening through stopUDPthread.
	 */
	private Runnable waitResultRunnable = new Runnable(){
		@Override
		public void run() {
			stopUDPthread();
		}
	};
	
	/**
	 * Cancels like the progress dialog's button, but closes the dialog through a DISMISS message
	 * rather than directly.
	 */
	private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			stopUDPthread();
			if (mErrorHandlingContext != null) {
				mErrorHandlingContext.cancel();
			}
			loginThread.interrupt();
			progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
			loginListener.loginFinished(NASLoginHandle.LOGIN_CANCEL, newSession, mErrorHandlingContext);
		}
	};
	
	/**
	 * Forwards each received packet to the parse thread as a what = 0 message. When stopUDPthread
	 * has already nulled the handler, the packet is dropped.
	 */
	private PacketReceivedEvent mUDPPacketReceivedEvent = new PacketReceivedEvent() {
		@Override
		public void fire(PacketReceivedEventParam e) {
			if ( e != null) {
				Message msg = Message.obtain();
				if (msg != null) {
					msg.what = 0;
					msg.obj = (PacketReceivedEventParam)e;
					if (mParsePacketHandler != null) {
						DebugLog.log("mUDPPacketReceivedEvent.sendMessage()");
						mParsePacketHandler.sendMessage(msg);
					}
				}
			}
		}
	};
	
	/**
	 * Starts a new attempt: it shows the progress dialog, cancels and supersedes any running
	 * worker, clears the cancel state and starts a worker that acquires a session. The method is
	 * synchronized so two starts cannot interleave their setup of loginThread, newSession and
	 * selServer. The worker itself runs outside the lock.
	 */
	public synchronized void NASLogin(LoginEventListener listener, Server server, final IPInfoItem connectAddr, final ErrorHandlingContext ctx, Boolean isFirstLogin) {
		if (server != null) {
			try {
				mStartTime = System.currentTimeMillis();
				
				// A first login gets the variant without the other-connection button.
				if(isFirstLogin){
					// show progress dialog without the other-connection choice
					progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW_NO_CHOICES_CONNECTION);
				}
				else{
					// show progress dialog
					progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
				}
									
				// Every caller here passes mErrorHandlingContext, so this cancels the attempt in
				// progress before resetCancel below clears the flag for the new one.
				if (ctx != null) {
					ctx.cancel();
				}
				
				// The old worker may still finish acquiring. Nulling the field, and then assigning
				// the new thread, makes its loginThread == this test fail so its result is
				// dropped.
				if (loginThread != null) {
					loginThread.interrupt();
					loginThread = null;
				}
				
				newSession = new Session();
				// Cancellation and the break flag are cleared after the cancel above, so the new
				// worker does not start out cancelled.
				mErrorHandlingContext.setBreakFlag(false);
				mErrorHandlingContext.resetCancel();
				selServer = server;
				loginListener = listener;

				loginThread = new Thread() {
					public void run() {
						try {
							Session session;
							// An explicit address is tried first. If that gives no session or an
							// empty sid, acquisition falls back to the call with true, which picks
							// the route itself.
							if(connectAddr != null && !connectAddr.getAddress().isEmpty()) {
								session =SessionManager.getSingletonObject().acquireSession(selServer, connectAddr, mErrorHandlingContext);

								if(session==null || session.getSid().length()<=0){
									session =SessionManager.getSingletonObject().acquireSession(selServer,mErrorHandlingContext,true);
								}
							} else {
								// A null or empty address goes straight to getHost only when the
								// host has no cloud substring and the server has no local IP,
								// external IP, cloud name or DDNS. In every other case the route
								// is left to acquisition.
								if( (selServer.getHost().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE) == false)
									&&( ( selServer.getLocalIP().size()==0 )
										&&(selServer.getExternalIP().equals(""))
										&&(selServer.getMycloudnas().equals(""))
										&&(selServer.getDDNS().equals("") ) 
									  ) ) {
									IPInfoItem HostItem = new IPInfoItem(selServer.getHost(),selServer.getPort(), -1, 0, 1, true);
									session =SessionManager.getSingletonObject().acquireSession(selServer, HostItem, mErrorHandlingContext);
								} else {
									session =SessionManager.getSingletonObject().acquireSession(selServer,mErrorHandlingContext,true);
								}
							}
							// Only an uncancelled, current attempt may touch newSession, the
							// dialog or the listener. The DISMISS it sends also stops UDP
							// listening.
							if(!mErrorHandlingContext.isCancelled() && loginThread == this){
								newSession = session;
								progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
								
								// Success needs a session with a non-empty sid and error code 0.
								// For example, a start at 1000 ms and an end at 3500 ms store a
								// login time of 2500 ms.
								if(( newSession != null )
									&& ( newSession.getSid().length()>0 )
									&&( mErrorHandlingContext.getErrorCode()==0 )) {
	
									loginListener.loginFinished(NASLoginHandle.LOGIN_SUCCESS, newSession,mErrorHandlingContext);
									
									mEndTime = System.currentTimeMillis();
									DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
									mErrorHandlingContext.setLoginProcessTime(mEndTime - mStartTime);
									
								} else {
									mEndTime = System.currentTimeMillis();
									DebugLog.log("[Analysis] Login time failed: " + (mEndTime - mStartTime) + "ms");
									mErrorHandlingContext.setLoginProcessTime(mEndTime - mStartTime);
									
									//set server to sessiont to identify login successfully of failure
									newSession.setServer(selServer);

									String strDialogMsg="";
									// Codes 1 and 11, and any code without its own case, report
									// LOGIN_FAIL. Code 3 does not notify the listener here: it
									// opens the credential dialog, and that dialog later reports
									// or retries.
									switch (mErrorHandlingContext.getErrorCode()) {
										case 1:
										case 11:
											loginListener.loginFinished(NASLoginHandle.LOGIN_FAIL, newSession, mErrorHandlingContext);
						                	break;
										case 3:
											strDialogMsg = mContext.getResources().getString(R.string.wrongUsernameorPassword);
						                	showEditUserPsdDlg(loginListener, selServer);
						                	break;
										default: {
											strDialogMsg = mContext.getResources().getString(R.string.loginFail);
											loginListener.loginFinished(NASLoginHandle.LOGIN_FAIL, newSession, mErrorHandlingContext);
											break;
									    }
									};
									
								}
							}
						} catch(Exception e) {
							// An exception in the worker is only printed, and the listener gets no
							// call for this attempt.
							e.printStackTrace();
						}
					}
				};
				loginThread.start();
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }

		}
	}
	
	/**
	 * Runs on the main thread. It cancels the current attempt, replaces loginDialog with a list of
	 * connection methods and saves selServer when the list closes. Rows and mSelectMap entries are
	 * added in step, so a row's position is its key: host, each local IP, cloud name, cloud link,
	 * DDNS, then WAN IP.
	 */
	private void createConnectionDialog() {
		if (mErrorHandlingContext != null) {
			// The shared context is cancelled on a separate thread so the main thread does not
			// wait for it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mErrorHandlingContext.cancel();
				}
			}).start();
		}
		if (loginThread != null) {
			loginThread.interrupt();
		}
		
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
			loginDialog = null;
	    }
		
		View view = View.inflate(mContext, R.layout.layout_login_method_dialog, null);
    	
    	ListView listViewLoginMethods = (ListView) view.findViewById(R.id.listView_LoginMethod);
    	listViewLoginMethods.setOnItemClickListener(new ListViewLoginMethodsOnItemClickListener());
    	
    	CheckBox checkBoxLoginPriority = (CheckBox) view.findViewById(R.id.checkBox_LoginPriority);
    	// The checkbox only changes a flag on selServer. The flag decides whether a chosen entry
    	// also calls setLoginFirstPriority, and both are saved by the dismiss listener below.
    	boolean bIsRememberLoginFirstPriority = selServer.isRememberLoginFirstPriority();
    	checkBoxLoginPriority.setChecked(bIsRememberLoginFirstPriority);
    	checkBoxLoginPriority.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DebugLog.log("Login Priority isChecked: "+isChecked);
				if(isChecked){
					selServer.setRememberLoginFirstPriority(true);
				}else{
					selServer.setRememberLoginFirstPriority(false);
				}
			}
		});
    	
    	int nCounter = 0;
    	ArrayList<HashMap<String, Object>> arrayChoiceList = new ArrayList<HashMap<String, Object>>();
    	
    	// The host row is left out when the server reports duplicate host information.
    	if( selServer.hasDuplicateHostInfo() == false){
	    	HashMap<String, Object> choiceList = new HashMap<String, Object>();
	        choiceList.put("login_method", mContext.getResources().getString(R.string.str_by_host));
	        choiceList.put("host_name", selServer.getHost());
	        arrayChoiceList.add(choiceList);
	        
	        mSelectMap.put(nCounter++, new doConnectHost(loginListener, selServer.getHost()));
    	}
        
    	// one entry per LAN IP
    	for (Map.Entry<String, String> entry : selServer.getLocalIP().entrySet())
    	{
	    	HashMap<String, Object> choiceList = new HashMap<String, Object>();
	        choiceList.put("login_method", mContext.getResources().getString(R.string.str_by_lan_ip));
	        choiceList.put("host_name", entry.getValue());
	        arrayChoiceList.add(choiceList);
	        
	        mSelectMap.put(nCounter++, new doConnectLanIP(loginListener, entry.getValue()));
    	}
    	
    	// Shown when a cloud name is stored or the host contains either cloud substring. The
    	// stored cloud name wins whenever it is non-empty, otherwise the host is used.
    	if(!selServer.getMycloudnas().isEmpty() || selServer.getHost().contains(MYQNAPCLOUD_LOWER_CASE) || selServer.getHost().contains(MYCLOUDNAS_LOWER_CASE)){
    		String strMyQnapCloudName = "";
    		if(!selServer.getMycloudnas().isEmpty()){
    			strMyQnapCloudName = selServer.getMycloudnas();
    		}else{
    			strMyQnapCloudName = selServer.getHost();
    		}
    		
    		HashMap<String, Object> mycloudnasList = new HashMap<String, Object>();
    		mycloudnasList.put("login_method", mContext.getResources().getString(R.string.str_by_myqnapcloud));
    		mycloudnasList.put("host_name", strMyQnapCloudName);
	        arrayChoiceList.add(mycloudnasList);
	        
	        mSelectMap.put(nCounter++, new doConnectmyqnapcloud(loginListener, strMyQnapCloudName));
        }
        
        // The label is the text before the first ".", so "name.domain" gives "name". It comes from
        // the cloud name if that is non-empty, otherwise from the host.
        if(selServer.getMycloudnas().contains(MYQNAPCLOUD_LOWER_CASE) || selServer.getHost().contains(MYQNAPCLOUD_LOWER_CASE)){
        	String strCloudLinkName = "";
        	if(!selServer.getMycloudnas().isEmpty()){
        		strCloudLinkName = selServer.getMycloudnas().substring(0, selServer.getMycloudnas().indexOf("."));
        	}else{
        		strCloudLinkName = selServer.getHost().substring(0, selServer.getHost().indexOf("."));
        	}
        	
        	HashMap<String, Object> cloudlinkList = new HashMap<String, Object>();
        	cloudlinkList.put("login_method", mContext.getResources().getString(R.string.str_by_cloudlink));
        	cloudlinkList.put("host_name", strCloudLinkName);
	        arrayChoiceList.add(cloudlinkList);
	        
	        mSelectMap.put(nCounter++, new doConnectTUTK(loginListener));
        }
		
		if(selServer.getDDNS().isEmpty() == false){
	        HashMap<String, Object> choiceList = new HashMap<String, Object>();
	        choiceList.put("login_method", mContext.getResources().getString(R.string.str_by_ddns));
	        choiceList.put("host_name", selServer.getDDNS());
	        arrayChoiceList.add(choiceList);
	        
	        mSelectMap.put(nCounter++, new doConnectDDNS(loginListener, selServer.getDDNS()));
		}

		if(selServer.getExternalIP().isEmpty() == false){
			HashMap<String, Object> choiceList = new HashMap<String, Object>();
			choiceList.put("login_method", mContext.getResources().getString(R.string.str_by_wan_ip));
			choiceList.put("host_name", selServer.getExternalIP());
			arrayChoiceList.add(choiceList);
			
			mSelectMap.put(nCounter++, new doConnectExternal(loginListener, selServer.getExternalIP()));
		}
		
		// Cancel sends DISMISS, which closes this chooser (now loginDialog) and stops UDP
		// listening. It then releases the session and reports LOGIN_CANCEL.
		Button buttonCancel = (Button) view.findViewById(R.id.button_Cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				
				// release memory resource - session
				if(newSession != null) {
					SessionManager.getSingletonObject().removeSession(newSession);
				}
				loginListener.loginFinished(NASLoginHandle.LOGIN_CANCEL, newSession, mErrorHandlingContext);
			}
        });
		
        // Each row map's two keys fill the method label and the host text of the row layout.
        SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, arrayChoiceList, R.layout.listview_item_login_method, new String[]{"login_method", "host_name"},
				              new int[]{R.id.textView_MethodDescriptor, R.id.textView_HostNameInfo});
        listViewLoginMethods.setAdapter(simpleAdapter);
        listViewLoginMethods.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listViewLoginMethods.setDivider(null);
        listViewLoginMethods.setDividerHeight(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        loginDialog = builder.setView(view).create();
        // Runs however the chooser closes. Picking a row runs connect(), whose NASLogin sends
        // SHOW, and that dismisses this dialog, so a priority set in connect() is saved here.
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ServerController controller = CommonResource.getServerController();
				controller.updateServer(selServer.getID(), selServer);
			}
		});
        
        loginDialog.show();
	}

	/**
	 * Variant with a caller-given title that also adopts the given server as selServer and shows a
	 * remember-password box, unchecked. On OK it stores the remember flag as "1" or "0", writes
	 * the credentials, saves the whole selServer through ServerController and retries the login.
	 */
	public void showEditUserPsdDlg(final LoginEventListener listener, Server server, final String stringNoPwd) {
		((Activity)mContext).runOnUiThread(new Runnable() {
	     	  @Override
	          public void run() {
		    	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.edit_user_psd, null); 
				if (editdialog != null){
					editdialog.dismiss();
					editdialog = null;
				}
				selServer = server;
				editdialog = new Dialog(mContext);
				editdialog.setContentView(layout);
				editdialog.setTitle(stringNoPwd);
				userNameEditText = (EditText) editdialog.findViewById(R.id.user_name_edit);		 		 		
				userPasswordEditText = (EditText) editdialog.findViewById(R.id.userPWD_edit);
	            Button manual_ok_button = (Button) editdialog.findViewById(R.id.manual_ok_button); 
	            userNameEditText.setText(selServer.getUsername());
	            userPasswordEditText.setText("");
	            CheckBox checkBoxRemember = (CheckBox)editdialog.findViewById(R.id.rememberCheckbox);
	            checkBoxRemember.setVisibility(View.VISIBLE);
	            checkBoxRemember.setChecked(false);

	            manual_ok_button.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View v) {
	            		String errmsg="";
		            	String newUserName="";
		            	String newPassword="";
	    				boolean checked=true;
	            		if (userNameEditText != null && String.valueOf(userNameEditText.getText()).length() > 0) {
	            			newUserName = String.valueOf(userNameEditText.getText());
	            		} else {
	            			errmsg = errmsg + mContext.getResources().getString(R.string.noUsername) + "\n";
	            			checked=false;
	            		}
	                
	                	if (userPasswordEditText != null) {
		                	if (String.valueOf(userPasswordEditText.getText()).length() > 0 ) {
		                		newPassword = String.valueOf(userPasswordEditText.getText());
		                	} else {
		                		newPassword = "";
		                	}
	                	} else {
	                		errmsg = errmsg + mContext.getResources().getString(R.string.noPassword) + "\n";
	                		checked=false;
	                	}
	                	
	                	editdialog.dismiss();
	                	if (checked) {
	                		//rememberPassword
		                	if (checkBoxRemember.isChecked()) {
		                		selServer.setRememberPassword("1");
		                	} else {
		                		selServer.setRememberPassword("0");
		                	}

		                	// Unlike the two-argument dialog, the database write happens only
		                	// after the check passed.
		                	mCvalueToDbForNasLoginHandle.writeDataToDB(selServer, newUserName, newPassword);
		                	
		                	selServer.setUsername(newUserName);
		                	selServer.setPassword(newPassword);
		                	//update password
	                		ServerController controller = CommonResource.getServerController();
	                		controller.updateServer(selServer.getID(), selServer);
							if (mErrorHandlingContext != null){
								mErrorHandlingContext.reset();
							}
							selServer.CleanAlreadyConnectList();
							selServer.CleanConnectList();
		                	NASLogin(listener, selServer, new IPInfoItem(), mErrorHandlingContext, false);
	                	} else {
	                		// Without a username the login ends through alarm with LOGIN_CANCEL,
	                		// and no retry is made.
	                		alarm(listener, errmsg, R.string.str_ok, false, view);
	                	}
	            	}
	          });
	                
	                editdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) { 
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								//exit login status
								if (listener != null) {
									listener.loginFinished(NASLoginHandle.LOGIN_CANCEL, newSession, mErrorHandlingContext);
								}
							}

							return false; 
						}
					}); 
	                
	            
	            editdialog.show();
	    	}
	      });
	}
	
	/**
	 * Runs the action stored at the clicked position. The size check keeps a click from reaching a
	 * missing entry.
	 */
	class ListViewLoginMethodsOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// selection login method
			if(position < mSelectMap.size()) {
				DebugLog.log("mSelectMap.get(position).connect()");
				mSelectMap.get(position).connect();
			}
		}
	}
	
	/**
	 * One action per chooser row. connect() normally records the method's priority and starts
	 * NASLogin with that method's address item.
	 */
	public interface doSelectConnectType {
		void connect();
	}
	
	/**
	 * Receives status from the error context, possibly on the worker thread, and posts it to the
	 * UI thread. The connection-type text view is null until a progress dialog has been built, so
	 * updates before that are skipped.
	 */
	class LoginServerStatusListener implements LoginStatusListener {
		@Override
		public void notifyConnectionTypeChange(final String strConnectionType) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mTextViewConnectionType != null && strConnectionType != null) {
						mTextViewConnectionType.setText(strConnectionType);
					}
				}
			});
		}

		@Override
		public void showInformationInToast(final String strInfo) {
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DebugToast.show(mContext, strInfo, Toast.LENGTH_SHORT);
				}
			});
		}
	}
	
	/**
	 * Retries with a fresh IPInfoItem, leaving the route to the worker's address test.
	 */
	private class doAutoConnect implements doSelectConnectType {
		LoginEventListener mListener;
	    public doAutoConnect(LoginEventListener listener) {
	    	mListener = listener;
	    }
	    public void connect() {
	    	NASLogin(mListener, selServer, new IPInfoItem(), mErrorHandlingContext, false);
	    }
	}
	
	/**
	 * Logs in by DDNS name. It records priority 7 only when the remember box is on, and uses 7 as
	 * the item's fourth argument.
	 */
	private class doConnectDDNS implements doSelectConnectType {
		String mConnectIP = "";
		LoginEventListener mListener;
	    public doConnectDDNS(LoginEventListener listener, String ddns) {
		    mConnectIP = ddns;
		    mListener=listener;
	    }
	    public void connect() {
	   	 	// set priority to 7
		    if(selServer.isRememberLoginFirstPriority()){
		    	selServer.setLoginFirstPriority(7);
		    }
	    	IPInfoItem externalItem = new IPInfoItem(mConnectIP, selServer.getPort(), -1, 7, 2, true);
	    	NASLogin(mListener, selServer, externalItem, mErrorHandlingContext, false);
	    }
	}
	
	/**
	 * Logs in by WAN IP. It records priority 2 only when the remember box is on, and uses the same
	 * value in the item.
	 */
	private class doConnectExternal implements doSelectConnectType {
		String mConnectIP = "";
		LoginEventListener mListener;
	    public doConnectExternal(LoginEventListener listener, String externalip) {
		    mConnectIP = externalip;
		    mListener = listener;
	    }
	    public void connect() {
	    	// set priority to 2
		    if(selServer.isRememberLoginFirstPriority()){
		    	selServer.setLoginFirstPriority(2);
		    }
	    	IPInfoItem externalItem = new IPInfoItem(mConnectIP, selServer.getPort(), -1, 2, 2, true);
	    	NASLogin(mListener, selServer, externalItem, mErrorHandlingContext, false);
	    }
	}
	
	/*
	 * by Host
	 */
	private class doConnectHost implements doSelectConnectType {
		String mConnectIP = "";
		LoginEventListener mListener;
	    public doConnectHost(LoginEventListener listener, String host) {
	    	mConnectIP=host;
	    	mListener=listener;
	    }
	    /**
	     * Passes null as the address, so the worker's no-address branch decides whether to go
	     * straight to getHost or let acquisition choose the route.
	     */
	    public void connect() {
	    	NASLogin(mListener, selServer, null, mErrorHandlingContext, false);
	    }
	}

	/*
	 * by LAN IP
	 */
	private class doConnectLanIP implements doSelectConnectType {
		String mConnectIP = "";
		LoginEventListener mListener;
	    public doConnectLanIP(LoginEventListener listener, String lanIP) {
		    mConnectIP = lanIP;
		    mListener = listener;
	    }
	    /**
	     * Logs in by the chosen LAN IP with priority value 1, recorded only when the remember box
	     * is on.
	     */
	    public void connect() {
	    	// set priority to 1
		    if(selServer.isRememberLoginFirstPriority()){
		    	selServer.setLoginFirstPriority(1);
		    }
	    	IPInfoItem LanItem = new IPInfoItem(mConnectIP, selServer.getPort(), -1, 1, 1, true);
   	     	NASLogin(mListener, selServer, LanItem, mErrorHandlingContext, false);
	    }
	}
	
	/*
	 * by myQNAPcloud
	 */
	private class doConnectmyqnapcloud implements doSelectConnectType {
		String mConnectIP = "";
		LoginEventListener mListener;
	    public doConnectmyqnapcloud(LoginEventListener listener, String myqnapcloud) {
		    mConnectIP = myqnapcloud;
		    mListener = listener;
	    }
	    /**
	     * Logs in by cloud name with priority value 3, recorded only when the remember box is on.
	     */
	    public void connect() {
	    	// set priority to 3
		    if(selServer.isRememberLoginFirstPriority()){
		    	selServer.setLoginFirstPriority(3);
		    }
	    	IPInfoItem MycloudnasItem = new IPInfoItem(mConnectIP, selServer.getPort(), -1, 3, 2, true);
   	     	NASLogin(mListener, selServer, MycloudnasItem, mErrorHandlingContext, false);
	    }
	}
	
	/*
	 * by CloudLink
	 */
	private class doConnectTUTK implements doSelectConnectType {
		LoginEventListener mListener;
	    public doConnectTUTK(LoginEventListener listener) {
		    mListener = listener;
	    }
	    /**
	     * Logs in with the fixed address string and an empty port in place of the server's port,
	     * with priority value 4 and third value 3.
	     */
	    public void connect() {
	    	// set priority to CloudLink
		    if(selServer.isRememberLoginFirstPriority()){
		    	selServer.setLoginFirstPriority(4);
		    }
	    	IPInfoItem TUTKItem = new IPInfoItem("CloudLinkRetry", "", -1, 4, 3, true);
   	     	NASLogin(mListener, selServer, TUTKItem, mErrorHandlingContext, false);
	    }
	}
}
