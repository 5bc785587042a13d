// Replacement for the maker's base UI library (not served by any registry): the feedback form. The
// helpdesk cloud cannot be reached here, so a sent report is kept on this device in the list of
// submitted cases (QCP_CaseData), with the box details the host activity gives.
package com.lanmetro.base.ui.activity.userfeedback;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.customerportallibrary.dataStruct.QCP_CaseData;

public class QBU_FeedbackEditFragment extends QBU_BaseFragment {

    private boolean mIsFromHelpFeedback = false;
    private boolean mIsGoToFeedback = false;
    private EditText mSubject = null;
    private EditText mDescription = null;
    private RadioButton mTypeFeedback = null;

    /** True when opened from the help and feedback page: after sending it returns there. */
    public void setIsFromHelpFeedback(boolean fromHelpFeedback) {
        mIsFromHelpFeedback = fromHelpFeedback;
    }

    /** True opens the form as feedback; false as a problem report. */
    public void setIsGoToFeedback(boolean goToFeedback) {
        mIsGoToFeedback = goToFeedback;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.baseui_feedback_fragment;
    }

    @Override
    protected boolean init(ViewGroup container) {
        mSubject = container.findViewById(R.id.baseui_feedback_subject);
        mDescription = container.findViewById(R.id.baseui_feedback_description);
        mTypeFeedback = container.findViewById(R.id.baseui_feedback_type_feedback);
        RadioButton typeProblem = container.findViewById(R.id.baseui_feedback_type_problem);
        if (mIsGoToFeedback) {
            mTypeFeedback.setChecked(true);
        } else {
            typeProblem.setChecked(true);
        }
        Button send = container.findViewById(R.id.baseui_feedback_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return true;
    }

    private void send() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String subject = mSubject.getText().toString().trim();
        String description = mDescription.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            mDescription.setError(getString(R.string.baseui_feedback_description_empty));
            return;
        }
        QCP_CaseData data = new QCP_CaseData();
        data.setType(mTypeFeedback.isChecked() ? QCP_CaseData.TYPE_FEEDBACK : QCP_CaseData.TYPE_PROBLEM);
        data.setSubject(subject);
        data.setDescription(description);
        if (activity instanceof QBU_INASDetailInfo) {
            QBU_INASDetailInfo info = (QBU_INASDetailInfo) activity;
            data.setFirmware(info.getFirmwareVersion());
            data.setNasModel(info.getNASModel());
            data.setStationName(info.getStationName());
            data.setStationVersion(info.getStationVersion());
        }
        QCP_CaseData.submit(data);
        Toast.makeText(activity, R.string.baseui_feedback_saved, Toast.LENGTH_SHORT).show();
        if (mIsFromHelpFeedback) {
            activity.onBackPressed();
        } else {
            activity.finish();
        }
    }

    @Override
    protected void deinit() {
        mSubject = null;
        mDescription = null;
        mTypeFeedback = null;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.baseui_feedback_title);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        return false;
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
}
