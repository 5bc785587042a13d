/*
 * Fetches a web app's version from the NAS and stores it. doInBackground posts the given form
 * fields to the URL from the constructor. onPostExecute pulls the version text out of the XML
 * reply and writes it both to the shared settings object and to the settings row in the database.
 * The type string picks the HappyGet or Download Station field, and a type matching neither name
 * stores nothing.
 */
package com.zendavel.com.qgetpro.httputil.admin;

import android.content.Context;
import android.os.AsyncTask;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.utility.MySSLSocketFactory;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.StringReader;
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
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HttpGetWebAppVersion extends AsyncTask<PostDataType, Integer, String> {

	private static final String HAPPYGET2 = "HappyGet2";
	private static final String DOWNLOADSTATION = "DownloadStation";
	private String mNasUrl = "";
	private String mType = "";
	private Context m_context;
	/**
	 * Static, so all instances share it, and each constructor call replaces it for any instance
	 * still running.
	 */
	static GlobalSettingsApplication m_settings;

	public HttpGetWebAppVersion(Context ct, String posturl,
			GlobalSettingsApplication settings, String type) {
		mNasUrl = posturl;
		m_context = ct;
		m_settings = settings;
		mType = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(PostDataType... params) {
		String result = postData(params);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A failed parse yields an empty string, which is still stored, so it overwrites the saved
		// version.
		String verString = getVersionDATA(result);
		DebugLog.log("result:" + result);

		if (mType.equals(HAPPYGET2)) {
			DebugLog.log("HAPPYGET2:" + verString);
			m_settings.setHappyGet2Version(verString);
			DBUtilityAP.updateSettingsHGVersion(this.m_context,
					m_settings.getSettingId(), verString);
		} else if (mType.equals(DOWNLOADSTATION)) {
			DebugLog.log("DOWNLOADSTATION:" + verString);
			m_settings.setDownloadStationVersion(verString);
			DBUtilityAP.updateSettingsDSVersion(this.m_context,
					m_settings.getSettingId(), verString);
		}
	}

	/**
	 * Builds an SSL or plain client from the UseSSL setting, sends every name/value pair as a
	 * form-encoded body, and returns the body as text whatever the status code. A protocol or I/O
	 * error returns null, as does any other exception raised before the body is read.
	 */
	public String postData(PostDataType[] valueAryToSend) {
		String result = null;

		HttpClient httpclient;
		if (m_settings.getUseSSL().equals("1")) {
			httpclient = MySSLSocketFactory.createMyHttpClient(m_settings
					.getPortNum());
		} else {
			httpclient = new DefaultHttpClient();
		}
		DebugLog.log(mNasUrl);
		HttpPost httppost = new HttpPost(mNasUrl);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (PostDataType postdata : valueAryToSend) {
				params.add(new BasicNameValuePair(postdata.name, postdata.value));
			}
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response;

			response = httpclient.execute(httppost);

			HttpEntity httpEntity = response.getEntity();
			result = EntityUtils.toString(httpEntity);
		} catch (ClientProtocolException e) {
			return result;
		} catch (IOException e) {
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Skips everything before the first '<' so a text prefix does not break the parser, then
	 * follows the first func, ownContent, qItem, attr and version elements in turn. For a reply
	 * like junk<func><ownContent><qItem><attr><version>X</version>… it returns X. A null result, a
	 * missing element or an empty version tag lands in a catch and returns an empty string.
	 */
	public String getVersionDATA(String result) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Coalescing merges CDATA into the adjacent text, so the version arrives as a single first
		// child node.
		dbf.setCoalescing(true);
		dbf.setExpandEntityReferences(false);

		String versionString = "";
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();
			int index = result.indexOf("<");
			if (index == -1) {
				versionString = "";
			} else {
				String s = result.substring(index);
				is.setCharacterStream(new StringReader(s));

				Document doc = db.parse(is);
				// func
				Element element = (Element) doc.getElementsByTagName("func")
						.item(0);
				// <ownContent>
				Element elementOwnContent = (Element) element
						.getElementsByTagName("ownContent").item(0);
				// <qItem>
				Element elementQItem = (Element) elementOwnContent
						.getElementsByTagName("qItem").item(0);
				// attr
				Element elementAttr = (Element) elementQItem
						.getElementsByTagName("attr").item(0);
				// version
				Node nodeVersion = elementAttr.getElementsByTagName("version")
						.item(0);

				versionString = nodeVersion.getFirstChild().getNodeValue();

			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		catch (Exception e) {

		}
		return versionString;
	}
}
