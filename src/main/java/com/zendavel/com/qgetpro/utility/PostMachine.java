/*
 * Builds and starts the app's network requests for downloads, searches and task management, and
 * reads video information over HTTP. Most methods pack their arguments into PostDataType form
 * fields and start an async task on QgetCommonExecuter.FULL_TASK_EXECUTER, then return at once;
 * results travel back through that task and the Handler or Activity it was given. getYoutubeVideo
 * and getYoutubeVideoByHG2Video instead run their HTTP GET on the calling thread, blocking until a
 * response or timeout, and return a YoutubeVideoData or null. getYoutubeVideo relies on
 * getIdResolution to read heights out of the fmt_list value. The DS delete methods set static
 * flags on DsViewManageAsyncTask that the task they start shares with every other instance.
 */
package com.zendavel.com.qgetpro.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.HttpPostAsyncTaskDownload;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.datatype.YoutubeVideoData;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.dshttputil.DsBtSearchHttpAsyncTask;
import com.zendavel.com.qgetpro.httputil.dshttputil.DsViewManageAsyncTask;
import com.zendavel.com.qgetpro.httputil.dshttputil.SearchBTHttpTask;
import com.zendavel.com.qgetpro.httputil.hghttputi.HgViewManageAsyncTask;
import com.zendavel.com.qgetpro.httputil.hghttputi.HttpPostYoutubeAddTask;
import com.zendavel.qdk.qtshttp.downloadstation.DSAddonEntry;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of request builders; instances carry no fields, so the instance and static
 * methods differ only in how they are called.
 */
public class PostMachine {
	public static final String TAG = "PostMachine";
	/**
	 * Action names handed to HgViewManageAsyncTask by cancelHgTask, deleteHgTask and reloadHgTask
	 * below.
	 */
	public static final String CANCEL = "cancel";
	public static final String DELETE = "delete";
	public static final String CLEAR = "clear";
	public static final String REDOWNLOAD = "redownload";
	public static final String PAUSE_SERVER = "pauseServer";
	
	/**
	 * Action names handed to DsViewManageAsyncTask; the "all" variants go with a null id list
	 * instead of task ids.
	 */
	public static final String STOP_TASK = "stopTask";
	public static final String STOP_ALL = "stopTaskAll";
	public static final String PAUSE_TASK = "pauseTask";
	public static final String PAUSE_ALL_TASKS = "pauseAllTask";
	public static final String DEL_TASK = "delTask";
	public static final String DEL_ALL = "delAll";
	public static final String RESUME_TASK = "resumeTask";
	public static final String RESUME_ALL = "resumeAll";
	
	/**
	 * Put in the resolution list by getYoutubeVideo when fmt_list yields no 360P, 720P or 1080P
	 * entry, so a successful lookup never returns an empty list.
	 */
	public final static String DEFAULT_RESOLUTION_STRING = "360P";
	public void addTaskToHappyGet(Context tmpContext, String downloadUrl, String videoId,
			YoutubeVideoData data, ArrayList<String> formatId,
			String playListUrl,
			GlobalSettingsApplication global_settings ){
		
		// Credentials go as empty strings; the session id from Parameter.PHPSESSIONID is sent as a
		// cookie field instead.
		PostDataType data_user = new PostDataType("user", "");		
		PostDataType data_pwd = new PostDataType("pwd", "");
		PostDataType data_sourceType = new PostDataType("sourceType", "youtube");
		PostDataType data_cache_tittle = new PostDataType("cookie[PHPSESSID]", ""+Parameter.PHPSESSIONID);
		
		ArrayList<PostDataType> dataTypeForPost = new ArrayList<PostDataType>();
		dataTypeForPost.add(data_user);
		dataTypeForPost.add(data_pwd);
		dataTypeForPost.add(data_sourceType);
		dataTypeForPost.add(data_cache_tittle);
		
		// All video fields use index 0, so one call posts exactly one item.
		PostDataType data_id = new PostDataType("items[0][id]", videoId);
		PostDataType data_title = new PostDataType("items[0][title]", data.getUTF8title());
		dataTypeForPost.add(data_id);
		dataTypeForPost.add(data_title);
		
		// format id
		for( int i = 0; i< formatId.size();i++){
			String format = formatId.get(i);
			
			if(format.equals("2160p"))
				format = "ORIGINAL";
			
			PostDataType data_qualities = new PostDataType("items[0][quality][]", format);
			dataTypeForPost.add(data_qualities);
		}				
		// The url field is always sent empty; the item is identified by its id and playlist
		// fields.
		PostDataType data_url = new PostDataType("items[0][url]", "");
		dataTypeForPost.add(data_url);
		// playlist
		PostDataType data_playList = new PostDataType("items[0][playlist]", playListUrl);
		dataTypeForPost.add(data_playList);
		// thumbnail
		PostDataType data_thumbnail = new PostDataType("items[0][thumb]", data.getthumbnail());
		dataTypeForPost.add(data_thumbnail);
		// largestThumbnail
		PostDataType data_largeThumbnail = new PostDataType ("items[0][bigthumb]", data.getlargestThumbnail());
		dataTypeForPost.add(data_largeThumbnail);
	
		// The task takes its fields as varargs, so the list is copied into an array of the same
		// size and order.
		PostDataType[] ptmp = new PostDataType[dataTypeForPost.size()];
		dataTypeForPost.toArray(ptmp);
		
		HttpPostYoutubeAddTask task = new HttpPostYoutubeAddTask(tmpContext, downloadUrl, global_settings);
		task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, ptmp);
	}
	
	public DsBtSearchHttpAsyncTask addBtSearchTask(Context context, DSAddonEntry addonEntry, String keyword, GlobalSettingsApplication global_settings, Handler handler){
		// Unlike the other starters here, this uses execute() rather than FULL_TASK_EXECUTER, and
		// hands the running task back to the caller.
		DsBtSearchHttpAsyncTask task = new DsBtSearchHttpAsyncTask(context, global_settings, handler, keyword, addonEntry);
		task.execute();
		return task;
	}
	
	/** The older search request of one engine to the request CGI; the results go to the BT search table. */
	public void addSearchBtTask(Context context, String requestUrl, String engineName, String keyword, String sid, GlobalSettingsApplication global_settings, Handler handler){
		// Only engine and keyword pass through Uri.encode; sid and the fixed fields go as they
		// are.
		new SearchBTHttpTask(context, requestUrl, global_settings, handler).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER,
				new PostDataType("ver", "3.0"), new PostDataType("type", "bt"), new PostDataType("operation", "search"),
				new PostDataType("engine", Uri.encode(engineName)), new PostDataType("keyword", Uri.encode(keyword)), new PostDataType("sid", sid));
	}

	/** The older add-task form for the request CGI; HttpPostAsyncTaskDownload fills in mvFolder. */
	public static PostDataType[] getPostParamAry(String url, int type, String sid){
		// The download type is sent as its decimal string, e.g. 1 becomes "1"; the url is not
		// encoded here.
		return new PostDataType[]{new PostDataType("ver", "3.0"), new PostDataType("subfun", "search"),
				new PostDataType("operation", "download"), new PostDataType("type", String.valueOf(type)),
				new PostDataType("url", url), new PostDataType("mvFolder", ""), new PostDataType("sid", sid)};
	}

	/** Posts the older add-task form (its sid is in the form) and shows the result. */
	public static void postDownload(Context context, String postUrl, String sid, PostDataType[] postAryObj, int funcId, GlobalSettingsApplication global_settings, Activity activity){
		new HttpPostAsyncTaskDownload(context, postUrl, funcId, global_settings, activity).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, postAryObj);
	}

	public static YoutubeVideoData getYoutubeVideo(String url){
		// Expects a URL-encoded query-string body ("key=value&key=value"), not JSON.
		HttpGet httpGet = new HttpGet(url);
		YoutubeVideoData data = new YoutubeVideoData();
		
		ArrayList<String> resolutionList = new ArrayList<String>();
		DefaultHttpClient httpClient;
		int indexFmt = 0;
		
		try{
			BasicHttpParams param = new BasicHttpParams();
			// Both connect and read time out after 5 seconds, which bounds how long the caller's
			// thread blocks.
			HttpConnectionParams.setConnectionTimeout(param, 5*1000);
			HttpConnectionParams.setSoTimeout(param, 5*1000);
			
			httpClient = new DefaultHttpClient();
			httpClient.setParams(param);
			
			String param_str = EntityUtils.toString( httpClient.execute(httpGet).getEntity());
			DebugLog.log(param_str);
			// Each "&" piece is split on "="; pieces with no value (fewer than two parts) are
			// dropped, and each kept value is URL-decoded as UTF-8.
			String[] parameters = param_str.split("&");
			Hashtable<String,String> parameterHashtable = new Hashtable<String,String>();
			for(int i=0; i < parameters.length; i++){
				String[] splitParameter = parameters[i].split("=");
				if(splitParameter == null){
					continue;
				}
				if(splitParameter.length < 2){
					continue;
				}
				parameterHashtable.put(splitParameter[0], 
				URLDecoder.decode( splitParameter[1], "UTF-8"));
			}
			
			String fmtLists = parameterHashtable.get("fmt_list");
			// Without fmt_list the body is treated as an error reply: a numeric errorcode is
			// stored and the otherwise empty data object is returned, while a missing, empty or
			// non-numeric code gives null.
			if(fmtLists == null){ // Get ER code
				String errorCodeStr = parameterHashtable.get("errorcode");
				if(errorCodeStr == null || errorCodeStr.isEmpty())
					return null;
				else {
					try{
						DebugLog.log("Youtube api has errorCode" + errorCodeStr);
						int errorCode = Integer.parseInt(errorCodeStr);
						data.setErrorCode(errorCode);
					}catch(NumberFormatException nfe){
						return null;
					}
				}
			}else{
				// Each known format id is looked up in fmt_list and its height sorted into one of
				// three buckets, kept once each: up to 360 gives "360P", 361 to 720 gives "720P",
				// 721 to 1080 gives "1080P"; e.g. 480 lands in "720P". Heights above 1080 are only
				// logged.
				for( int i=0; i< Parameter.resolutionIdDefinition.length; i++){
					String resolutionType = getIdResolution( fmtLists, Parameter.resolutionIdDefinition[i]);
					if( resolutionType != null && resolutionType.endsWith("P")){
						// Strips the trailing "P" and parses the number, e.g. "720P" gives 720; an
						// id 38 entry yields "Original", which has no number and is skipped.
						int value = Integer.parseInt(String.copyValueOf(resolutionType.toCharArray(), 0, resolutionType.length()-1));
						if( value <= 360){
							if( !resolutionList.contains("360P")){
								resolutionList.add("360P");
							}
						}else if( value > 360 && value <= 720){
							if( !resolutionList.contains("720P")){
								resolutionList.add("720P");
							}
						}else if( value > 720 && value <= 1080){
							if( !resolutionList.contains("1080P")){
								resolutionList.add("1080P");
							}
						}else{
							DebugLog.log("other case: resolution = " + value);
						}
					}
				}
				
				// adaptive_fmts is scanned only to add "1080P" when some quality_label reads
				// exactly 1080, which fmt_list alone may not list.
				String adaptiveFmts = parameterHashtable.get("adaptive_fmts");
				if( adaptiveFmts != null){
					while(true){
						// When no further label exists, indexOf returns -1 and begin_index becomes
						// 13, the key's length minus one; once indexFmt is past 13 this stops the
						// loop.
						int begin_index = adaptiveFmts.indexOf("quality_label=", indexFmt)+"quality_label=".length();
						if(begin_index <= indexFmt)
							break;
						
						// The label ends at the next "p", e.g. "quality_label=1080p60" yields
						// "1080".
						indexFmt = adaptiveFmts.indexOf("p", begin_index);
						if( indexFmt != -1 && indexFmt > begin_index){
							try{
								String value = adaptiveFmts.substring(begin_index, indexFmt);
								if( value.equals("1080")){
									if( !resolutionList.contains("1080P")){
										resolutionList.add("1080P");
									}
								}
							}catch(StringIndexOutOfBoundsException e){
								DebugLog.log("StringIndexOutOfBoundsException for adaptive_fmts->quality_label");
							}
						}
						
						if( indexFmt == -1)
							break;
						
						// Restarting from begin_index skips the label just read, because that
						// label began before begin_index.
						indexFmt = begin_index;
					}
					
				}
				
				if( resolutionList.size() == 0){
					resolutionList.add( DEFAULT_RESOLUTION_STRING);
				}
				data.setResolution(resolutionList);
				// get tittle
				String videoTitle = parameterHashtable.get("title");
				// When the title key is empty or missing, the title is taken from
				// player_response.videoDetails.title; any parse failure there leaves videoTitle
				// unchanged.
				if(TextUtils.isEmpty(videoTitle)){
					 try{
						//如果沒有title key,則從player_response get title
						// 下面的操作是提取從Youtube服務器給出來的title
							String playerResponse = parameterHashtable.get("player_response");
							DebugLog.log("PostMachine player_response: "+ playerResponse);
							JSONObject playerResponseJSONObj = new JSONObject(playerResponse);
							if(playerResponseJSONObj.has("videoDetails")){
								String videoDetails = playerResponseJSONObj.getString("videoDetails");
								DebugLog.log("PostMachine videoDetails: "+ videoDetails);
								JSONObject videoDetailsJSONObj = new JSONObject(videoDetails);
								if(videoDetailsJSONObj.has("title")){
									videoTitle = videoDetailsJSONObj.getString("title");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}catch(Exception e) {
							e.printStackTrace();
						}
				}
				
				// Only a null title aborts with null; an empty title that the fallback could not
				// replace is still stored. Both thumbnails are optional and left unset when
				// absent.
				if( videoTitle != null){
					DebugLog.log("PostMachine videoTitle: " + videoTitle);
					data.setTitle(videoTitle);
					String videoThumbnailURL = parameterHashtable.get("thumbnail_url");
					if( videoThumbnailURL != null)
						data.setThumbnail(videoThumbnailURL);
					String videoLargeThumbnailURL = parameterHashtable.get("iurlhq");
					if( videoLargeThumbnailURL != null)
						data.setlargestThumbnail(videoLargeThumbnailURL);
						
				}else{
					DebugLog.log("PostMachine videoTitle == null ");
					return null;
				}
			}
		}catch(ClientProtocolException e){
			e.printStackTrace();
			return null;
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}catch(RuntimeException e){
			e.printStackTrace();
			return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
		return data;
	}
	
	public static YoutubeVideoData getYoutubeVideoByHG2Video(GlobalSettingsApplication global_setting, String videoId, String title){
		YoutubeVideoData youtubeVideoRes = new YoutubeVideoData();
		// The quality list comes from the URL that global_setting builds for this video id, not
		// from a direct query to the video site.
		String youtubeMediaFormatList = global_setting.getHappygetYoutubeVideoQualityListUrl(videoId);
		HttpGet httpGet = new HttpGet(youtubeMediaFormatList);
		
		try {
			DefaultHttpClient httpClient = null;
			// When getUseSSL() is "1" the client comes from MySSLSocketFactory for the configured
			// port; any other value uses a plain client.
			if(global_setting.getUseSSL().equals("1"))
				httpClient= (DefaultHttpClient) MySSLSocketFactory.createMyHttpClient(global_setting.getPortNum());
			else
				httpClient = new DefaultHttpClient();
			BasicHttpParams httpParam = new BasicHttpParams();
			
			// 30 seconds for both connect and read, six times the limit in getYoutubeVideo.
			int timeoutMillis = (30*1000);
			
			HttpConnectionParams.setConnectionTimeout(httpParam, timeoutMillis);
			HttpConnectionParams.setSoTimeout(httpParam, timeoutMillis);
			
			httpClient.setParams(httpParam);
			
			HttpResponse response = httpClient.execute(httpGet);
			
			HttpEntity resEntity = response.getEntity();				
			String utQualityListData = EntityUtils.toString(resEntity);
			
			DebugLog.log("UT video list from HG2: " + utQualityListData);
			
			JSONObject jsonBody = new JSONObject(utQualityListData);
			// TODO: get status and vid
			String status = jsonBody.getString("status");
			String vid = jsonBody.getString("vid");
			JSONArray fmtListJsonArray = jsonBody.getJSONArray("fmt_list");
			ArrayList<String> utQualityList = Utility.convertArrayFrom(fmtListJsonArray);
			// The raw format list is converted to display resolutions by Utility, not by the
			// bucket logic in getYoutubeVideo.
			ArrayList<String> resolutionList = Utility.getSupportResolutionListFromYoutubeVideoType(utQualityList);
			
			String videoTitle = title;
			// A null or empty title falls back to the video id, so the result always has a title.
			if(videoTitle == null || videoTitle.isEmpty()){
				videoTitle = videoId;
			}
			
			// Thumbnail URLs are built from the video id with fixed patterns instead of being read
			// from the response.
			String videoThumbnailURL = String.format("http://i.ytimg.com/vi/%s/default.jpg", videoId);
			String videoLargeThumbnailURL = String.format("http://i.ytimg.com/vi/%s/0.jpg", videoId);
			
			youtubeVideoRes.setResolution(resolutionList);
			youtubeVideoRes.setTitle(videoTitle);
			youtubeVideoRes.setThumbnail(videoThumbnailURL);
			youtubeVideoRes.setlargestThumbnail(videoLargeThumbnailURL);
			
			return youtubeVideoRes;
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Returns the height for one format id from an fmt_list string such as
	 * "22/1280x720/9/0/115,18/640x360/9/0/115": for id 22 it takes "1280x720/9/0/115", reads the
	 * text between "x" and the next "/" and returns "720P". Id 38 always returns "Original".
	 * Returns null when the id is absent or parsing throws.
	 */
	private static String getIdResolution( String parameters, int id){
		String config = id + "/";
		try{
			int start = parameters.indexOf(config);
			if( start != -1){
				int end = parameters.indexOf(",", start);
				String utmp;
				if( end == -1){
					// With no comma after the match, the entry runs to the end of the string.
					utmp = parameters.substring(start+config.length(), parameters.length());
				}else
					utmp = parameters.substring(start+config.length(), end);
				
				start = utmp.indexOf("x");
				end = utmp.indexOf("/", start);
				if( end == -1)
					end = utmp.length();
				
				String result = utmp.substring(start+"x".length(), end);
				
				if(id == 38)
					result = "Original";
				else
					result = result+"P";
				
				return result;
			}
		}catch(Exception e){
			DebugLog.log(e);
		}
		
		return null;
	}
	
	/**
	 * Returns true only when an active network exists and reports both connected and available; a
	 * missing ConnectivityManager counts as offline.
	 */
	public static boolean checkInternetStatus( Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
		if( connectivityManager == null )
			return false; 
		
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo!=null && networkInfo.isConnected()) {
			if (!networkInfo.isAvailable()) {
				return false; 
			}else{
				return true;
			}
        }else{
			return false; 
		}
	}
	
	public static void resumeDsTask(ArrayList<String> id, String ds_task_info, Handler handler, GlobalSettingsApplication global_settings){
		// The selected task ids travel with the RESUME_TASK action; the request URL comes from
		// getDSRequestUrl().
		DsViewManageAsyncTask task= new DsViewManageAsyncTask(handler, RESUME_TASK, global_settings.getDSRequestUrl(), global_settings, id);
		task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
	}
	
	public static void resumeDsAllTask(String ds_task_info, Handler handler, GlobalSettingsApplication global_settings){
		// RESUME_ALL passes null ids, so the action applies to every task.
		DsViewManageAsyncTask task= new DsViewManageAsyncTask(handler, RESUME_ALL, global_settings.getDSRequestUrl(), global_settings, null);
		task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
	}
	
	public static void stopDsTask(ArrayList<String> id, String ds_task_info, Handler handler, GlobalSettingsApplication global_settings){
		// Sends STOP_TASK for the given ids through the same executor and DS request URL as the
		// other DS actions.
		DsViewManageAsyncTask task= new DsViewManageAsyncTask(handler, STOP_TASK, global_settings.getDSRequestUrl(), global_settings, id);
		task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
	}
	
	
	public static void pauseDsTask(ArrayList<String> id, String ds_task_info, Handler handler, GlobalSettingsApplication global_settings, boolean selectAll){
		 DsViewManageAsyncTask task;
		// With selectAll the id list is ignored and PAUSE_ALL_TASKS is sent with null ids.
		if (selectAll)
		{
			task= new DsViewManageAsyncTask(handler, PAUSE_ALL_TASKS, global_settings.getDSRequestUrl(), global_settings, null);
			task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
		}else
		{
			task= new DsViewManageAsyncTask(handler, PAUSE_TASK, global_settings.getDSRequestUrl(), global_settings, id);
			task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
		}
	}
	
	public static void delDsTask(ArrayList<String> id, String ds_task_info, Handler handler, GlobalSettingsApplication global_settings, String deleteData){
		DsViewManageAsyncTask task;
		
		// deleteData "1" sets the delete-data flag; any other value clears it, and null throws
		// NullPointerException. The flags are static, so each call overwrites what the previous
		// delete set, and they are set before the task is created and started.
		if (deleteData.equals("1"))
		{
			DsViewManageAsyncTask.isDeleteData = true;
		}else
		{
			DsViewManageAsyncTask.isDeleteData = false;
		}
		// Removing a selected set never also removes completed tasks.
		DsViewManageAsyncTask.isRemoveCompleted = false;

		task= new DsViewManageAsyncTask(handler, DEL_TASK, global_settings.getDSRequestUrl(), global_settings, id);
		task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
	}
	
	public static void delDsAllTask(String ds_task_info, Handler handler, GlobalSettingsApplication global_settings, String deleteData, String delCompletedStatus){
		DsViewManageAsyncTask task;
		if (deleteData.equals("1"))
		{
			DsViewManageAsyncTask.isDeleteData = true;
		}else
		{
			DsViewManageAsyncTask.isDeleteData = false;
		}
		// Only the exact string "completed" sets the remove-completed flag; as with deleteData, a
		// null argument throws.
		if (delCompletedStatus.equals("completed"))
		{
			DsViewManageAsyncTask.isRemoveCompleted = true;
		}else
		{
			DsViewManageAsyncTask.isRemoveCompleted = false;
		}
		
		// DEL_ALL passes null ids and relies on the two static flags just set.
		task = new DsViewManageAsyncTask(handler, DEL_ALL, global_settings.getDSRequestUrl(), global_settings, null);
		task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
	}
	
	public static void reloadHgTask(ArrayList<String> id,  Handler handler, GlobalSettingsApplication global_settings){
		ArrayList<PostDataType> dataTypeForPost = new ArrayList<PostDataType>();
		PostDataType data_reload_redownload = null;
		PostDataType data_reload_id = null;
		String combinedTaskId = "";
		// Joins the ids with commas, e.g. ["7", "9", "12"] gives "7,9,12"; an empty list sends an
		// empty tid.
		for(int i=0;i<id.size();i++){
			if(i==0)
				combinedTaskId = id.get(i);
			else
				combinedTaskId = combinedTaskId + "," + id.get(i);
		}
		// The form carries the command in "v" and the joined ids in "tid"; the id list is also
		// handed to the task along with the REDOWNLOAD action.
		data_reload_redownload = new PostDataType("v", "redownload_task");
		data_reload_id = new PostDataType("tid", combinedTaskId);
		dataTypeForPost.add(data_reload_redownload);
		dataTypeForPost.add(data_reload_id);
		
		PostDataType[] ptmp = new PostDataType[dataTypeForPost.size()];
		dataTypeForPost.toArray(ptmp);
		
		HgViewManageAsyncTask task = new HgViewManageAsyncTask(handler, REDOWNLOAD, global_settings.getHappyGetRequestUrl(), global_settings, id);
		task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, ptmp);
	}
	
	public static void cancelHgTask(ArrayList<String> id, Handler handler, GlobalSettingsApplication global_settings){
		ArrayList<PostDataType> dataTypeForPost = new ArrayList<PostDataType>();
		PostDataType data_reload_redownload = null;
		PostDataType data_reload_id = null;
		String combinedTaskId = "";
		// Same comma join as reloadHgTask, e.g. ["3", "5"] gives "3,5".
		for(int i=0;i<id.size();i++){
			if(i==0)
				combinedTaskId = id.get(i);
			else
				combinedTaskId = combinedTaskId + "," + id.get(i);
		}
		// Sends "cancel_task" in the form, paired with the CANCEL action name for the task.
		data_reload_redownload = new PostDataType("v", "cancel_task");
		data_reload_id = new PostDataType("tid", combinedTaskId);
		dataTypeForPost.add(data_reload_redownload);
		dataTypeForPost.add(data_reload_id);
		PostDataType[] ptmp = new PostDataType[dataTypeForPost.size()];
		dataTypeForPost.toArray(ptmp);
		
		HgViewManageAsyncTask task = new HgViewManageAsyncTask(handler, CANCEL, global_settings.getHappyGetRequestUrl(), global_settings, id);
		task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, ptmp);
	}

	public static void deleteHgTask(ArrayList<String> id, Handler handler, GlobalSettingsApplication global_settings){
		ArrayList<PostDataType> dataTypeForPost = new ArrayList<PostDataType>();
		PostDataType data_reload_redownload = null;
		PostDataType data_reload_id = null;
		String combinedTaskId = "";
		// Same comma join as reloadHgTask; an empty id list sends an empty tid.
		for(int i=0;i<id.size();i++){
			if(i==0)
				combinedTaskId = id.get(i);
			else
				combinedTaskId = combinedTaskId + "," + id.get(i);
		}
		// The command here is plural, "delete_tasks", while the other two Hg commands are
		// singular; it pairs with the DELETE action.
		data_reload_redownload = new PostDataType("v", "delete_tasks");
		data_reload_id = new PostDataType("tid", combinedTaskId);
		dataTypeForPost.add(data_reload_redownload);
		dataTypeForPost.add(data_reload_id);
		PostDataType[] ptmp = new PostDataType[dataTypeForPost.size()];
		dataTypeForPost.toArray(ptmp);
		
		HgViewManageAsyncTask task = new HgViewManageAsyncTask(handler, DELETE, global_settings.getHappyGetRequestUrl(), global_settings, id);
		task.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, ptmp);
	}
		
}
