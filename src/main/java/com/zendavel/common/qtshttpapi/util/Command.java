/*
 * Each instance wraps one HTTP request. A constructor fixes the URL (by prefixing the command with
 * "http"), an optional form body and a timeout. The execute variants first check connectivity,
 * then run a GET or POST and return a two-slot String array: a numeric status code and, where one
 * exists, a payload. Text requests use HttpURLConnection, except execute2, which goes through the
 * Apache client. getBitmapFromServer fetches an image and mirrors it as a PNG in a cache directory
 * under a name derived from the URL. getFileExecute streams a download into a temp file, reports
 * progress to a listener and stops when CancelGetFile clears the volatile running flag.
 */
package com.zendavel.common.qtshttpapi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.zendavel.common.errorhandling.ErrorHandlingContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * requestURL and postData are set only by the constructors; after construction only the timeout,
 * the progress listener and the running flag can change.
 */
public class Command {
	private static final String TAG="Command";
	/**
	 * Buffer size for the stream copy in the cache loader, 1 MiB; it is public and non-final, so a
	 * change affects every instance.
	 */
	public static int IO_BUFFER_SIZE = 1024*1024;
	/**
	 * In milliseconds. It bounds both connect and read on the HttpURLConnection paths, and both
	 * connection and socket timeouts in execute2; the bitmap and file downloads use fixed
	 * 3000/15000 ms values instead.
	 */
	private int timeout = 1000 * 60; //60 seconds for default
	/**
	 * Stays null when a constructor receives null; it is passed to the network check and to the
	 * cache-directory lookup.
	 */
	private Context context;
	private String requestURL = "http://127.0.0.1/";	
	/**
	 * Form body sent by execute("POST"). An empty string still goes out as an empty body, because
	 * post skips writing only when the body is null.
	 */
	private String postData = "";
	private PercentageListener percentageListener = null;
    /**
     * Cleared by CancelGetFile, possibly from another thread, hence volatile; getFileExecute sets
     * it back to true on entry.
     */
    private volatile boolean running = true;
    
	public Command(Context context, String command){
		if(context!=null)
			this.context = context;
		
		if(command!=null)
			requestURL = "http" + command;
		else
			requestURL = "http://127.0.0.1/";
	}
	
	public Command(Context context, String command, String postData){
		if(context!=null)
			this.context = context;
		
		if(command!=null)
			requestURL = "http" + command;
		else
			requestURL = "http://127.0.0.1/";
		
		// A null or empty body leaves the default empty string in place.
		if(postData!=null && !postData.equals(""))
			this.postData = postData;

	}
	
	public Command(Context context, String command, int timeout){
		// URL and context handling are delegated first, then the timeout is overridden; zero or a
		// negative value falls back to 60 000 ms.
		this(context, command);
		if(timeout>0)
			this.timeout = timeout;
		else
			this.timeout = 1000 * 60;
	}

	public Command(Context context, String command, String postData, int timeout){
		// Same timeout rule as the three-argument constructor, applied after the body has been
		// stored.
		this(context, command, postData);
		if(timeout>0)
			this.timeout = timeout;
		else
			this.timeout = 1000 * 60;
	}

	//1: GetComplete, 2: GetError, 3: Network Error, 4: IOException, 8: Client protocol error
	public String[] execute2() 
	{
		String[] resultSet; //result[0]: status code, result[1]: content or HTTP status
		
		// With no network the request is not attempted. Slot 1 stays null here and for every other
		// code except 2.
		if(checkNetworkConnected()==false)
		{
			resultSet = new String[2];
			resultSet[0] = String.valueOf(3);
			return resultSet;
		}
		
		DebugLog.log("+++++++++++++++");
		// Apache HttpClient path: the same timeout value bounds both connection setup and each
		// socket read.
		HttpGet httpRequest = new HttpGet(requestURL);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// Only exactly 200 counts as success. Any other status ends up as code 2 with the
				// number in slot 1, so a 204 reply gives {"2","204"}.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// UTF-8 is used when the entity declares no charset of its own.
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					resultSet = new String[2];
					resultSet[0] = String.valueOf(1);
					resultSet[1] = strResult;
				} else {
					resultSet = new String[2];
					resultSet[0] = String.valueOf(2);
					resultSet[1] = String.valueOf(httpResponse.getStatusLine().getStatusCode());
				}
			}
		catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it is caught first to keep its own
			// code, 8.
			e.printStackTrace();
			resultSet = new String[2];
			resultSet[0] = String.valueOf(8);
			}
		catch (IOException e) {
			e.printStackTrace();
			resultSet = new String[2];
			resultSet[0] = String.valueOf(4);
			}
		
		DebugLog.log("----------------");
		return resultSet;
	}	
	
	//1: GetComplete, 2: GetError, 3: Network Error, 5: No data, 8: Request error
	public String[] execute(String reqMethod, ErrorHandlingContext errHandleCtx) 
	{

		String strURL = this.requestURL;
		String strData = this.postData;
		
		String[] resultSet;
		
		if(checkNetworkConnected()==false)
		{
			resultSet = new String[2];
			resultSet[0] = String.valueOf(3);
			return resultSet;
		}
		
		// reqMethod must be non-null, and the match is case-sensitive: "post" or any other value
		// goes to GET. Both helpers register the connection with the context and poll it for
		// cancellation while reading.
		if(reqMethod.equals("POST"))
		{
		    resultSet = post(strURL, strData, errHandleCtx);
		}
		else
		{
			resultSet = get(strURL, errHandleCtx);
		}
		
		return resultSet;
	}
	
	//1: GetComplete, 2: GetError, 3: Network Error, 8: Request error
	public String[] execute(String reqMethod) 
	{

		String strURL = this.requestURL;
		String strData = this.postData;
		
		String[] resultSet;
		
		if(checkNetworkConnected()==false)
		{
			resultSet = new String[2];
			resultSet[0] = String.valueOf(3);
			return resultSet;
		}
		
		// Same dispatch as the context variant, but through helpers that never return code 5.
		if(reqMethod.equals("POST"))
		{
			resultSet = post(strURL, strData);
		}
		else
		{
			resultSet = get(strURL);
		}
		
		return resultSet;
	}
	
	//only for get method. For post method, please call function execute(String reqMethod, ErrorHandlingContext errHandleCtx)
	//1: GetComplete, 2: GetError, 3: Network Error, 4: IOException, 5: No data, 8: Malformed URL
	public String[] execute(ErrorHandlingContext errHandleCtx) 
	{
		String[] resultSet;
		
		if(checkNetworkConnected()==false)
		{
			resultSet = new String[2];
			resultSet[0] = String.valueOf(3);
			return resultSet;
		}
		
		String url = this.requestURL;
		HttpURLConnection conn = null;
		
		try {
			// No request method is set, so HttpURLConnection uses its default, GET. This
			// instance's postData is not sent on this path.
			conn = (HttpURLConnection) new java.net.URL(url).openConnection();
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			conn.setConnectTimeout(this.timeout);
			conn.setReadTimeout(this.timeout);
			
			if (errHandleCtx != null)
			{
				// The context receives the connection before connect() is called.
				errHandleCtx.setHttpUrlConnection(conn);
			}
			
			conn.connect();
			
			// Only 200 is success; a 500 reply, for example, yields {"2","500"}.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				StringBuilder total  = new StringBuilder(); 
				
				// An InputStreamReader built without a charset decodes with the platform default,
				// not the UTF-8 named in the request headers.
				BufferedReader in = new BufferedReader( new InputStreamReader( conn.getInputStream() ) );
				
				//read
				String line;
				// readLine strips line terminators and nothing is re-added, so a body "a\nb" comes
				// back as "ab". get and post, by contrast, append "\n" to each line.
				while ( (line = in.readLine()) != null)
				{
					total.append(line);
					
					if (errHandleCtx != null)
					{
						// Cancellation is noticed only after a whole line has arrived. A cancelled
						// read disconnects and nulls the buffer, which turns the result into code
						// 5 rather than partial text.
						if (errHandleCtx.isCancelled())
						{
							conn.disconnect();
							total = null;					
							break;
						}
					}
				}

				if ( total != null)
				{
					resultSet = new String[2];
					resultSet[0] = String.valueOf(1);
					resultSet[1] = total.toString();
				}
				else
				{
					resultSet = new String[2];
					resultSet[0] = String.valueOf(5);
				}
			}
			else
			{
				resultSet = new String[2];
				resultSet[0] = String.valueOf(2);
				resultSet[1] = String.valueOf(conn.getResponseCode() );				
			}
			
			//clear socket
			conn.disconnect();
			
		} 
		catch (java.net.MalformedURLException e) 
		{
			// Raised by new URL(...) before any I/O, for example when requestURL has no recognised
			// protocol.
			resultSet = new String[2];
			resultSet[0] = String.valueOf(8);
		}
		catch (java.io.IOException e) 
		{
			// Connect failures, timeouts and read errors all end up here as code 4, with no detail
			// kept.
			resultSet = new String[2];
			resultSet[0] = String.valueOf(4);
		}
		
		return resultSet;
	}	

	//only for get method. For post method, please call function execute(String reqMethod, ErrorHandlingContext errHandleCtx)
	//1: GetComplete, 2: GetError, 3: Network Error, 4: IOException, 8: Malformed URL
	public String[] execute() 
	{
		String[] resultSet;  
		if(checkNetworkConnected()==false)
		{
			resultSet = new String[2];
			resultSet[0] = String.valueOf(3);
			return resultSet;
		}
		
		HttpURLConnection conn = null;
		BufferedReader in = null;

		String url = this.requestURL;
		
		try{
			conn = (HttpURLConnection) new java.net.URL(url).openConnection();
			conn.setUseCaches(false);// 不允許使用緩存
			conn.setDoInput(true);// 打開數據輸入通道，允許從伺服器端讀取數據
			conn.setDoOutput(true);// 打開數據輸出通道，允許向伺服器端寫入數據
			// GET is set explicitly here. Otherwise this matches execute(ErrorHandlingContext),
			// minus the cancellation checks and code 5.
			conn.setRequestMethod("GET");// 使用GET方式來傳送參數及數據
			conn.setRequestProperty("Connection", "close");// 設置連接狀態
			conn.setRequestProperty("Charset", "UTF-8");// 指定接收數據的字符集
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");// 指定數據的類型
			conn.setConnectTimeout(this.timeout);
			conn.setReadTimeout(this.timeout);

			conn.connect();

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
				String total  = new String(); 
				String line;
				while ( (line = in.readLine()) != null)
				{
					// Lines are joined with no separator, as in the context variant.
					total += line;
				}
				
				resultSet = new String[2];
				resultSet[0] = String.valueOf(1);
				resultSet[1] = total; 
			}
			else
			{
				resultSet = new String[2];
				resultSet[0] = String.valueOf(2);
				resultSet[1] = String.valueOf(conn.getResponseCode() );
			}

			//clear socket
			conn.disconnect();
		} 
		catch (java.net.MalformedURLException e) 
		{
			// Returning from inside the catch still runs the finally block, which closes the
			// reader if it was opened.
			resultSet = new String[2];
			resultSet[0] = String.valueOf(8);
			return resultSet;
		}
		catch (IOException e) 
		{
			resultSet = new String[2];
			resultSet[0] = String.valueOf(4);
			return resultSet;
		}
		finally 
		{
			// The reader is closed whether the try block finished or threw.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}	
		
		return resultSet;
	}

	/**
	 * Returns null without any I/O when no network is reported. Otherwise it returns
	 * getBitmapFromServer's result; an OutOfMemoryError there is not caught and reaches the
	 * caller.
	 */
	public Bitmap getBitmapExecute() throws OutOfMemoryError, Exception 
	{
		if(checkNetworkConnected()==false)
		{
			return null;
		}
		
		return getBitmapFromServer();
	}
	
	/**
	 * Builds the same cache file name as getBitmapFromServer and decodes the cached file when it
	 * exists. Otherwise it reads the URL stream into memory, decodes it and writes the bitmap to
	 * the cache as a PNG.
	 */
	@SuppressWarnings("unused")
	private Bitmap loadBitmapFromUrl(URL url) {
			InputStream in = null;
			BufferedOutputStream out = null;			
			Bitmap bmp = null;
			try {
				
				String storePath = CommonResource.getAvailableCacheDirPath(this.context);
				if(storePath.equals(""))
					return bmp;
				
				String fileName = url.toString();

				if(fileName.indexOf("music.png")>0)
					fileName  = "music";
				else{
					
					String extra_str = "";
					try
					{
						int idxS = 0;
						if( url.toString().indexOf("size=") > 0)
							idxS = url.toString().indexOf("size=");
						extra_str = url.toString().substring(idxS);
						
						idxS = 0;
						if( url.toString().indexOf("imagepath=") > 0){
							idxS = url.toString().indexOf("imagepath=");
							idxS += 10;
						}
						String imagepath = url.toString().substring(idxS);
						String split[] = imagepath.split("&sid");
						
						if(extra_str!=null){
							fileName = url.getHost() + "-" + split[0] + extra_str;
						}else{
							fileName = url.getHost() + "-" + split[0];
						}
					}
					catch( Exception ex ){
						ex.printStackTrace();
					}
				}
					
				
				fileName = fileName.replace("/", "-");
				fileName = fileName.replace(":", "-");
				fileName = fileName.replace("?", "-");
				
				
				
				File imFile = new File( storePath, fileName);
				
				
				BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inSampleSize = 1;				
				
				if(imFile.exists())
				{
					bmp  = BitmapFactory.decodeFile(imFile.getAbsolutePath(),options);
				}
				else
				{
					in = new BufferedInputStream(url.openStream(), IO_BUFFER_SIZE);
					final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);

					byte[] buf = new byte[IO_BUFFER_SIZE];

					while (in.available() > 0) {
						int cntBytes = in.read(buf);
						out.write(buf, 0, cntBytes);
					}
					out.flush();
					
					final byte[] data = dataStream.toByteArray();
		            bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		            
		            //save photo to cache
		            OutputStream fOut = null;
		            
		            fOut = new FileOutputStream(imFile);

					bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if (in != null) {
					    in.close();
					}
					if (out != null) {
					    out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return bmp;
	}	

	/**
	 * Returns the decoded image or null. Network, file and URL exceptions are logged and
	 * swallowed, so null covers both a failed fetch and data BitmapFactory cannot decode.
	 */
	public Bitmap getBitmapFromServer() throws OutOfMemoryError, Exception 
	{
		Bitmap bitmap = null;
		InputStream inputStream = null;
		
		try {
				// Parsing up front makes a malformed requestURL fail before any cache lookup.
				URL url = new URL(requestURL);
				
				// An empty path from the cache lookup means no cache is available; the image is
				// then fetched and decoded without writing any file.
				String storePath = CommonResource.getAvailableCacheDirPath(this.context);
				if(storePath.equals("")){
					URLConnection conn = new java.net.URL(requestURL).openConnection();
					// Fixed timeouts of 3 s to connect and 15 s to read apply here, not the
					// instance timeout.
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(15000);
					conn.connect();
					
					inputStream = conn.getInputStream();
					
					bitmap = BitmapFactory.decodeStream( inputStream );
					
					
				}else{
					String fileName = url.toString();
	
					// Any URL that contains "music.png" after its first character shares the
					// single cache entry "music".
					if(fileName.indexOf("music.png")>0)
						fileName  = "music";
					else{
						
						String extra_str = "";
						try
						{
							int idxS = 0;
							if( url.toString().indexOf("size=") > 0)
								idxS = url.toString().indexOf("size=");
							extra_str = url.toString().substring(idxS);
							
							idxS = 0;
							if( url.toString().indexOf("imagepath=") > 0){
								idxS = url.toString().indexOf("imagepath=");
								idxS += 10;
							}
							String imagepath = url.toString().substring(idxS);
							String split[] = imagepath.split("&sid");
							
							if(extra_str!=null){
								fileName = url.getHost() + "-" + split[0] + extra_str;
							}else{
								fileName = url.getHost() + "-" + split[0];
							}
						}
						catch( Exception ex ){
							// If the parsing throws, fileName keeps the full URL string, and the
							// replacements below still flatten it into one name.
							ex.printStackTrace();
						}
					}
						
					
					// Slashes, colons and question marks are replaced so the name is a single file
					// directly inside storePath, not a nested path.
					fileName = fileName.replace("/", "-");
					fileName = fileName.replace(":", "-");
					fileName = fileName.replace("?", "-");
					
					File imFile = new File( storePath, fileName);
					
					//bitmap options
					BitmapFactory.Options options = new BitmapFactory.Options();
	                options.inPurgeable = true;
	                options.inInputShareable = true;
	                // A sample size of 1 decodes at full resolution.
	                options.inSampleSize = 1;
					
					//get data on sdcard
					if( imFile.exists() ){
						
						// While the cached file exists it is decoded with no network access, so
						// the server is not asked again.
						bitmap = BitmapFactory.decodeFile(imFile.getAbsolutePath(),options);
					}else{
						URLConnection conn = new java.net.URL(requestURL).openConnection();
						conn.setConnectTimeout(3000);
						conn.setReadTimeout(15000);
						conn.connect();
						
						inputStream = conn.getInputStream();
						
						bitmap = BitmapFactory.decodeStream( inputStream );
						
						//save photo to cache
			            OutputStream fOut = null;
			            
			            // A null bitmap, meaning the data could not be decoded, is not written to
			            // the cache.
			            if( bitmap != null ){
			            fOut = new FileOutputStream(imFile);
						boolean saved = false;
						try{
							// PNG ignores the quality argument. If compress returns false, saved
							// stays false and the finally below deletes the partial file, so a
							// broken entry is not served next time.
							if( bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut) ){
								fOut.flush();
								saved = true;
							}
						}finally{
							fOut.close();
							if( !saved )
								imFile.delete();
						}
			            }
					}
				}
		}
		catch(SocketException e){
			// SocketException, SocketTimeoutException and FileNotFoundException (which
			// HttpURLConnection raises from getInputStream on a 404) are caught before the general
			// IOException so each is logged by name. All of them leave bitmap null.
			DebugLog.logE("SocketException");
			e.printStackTrace();
		}
		catch(SocketTimeoutException e){
			DebugLog.logE("SocketTimeoutException");
			e.printStackTrace();
		}
		catch( FileNotFoundException e )
		{
			DebugLog.logE("FileNotFoundException");
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// An IOException while writing the cache file still returns the decoded bitmap,
			// because bitmap was assigned before the save began.
			e.printStackTrace();
			System.gc();			
		} finally{

			// The network stream is closed on every path; the cache file stream is closed in its
			// own finally.
			if( inputStream != null ){
				try{
					inputStream.close();
				}catch( IOException e ){
					e.printStackTrace();
				}

			}
		}
		return bitmap;
	}	
	
	/**
	 * Returns the number of bytes saved, equal to the server's Content-Length. It returns 0 when
	 * offline, on any exception, when cancelled before completion, or when the size does not
	 * match.
	 */
	public int getFileExecute(File file) 
	{
		if(checkNetworkConnected()==false)
			return 0;

		// Reset so that a CancelGetFile from an earlier download does not stop this one.
		running = true;
		int writeFileLengthBytes = 0;
		int fileLen = 0;
		try {
			URLConnection conn = new java.net.URL(requestURL).openConnection();

			conn.setConnectTimeout(3000);
			conn.setReadTimeout(15000);
			conn.connect();
			// This is -1 when the server sends no length; the size check below can then never
			// match, so the result is 0.
			fileLen = conn.getContentLength();

			// The old target is deleted before downloading, so a failed attempt leaves no file
			// under the target name.
			if (file.exists())
				file.delete();

			// Data first lands in "<path>temp", so /x/a.bin is written as /x/a.bintemp, and it is
			// moved over only after the size check.
			File tempFile = new File(file.getAbsoluteFile() + "temp");
			InputStream inputStream = conn.getInputStream();
			FileOutputStream downloadingOutputStream = new FileOutputStream(tempFile);

			byte buf[] = new byte[8192];

			int numread;
			int processPercentage = 0;
			// Besides ending at end of stream, the loop exits after the current chunk once running
			// has been cleared.
			do
			{
				numread = inputStream.read(buf);
				// Progress is reported only when a listener is set and fewer than fileLen bytes
				// have been counted; for example, 2 500 of 10 000 bytes gives (2500/10000)*100 =
				// 25.
				if(percentageListener != null && writeFileLengthBytes < fileLen)
				{
					writeFileLengthBytes+=numread;
					processPercentage = (int)(((float)writeFileLengthBytes/fileLen)*100);
					percentageListener.notifyProgress(processPercentage);
					// A line is logged only when the integer percentage lands exactly on a
					// multiple of ten, so large chunks can skip those steps.
					if(processPercentage%10 == 0)
						DebugLog.log("Get file percentage: " + processPercentage+ ", total length: "+fileLen+", writeBytes: " + writeFileLengthBytes);
				}
				// read returns -1 at end of stream, which ends the loop before anything is
				// written.
				if (numread <= 0)
					break;
				downloadingOutputStream.write(buf, 0, numread);
			} while (running);
			
			downloadingOutputStream.flush();
			downloadingOutputStream.close();

			// Completeness is judged only by comparing the file size with Content-Length.
			if (tempFile.length() == fileLen) 
			{				
				if (file.exists())
					file.delete();
				
				// Commons IO moveFile refuses an existing destination, hence the second delete
				// just before it.
				FileUtils.moveFile(tempFile, file);
				DebugLog.log("Download file success");
			} 
			else 
			{
				tempFile.delete();
				fileLen = 0;
				DebugLog.log("Download file failed");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fileLen = 0;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			fileLen = 0;
		} catch (IOException e) {
			e.printStackTrace();
			fileLen = 0;
		}

		return fileLen;
	}

	public String getCommand(){
		return this.requestURL + this.postData;
	}

	public void setTimeout( int timeout ){
		if(timeout>0)
			this.timeout = timeout;
		else
			this.timeout = 1000 * 60;
	}
	
	/**
	 * Uses the stored context, which is null if the constructor received null.
	 */
	public boolean checkNetworkConnected(){
		return NetworkCheck.isNetworkAvailable(this.context);
	}
	
	public void setPercentageListener(PercentageListener percentageListener)
	{
		this.percentageListener = percentageListener;
	}
	
	/**
	 * Affects only getFileExecute, whose loop sees the change after its current read returns.
	 */
	public void CancelGetFile()
	{
		this.running = false;
	}
	
	/**
	 * Sends postString as the request body. Returns {"1", body} with each line followed by "\n",
	 * {"2", status} for a non-200 reply, or {"8"} on any exception, including timeouts and
	 * unreachable hosts.
	 */
	public String[] post(String postURL, String postString) 
	{
		HttpURLConnection conn = null;
		BufferedReader rdr = null;
		DataOutputStream ops = null;
		String[] resultSet;
		
		try 
		{
			//Create URL Object
			conn = (HttpURLConnection) new java.net.URL(postURL).openConnection();
			
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);// 不允許使用緩存
			conn.setDoInput(true);// 打開數據輸入通道，允許從伺服器端讀取數據
			conn.setDoOutput(true);// 打開數據輸出通道，允許向伺服器端寫入數據
			conn.setRequestProperty("Connection", "close");// 設置連接狀態
			conn.setRequestProperty("Charset", "UTF-8");// 指定接收數據的字符集
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");// 指定數據的類型
			conn.setConnectTimeout(this.timeout);
			conn.setReadTimeout(this.timeout);
			
			//發送POST的數據放入HTTP Body中
			if( postString != null ){ 
				// getOutputStream opens the connection itself, so the later connect() has no
				// further effect. writeBytes sends one byte per char, the low eight bits of each.
				ops = new DataOutputStream(conn.getOutputStream());
				ops.writeBytes(postString);
				ops.flush();
			}
			
			conn.connect();

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				rdr = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				StringBuilder str = new StringBuilder();
				
				String line;
				while ( (line = rdr.readLine()) != null)
				{
					// Each line gets "\n" appended, so a body "a\nb" returns as "a\nb\n" and an
					// empty body returns as "".
					str.append(line + "\n");
				}				
				
				resultSet = new String[2];
				resultSet[0] = String.valueOf(1);
				resultSet[1] = ( str != null ) ? str.toString() : "";
			}
			else{
				resultSet = new String[2];
				resultSet[0] = String.valueOf(2);
				resultSet[1] = String.valueOf(conn.getResponseCode() );				
			}				
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			resultSet = new String[2];
			resultSet[0] = String.valueOf(8);
		}
		finally 
		{
			// A close failure replaces whatever result was built above, even a success, with
			// {"8"}.
			if (rdr != null) {
				try {
					rdr.close();
				} catch (IOException e) {
					e.printStackTrace();
					resultSet = new String[2];
					resultSet[0] = String.valueOf(8);
				}
			}
			if (ops != null) {
				try {
					ops.close();
				} catch (IOException e) {
					e.printStackTrace();
					resultSet = new String[2];
					resultSet[0] = String.valueOf(8);					
				}
			}
		} 
	
		return resultSet;	
	}
	
	/**
	 * Same request as the two-argument post, but it registers the connection with errHandleCtx and
	 * checks it for cancellation after each line. An empty or cancelled body yields {"5"}.
	 */
	public String[] post(String postURL, String postString, ErrorHandlingContext errHandleCtx) 
	{
		HttpURLConnection conn = null;
		BufferedReader rdr = null;
		DataOutputStream ops = null;
		String[] resultSet;
		
		try 
		{
			//Create URL Object
			conn = (HttpURLConnection) new java.net.URL(postURL).openConnection();
			
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);// 不允許使用緩存
			conn.setDoInput(true);// 打開數據輸入通道，允許從伺服器端讀取數據
			conn.setDoOutput(true);// 打開數據輸出通道，允許向伺服器端寫入數據
			conn.setRequestProperty("Connection", "close");// 設置連接狀態
			conn.setRequestProperty("Charset", "UTF-8");// 指定接收數據的字符集
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");// 指定數據的類型
			conn.setConnectTimeout(this.timeout);
			conn.setReadTimeout(this.timeout);
			
			if (errHandleCtx != null)
			{
				errHandleCtx.setHttpUrlConnection(conn);
			}
			
			//發送POST的數據放入HTTP Body中
			if( postString != null ){ 
				ops = new DataOutputStream(conn.getOutputStream());
				ops.writeBytes(postString);
				ops.flush();
			}
			
			conn.connect();

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				rdr = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				StringBuilder str = null;
				
				str = new StringBuilder();
				
				String line;
				while ( (line = rdr.readLine()) != null)
				{
					str.append(line + "\n");
					
					if (errHandleCtx != null)
					{
						// A cancel discards everything read so far; result becomes "", which maps
						// to code 5.
						if (errHandleCtx.isCancelled())
						{
							str = null;					
							break;
						}
					}
				}
				
				String result;
				if ( str != null )
				{
					result = str.toString();
				}
				else
				{
					result = "";
				}
				
				// Code 5 therefore does not tell a cancelled read apart from a 200 reply with an
				// empty body.
				if (result != null && result.equals("") == false )
				{
					resultSet = new String[2];
					resultSet[0] = String.valueOf(1);
					resultSet[1] = result;
				}
				else
				{
					resultSet = new String[2];
					resultSet[0] = String.valueOf(5);
				}
			}
			else{
				resultSet = new String[2];
				resultSet[0] = String.valueOf(2);
				resultSet[1] = String.valueOf(conn.getResponseCode() );				
			}				
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			resultSet = new String[2];
			resultSet[0] = String.valueOf(8);
		}
		finally 
		{
			if (rdr != null) {
				try {
					rdr.close();
				} catch (IOException e) {
					e.printStackTrace();
					resultSet = new String[2];
					resultSet[0] = String.valueOf(8);
				}
			}
			if (ops != null) {
				try {
					ops.close();
				} catch (IOException e) {
					e.printStackTrace();
					resultSet = new String[2];
					resultSet[0] = String.valueOf(8);					
				}
			}
		} 
	
		return resultSet;	
	}		

	/**
	 * GET counterpart of the two-argument post: same headers and timeouts, lines joined with "\n",
	 * and every exception collapsed into code 8, unlike the separate codes 4 and 8 of execute().
	 */
	public String[] get(String getURL)
	{
		String[] resultSet;
		BufferedReader in = null;
		HttpURLConnection conn = null;
		
		try {
			conn = (HttpURLConnection) new java.net.URL(getURL).openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);// 不允許使用緩存
			conn.setDoInput(true);// 打開數據輸入通道，允許從伺服器端讀取數據
			conn.setDoOutput(true);// 打開數據輸出通道，允許向伺服器端寫入數據
			conn.setRequestProperty("Connection", "close");// 設置連接狀態
			conn.setRequestProperty("Charset", "UTF-8");// 指定接收數據的字符集
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");// 指定數據的類型
			conn.setConnectTimeout(this.timeout);
			conn.setReadTimeout(this.timeout);
			conn.connect();
			
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						
				StringBuilder str = new StringBuilder();
				String line;
				while ( (line = in.readLine()) != null)
				{
					str.append(line + "\n");
				}
				
				String result;
				if ( str != null )
				{
					result = str.toString();		
				}
				else
				{
					result = "";
				}			
				
				resultSet = new String[2];
				resultSet[0] = String.valueOf(1);
				resultSet[1] = result; 
			}
			else{
				resultSet = new String[2];
				resultSet[0] = String.valueOf(2);
				resultSet[1] = String.valueOf(conn.getResponseCode() );				
			}	
			
			//clear socket
			conn.disconnect();					
		}	
		catch(Exception e) {
			e.printStackTrace();
			resultSet = new String[2];
			resultSet[0] = String.valueOf(8);
		} finally {
			// As in post, a close failure overwrites the result with {"8"}.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					resultSet = new String[2];
					resultSet[0] = String.valueOf(8);
				}
			}
		}
		
		return resultSet;	
	}
	
	/**
	 * Context-aware GET used by execute("GET", ctx). The connection is handed to the context
	 * before connect(), and an empty or cancelled body yields {"5"} where get would return
	 * {"1",""}.
	 */
	public String[] get(String getURL, ErrorHandlingContext errHandleCtx)
	{
		String[] resultSet;
		BufferedReader in = null;
		HttpURLConnection conn = null;
		
		try {
			conn = (HttpURLConnection) new java.net.URL(getURL).openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);// 不允許使用緩存
			conn.setDoInput(true);// 打開數據輸入通道，允許從伺服器端讀取數據
			conn.setDoOutput(true);// 打開數據輸出通道，允許向伺服器端寫入數據
			conn.setRequestProperty("Connection", "close");// 設置連接狀態
			conn.setRequestProperty("Charset", "UTF-8");// 指定接收數據的字符集
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");// 指定數據的類型
			conn.setConnectTimeout(this.timeout);
			conn.setReadTimeout(this.timeout);
			
			if (errHandleCtx != null)
			{
				errHandleCtx.setHttpUrlConnection(conn);
			}
			
			conn.connect();
			
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						
				StringBuilder str =  null;
				
				str = new StringBuilder();
				String line;
				while ( (line = in.readLine()) != null)
				{
					str.append(line + "\n");
					
					if (errHandleCtx != null)
					{
						if (errHandleCtx.isCancelled())
						{
							str = null;					
							break;
						}
					}
				}
				
				String result;
				if ( str != null )
				{
					result = str.toString();
				}
				else
				{
					result = "";
				}		
				
				// An empty 200 body and a cancelled read both end up here as code 5.
				if (result != null && result.equals("") == false )
				{
					resultSet = new String[2];
					resultSet[0] = String.valueOf(1);
					resultSet[1] = result;
				}
				else
				{
					resultSet = new String[2];
					resultSet[0] = String.valueOf(5);
				}
			}
			else{
				resultSet = new String[2];
				resultSet[0] = String.valueOf(2);
				resultSet[1] = String.valueOf(conn.getResponseCode() );				
			}	
			
			//clear socket
			conn.disconnect();					
		}	
		catch(Exception e) {
			e.printStackTrace();
			resultSet = new String[2];
			resultSet[0] = String.valueOf(8);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					resultSet = new String[2];
					resultSet[0] = String.valueOf(8);
				}
			}
		}
		
		return resultSet;	
	}	
}
