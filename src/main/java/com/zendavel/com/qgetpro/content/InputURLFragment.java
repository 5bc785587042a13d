package com.zendavel.com.qgetpro.content;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.addtaskurl.AddTaskURLAsyncTaskV4;
import com.zendavel.com.qgetpro.datatype.TaskUrlInfo;
import com.zendavel.com.qgetpro.btfiles.UploadFolderSelector;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class InputURLFragment extends QBU_BaseFragment
{
    /**
     * Key of the argument and intent extra that carries a link to prefill the URL field; both init
     * and processNewIntent read it.
     */
    public static final String WEB_LINK = "webLink";

    private Activity mActivity=null;
    private View mRootView=null;
    private AddTaskURLAsyncTaskV4 mAsyncTaskV4=null;
    private GlobalSettingsApplication mSettings=null;
    private FragmentCallback mFragmentCallback=null;
    /**
     * Rebuilt on every add click from the non-empty lines of the URL field, then handed to the
     * async task.
     */
    private ArrayList<TaskUrlInfo> taskUrlList=null;
    private View includelayout;
    /**
     * The "qfile_preferences" store, assigned in init before setQTSV4UIElements reads it; calling
     * that method earlier would hit a null reference.
     */
    private SharedPreferences preferences;

    /**
     * Looked up only when is_nas_qts_v4 is true and stay null otherwise; the folder results in
     * onActivityResult only come from clicks on these layouts, which are wired only in that case.
     */
    private View tempFolderLayout=null;
    private View destFolderLayout=null;

    private Button addBtn=null,cancelBtn=null;
    private CheckBox verifyCheckBox=null;
    private TextView invalidTextView=null, validTextView=null;
    private TextView userNameTextView=null,userPwdTextView=null;
    private TextView verifyTextView=null,tempFolderTextView=null,destFolderTextView=null;
    private EditText urlEditText=null,verifyNameEditText=null,verifyPwdEditText;
    private ToggleButton pwdShowBtn=null;
    private ProgressDialog progressDialog=null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.add_task_layout;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected boolean init(ViewGroup containerView) {
        // mSettings stays null unless the host is a QgetBaseSlideMenuActivity, yet
        // setQTSV4UIElements, the handler and onActivityResult all read the server or auth id from
        // it.
        mActivity=getActivity();
        mRootView=containerView;
        if(mActivity instanceof QgetBaseSlideMenuActivity){
            mSettings=((QgetBaseSlideMenuActivity)mActivity).getSettings();
        }
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = mActivity.getSharedPreferences("qfile_preferences", 0);
        // Must run before setVerifyEnable and setQTSV4UIElements, which use the view references it
        // fills in.
        initializeViews();
        setVerifyEnable(false);
        setQTSV4UIElements();
        setDialogView();
        // Setting the text fires urlTextWatcher, so the counters and the add button already match
        // the prefilled link. Parameter.outerFileLink is then cleared.
        Bundle mbundle =getArguments();
        if(mbundle != null){
            String webLink=mbundle.getString(WEB_LINK);
            urlEditText.setText(webLink);
            DebugLog.log("onCreate:"+webLink);
            Parameter.outerFileLink=null;
        }
        return true;
    }

    @Override
    protected void deinit() {
        // Hides the soft keyboard using the window token of whichever view holds focus; with no
        // focused view there is nothing to hide.
        View focus = mActivity.getCurrentFocus();
        if (focus != null) {
            QCL_ScreenUtil.hideSoftInput(mActivity , focus.getWindowToken());
        }

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return this.getString(R.string.keyInUrl);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * The host must implement FragmentCallback; any other host gets a ClassCastException naming
     * it. The cancel button and the result handler go through this callback.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mFragmentCallback = (FragmentCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The callback is dropped on detach, so the handler checks it and button clicks must not
        // run after detaching.
        mFragmentCallback = null;
    }

    /**
     * Same prefill as in init, but for an intent delivered later; an intent without the WEB_LINK
     * extra leaves the field as it is.
     */
    public void processNewIntent(Intent intent){
        Bundle b = intent.getExtras();
        if(b != null){
            if(intent.hasExtra(WEB_LINK)){
                String webLink=b.getString(WEB_LINK);
                urlEditText.setText(webLink);
                DebugLog.log("onNewIntent:"+webLink);
                Parameter.outerFileLink=null;
            }
        }
    }

    private void initializeViews(){
        urlEditText=(EditText)mRootView.findViewById(R.id.edit_url);
        verifyNameEditText =(EditText)mRootView.findViewById(R.id.edit_name);
        verifyPwdEditText=(EditText)mRootView.findViewById(R.id.edit_pwd);
        pwdShowBtn=(ToggleButton)mRootView.findViewById(R.id.btn_pwd_show);
        // The show-password toggle starts unchecked, so the password field stays masked until the
        // user turns it on.
        pwdShowBtn.setChecked(false);
        pwdShowBtn.setOnCheckedChangeListener(showPwdCheckedChangeListener);
        addBtn=(Button)mRootView.findViewById(R.id.btn_add);
        cancelBtn=(Button)mRootView.findViewById(R.id.btn_cancel);
        verifyCheckBox=(CheckBox)mRootView.findViewById(R.id.verify_checkbox);
        validTextView=(TextView)mRootView.findViewById(R.id.valid_textview);
        invalidTextView=(TextView)mRootView.findViewById(R.id.invalid_textview);


        // Attached before any text is set, so the prefill in init also updates the counters.
        urlEditText.addTextChangedListener(urlTextWatcher);
        addBtn.setOnClickListener(addListener);

        // The add button starts disabled with grey text; only urlTextWatcher enables it.
        addBtn.setEnabled(false);
        addBtn.setTextColor(mActivity.getResources().getColor(R.color.btn_txt_disable));


        userNameTextView=(TextView)mRootView.findViewById(R.id.userName);
        userPwdTextView=(TextView)mRootView.findViewById(R.id.userPwd);

        verifyTextView=(TextView)mRootView.findViewById(R.id.verifyTextView);
        setVerifyEnable(false);
        setQTSV4UIElements();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentCallback.backToMainFragment();
            }
        });

        // Tapping the label toggles the checkbox, whose listener below calls setVerifyEnable, so
        // the label and the box share one path.
        verifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCheckBox.toggle();
            }
        });


        verifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    setVerifyEnable(true);
                }else{
                    setVerifyEnable(false);
                }
            }
        });

    }

    /**
     * Turns the credential fields, their labels and the show-password toggle on or off together,
     * and switches the verify label between black and grey. Disabled fields keep their text, but
     * addListener reads them only while the box is checked.
     */
    private void setVerifyEnable(boolean isEnable){
        verifyNameEditText.setEnabled(isEnable);
        verifyPwdEditText.setEnabled(isEnable);
        userNameTextView.setEnabled(isEnable);
        userPwdTextView.setEnabled(isEnable);
        pwdShowBtn.setEnabled(isEnable);
        int color=isEnable?R.color.qbu_black:R.color.disable_text_gray;
        verifyTextView.setTextColor(ContextCompat.getColor(mActivity,color));
    }

    /**
     * The dialog is built once and reused for every add. It cannot be cancelled with back or an
     * outside touch, so its Cancel button is the only way out before a result. That button cancels
     * the running task with interruption allowed, then dismisses the dialog.
     */
    private void setDialogView() {
        this.mActivity.getLayoutInflater();
        progressDialog=new ProgressDialog(mActivity);
        progressDialog.setTitle(null);
        progressDialog.setMessage(mActivity.getResources().getString(R.string.Progressing));
        progressDialog.setButton(mActivity.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        if(mAsyncTaskV4 !=null){
                            mAsyncTaskV4.cancel(true);
                        }

                        if(dialog!=null) {
                            dialog.dismiss();
                        }
                    }
                }

        );
        progressDialog.setCancelable(false);
    }

    /**
     * When is_nas_qts_v4 is true, this shows the folder block and fills each label from a
     * per-server key if one was saved. For example, for a server id of 7 the keys are
     * "temp_folder_path-7" and "dest_folder_path-7". Otherwise the whole block is hidden.
     */
    private void setQTSV4UIElements(){
        if (preferences.getBoolean("is_nas_qts_v4", false)) {

            includelayout=mRootView.findViewById(R.id.root_select_folder);

            tempFolderTextView=(TextView)includelayout.findViewById(R.id.tv_select_temp_folder);
            destFolderTextView=(TextView)includelayout.findViewById(R.id.tv_select_dest_folder);

            tempFolderLayout= includelayout.findViewById(R.id.layout_temp_folder);
            destFolderLayout= includelayout.findViewById(R.id.layout_dest_folder);

            preferences = mActivity.getSharedPreferences("qfile_preferences", 0);
            if(preferences.contains("temp_folder_path-"+mSettings.getServerId()))
                tempFolderTextView.setText(preferences.getString("temp_folder_path-"+mSettings.getServerId(), null));
            if(preferences.contains("dest_folder_path-"+mSettings.getServerId()))
                destFolderTextView.setText(preferences.getString("dest_folder_path-"+mSettings.getServerId(), null));

            // Request code 1 means the temp folder and 2 the destination folder; onActivityResult
            // tells the results apart by these codes.
            tempFolderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(1);
                }
            });


            destFolderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(2);
                }
            });
        }else{
            mRootView.findViewById(R.id.root_select_folder).setVisibility(View.GONE);
        }
    }
    /**
     * Launches through the activity rather than the fragment, so Android delivers the result to
     * the host activity's onActivityResult. This fragment's onActivityResult only sees it when it
     * is passed on from there.
     */
    private void startActivity(int requestCode){
        Intent intent=new Intent();
        intent.setClass(mActivity,UploadFolderSelector.class);
        mActivity.startActivityForResult(intent,requestCode);
    }

    private View.OnClickListener addListener= new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(urlEditText!=null){
                String url=urlEditText.getText().toString();
                if(!url.equals("")){

                    String[] array=url.split("\n");
                    taskUrlList=new ArrayList<TaskUrlInfo>();
                    for(int i=0;i<array.length;i++){
                        if(array[i]==null||array[i].length()==0){
                            continue;
                        }else{
                            TaskUrlInfo info=new TaskUrlInfo();
                            info.setTaskUrl(array[i]);
                            info.setStatus(0);
                            taskUrlList.add(info);
                        }
                    }
                    // If every line was empty, nothing is sent and no dialog appears.
                    if(taskUrlList.size()==0){
                        return;
                    }
                    // The credentials stay null when the box is unchecked, even if the fields hold
                    // text.
                    String verifyAccount=null;
                    String verifyPwd=null;
                    if(verifyCheckBox.isChecked()){
                        verifyAccount=verifyNameEditText.getText().toString();
                        verifyPwd=verifyPwdEditText.getText().toString();
                    }

                    // The task starts only when the key exists and is true; otherwise the click
                    // has no visible effect.
                    if (preferences.contains("is_nas_qts_v4")) {
                        if (preferences.getBoolean("is_nas_qts_v4", false)){
                            mAsyncTaskV4=new AddTaskURLAsyncTaskV4(mActivity, mSettings, taskUrlList, verifyAccount, verifyPwd, addTaskUrlHandler);
                            mAsyncTaskV4.execute();
                            progressDialog.show();
                        }
                    }
                }

            }
        }
    };

    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * constructs this fragment, and handleMessage runs there.
     */
    private Handler addTaskUrlHandler= new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first, whatever the outcome.
            progressDialog.dismiss();
            Bundle bundle=msg.getData();
            // getBoolean returns false when the key is missing, so a message without the flag is
            // treated as station not enabled and leads to the toast.
            Boolean IsDsEnable=bundle.getBoolean("IsDsEnable");
            if(IsDsEnable){
                // Any result other than "fail" counts as success, including a missing result,
                // which defaults to "". On success the download task view opens with the session
                // id from mSettings, curView "Ds" and the download task menu id.
                if(!bundle.getString("result","").equals("fail")){
                    Bundle Dsbundle= new Bundle();
                    Dsbundle.putString("sessionId", mSettings.getAuthId());
                    Dsbundle.putString("curView", "Ds");
                    Dsbundle.putInt("Current_Menu", QgetBaseSlideMenuActivity.QGET_SLIDE_DOWNLOAD_TASK);
                    // The callback is null after onDetach, and in that case the view switch is
                    // skipped.
                    if(mFragmentCallback!=null){
                        mFragmentCallback.onReplaceChildFragment(QgetBaseSlideMenuActivity.QGET_SLIDE_DOWNLOAD_TASK,Dsbundle);
                    }
                }
            }else if(!IsDsEnable){
                // Shows a long toast saying the download station is not enabled or the user is not
                // an admin.
                QCL_HelperUtil.toastMessage(mActivity,mActivity.getString(R.string.station_not_enable_user_is_not_admin, R.string.download_station), Toast.LENGTH_LONG);
            } else{
                if(!bundle.getString("result","").equals("fail")){
                    mFragmentCallback.backToMainFragment();
                }
            }
        }

    };

    private TextWatcher urlTextWatcher=new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the whole text is trimmed, not each line. A line counts as valid only if it
            // starts with one of the listed prefixes, case-sensitively, because indexOf must be 0.
            String url=s.toString().trim();
            if(url==null)
                return;
            int invalidCount=0,validCount=0;
            // Empty text leaves the add button as it was and shows 0 and 0.
            if(!url.equals("")) {

                String[] array=url.split("\n");
                for(int i=0;i<array.length;i++){
                    if(!array[i].equals("")){
                        if (array[i].indexOf("magnet:") == 0 || array[i].indexOf("http://") == 0 || array[i].indexOf("https://") == 0 || array[i].indexOf("ftp://") == 0 || array[i].indexOf("ftps://") == 0){
                            validCount++;
                        }else{
                            invalidCount++;

                        }
                    }
                }
                if(invalidCount==0){
                    addBtn.setEnabled(true);
                    addBtn.setTextColor(mActivity.getResources().getColor(R.color.qnap_text_black));
                }else{
                    addBtn.setEnabled(false);
                    addBtn.setTextColor(mActivity.getResources().getColor(R.color.btn_txt_disable));
                }

            }
            validTextView.setText(String.valueOf(validCount));
            invalidTextView.setText(String.valueOf(invalidCount));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Checked shows the password as plain text; unchecked masks it again.
     */
    private CompoundButton.OnCheckedChangeListener showPwdCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            pwdShowBtn.setChecked(isChecked);
            if(isChecked){
                verifyPwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else{
                verifyPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    };

    /**
     * Code 1 sets the temp folder and code 2 the destination folder, using the "path" extra. The
     * path is shown on the UI thread and saved under the per-server key that setQTSV4UIElements
     * reads next time. Other codes and non-OK results are ignored. Data is read without a null
     * check when the result is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode==1&&resultCode== Activity.RESULT_OK){
            final String path=data.getStringExtra("path");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tempFolderTextView.setText(path);
                }
            });
            Utility.saveSharedPrefrenceData(mActivity, "temp_folder_path-"+mSettings.getServerId(), path);
        }

        if(requestCode==2&&resultCode== Activity.RESULT_OK){
            final String path=data.getStringExtra("path");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    destFolderTextView.setText(path);
                }
            });
            Utility.saveSharedPrefrenceData(mActivity, "dest_folder_path-"+mSettings.getServerId(), path);
        }
    }

}
