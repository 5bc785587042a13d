/*
 * The activity configures the fragment through setPageType, setTicket and setCallBack, and these
 * calls must come before init, which reads mPageType to hide or prefill the subject. Pressing send
 * checks the description on the UI thread, turns on the activity's loading state and runs the
 * callback on a new thread. When the callback accepts, the fragment returns to the UI thread to
 * clear the loading state and go back; otherwise it calls connectionFailedAlert from the worker
 * thread. The menu, configuration and teardown hooks do nothing.
 */
package com.zendavel.helpdesk.base;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendavel.helpdesk.R;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

/**
 * Form for a new ticket (problem report or feedback) or for a reply to an existing ticket. The
 * text is handed to the FragCallBack on a background thread; a refused submission is shown as a
 * connection failure.
 */
public class QHL_SubmitTicketFrag extends QBU_BaseFragment {

    /**
     * Page types: the two ticket kinds of QHL_HelpdeskBaseActivity, and a reply.
     */
    public static final int PAGE_TYPE_REPORT_PROBLEM = QHL_HelpdeskBaseActivity.CREATE_TICKET_REPORT_PROBLEM;
    public static final int PAGE_TYPE_PROVIDE_FEEDBACK = QHL_HelpdeskBaseActivity.CREATE_TICKET_PROVIDE_FEEDBACK;
    /**
     * Must differ from the two ticket page types, because init, submit and the title all compare
     * against this value.
     */
    public static final int PAGE_TYPE_RESPONSE = 12;

    /**
     * These defaults apply when a setter is not called: a problem report with no ticket and no
     * callback, and without a callback, send does nothing.
     */
    private int mPageType = PAGE_TYPE_REPORT_PROBLEM;
    private Ticket mTicket = null;
    private FragCallBack mCallBack = null;
    private EditText mSubjectEdit;
    private EditText mDescriptionEdit;

    public interface FragCallBack {
        /**
         * Sends the ticket (ticket is null for a new one); returns whether it was accepted.
         */
        boolean submitTicket(int pageType, Ticket ticket, String subject, String description);
    }

    public void setPageType(int pageType) {
        mPageType = pageType;
    }

    public void setTicket(Ticket ticket) {
        mTicket = ticket;
    }

    public void setCallBack(FragCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qhl_helpdesk_submit_ticket_frag;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        setActionBarDisplayHomeAsUpEnabled(true);
        mSubjectEdit = rootView.findViewById(R.id.qhl_helpdesk_submit_subject);
        mDescriptionEdit = rootView.findViewById(R.id.qhl_helpdesk_submit_description);
        Button sendButton = rootView.findViewById(R.id.qhl_helpdesk_submit_send);

        // A reply goes to the ticket's own subject, so only new tickets ask for one.
        if (mPageType == PAGE_TYPE_RESPONSE) {
            mSubjectEdit.setVisibility(View.GONE);
        } else if (getActivity() instanceof QHL_HelpdeskBaseActivity) {
            // A new ticket starts with the activity's default subject when its host is a
            // QHL_HelpdeskBaseActivity; under any other host the field starts as laid out.
            mSubjectEdit.setText(((QHL_HelpdeskBaseActivity) getActivity()).getDefaultSubject());
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return true;
    }

    private void submit() {
        // The description is required after trimming; blank input shows a toast and sends nothing.
        final String description = mDescriptionEdit.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(getActivity(), R.string.qhl_helpdesk_submit_description_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // A reply reuses the ticket's title. Without a ticket it falls back to the text of the
        // hidden subject field.
        final String subject = (mPageType == PAGE_TYPE_RESPONSE && mTicket != null)
                ? mTicket.title : mSubjectEdit.getText().toString().trim();
        // The host must be a QHL_HelpdeskBaseActivity for this cast; with no host or no callback
        // the submission is dropped without any message.
        final QHL_HelpdeskBaseActivity activity = (QHL_HelpdeskBaseActivity) getActivity();
        if (activity == null || mCallBack == null) {
            return;
        }
        // Loading is turned on before the worker starts and is cleared on the UI thread once the
        // callback accepts.
        activity.nowLoading(true);
        new Thread(() -> {
            boolean accepted = false;
            // The callback runs off the UI thread, so it may block; an exception is logged and
            // counts as a refusal.
            try {
                accepted = mCallBack.submitTicket(mPageType, mTicket, subject, description);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if (accepted) {
                // The UI work is posted back with runOnUiThread, and onBackPressed then leaves the
                // form.
                activity.runOnUiThread(() -> {
                    activity.nowLoading(false);
                    activity.onBackPressed();
                });
            } else {
                // A refusal is reported as a connection failure, called from the worker thread.
                activity.connectionFailedAlert(false);
            }
        }).start();
    }

    @Override
    public String getActionBarTitleString() {
        // The title follows the page type, and any unrecognised type reads as a problem report.
        if (mPageType == PAGE_TYPE_RESPONSE) {
            return getString(R.string.qhl_helpdesk_submit_title_response);
        } else if (mPageType == PAGE_TYPE_PROVIDE_FEEDBACK) {
            return getString(R.string.qhl_helpdesk_submit_title_feedback);
        }
        return getString(R.string.qhl_helpdesk_submit_title_report_problem);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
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
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void deinit() {
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }
}
