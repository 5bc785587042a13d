/*
 * Lets the user pick a temporary and a destination folder, saves each choice under a key tied to
 * the current server id, and on the menu's Done action starts one of three kinds of task chosen by
 * the static rootPageIndex. Input comes in through the public static fields, which findViews reads
 * during init and the Done path reads again, so they must be set before the fragment is shown.
 * Tapping a folder row opens UploadFolderSelector with a request code; onActivityResult matches
 * that code, shows the returned "path" and saves it under the same key pattern setInitialText
 * reads on the next visit. Each Done branch fires an async task and then returns to the previous
 * fragment through the host's FragmentCallback.
 */
package com.zendavel.com.qgetpro.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.btfiles.DsBtUploadAsyncTask;
import com.zendavel.com.qgetpro.btfiles.FileInfo;
import com.zendavel.com.qgetpro.btfiles.UploadFolderSelector;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.datatype.TaskUrlInfo;
import com.zendavel.com.qgetpro.httputil.dshttputil.DsAddTaskUrlV4AsyncTask;
import com.zendavel.com.qgetpro.utility.GetHgDsDataToDB;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

import java.util.ArrayList;

public class SelectFolderFragment extends QBU_BaseFragment {
    /**
     * The two request codes tell onActivityResult which row the picker was opened for, so they
     * must stay distinct.
     */
    private final int TEMP_FOLDER_REQUEST_CODE = 1;
    private final int DEST_FOLDER_REQUEST_CODE = 2;
    private Activity mActivity = null;
    private FragmentCallback mFragmentCallback = null;
    private GlobalSettingsApplication mSettings = null;
    private TextView mTempFolderTextView = null;
    private TextView mDestFolderTextView = null;
    private TextView mNameTextView=null;
    private TextView mSetNameTextView=null;
    private RelativeLayout mNameContainerLayout;
    private View mTempFolderLayout = null;
    private View mDestFolderLayout = null;
    private View mIncludedLayout = null;
    /**
     * Handed unchanged to every async task started by Done.
     */
    public static Handler BTuploadHandler;
    public static String btUrl;
    public static String nameString;
    public static String setNameString;
    public static ArrayList<FileInfo> uploadFiles;
    /**
     * Selects the Done branch: 0 adds a task from btUrl, 1 adds a task from setNameString, 2
     * uploads uploadFiles and also hides the name row; any other value makes Done do nothing and
     * stay on this screen.
     */
    public static  int rootPageIndex;
    public static String titleString;
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.bt_search_add_task_select_folder;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    public String getActionBarTitleString() {


        // Returns whatever titleString holds when the action bar asks, so it is null if it was
        // never set.
        return titleString;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement FragmentCallback; otherwise the cast failure is rethrown
            // with the context's description in the message.
            mFragmentCallback = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    protected boolean init(ViewGroup viewgroup) {
        // Order matters: views must be found before listeners are attached to them, and mSettings
        // must be set before setInitialText, because the preference keys use the server id.
        mActivity = getActivity();
        findViews(viewgroup);
        setListener();
        mSettings = (GlobalSettingsApplication) mActivity.getApplication();
        setInitialText();
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the host activity.
        mFragmentCallback = null;
    }
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.select_folder_action_menu, menu);
    }
    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.IDACTION_DONE:
                // Done is consumed by returning true below; every other item gets the result of
                // the base class handler.
                onDoneAction();

                break;
            default:return super.onOptionsItemSelected(item);
        }
        return true;


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is applied; a cancelled picker leaves both the shown text and the
        // saved value unchanged.
        if((requestCode == TEMP_FOLDER_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)){
            final String result = data.getStringExtra("path"); 
            // Skipped when the fragment has no activity, which is the case before init has run.
            if(mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTempFolderTextView.setText(result);
                    }
                });
                // With server id 5 the key is "temp_folder_path-5", so each server remembers its
                // own folders.
                String key = "temp_folder_path-"+mSettings.getServerId();
                Utility.saveSharedPrefrenceData(mActivity,key,result);
            }
        }
        if((requestCode == DEST_FOLDER_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)){
            final String result = data.getStringExtra("path"); 

            if(mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        mDestFolderTextView.setText(result);
                    }
                });
                String key = "dest_folder_path-"+mSettings.getServerId();
                Utility.saveSharedPrefrenceData(mActivity,key,result);
            }
        }
    }
    private void setInitialText(){
        SharedPreferences settings = mActivity.getSharedPreferences(
                "qfile_preferences", Context.MODE_PRIVATE);
        String key;
        key = "temp_folder_path-"+mSettings.getServerId();
        // Text is set only when a value was saved for this server; otherwise the layout's own
        // default text stays.
        if(settings.contains(key) == true){
            mTempFolderTextView.setText(settings.getString(key, null));
        }
        key = "dest_folder_path-"+mSettings.getServerId();
        if(settings.contains(key) == true){
            mDestFolderTextView.setText(settings.getString(key, null));
        }
        
        
       
    }
    private void setListener(){
        mTempFolderLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                startActivity(TEMP_FOLDER_REQUEST_CODE);
            }
            
        });
        mDestFolderLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                startActivity(DEST_FOLDER_REQUEST_CODE);
            }
            
        });
       

    }
    /**
     * Not the Fragment overload taking an Intent: it launches the folder picker through the
     * activity with the folder type as the request code.
     */
    private void startActivity(int requestFolderType){
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        mActivity.startActivityForResult(intent, requestFolderType);
    }
    private void findViews(ViewGroup viewGroup){
        mIncludedLayout=viewGroup.findViewById(R.id.root_select_folder);
        mNameTextView = (TextView) viewGroup.findViewById(R.id.tv_bt_file_name);
        mTempFolderTextView = (TextView)  mIncludedLayout.findViewById(R.id.tv_select_temp_folder);
        mDestFolderTextView = (TextView) mIncludedLayout.findViewById(R.id.tv_select_dest_folder);
        mSetNameTextView = (TextView) viewGroup.findViewById(R.id.tv_bt_set_file_name);
        mNameContainerLayout=(RelativeLayout) viewGroup.findViewById(R.id.bt_searc_set_name_container);
        mTempFolderLayout = mIncludedLayout.findViewById(R.id.layout_temp_folder);
        mDestFolderLayout = mIncludedLayout.findViewById(R.id.layout_dest_folder);
        mSetNameTextView.setText(setNameString);
        mNameTextView.setText(nameString);
        // The upload flow (index 2) hides the name and set-name row.
        if(rootPageIndex==2)
            mNameContainerLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }
    private void onDoneAction(){
        switch (rootPageIndex) {
            case 0:
                addBTTask();
                break;
            case 1:
                addBroswerTask();
                break;
            case 2:
                addBTUploadTask();
                break;
            default:
                break;
        }
    }
    private void addBroswerTask(){
        // The browser flow uses setNameString as the task URL, while addBTTask uses btUrl.
        ArrayList<TaskUrlInfo> urlInfoList=addTaskURLToList(setNameString);
        // The task runs with an empty PostDataType array, so all its input comes from the
        // constructor arguments.
        new DsAddTaskUrlV4AsyncTask(mActivity, mSettings,urlInfoList,"", "",BTuploadHandler).execute(new PostDataType[0]);
        // Same follow-up call as in addBTTask, but built with 2000 where that method passes 3000.
        GetHgDsDataToDB getHgDsDataToDB = new GetHgDsDataToDB(mActivity, mSettings,2000);
        getHgDsDataToDB.get();
        // Navigation happens right away; it does not wait for the async task to finish.
        mFragmentCallback.backToPreviousFragment();
    }
    private void addBTTask(){
        ArrayList<TaskUrlInfo> urlInfoList=addTaskURLToList(btUrl);
        new DsAddTaskUrlV4AsyncTask(mActivity, mSettings,urlInfoList,"", "",BTuploadHandler).execute(new PostDataType[0]);
        GetHgDsDataToDB getHgDsDataToDB = new GetHgDsDataToDB(mActivity, mSettings,3000);
        getHgDsDataToDB.get();
        mFragmentCallback.backToPreviousFragment();
    }
    private void addBTUploadTask(){
        DsBtUploadAsyncTask dsBtUploadAsyncTask=new DsBtUploadAsyncTask(mActivity,mSettings,uploadFiles, BTuploadHandler);
        dsBtUploadAsyncTask.execute(new PostDataType[0]);
        mFragmentCallback.backToPreviousFragment();
    }
    /**
     * Wraps one URL in a one-element list with status 0, the shape the add-task call takes.
     */
    private ArrayList<TaskUrlInfo> addTaskURLToList(String taskUrl){
        ArrayList<TaskUrlInfo> taskUrlInfoList=new ArrayList<>();
        TaskUrlInfo taskInfo= new TaskUrlInfo();
        taskInfo.setTaskUrl(taskUrl);
        taskInfo.setStatus(0);
        taskUrlInfoList.add(taskInfo);
        return taskUrlInfoList;
    }
}
