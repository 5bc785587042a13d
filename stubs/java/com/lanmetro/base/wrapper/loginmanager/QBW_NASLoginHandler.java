// Replacement for the maker's login-manager library (not served by any registry): runs a login to
// a box on a worker thread with a progress dialog, asks for a two-step code (or a mailed code, or
// the security question's answer) or for trusting the box's certificate when the box wants it,
// offers an admin to turn on or install the box's download service, and reports the outcome to a
// QBW_LoginStatusListener on the main thread (status codes: see QBW_LoginStatusListener.loginFinished).
package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;

import java.util.List;

/**
 * Each login path funnels into startLogin, which cancels the controller of any earlier run through
 * newController, shows the progress dialog and runs QBW_SessionManager.login on a worker thread.
 * finish then moves to the main thread and, unless the controller was cancelled, branches on the
 * error code: 49 leads to the two-step prompt, 41 to the certificate prompt and 84 or 43 to the
 * download-service offer, and each of these either logs in again or reports a result. Otherwise
 * end maps the code to a listener status in statusOf, shows a toast for failures unless the login
 * came from the server editor, and calls report, which catches runtime exceptions thrown by the
 * listener. mCtrl, mLoginThread and the dialog fields are state shared by all these steps, and
 * each new login replaces mCtrl and mLoginThread.
 */
public class QBW_NASLoginHandler {

    private static final int LOGIN_SUCCESS = 50;
    private static final int LOGIN_FAIL = 51;
    private static final int LOGIN_CANCEL = 52;
    private static final int LOGIN_EDIT_SERVER = 53;
    private static final int LOGIN_WRONG_ACCOUNT = 54;
    private static final int LOGIN_NO_PERMISSION = 42;
    private static final int LOGIN_STATION_NOT_READY = 43;

    /** Launch behaviour of a login started from the server list (the handler reports failures itself). */
    private static final int LAUNCH_FROM_SERVER_LIST = 1;
    /** Launch behaviour of a login started from the server editor (the editor reports failures). */
    private static final int LAUNCH_FROM_EDIT_SERVER = 2;

    private static final int VERIFY_BY_ANSWER = 0;
    private static final int VERIFY_BY_CODE = 1;

    private final Context mContext;
    private final QBW_AuthenticationAPI mApi;
    private final int mLaunchBehavior;
    private final boolean mSupportRedirect;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile QBW_CommandResultController mCtrl = new QBW_CommandResultController();
    private Thread mLoginThread = null;
    private ProgressDialog mProgressDialog = null;
    private AlertDialog mCodeDialog = null;
    private EditText mCodeEdit = null;

    private QBW_NASLoginHandler(Builder builder) {
        mContext = builder.context;
        mApi = builder.api;
        mLaunchBehavior = builder.launchBehavior;
        mSupportRedirect = builder.supportRedirect;
    }

    public static class Builder {
        private final Context context;
        private QBW_AuthenticationAPI api = null;
        private int launchBehavior = LAUNCH_FROM_SERVER_LIST;
        private boolean supportRedirect = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI api) {
            this.api = api;
            return this;
        }

        public Builder setLaunchBehavior(int launchBehavior) {
            this.launchBehavior = launchBehavior;
            return this;
        }

        public Builder setSupportRedirect(boolean supportRedirect) {
            this.supportRedirect = supportRedirect;
            return this;
        }

        /** Also hands the authentication API to QBW_SessionManager for later logins. */
        public QBW_NASLoginHandler create() {
            QBW_SessionManager.getSingletonObject().setAuthenticationAPI(api);
            return new QBW_NASLoginHandler(this);
        }
    }

    public void NASLoginWithUDP(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem ipInfoItem) {
        NASLoginWithUDP(listener, server, ipInfoItem, false);
    }

    /**
     * Logs in to server: at the address of ipInfoItem when it has one, else at every address known
     * for the server in turn.
     */
    public void NASLoginWithUDP(QBW_LoginStatusListener listener, QCL_Server server, QCL_IPInfoItem ipInfoItem, boolean isDefaultLogin) {
        if (listener == null || server == null) {
            return;
        }
        List<QCL_IPInfoItem> items = QBW_SessionManager.singleAddress(server, ipInfoItem);
        startLogin(listener, server, items);
    }

    /** The cloud relay cannot be reached here: the login fails at once (not connected). */
    public void NASLoginWithTUTK(final QBW_LoginStatusListener listener, final QCL_Server server, QCL_IPInfoItem ipInfoItem) {
        final QBW_CommandResultController ctrl = newController();
        ctrl.setErrorCode(2);
        final QCL_Session session = new QCL_Session();
        session.setServer(server);
        mMainHandler.post(new Runnable() {
            public void run() {
                report(listener, LOGIN_FAIL, session, ctrl);
            }
        });
    }

    /** Lets the user pick one of the server's addresses, then logs in there. */
    public void showSelectConnectDlg(final QBW_LoginStatusListener listener, final QCL_Server server) {
        if (listener == null || server == null) {
            return;
        }
        final List<QCL_IPInfoItem> items = QBW_SessionManager.buildIPList(server);
        final String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).getAddress() + ":" + items.get(i).getPort();
        }
        mMainHandler.post(new Runnable() {
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle(server.getName())
                        .setItems(labels, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startLogin(listener, server, QBW_SessionManager.singleAddress(server, items.get(which)));
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                QCL_Session session = new QCL_Session();
                                session.setServer(server);
                                report(listener, LOGIN_CANCEL, session, newController());
                            }
                        })
                        .show();
            }
        });
    }

    /** Stops the running login; no result is reported for it. */
    public void cancel() {
        mCtrl.cancel();
        if (mLoginThread != null) {
            mLoginThread.interrupt();
            mLoginThread = null;
        }
        disableProgressDialog();
    }

    public void disableProgressDialog() {
        mMainHandler.post(new Runnable() {
            public void run() {
                dismiss();
            }
        });
    }

    /** The error code of the last login (0 when it succeeded). */
    public int getErrorCode() {
        return mCtrl.getErrorCode();
    }

    /** A two-step code from outside (for example pasted from the clipboard) for the code prompt. */
    public void setSecurtiyCode(final String code) {
        mCtrl.setSecurityCode(code);
        mMainHandler.post(new Runnable() {
            public void run() {
                if (mCodeEdit != null && code != null) {
                    mCodeEdit.setText(code);
                    mCodeEdit.setSelection(mCodeEdit.length());
                }
            }
        });
    }

    private QBW_CommandResultController newController() {
        mCtrl.cancel();
        mCtrl = new QBW_CommandResultController();
        return mCtrl;
    }

    private void startLogin(final QBW_LoginStatusListener listener, final QCL_Server server, final List<QCL_IPInfoItem> items) {
        if (mLoginThread != null) {
            mLoginThread.interrupt();
        }
        final QBW_CommandResultController ctrl = newController();
        showProgress(listener, server, ctrl);
        mLoginThread = new Thread(new Runnable() {
            public void run() {
                QCL_IPInfoItem first = items.isEmpty() ? new QCL_IPInfoItem() : items.get(0);
                listener.notifyOnNasLoginStart(server, first);
                QCL_Session session = QBW_SessionManager.getSingletonObject()
                        .login(server, items, listener, ctrl, mSupportRedirect, mApi);
                listener.notifyOnNasLoginEnd(server, first);
                finish(listener, server, items, session, ctrl);
            }
        }, "nas-login");
        mLoginThread.start();
    }

    private void finish(final QBW_LoginStatusListener listener, final QCL_Server server, final List<QCL_IPInfoItem> items,
                        final QCL_Session session, final QBW_CommandResultController ctrl) {
        if (ctrl.isCancelled()) {
            return;
        }
        final int code = ctrl.getErrorCode();
        final boolean loggedIn = !session.getSid().isEmpty() && code == 0;
        if (!loggedIn && session.getSid().isEmpty()) {
            session.setServer(server);
        }
        mMainHandler.post(new Runnable() {
            public void run() {
                if (ctrl.isCancelled()) {
                    return;
                }
                if (!loggedIn && code == 49) {
                    askTwoStepCode(listener, server, items, ctrl);
                    return;
                }
                if (!loggedIn && code == 41 && !server.isSslCertificatePass() && mContext instanceof Activity) {
                    askTrustCertificate(listener, server, items, session, ctrl);
                    return;
                }
                if (!loggedIn && (code == 84 || code == 43) && mContext instanceof Activity) {
                    askStation(listener, server, items, session, ctrl, code);
                    return;
                }
                end(listener, loggedIn, code, session, ctrl);
            }
        });
    }

    private void end(QBW_LoginStatusListener listener, boolean loggedIn, int code, QCL_Session session,
                     QBW_CommandResultController ctrl) {
        dismiss();
        int status = statusOf(loggedIn, code);
        if (mLaunchBehavior != LAUNCH_FROM_EDIT_SERVER) {
            showFailure(status, code);
        }
        report(listener, status, session, ctrl);
    }

    private void inBackground(String name, Runnable work) {
        mLoginThread = new Thread(work, name);
        mLoginThread.start();
    }

    private static int statusOf(boolean loggedIn, int code) {
        if (loggedIn) {
            return LOGIN_SUCCESS;
        }
        switch (code) {
            case 6:
                return LOGIN_CANCEL;
            case 3:
            case 256:
                return LOGIN_WRONG_ACCOUNT;
            case 12:
                return LOGIN_EDIT_SERVER;
            case 42:
                return LOGIN_NO_PERMISSION;
            case 43:
            case 84:
            case 85:
            case 88:
            case 116:
                return LOGIN_STATION_NOT_READY;
            default:
                return LOGIN_FAIL;
        }
    }

    private void report(QBW_LoginStatusListener listener, int status, QCL_Session session, QBW_CommandResultController ctrl) {
        try {
            listener.loginFinished(status, session, ctrl);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void showFailure(int status, int code) {
        String message;
        if (status == LOGIN_NO_PERMISSION) {
            message = "This account has no permission to use the download service.";
        } else if (status == LOGIN_STATION_NOT_READY) {
            message = "The download service is not installed or not enabled on the device.";
        } else if (status == LOGIN_WRONG_ACCOUNT) {
            message = "Wrong user name or password.";
        } else if (status == LOGIN_FAIL && code == 1) {
            message = "No network connection.";
        } else if (status == LOGIN_FAIL && code == 11) {
            message = "The firmware of the device is not supported.";
        } else if (status == LOGIN_FAIL) {
            message = "Unable to connect to the device.";
        } else {
            return;
        }
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    private void showProgress(final QBW_LoginStatusListener listener, final QCL_Server server, final QBW_CommandResultController ctrl) {
        mMainHandler.post(new Runnable() {
            public void run() {
                dismiss();
                if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
                    return;
                }
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage("Connecting to " + server.getName() + "...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                userCancelled(listener, server, ctrl);
                            }
                        });
                mProgressDialog.show();
            }
        });
    }

    private void userCancelled(QBW_LoginStatusListener listener, QCL_Server server, QBW_CommandResultController ctrl) {
        ctrl.cancel();
        dismiss();
        QCL_Session session = new QCL_Session();
        session.setServer(server);
        report(listener, LOGIN_CANCEL, session, ctrl);
    }

    private void dismiss() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
        if (mCodeDialog != null) {
            if (mCodeDialog.isShowing()) {
                mCodeDialog.dismiss();
            }
            mCodeDialog = null;
            mCodeEdit = null;
        }
    }

    /** The box wants a two-step code: ask for it, then log in again with it. */
    private void askTwoStepCode(final QBW_LoginStatusListener listener, final QCL_Server server, final List<QCL_IPInfoItem> items,
                                final QBW_CommandResultController ctrl) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        listener.notifyTwoStepVerification(false);
        mCodeEdit = new EditText(mContext);
        mCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (!ctrl.getSecurityCode().isEmpty()) {
            mCodeEdit.setText(ctrl.getSecurityCode());
        }
        mCodeDialog = new AlertDialog.Builder(mContext)
                .setTitle("Two-step verification")
                .setMessage("Enter the verification code for " + server.getName() + ".")
                .setView(mCodeEdit)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ctrl.setSecurityCode(mCodeEdit.getText().toString().trim());
                        mCodeDialog = null;
                        mCodeEdit = null;
                        loginTwoStep(listener, server, items, ctrl, VERIFY_BY_CODE);
                    }
                })
                .setNeutralButton(R.string.baseui_login_two_step_other, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mCodeDialog = null;
                        mCodeEdit = null;
                        askOtherWay(listener, server, items, ctrl);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mCodeDialog = null;
                        mCodeEdit = null;
                        userCancelled(listener, server, ctrl);
                    }
                })
                .show();
    }

    /** The other ways past the code prompt: a code sent by e-mail, or the security question's answer. */
    private void askOtherWay(final QBW_LoginStatusListener listener, final QCL_Server server, final List<QCL_IPInfoItem> items,
                             final QBW_CommandResultController ctrl) {
        String[] ways = {mContext.getString(R.string.baseui_login_two_step_mail),
                mContext.getString(R.string.baseui_login_two_step_question)};
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.baseui_login_two_step_other)
                .setItems(ways, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            sendCodeByMail(listener, server, items, ctrl);
                        } else {
                            askSecurityQuestion(listener, server, items, ctrl);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        askTwoStepCode(listener, server, items, ctrl);
                    }
                })
                .show();
    }

    /** Has the box mail a code, tells how that went, and asks for the code again. */
    private void sendCodeByMail(final QBW_LoginStatusListener listener, final QCL_Server server, final List<QCL_IPInfoItem> items,
                                final QBW_CommandResultController ctrl) {
        inBackground("nas-login-mail", new Runnable() {
            public void run() {
                final int sent = mApi.sendSecurityCodeByMail(server, ctrl);
                mMainHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, sent == 1 ? R.string.baseui_login_two_step_mail_sent : sent == -1
                                ? R.string.baseui_login_two_step_mail_disabled : R.string.baseui_login_two_step_mail_failed,
                                Toast.LENGTH_LONG).show();
                        askTwoStepCode(listener, server, items, ctrl);
                    }
                });
            }
        });
    }

    /** Shows the account's security question and logs in with the answer. */
    private void askSecurityQuestion(final QBW_LoginStatusListener listener, final QCL_Server server,
                                     final List<QCL_IPInfoItem> items, final QBW_CommandResultController ctrl) {
        inBackground("nas-login-question", new Runnable() {
            public void run() {
                final String question = mApi.getSecurityQuestion(server, ctrl);
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (question.isEmpty()) {
                            Toast.makeText(mContext, R.string.baseui_login_two_step_no_question, Toast.LENGTH_LONG).show();
                            askTwoStepCode(listener, server, items, ctrl);
                            return;
                        }
                        final EditText answer = new EditText(mContext);
                        mCodeDialog = new AlertDialog.Builder(mContext)
                                .setTitle(R.string.baseui_login_two_step_question)
                                .setMessage(question)
                                .setView(answer)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mCodeDialog = null;
                                        ctrl.setSecurityAnswer(answer.getText().toString().trim());
                                        loginTwoStep(listener, server, items, ctrl, VERIFY_BY_ANSWER);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mCodeDialog = null;
                                        userCancelled(listener, server, ctrl);
                                    }
                                })
                                .show();
                    }
                });
            }
        });
    }

    private void loginTwoStep(final QBW_LoginStatusListener listener, final QCL_Server server, final List<QCL_IPInfoItem> items,
                              final QBW_CommandResultController ctrl, final int verifyType) {
        showProgress(listener, server, ctrl);
        inBackground("nas-login-two-step", new Runnable() {
            public void run() {
                QCL_Session session = null;
                if (mApi != null) {
                    session = mApi.loginTwoStepVerification(new QBW_AuthInfo(server, items, listener, true), ctrl, verifyType);
                }
                if (session == null) {
                    session = new QCL_Session();
                }
                if (!session.getSid().isEmpty() && ctrl.getErrorCode() == 0) {
                    QBW_SessionManager.getSingletonObject().keep(server, session);
                }
                finish(listener, server, items, session, ctrl);
            }
        });
    }

    /**
     * The download service of an admin's box is off (84) or not installed (43): offer to turn it on
     * or to install it (on a volume the user picks when the box lets one be chosen), then log in again.
     */
    private void askStation(final QBW_LoginStatusListener listener, final QCL_Server server, final List<QCL_IPInfoItem> items,
                            final QCL_Session session, final QBW_CommandResultController ctrl, final int code) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        new AlertDialog.Builder(mContext)
                .setTitle(server.getName())
                .setMessage(code == 84 ? R.string.baseui_login_enable_station : R.string.baseui_login_install_station)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(listener, server, ctrl);
                        inBackground("nas-station", new Runnable() {
                            public void run() {
                                if (code == 84) {
                                    stationDone(listener, server, items, session, ctrl, code, mApi.enableStation(null, ctrl));
                                } else if (mApi.isInstallStationVolumeSelectable(ctrl)) {
                                    mMainHandler.post(new Runnable() {
                                        public void run() {
                                            chooseVolume(listener, server, items, session, ctrl, code);
                                        }
                                    });
                                } else {
                                    install(listener, server, items, session, ctrl, code, "");
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        end(listener, false, code, session, ctrl);
                    }
                })
                .show();
    }

    private void chooseVolume(final QBW_LoginStatusListener listener, final QCL_Server server, final List<QCL_IPInfoItem> items,
                              final QCL_Session session, final QBW_CommandResultController ctrl, final int code) {
        if (ctrl.isCancelled()) {
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        final List<QCL_VolumeInfo> volumes = ctrl.getVolumeInfoArrayList();
        String[] labels = new String[volumes.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = volumes.get(i).getVolumeLabel();
        }
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.baseui_login_install_volume)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        showProgress(listener, server, ctrl);
                        inBackground("nas-station", new Runnable() {
                            public void run() {
                                install(listener, server, items, session, ctrl, code, volumes.get(which).getVolumeNumber());
                            }
                        });
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        userCancelled(listener, server, ctrl);
                    }
                })
                .show();
    }

    /**
     * Installs the download service on volume ("" = where the box puts it; the install reports each
     * check to the handler, here without effect) and follows the install until the box reports it
     * done (status 5) or no longer in progress (0 queued to 3 installing).
     */
    private void install(QBW_LoginStatusListener listener, QCL_Server server, List<QCL_IPInfoItem> items,
                         QCL_Session session, QBW_CommandResultController ctrl, int code, String volume) {
        mApi.installStation(null, volume, ctrl, mMainHandler);
        int status = mApi.getStationInstallStatus(ctrl);
        while (status >= 0 && status <= 3 && !ctrl.isCancelled()) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            status = mApi.getStationInstallStatus(ctrl);
        }
        stationDone(listener, server, items, session, ctrl, code, status == 5);
    }

    /** Logs in again once the download service is ready; else reports the first failure. */
    private void stationDone(final QBW_LoginStatusListener listener, final QCL_Server server, final List<QCL_IPInfoItem> items,
                             final QCL_Session session, final QBW_CommandResultController ctrl, final int code, final boolean ready) {
        mMainHandler.post(new Runnable() {
            public void run() {
                if (ctrl.isCancelled()) {
                    return;
                }
                if (ready) {
                    startLogin(listener, server, items);
                } else {
                    end(listener, false, code, session, ctrl);
                }
            }
        });
    }

    /** The box's certificate cannot be verified: let the user trust it and log in again. */
    private void askTrustCertificate(final QBW_LoginStatusListener listener, final QCL_Server server, final List<QCL_IPInfoItem> items,
                                     final QCL_Session session, final QBW_CommandResultController ctrl) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        new AlertDialog.Builder(mContext)
                .setTitle(server.getName())
                .setMessage("The certificate of " + server.getHost() + " cannot be verified. Connect anyway?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        server.setSslCertificatePass(true);
                        CertificateHelper.addWhiteList(server.getUniqueID());
                        startLogin(listener, server, items);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        report(listener, LOGIN_FAIL, session, ctrl);
                    }
                })
                .show();
    }
}
