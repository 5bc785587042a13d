/*
 * Fills the shared environmentInfo from the package, the OS build and the intent extras before
 * calling the base initialisation, then supplies one callback object per fragment. The ticket
 * list, the detail and the submission all read or write QCP_CaseData cases. Starting a ticket
 * stores its page type in mPendingPageType, and both the environment fragment and the log-reminder
 * fragment read it back when they move on to the form. The user can change the environment values
 * through a text dialog, and the environment fragment may replace environmentInfo outright.
 */
package com.zendavel.helpdesk;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.helpdesk.base.QHL_EnvironmentFrag;
import com.zendavel.helpdesk.base.QHL_HelpdeskBaseActivity;
import com.zendavel.helpdesk.base.QHL_HelpdeskFrag;
import com.zendavel.helpdesk.base.QHL_RemindEnableLogFrag;
import com.zendavel.helpdesk.base.QHL_SubmitTicketFrag;
import com.zendavel.helpdesk.base.QHL_TicketDetailFrag;
import com.zendavel.helpdesk.base.basic.EnvironmentInfo;
import com.zendavel.helpdesk.base.basic.ReplyRecord;
import com.zendavel.helpdesk.base.basic.Ticket;
import com.zendavel.helpdesk.base.basic.TicketDetail;
import com.lanmetro.customerportallibrary.dataStruct.QCP_CaseData;
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The helpdesk screen: ticket list, ticket detail, environment details and the ticket form. The
 * environment comes from this device and what the user types. The helpdesk cloud that keeps the
 * tickets cannot be reached from here: a ticket is kept as a case of this device (QCP_CaseData),
 * with the box details the portal passed; the list shows those cases, a ticket's detail is its
 * case's records and a reply adds one.
 */
public class QHL_HelpdeskActivity extends QHL_HelpdeskBaseActivity {

    /**
     * Holds the page type of the ticket being started. It is kept across the environment and
     * reminder steps because their callbacks only report that the user moved on, not which kind of
     * ticket it was.
     */
    private int mPendingPageType = CREATE_TICKET_REPORT_PROBLEM;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        // Filled before the base initialisation so the environment values are already set when the
        // fragments are created.
        fillDeviceEnvironment();
        return super.initMainFrameControl(savedInstanceState);
    }

    private void fillDeviceEnvironment() {
        try {
            // Flag 0 asks for no extra package data, since only versionName is used; on failure
            // the error is logged and appVersion keeps its old value.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            environmentInfo.appVersion = info.versionName;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // The device fields come from the running OS build; the manufacturer and model are joined
        // by one space.
        environmentInfo.osVersion = Build.VERSION.RELEASE;
        environmentInfo.deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
        // If an extra is missing, getStringExtra yields null, which overwrites any earlier
        // firmware or model value.
        if (getIntent() != null) {
            environmentInfo.firmwareVersion = getIntent().getStringExtra(QCP_CustomerPortal.EXTRA_FIRMWARE);
            environmentInfo.model = getIntent().getStringExtra(QCP_CustomerPortal.EXTRA_NAS_MODEL);
        }
    }

    /**
     * Report a problem: environment first when it is incomplete, then the reminder about usage
     * logs, then the form. Feedback skips the reminder.
     */
    private void startTicket(int pageType) {
        // Stored before branching because both paths end in continueTicket or the reminder
        // callback, and both of those read it back.
        mPendingPageType = pageType;
        if (showEnvironmentFirst()) {
            gotoEnvironment(true);
        } else {
            continueTicket();
        }
    }

    /**
     * The shared end of both paths: only a problem report passes through the usage-log reminder,
     * while any other pending type opens the form directly with a null ticket, meaning a new one.
     */
    private void continueTicket() {
        if (mPendingPageType == CREATE_TICKET_REPORT_PROBLEM) {
            gotoRemindenablelog();
        } else {
            gotoSubmitTicket(mPendingPageType, null);
        }
    }

    @Override
    protected QHL_HelpdeskFrag.FragCallBack getTicketListCallback() {
        return new QHL_HelpdeskFrag.FragCallBack() {
            @Override
            public List<Ticket> getTicketList(boolean isUpdate) {
                List<Ticket> tickets = new ArrayList<>();
                for (QCP_CaseData data : QCP_CaseData.getSubmittedCases()) {
                    Ticket ticket = new Ticket();
                    // The case id serves as both the ticket's id and its displayed case number.
                    ticket.caseId = data.getCaseId();
                    ticket.caseNo = data.getCaseId();
                    ticket.title = data.getSubject();
                    ticket.content = data.getDescription();
                    ticket.status = data.getStatus();
                    ticket.dateTime = data.getDateTime();
                    tickets.add(ticket);
                }
                // Kept in mTicketList as well as returned, replacing the previous list.
                mTicketList = tickets;
                return mTicketList;
            }

            @Override
            public void autoDetectRegion() {
                // The region is the default locale's country name in that locale's language, and
                // it is empty when the locale has no country.
                environmentInfo.region = Locale.getDefault().getDisplayCountry();
            }

            @Override
            public void autoDetectLanguage() {
                Locale locale = Locale.getDefault();
                // Only a non-English language that has a country gets a suffix: zh_TW gives
                // "zh-tw", en_US gives "en", and a German locale with no country gives "de".
                String language = locale.getLanguage();
                if (!language.equals("en") && !TextUtils.isEmpty(locale.getCountry())) {
                    language = language + "-" + locale.getCountry().toLowerCase(Locale.US);
                }
                environmentInfo.language = language;
            }

            @Override
            public void onGotoReportProblem() {
                startTicket(CREATE_TICKET_REPORT_PROBLEM);
            }

            @Override
            public void onGotoProvideFeedback() {
                startTicket(CREATE_TICKET_PROVIDE_FEEDBACK);
            }

            @Override
            public void onGotoTicketDetail(Ticket ticket) {
                gotoTicketDetail(ticket);
            }
        };
    }

    @Override
    protected QHL_SubmitTicketFrag.FragCallBack getSubmitTicketCallback() {
        return new QHL_SubmitTicketFrag.FragCallBack() {
            @Override
            public boolean submitTicket(int pageType, Ticket ticket, String subject, String description) {
                // No helpdesk cloud to send it to: kept as a case of this device.
                if (pageType == QHL_SubmitTicketFrag.PAGE_TYPE_RESPONSE) {
                    // A reply needs an existing case. With a null ticket or an unknown caseId
                    // nothing is stored and false is returned, which the form shows as a
                    // connection failure.
                    QCP_CaseData data = ticket != null ? QCP_CaseData.getCase(ticket.caseId) : null;
                    if (data != null) {
                        // Only the description is added; the subject passed in is not used for
                        // replies.
                        data.reply(description);
                    }
                    return data != null;
                }
                QCP_CaseData data = new QCP_CaseData();
                // Any page type other than feedback, including an unrecognised one, is stored as a
                // problem.
                data.setType(pageType == CREATE_TICKET_PROVIDE_FEEDBACK ? QCP_CaseData.TYPE_FEEDBACK : QCP_CaseData.TYPE_PROBLEM);
                data.setSubject(subject);
                data.setDescription(description);
                // The box details come only from the intent extras, and an absent extra gives
                // null.
                Intent intent = getIntent();
                if (intent != null) {
                    data.setFirmware(intent.getStringExtra(QCP_CustomerPortal.EXTRA_FIRMWARE));
                    data.setNasModel(intent.getStringExtra(QCP_CustomerPortal.EXTRA_NAS_MODEL));
                    data.setStationName(intent.getStringExtra(QCP_CustomerPortal.EXTRA_STATION_NAME));
                    data.setStationVersion(intent.getStringExtra(QCP_CustomerPortal.EXTRA_STATION_VERSION));
                }
                // Reports success once submit returns; if anything here throws, the form's worker
                // thread catches it and treats the submission as refused.
                QCP_CaseData.submit(data);
                return true;
            }
        };
    }

    @Override
    protected QHL_TicketDetailFrag.FragCallBack getTicketDetailCallback() {
        return new QHL_TicketDetailFrag.FragCallBack() {
            @Override
            public TicketDetail getTicketDetail(String caseId) {
                // Returns null for an unknown caseId; otherwise the TicketDetail is built entirely
                // from the stored case.
                QCP_CaseData data = QCP_CaseData.getCase(caseId);
                if (data == null) {
                    return null;
                }
                TicketDetail detail = new TicketDetail();
                detail.caseId = data.getCaseId();
                detail.caseNo = data.getCaseId();
                detail.status = data.getStatus();
                detail.caseCreatedDate = data.getDateTime();
                detail.firmwareVersion = data.getFirmware();
                detail.productModel = data.getNasModel();
                // The owner shown on the detail and on every record is the "qid" intent extra, or
                // null when there is no intent.
                detail.ownerEmail = getIntent() != null ? getIntent().getStringExtra("qid") : null;
                detail.replyRecordList = new ArrayList<>();
                // Each record is read as a pair: index 0 is the text and index 1 its date. Every
                // record is marked as a customer reply.
                for (String[] record : data.getRecords()) {
                    ReplyRecord reply = new ReplyRecord();
                    // Record ids are 1-based positions, so the third record gets "3".
                    reply.replyRecordId = String.valueOf(detail.replyRecordList.size() + 1);
                    reply.content = record[0];
                    reply.createdDate = record[1];
                    reply.recordOwner = detail.ownerEmail;
                    reply.replyRole = ReplyRecord.REPLY_ROLE_CUSTOMER;
                    detail.replyRecordList.add(reply);
                }
                return detail;
            }

            @Override
            public void responseTicket(int pageType, Ticket ticket) {
                // Opens the form with this page type and ticket, so a reply carries the ticket
                // whose caseId submitTicket looks up later.
                gotoSubmitTicket(pageType, ticket);
            }
        };
    }

    @Override
    protected QHL_EnvironmentFrag.FragCallBack getEnvironmentCallback() {
        return new QHL_EnvironmentFrag.FragCallBack() {
            @Override
            public void initialEnvironment(LinearLayout llRegion, LinearLayout llLanguage, LinearLayout llModel,
                                           TextView tvRegion, TextView tvLanguage, TextView tvModel) {
                // Shows the current values; clicking a row opens editValue for that row's field
                // and text view.
                tvRegion.setText(environmentInfo.region);
                tvLanguage.setText(environmentInfo.language);
                tvModel.setText(environmentInfo.model);
                llRegion.setOnClickListener(v -> editValue(R.string.qhl_helpdesk_activity_region, 0, tvRegion));
                llLanguage.setOnClickListener(v -> editValue(R.string.qhl_helpdesk_activity_language, 1, tvLanguage));
                llModel.setOnClickListener(v -> editValue(R.string.qhl_helpdesk_activity_model, 2, tvModel));
            }

            @Override
            public void sendEnvironmentInfo(EnvironmentInfo info) {
                // A null info keeps the current environment; otherwise the fragment's object
                // replaces it wholesale, and later dialogs edit that object.
                if (info != null) {
                    environmentInfo = info;
                }
            }

            @Override
            public void onGotoCreateTicket() {
                // Resumes the ticket recorded in mPendingPageType.
                continueTicket();
            }
        };
    }

    @Override
    protected QHL_RemindEnableLogFrag.FragCallBack getRemindEnableLogCallback() {
        return new QHL_RemindEnableLogFrag.FragCallBack() {
            @Override
            public void onGotoCreateTicket() {
                // Uses the pending page type rather than a fixed one, and passes a null ticket so
                // a new ticket is created.
                gotoSubmitTicket(mPendingPageType, null);
            }
        };
    }

    /**
     * Lets the user type the region (0), language (1) or model (2) of the environment.
     */
    private void editValue(int titleRes, final int field, final TextView target) {
        final EditText input = new EditText(this);
        // The dialog starts with the value currently on screen.
        input.setText(target.getText());
        new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Surrounding whitespace is trimmed; an empty value is accepted and stored as
                    // an empty string.
                    String value = input.getText().toString().trim();
                    // Any field index other than 0 or 1 is treated as the model.
                    if (field == 0) {
                        environmentInfo.region = value;
                    } else if (field == 1) {
                        environmentInfo.language = value;
                    } else {
                        environmentInfo.model = value;
                    }
                    // The text view is updated together with environmentInfo so the two match;
                    // Cancel changes neither.
                    target.setText(value);
                })
                .show();
    }
}
