/*
 * Starts the tasks that check or log in to the HappyGet and Download Station services, each on the
 * shared FULL_TASK_EXECUTER with an empty parameter array. loginDS also counts its attempts in the
 * settings and stops trying after three.
 */
package com.zendavel.com.qgetpro.httputil.admin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.httputil.dshttputil.HttpInitialLoginDownloadStation;
import com.zendavel.com.qgetpro.httputil.qpkgenable.GetHappyGetInfoTask;
import com.zendavel.com.qgetpro.httputil.qpkgenable.GetQpkgInfoTask;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.loginagain.LogoutDialog;

import java.lang.ref.WeakReference;

public class EnableLoginMachine 
{
	private Context m_context = null;
	private GlobalSettingsApplication m_settings = null;
	
	public EnableLoginMachine(Context ct, GlobalSettingsApplication st)
	{
		m_context = ct;
		m_settings = st;
	}
	
	/**
	 * The version check picks the task. A Download Station version of 4.2.0 or later uses
	 * GetHappyGetInfoTask with the newer status URL. A missing or older version falls back to
	 * GetQpkgInfoTask.
	 */
	public void enableLoginHG()
	{
		if(m_settings != null && m_settings.getDownloadStationVersion() != null
				&& Utility.versionCompare(m_settings.getDownloadStationVersion(), "4.2.0")>=0)//2.10 and above use new url api
		{
			new GetHappyGetInfoTask(m_context, m_settings.getHappyGetServerStatusUrl_above_2_10(), m_settings, Parameter.INNER_HAPPYGET2, null).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);	
		}
		else
		{
			new GetQpkgInfoTask(m_context, m_settings.getHappyGetQpkgInfo(), m_settings, Parameter.INNER_HAPPYGET2,null).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
		}
	}

	public void enableLoginDS()
	{
		new GetQpkgInfoTask(m_context, m_settings.getDownloadStationQpkgInfo(), m_settings, Parameter.INNER_DOWNLOADSTATION,null).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
	}
	
	/**
	 * The counter is raised before it is read. Calls one to three start a login, the fourth shows
	 * the logout dialog, and later calls do nothing while the count stays above four.
	 */
	public void loginDS(Handler handler)
	{
		m_settings.addServiceTryLoginDsTimes();
		if(m_settings.getServiceTryLoginDsTimes() < 4)
		{
			// admin=1 is the only form field sent. m_context must be an Activity for the cast on
			// the weak reference.
			PostDataType postparamA = new PostDataType("admin","1");
			PostDataType pramAry[] = {postparamA};
			WeakReference<Activity> loginActivityWeakRef = new WeakReference<Activity>((Activity)m_context);
			new HttpInitialLoginDownloadStation(m_context, m_settings.getQdownloadLoginURl(), m_settings, loginActivityWeakRef, Parameter.INNER_DOWNLOADSTATION_OTHER, handler).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, pramAry);
		}
		else if(m_settings.getServiceTryLoginDsTimes() == 4)//too many attempts, ask the user to log in again
		{
			LogoutDialog.show(m_context);
		}
		else if(m_settings.getServiceTryLoginDsTimes() > 4)
		{
		}
	}
}
