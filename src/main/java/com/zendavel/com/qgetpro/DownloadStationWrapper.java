/*
 * Wraps a Download Station client kept in a login session so app code can read and change download
 * tasks, RSS entries and jobs, target accounts, add-ons and search results. Every operation except
 * login asks the session manager singleton for the session of mServer. It takes the client stored
 * there under the key "DownloadStation" and forwards the call to it. Query methods write their
 * result into a passed DownloadStationWrapperData and return 0 or -1, and commands return true or
 * false, while addURLTask and addTorrentTask throw instead. getSingleton hands out a shared
 * instance whose context and server are replaced on each call, and the session from the latest
 * operation stays readable through getSession.
 */
package com.zendavel.com.qgetpro;

import android.content.Context;
import android.widget.Toast;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.downloadstation.DSAddonEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSConfig;
import com.zendavel.qdk.qtshttp.downloadstation.DSFileInfo;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSRSSJobEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSTargetAccountEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskEntry;
import com.zendavel.qdk.qtshttp.downloadstation.DownloadStation;
import com.zendavel.qdk.qtshttp.exception.Qget.QtsNoTaskAvailableException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkConnectionFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DownloadStationWrapper {
    /**
     * Joined with CLASS_NAME and the method name to form each log line's prefix, with no separator
     * between the class name and the method name.
     */
    private final static String TAG = "[QNAP]---";
    private final static String CLASS_NAME = "DownloadStationWrapper";
    /**
     * Shared instance handed out by getSingleton. It is created on the first call and never
     * cleared in this class, since reset only empties its context and server.
     */
    private static DownloadStationWrapper mSingleton = null;
    /**
     * Result code of the int-returning queries. Each of them sets it to 0 first and to -1 only if
     * the station call throws, and because it is a field it is shared by every caller of the
     * instance.
     */
    private int mRet = 0;
    /**
     * Used only by addURLTask for its failure toast. It is replaced by getSingleton and set to
     * null by reset.
     */
    private Context mContext = null;
    /**
     * Server whose session every operation acquires. It is replaced by each getSingleton call and
     * set to null by reset.
     */
    private QCL_Server mServer = null;
    /**
     * Session returned by the most recent acquireSession call. Each operation overwrites it,
     * getSession exposes it, and it is null until the first operation runs.
     */
    private QCL_Session mSession = null;
    /**
     * One controller is reused for every acquireSession call, so it reflects the latest
     * acquisition; addTorrentTask reads its error code right after acquiring.
     */
    private QBW_CommandResultController mCommandResultController = null;

    /**
     * The constructor is public, so instances can also be built apart from the shared one. Each
     * instance gets its own result controller.
     */
    public DownloadStationWrapper(Context context, QCL_Server server) {
        mCommandResultController = new QBW_CommandResultController();
        mContext = context;
        mServer = server;
    }

    /**
     * Returns the shared instance, creating it on the first call and otherwise swapping in the new
     * context and server. Example: getSingleton(a, s1) then getSingleton(b, s2) return the same
     * object, which from then on acquires sessions for s2 and shows toasts through b.
     */
    static public DownloadStationWrapper getSingleton(Context context, QCL_Server server) {
        if (mSingleton == null) {
            mSingleton = new DownloadStationWrapper(context, server);
        } else {
            mSingleton.mContext = context;
            mSingleton.mServer = server;
        }
        return mSingleton;
    }

    /**
     * Empties context and server but keeps the instance, the last session, mRet and the result
     * controller. Until getSingleton fills them again, operations pass a null server to
     * acquireSession.
     */
    public void reset() {
        DebugLog.log(TAG + CLASS_NAME + "reset()");
        mContext = null;
        mServer = null;
    }

    /**
     * Logs the given server in for the Download Station type, then opens the station client and
     * casts it to DownloadStation. It uses neither the session manager nor this instance's fields,
     * and any failure from the login or the open propagates to the caller.
     */
    public DownloadStation login(QtsHttpServer qtsServer) throws Exception {
        DebugLog.log(TAG + CLASS_NAME + "login()");

        qtsServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_DOWNLOAD_STATION, null);

        return (DownloadStation) qtsServer.openDownloadStation();
    }

    /**
     * Returns the station's MAC address from getMACAddress0. When no station is stored or the call
     * throws, it returns the initial empty string; the exception is only printed, and both failure
     * paths give that same empty value.
     */
    public String getNasMacAddress0(QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getNasMacAddress0()");
        String macAddress = "";
        // The station client is looked up as the session's extra info under "DownloadStation";
        // every method below finds its client the same way.
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");
        if (downloadStation != null) {
            try {
                macAddress = downloadStation.getMACAddress0(qtsHttpCancelController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }

        return macAddress;
    }

    /**
     * Fills the data object's server info. It returns -1 if the station call throws, and 0 both on
     * success and when no station is stored; in the latter case the data object is left unchanged.
     */
    public int getDownloadStationInfo(DownloadStationWrapperData downloadStaionData, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getDownloadStationInfo()");
        mRet = 0;

        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                // setServerInfo runs only if the station call returns, so a thrown exception
                // leaves any earlier server info in place.
                downloadStaionData.setServerInfo(downloadStation.getDownloadStationInfo(qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Stores the station's domain/IP list as the data object's NAS info. Same 0/-1 convention: a
     * missing station also returns 0.
     */
    public int getDomainIPList(DownloadStationWrapperData downloadStaionData, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getDomainIPList()");
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStaionData.setNasInfo(downloadStation.getDomainIPList(qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Stores the folder list for the given type in the data object; type is passed to the station
     * unchanged.
     */
    public int getFolderList(DownloadStationWrapperData downloadStaionData, String type, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getFolderList()");
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStaionData.setFolderListInfo(downloadStation.getFolderList(type, qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Reads the station configuration into the data object. setDownloadStationConfig sends a
     * DSConfig back.
     */
    public int getDownloadStationConfig(DownloadStationWrapperData downloadStaionData, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getDownloadStationConfig()");
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStaionData.setConfig(downloadStation.getDownloadStationConfig(qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Sends dsConfig to the station. It returns true only when the call completes without
     * throwing; a missing station or any logged exception gives false.
     */
    public boolean setDownloadStationConfig(DSConfig dsConfig, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getFolderList()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.setDownloadStationConfig(dsConfig, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Stores the task count for the offset/limit window in the data object. Both numbers go to the
     * station as given, with no range checks here.
     */
    public int getTaskCount(DownloadStationWrapperData downloadStaionData, int offset, int limit, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getTaskCount()");
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStaionData.setTaskCount(downloadStation.getTaskCount(offset, limit, qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Stores every task in the window through setTaksInfo, the same setter getTaskList uses.
     * Whichever of the two ran last decides what task info the data object holds.
     */
    public int getAllTaskList(DownloadStationWrapperData downloadStaionData, int offset, int limit, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getAllTaskList()");
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStaionData.setTaksInfo(downloadStation.getAllTaskList(offset, limit, qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Like getAllTaskList, but it also passes a status filter to the station. The result
     * overwrites the task info set by either list method.
     */
    public int getTaskList(DownloadStationWrapperData downloadStaionData, int offset, int limit, int status, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getTaskList()");
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStaionData.setTaksInfo(downloadStation.getTaskList(offset, limit, status, qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Queues the URLs with the given path, file name, credentials and category. Unlike the query
     * methods it signals failure by throwing: exceptions from the station propagate unchanged, and
     * a missing station shows a toast and then throws.
     */
    public void addURLTask(ArrayList<String> urlList, String path, String fileName, String userName, String password, String category, QtsHttpCancelController qtsHttpCancelController) throws Exception {
        DebugLog.log(TAG + CLASS_NAME + "addURLTask()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            downloadStation.addURLTask(urlList, path, fileName, userName, password, category, qtsHttpCancelController);
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            // Needs a non-null mContext both for the string lookup and for the toast, so this path
            // expects getSingleton to have set the context since any reset.
            QCL_HelperUtil.toastMessage(mContext, mContext.getString(R.string.connection_failed), Toast.LENGTH_SHORT);

            // Thrown after the toast so the caller still sees the failure. This plain Exception
            // carries no message, unlike the station's own exceptions.
            throw new Exception();
        }
    }

    /**
     * Stores the overall task status in the data object. It returns 0 on success or when no
     * station is stored, and -1 when the station call throws.
     */
    public int getTotalTaskStatus(DownloadStationWrapperData downloadStaionData, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getTotalTaskStatus()");
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStaionData.setTotalTaskStatus(downloadStation.getTotalTaskStatus(qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Starts all tasks or only the listed ones, depending on isStartAll; the flag and the list are
     * passed to the station unchanged. It returns true only on a normal return.
     */
    public boolean startTask(boolean isStartAll, ArrayList<DSTaskEntry> taskList, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "startTask()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.startTask(isStartAll, taskList, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Stop counterpart of startTask, with the same flag-and-list arguments and the same true/false
     * result.
     */
    public boolean stopTask(boolean isStopAll, ArrayList<DSTaskEntry> taskList, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "stopTask()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.stopTask(isStopAll, taskList, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Pause counterpart of startTask, with an extra idx passed to the station unchanged. It
     * returns false when no station is stored or the call throws.
     */
    public boolean pauseTask(boolean isPauseAll, ArrayList<DSTaskEntry> taskList, int idx, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "pauseTask()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.pauseTask(isPauseAll, taskList, idx, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Forwards the new priority for one task entry. The priority value is not checked here.
     */
    public boolean setTaskPriority(DSTaskEntry dsTaskEntry, int priority, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "setTaskPriority()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.setTaskPriority(dsTaskEntry, priority, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Removes all tasks or the listed ones. The two delete flags pass through to the station
     * unchanged, and the result is true only on a normal return.
     */
    public boolean removeTask(boolean isRemoveAll, ArrayList<DSTaskEntry> removeTaskList, boolean isDeleteDataChecked, boolean isDeleteTorrent, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "removeTask()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.removeTask(isRemoveAll, removeTaskList, isDeleteDataChecked, isDeleteTorrent, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Adds the RSS entry at the station. It returns true on a normal return and false when no
     * station is stored or the call throws.
     */
    public boolean addRSS(DSRSSEntry rssEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "addRSS()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.addRSS(rssEntry, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Stores the station's RSS list in the data object. It returns 0 on success or when no station
     * is stored, and -1 when the call throws.
     */
    public int getRSSList(DownloadStationWrapperData downloadStationWrapperData, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getRSSList()");
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStationWrapperData.setRssList(downloadStation.getRSSList(qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Sends rssEntry through the station's updateRSS; true on a normal return.
     */
    public boolean updateRSS(DSRSSEntry rssEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "updateRSS()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.updateRSS(rssEntry, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Removes rssEntry at the station. A missing station and a thrown exception both give false.
     */
    public boolean removeRSS(DSRSSEntry rssEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "removeRSS()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.removeRSS(rssEntry, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Calls the station's updateRSSFeed for the entry. updateRSSFeed below calls the station's
     * updateRSS instead.
     */
    public boolean updateRSSFeedList(DSRSSEntry dsrssEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "updateRSSFeedList()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.updateRSSFeed(dsrssEntry, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Stores the station's RSS feed list in the data object, with the same 0/-1 convention as the
     * other queries.
     */
    public int getRSSFeedList(DownloadStationWrapperData downloadStationWrapperData, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getRSSFeedList()");
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStationWrapperData.setRssFeedList(downloadStation.getRSSFeedList(qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Forwards to the station's updateRSS, the same call that updateRSS above makes. The station's
     * updateRSSFeed is reached through updateRSSFeedList.
     */
    public boolean updateRSSFeed(DSRSSEntry rssEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "updateRSSFeed()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.updateRSS(rssEntry, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Adds the RSS job entry at the station. It returns true on a normal return, and false when no
     * station is stored or the call throws.
     */
    public boolean addRSSJob(DSRSSJobEntry rssJobEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "addRSSJob()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.addRSSJob(rssJobEntry, qtsHttpCancelController);
                return true;

            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Stores the job list belonging to dsrssEntry in the data object. It returns -1 only when the
     * station call throws.
     */
    public int getRSSJobList(DownloadStationWrapperData downloadStationWrapperData, DSRSSEntry dsrssEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getRSSJobList()");
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStationWrapperData.setRssJobList(downloadStation.getRSSJobList(dsrssEntry, qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Sends the changed RSS job entry to the station; true on a normal return, false otherwise.
     */
    public boolean updateRSSJob(DSRSSJobEntry rssJobEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "updateRSSJob()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.updateRSSJob(rssJobEntry, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Removes the RSS job entry at the station; true on a normal return, false otherwise.
     */
    public boolean removeRSSJob(DSRSSJobEntry rssJobEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "removeRSSJob()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.removeRSSJob(rssJobEntry, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Stores the target account list in the data object. The server-ID log sits outside the try
     * and dereferences mServer, so with a null server this method throws rather than returning -1.
     */
    public int getTargetAccountList(DownloadStationWrapperData downloadStaionData, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "getTargetAccountList()");
        DebugLog.log("serverID = " + mServer.getUniqueID());
        mRet = 0;
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        // Reads the extra info once for logging and again below for the cast; both reads use the
        // same key.
        Object sessionExtraInfo = mSession.getExtraInfo("DownloadStation");
        DebugLog.log("session extra info = " + sessionExtraInfo);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStaionData.setTargetAccountList(downloadStation.getTargetAccountList(qtsHttpCancelController));
            } catch (Exception e) {
                DebugLog.log(e);
                mRet = -1;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
        }
        return mRet;
    }

    /**
     * Adds a target account at the station; true on a normal return, false when no station is
     * stored or the call throws.
     */
    public boolean addTargetAccount(DSTargetAccountEntry dsTargetAccountEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "DSTargetAccountEntry()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.addTargetAccount(dsTargetAccountEntry, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Sends the changed target account entry to the station, with the same true/false result as
     * addTargetAccount.
     */
    public boolean updateTargetAccount(DSTargetAccountEntry dsTargetAccountEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "updateTargetAccount()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.updateTargetAccount(dsTargetAccountEntry, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Removes the target account entry at the station, with the same true/false result as
     * addTargetAccount.
     */
    public boolean removeTargetAccount(DSTargetAccountEntry dsTargetAccountEntry, QtsHttpCancelController qtsHttpCancelController) {
        DebugLog.log(TAG + CLASS_NAME + "removeTargetAccount()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                downloadStation.removeTargetAccount(dsTargetAccountEntry, qtsHttpCancelController);
                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Fetches the add-on list and stores it in the data object. A null list would make the size()
     * log throw, and the catch turns that into false just like a station failure.
     */
    public boolean getAddonList(DownloadStationWrapperData downloadStaionData, QtsHttpCancelController qtsHttpCancelController) {
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                List<DSAddonEntry> addonEntryList = downloadStation.getAddonList(true, new QtsHttpCancelController());
                DebugLog.log("" + addonEntryList.size());
                downloadStaionData.setAddonEntryList(addonEntryList);

                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Searches with the given add-on, keyword, source and limit, and stores the raw result list in
     * the data object. It returns true on success and false when no station is stored or on any
     * exception, including a null result reaching size().
     */
    public boolean getBTSearchResultList(DownloadStationWrapperData downloadStaionData, DSAddonEntry dsAddonEntryt, String keyword, String searchFrom, int limitCount, QtsHttpCancelController qtsHttpCancelController) {
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                List dsSearchBTResultEntryList = downloadStation.getSearchBTList(dsAddonEntryt, keyword, searchFrom, limitCount, new QtsHttpCancelController());
                DebugLog.log("" + dsSearchBTResultEntryList.size());
                downloadStaionData.setDsSearchBTResultEntryList(dsSearchBTResultEntryList);

                return true;
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            return false;
        }
    }

    /**
     * Adds a torrent task and returns the station's DSFileInfo. Network failure, no available task
     * and a missing station all throw, while any other exception is logged and gives null, so
     * callers must both catch and check for null.
     */
    public DSFileInfo addTorrentTask(String torrentFileUrl, String hostName, String sid, QtsHttpCancelController qtsHttpCancelController) throws Exception {
        DebugLog.log(TAG + CLASS_NAME + "addTorrentTask()");
        mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
        // error code 2: the session could not be acquired because of a network failure
        if (mCommandResultController.getErrorCode() == 2) {
            // Checked before the station lookup, so a failed acquisition surfaces as this
            // exception rather than as a missing station.
            throw new QtsHttpNetworkConnectionFailedException();
        }
        DownloadStation downloadStation = (DownloadStation) mSession.getExtraInfo("DownloadStation");

        if (downloadStation != null) {
            try {
                return downloadStation.addTorrentTask(torrentFileUrl, hostName, sid, qtsHttpCancelController);
            } catch (QtsHttpNetworkConnectionFailedException ce) {
                throw ce;
            } catch (QtsNoTaskAvailableException qnte) {
                throw qnte;
            } catch (QtsHttpException e) {
                DebugLog.log(e.getMessage());
                return null;
            } catch (Exception e) {
                DebugLog.log(e.getMessage());
                return null;
            }
        } else {
            DebugLog.log(TAG + CLASS_NAME + "downloadStation is null, should downloadStation login.");
            // A missing station throws here, unlike the boolean and int methods, which report it
            // through their return value.
            throw new QtsHttpStationNotEnabledException();
        }
    }

    /**
     * Session acquired by the most recent operation, or null before any has run. It may belong to
     * an earlier server if getSingleton has since replaced mServer.
     */
    public QCL_Session getSession() {
        return mSession;
    }
}
