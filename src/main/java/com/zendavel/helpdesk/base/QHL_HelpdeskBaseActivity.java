/*
 * Base activity for the help desk screens. It holds state shared with its fragments (environment
 * info, case data, ticket list, initialization flags) and swaps fragments into its main container.
 * On start it reads two strings, locks the left drawer and opens the ticket list. Each goto method
 * runs on the UI thread, builds its screen, attaches the callback from the matching abstract
 * getter and replaces the main fragment. Helpers show or hide a shared waiting dialog, raise
 * connection and confirm alerts, decide whether the environment screen comes first, and build a
 * default ticket subject.
 */
package com.zendavel.helpdesk.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zendavel.helpdesk.base.basic.EnvironmentInfo;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_DrawerWithFixLeftRight;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.customerportallibrary.dataStruct.QCP_CaseData;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class QHL_HelpdeskBaseActivity extends QBU_DrawerWithFixLeftRight {

    // Const define
    public static final int CREATE_TICKET_PROVIDE_FEEDBACK = 11;
    public static final int CREATE_TICKET_REPORT_PROBLEM = 10;
    // Variables define
    public static boolean isDebugMode = false;
    /**
     * Created on the first nowLoading call and reused after that.
     */
    public Handler waitingHandler = null;
    /**
     * This class only sets these flags to false and never changes them.
     */
    public boolean isRegionInitialize = false;
    public boolean isLanguageInitialize = false;
    public boolean isModelInitialize = false;
    /**
     * QHL_EnvironmentFrag reads this same object and passes it back through its callback.
     */
    public EnvironmentInfo environmentInfo = new EnvironmentInfo();
    public QCP_CaseData mCaseData = new QCP_CaseData();
    public String mFilterString = "";
    /**
     * Filled in initMainFrameControl with the library's not-applicable text, which isInvalidValue
     * treats like an empty value.
     */
    public String stringNA = "";
    // Lists
    public List<Ticket> mTicketList = new ArrayList<>();
    protected QHL_HelpdeskFrag mMainHelpdeskFrag = null;

    public void nowLoading(boolean show) {
        try {
            // If the handler can't be created it stays null, this call does nothing, and the next
            // call tries again.
            if(waitingHandler == null)
                waitingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(QHL_HelpdeskBaseActivity.this, "", false, null);

            if (waitingHandler != null) {
                try {
                    if (show) {
                        // show the waiting dialog
                        waitingHandler.sendEmptyMessage(1);
                    } else {
                        // hide the waiting dialog
                        waitingHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
    }

    @Override
    protected int getIdMainContentLayout() {
        return 0;
    }

    @Override
    protected boolean processBackPressed() {
        // The activity finishes only when the ticket list is visible and the back stack is empty,
        // and true is returned either way.
        int stacks = getBackStackEntryCountFromMainContainer();
        Fragment mFragment = getVisibleFragmentFromMainContainer();
        if(stacks == 0 && mFragment instanceof QHL_HelpdeskFrag)
            finish();
        return true;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // Get content values
        try {
            // Both strings are read before the first screen opens. If a resource is missing, the
            // error is printed, the ticket list is never opened, and true is still returned.
            mFilterString = getString(R.string.DEBUG_LOG_FILTER);
            stringNA = getResources().getString(com.lanmetro.customerportallibrary.R.string.not_applictable);
            lockLeftDrawerClosed(true);

            gotoHelpRequest();
        }catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getVisibleFragmentFromMainContainer();
        if(fragment instanceof QHL_SubmitTicketFrag){
            // Only the low 16 bits of the request code are passed on, so 0x10005 becomes 5. No
            // other visible fragment receives the result.
            fragment.onActivityResult((requestCode&0xFFFF), resultCode, data);
        }
    }

    public void gotoHelpRequest() {
        runOnUiThread(() -> {
            // Each call makes a fresh list fragment and keeps it in mMainHelpdeskFrag.
            mMainHelpdeskFrag = new QHL_HelpdeskFrag();
            mMainHelpdeskFrag.setFragCallBack(getTicketListCallback());

            replaceFragmentToMainContainer(mMainHelpdeskFrag, true);
        });
    }

    public void gotoSubmitTicket(int pageType, Ticket ticket){
        runOnUiThread(() -> {
            QHL_SubmitTicketFrag mSubmitTicketFrag = new QHL_SubmitTicketFrag();
            mSubmitTicketFrag.setPageType(pageType);
            // A null ticket leaves the page with no ticket preset.
            if(ticket != null)
                mSubmitTicketFrag.setTicket(ticket);

            mSubmitTicketFrag.setCallBack(getSubmitTicketCallback());

            replaceFragmentToMainContainer(mSubmitTicketFrag,true);
        });
    }

    public void gotoTicketDetail(Ticket ticket) {
        runOnUiThread(() -> {
            QHL_TicketDetailFrag mTicketDetailFrag = new QHL_TicketDetailFrag();
            mTicketDetailFrag.setFragCallBack(getTicketDetailCallback());
            mTicketDetailFrag.setTicket(ticket);
            replaceFragmentToMainContainer(mTicketDetailFrag, true);
        });
    }

    public void gotoEnvironment(boolean showNext) {
        runOnUiThread(() -> {
            QHL_EnvironmentFrag mEnvironmentFrag = new QHL_EnvironmentFrag();
            // Only true adds the argument, and without it the fragment hides its confirm action.
            if(showNext) {
                Bundle mBundle = new Bundle();
                mBundle.putInt("showNext", 1);
                mEnvironmentFrag.setArguments(mBundle);
            }
            mEnvironmentFrag.setFragCallBack(getEnvironmentCallback());
            replaceFragmentToMainContainer(mEnvironmentFrag, true);
        });
    }

    public void gotoRemindenablelog() {
        runOnUiThread(() -> {
            QHL_RemindEnableLogFrag mRemindEnableLogFrag = new QHL_RemindEnableLogFrag();
            mRemindEnableLogFrag.setFragCallBack(getRemindEnableLogCallback());
            replaceFragmentToMainContainer(mRemindEnableLogFrag, true);
        });
    }

    public boolean isInvalidValue(String value) {
        // Null, empty, or equal to stringNA (ignoring case) counts as invalid.
        if(TextUtils.isEmpty(value) || value.equalsIgnoreCase(stringNA))
            return true;
        else
            return false;
    }

    public boolean showEnvironmentFirst(){
        try {
            String mRegion = environmentInfo.region;
            String mModelName = environmentInfo.model;
            // If region | modelName is invalid || it is first time enable log
            if(isInvalidValue(mRegion) || isInvalidValue(mModelName) || QCP_QIDInfoStroageUtil.isFirstTimeEnableLogNewFlow(this)) {
                return true;
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
        return false;
    }

    public void connectionFailedAlert(boolean isFinishIt) {
        runOnUiThread(() -> {
            nowLoading(false);
            AlertDialog mAlertDialog= new AlertDialog.Builder(QHL_HelpdeskBaseActivity.this).setTitle(getResources().getString(R.string.qid_signin_failed_no_network))
                    .setMessage(getResources().getString(R.string.qid_signin_failed_no_network_message))
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // With isFinishIt set, the activity finishes before the dialog is
                            // dismissed.
                            if(isFinishIt)
                                finish();
                            dialog.dismiss();
                        }
                    }).create();
            // Touching outside the dialog does not dismiss it, so the confirm button is the only
            // way out.
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
        });
    }

    public void showConfirmDialog(String message, DialogInterface.OnClickListener listener, boolean handleByFragment) {
        DialogInterface.OnClickListener onConfirm = listener;

        // A null listener gets a default that dismisses the dialog. When handleByFragment is true,
        // it first pops the back stack of mMainFrameFragment.
        if(listener == null) {
            onConfirm = (dialog, which) -> {
                if(handleByFragment){
                    popFragmentBackStackFromParentFragment(mMainFrameFragment);
                }

                dialog.dismiss();
            };
        }
        // Any waiting dialog is hidden before the confirm dialog appears.
        nowLoading(false);
        QBU_DialogManagerV2.showAlertDialog3(QHL_HelpdeskBaseActivity.this, "", message, 0, false, onConfirm, null, null, true, false);
    }

    public String getDefaultSubject() {
        String strSubject = "";
        try {
            // Builds the app label, then " Android - [", the current date-time and "]". For
            // example, label Helpdesk gives "Helpdesk Android - [" followed by now and "]". On
            // error "" is returned.
            strSubject = getString(getApplicationContext().getApplicationInfo().labelRes) + " Android - [" + QCL_HelperUtil.getDateTimeNow() + "]";
            return strSubject;
        }catch(Exception e){
            DebugLog.log(e);
        }
        return strSubject;
    }

    /**
     * Each goto method calls its getter every time the screen opens, so a subclass may hand out
     * either a new or a shared callback.
     */
    protected abstract QHL_HelpdeskFrag.FragCallBack getTicketListCallback();
    protected abstract QHL_SubmitTicketFrag.FragCallBack getSubmitTicketCallback();
    protected abstract QHL_TicketDetailFrag.FragCallBack getTicketDetailCallback();
    protected abstract QHL_EnvironmentFrag.FragCallBack getEnvironmentCallback();
    protected abstract QHL_RemindEnableLogFrag.FragCallBack getRemindEnableLogCallback();
}
