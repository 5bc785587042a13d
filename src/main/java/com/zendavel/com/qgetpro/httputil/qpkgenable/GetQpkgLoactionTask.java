/*
 * Posts form fields to a NAS URL in the background and reads the package list XML it returns. For
 * the DownloadStation and HappyGet2 items, it picks the location whose platform ID equals the one
 * given to the constructor. The parsing runs on the background thread inside postData, before the
 * raw reply is returned, and it fills dsLocation and hgLocation. A progress dialog is shown while
 * the task runs, and onPostExecute only dismisses it.
 */
package com.zendavel.com.qgetpro.httputil.qpkgenable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GetQpkgLoactionTask extends AsyncTask<PostDataType, Integer, String>{


	private Context m_context = null;
	private String mNasUrl = null;
	private GlobalSettingsApplication m_settings = null;
	private WeakReference<Activity> loginActivityWeakRef = null;
	private ProgressDialog m_progressDialog = null;
	/**
	 * Compared for exact equality with each platformID element in the reply.
	 */
	private String mNasPlatform = null;
	/**
	 * Both locations keep the empty string when no matching item and platform are found.
	 */
	private String hgLocation = "";
	private String dsLocation = "";
	/**
	 * Only items whose internalName equals one of these two strings are examined.
	 */
	private final String dsInternalName = "DownloadStation";
	private final String hgInternalName = "HappyGet2";

	public GetQpkgLoactionTask(Context ct, String posturl, GlobalSettingsApplication settings, String nasPlatform) {
		m_context = ct;
		mNasUrl = posturl;
		m_settings = settings;
		// The Context must be an Activity, or this cast throws ClassCastException.
		loginActivityWeakRef = new WeakReference<Activity>((Activity) m_context);
		mNasPlatform = nasPlatform;
	}

	protected void onPostExecute (String result) {
		super.onPostExecute(result);
		try {
			if (m_progressDialog != null)
			{
				// If the dialog's window is gone, dismiss throws IllegalArgumentException and a
				// re-connect alert is shown instead.
				m_progressDialog.dismiss();
			}
		}
		catch (IllegalArgumentException e){
			if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing())
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
	        	dialog.setMessage(m_context.getResources().getString(R.string.re_connect));
	        	dialog.setNeutralButton(m_context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancel(false);
						}
	        			});
	        	dialog.show();
			}
        	return;
		}


	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing())
		{
			m_progressDialog = ProgressDialog.show(m_context, null, m_context.getResources().getString(R.string.Progressing), true);
			// Cancelling only closes the dialog; no cancel listener is set, so the request and
			// parsing keep running.
			m_progressDialog.setCancelable(true);
		}
	}

	protected String doInBackground(PostDataType... params) {
		String result = "";

		result = postData(params);

		return result;
	}

	private String postData(PostDataType[] valueAryToSend) {
		// Create a new HttpClient and Post Header

		String xml=null;

		HttpClient httpclient;
		// Only "1" selects the client built for the configured port.
		if(m_settings.getUseSSL().equals("1")){
			httpclient = MySSLSocketFactory.createMyHttpClient(m_settings.getPortNum());
		}
		else{
			httpclient = new DefaultHttpClient();
		}
		HttpPost httppost = new HttpPost(mNasUrl);


		try {
			// Add your data
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			for (PostDataType postdata : valueAryToSend) {
				params.add(new BasicNameValuePair(postdata.name, postdata.value));
			}

			httppost.setEntity(new UrlEncodedFormEntity(params));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity httpEntity = response.getEntity();
			xml = EntityUtils.toString(httpEntity);
		} catch (ClientProtocolException e) {
			// Network and protocol failures return null before parsing, so both locations stay
			// empty.
			return xml;
		} catch (IOException e) {
			return xml;
		}catch (Exception e){
			// For other exceptions the method continues and parses whatever xml holds, which may
			// be null.
			e.printStackTrace();
		}
		getCdataQpkgLocation(xml);
		return xml;
	}

	// Reads the package location for this NAS platform from the QPKG list XML
	private void getCdataQpkgLocation(String result)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Coalescing merges CDATA sections into the neighbouring text, so getFirstChild returns
		// the whole value even when a location is wrapped in CDATA.
		dbf.setCoalescing(true);
		dbf.setExpandEntityReferences(false);
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// Skip anything in front of the XML markup
			int index = result.indexOf("<");
			if (index != -1) {

				String s = result.substring(index);
				is.setCharacterStream(new StringReader(s));
				Document doc = db.parse(is);
				Element docElement = doc.getDocumentElement();
				// getElementsByTagName searches all descendants, so "item" elements at any depth
				// are visited, in document order.
				NodeList nodeList = docElement.getElementsByTagName("item");
				for(int i =0 ; i< nodeList.getLength();i++)
				{
					Element eleItem = (Element)nodeList.item(i);
					NodeList nameNode = eleItem.getElementsByTagName("internalName");
					// Uses the text of the item's first internalName element; a missing element or
					// empty text throws, and the last catch swallows it, which ends the scan of
					// the remaining items.
					String appNameString = ((Element)nameNode.item(0)).getFirstChild().getNodeValue();
					if(appNameString.equals(dsInternalName)||appNameString.equals(hgInternalName)){
						NodeList nodeListPlatform = eleItem.getElementsByTagName("platform");
						for(int j =0 ; j< nodeListPlatform.getLength();j++)
						{
							Element eleItem2 = (Element)nodeListPlatform.item(j);
							String platformID = ((Element)eleItem2.getElementsByTagName("platformID").item(0)).getFirstChild().getNodeValue();
							// For a matching platform, the first location element's text is taken;
							// a later match for the same package overwrites an earlier one.
							if(platformID.equals(mNasPlatform))
							{
								NodeList locationNode = eleItem2.getElementsByTagName("location");
								Element locationEle = ((Element)locationNode.item(0));
								if(appNameString.equals(dsInternalName))
								{
									dsLocation =  locationEle.getFirstChild().getNodeValue();
								}
								else
								{
									hgLocation =  locationEle.getFirstChild().getNodeValue();
								}

							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			// Parse errors are only printed, and any location already set before the error is
			// kept.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
		}
	}



}
