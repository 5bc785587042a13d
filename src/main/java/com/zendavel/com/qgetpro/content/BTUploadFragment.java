/*
 * Lets the user browse mounted storage volumes, tick up to ten listed files and send them for
 * upload, then shows a progress dialog for that upload. Each folder change goes through
 * showListView, which starts FilterBtFilesFolderAsyncTask with showListViewHandler; that handler
 * reloads the rows from DBUtilityAP, rebuilds the adapter and resets the checkbox map. Selected
 * files, or a single file taken from a "webLink" argument, are put in mUploadFiles and passed to
 * SelectFolderFragment through its static fields, together with btUploadHandler. Messages on
 * btUploadHandler then open and update one dialog whose layout is inflated once in findView and
 * reused for later uploads.
 */
package com.zendavel.com.qgetpro.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.btfiles.FileInfo;
import com.zendavel.com.qgetpro.btfiles.FilterBtFilesFolderAsyncTask;
import com.zendavel.com.qgetpro.btfiles.StorageInfo;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BTUploadFragment extends QBU_BaseFragment {

    private Activity mActivity = null;
    private View mRootView = null;

    private GlobalSettingsApplication mSettings = null;
    private FragmentCallback mFragmentCallback = null;

    /**
     * Maps each list row position to whether its checkbox is ticked. showListViewHandler fills it
     * with false for every row, and the row checkbox listeners update it.
     */
    private HashMap<Integer, Boolean> mAllCheckBoxHashMap = null;
    private ArrayList<FileInfo> mFileInfoArrayList = null;
    /**
     * Files chosen for the current upload. The same list is given to SelectFolderFragment, shown
     * in the status dialog and updated by refreshUploadDialog, and the dialog button clears it.
     */
    private ArrayList<FileInfo> mUploadFiles = null;

    /**
     * Parent folder of the primary volume, for example "/storage/emulated" when the primary volume
     * is "/storage/emulated/0"; showListView disables the back controls when it reaches this path.
     */
    private String mMntDefaultPath = null;
    /**
     * Absolute path of the folder now listed; the back button sets it to null when it shows the
     * volume list, and the item click handler checks for that null.
     */
    private String mNowPath = null;
    private final static String FOLDER = "folder";
    private final static String FILE = "file";
    private Button mBackBtn = null;
    private Button mCancelBtn = null;
    private Button mUploadBtn = null;
    private Button mBtUploadCancelBtn = null;
    private TextView mNowPathTextView = null;
    private TextView mNoDefaultPathTextView = null;
    private TextView mNoFilesTextView = null;
    private TextView mCompleteBtCount = null;
    private TextView mAllBtCount = null;
    private TextView mUploadStatusTextView = null;

    private ListView mListView = null;
    private ListView mDetailListView = null;
    private BtFilesAdapter mAdapter = null;
    private RelativeLayout mPathBackLayout = null;

    private ImageView mBackImg = null;
    private ProgressBar mProgressBar = null;
    private ProgressBar mBtUploadProgressBar = null;

    /**
     * Non-null only while the upload dialog is open; dialogClickListener uses it to know whether
     * there is a dialog to dismiss and a layout to detach.
     */
    private AlertDialog mBtUploadDialog = null;

    /**
     * Inflated once in findView and passed to every AlertDialog built by showUploadDialog, so its
     * child views keep the same references between uploads.
     */
    private LinearLayout mUploadDialogLayout = null;

    private ToggleButton mViewDetailToggleBtn = null;

    private SharedPreferences mPreferences;

    private DialogBtStausAdapter mDialogBtStatusAdapter = null;

    /**
     * Mounted volumes found by getStorageInfo; null when there are none, in which case only the
     * "no default path" text is shown.
     */
    private List<StorageInfo> mSDCardPathList = null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.bt_upload_layout;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected boolean init(ViewGroup containerView) {
        mRootView = containerView;
        mActivity = getActivity();
        if (mActivity instanceof QgetBaseSlideMenuActivity) {
            mSettings = ((QgetBaseSlideMenuActivity) mActivity).getSettings();
        }
        // findView must run first, because setListener attaches listeners to the views it looks
        // up, including those in the dialog layout.
        findView();
        setListener();
        mFileInfoArrayList = new ArrayList<FileInfo>();

        mPreferences = mActivity.getSharedPreferences("qfile_preferences", 0);

        mSDCardPathList = getStorageInfo(mActivity);

        if (mSDCardPathList != null && mSDCardPathList.size() != 0) {
            mNoDefaultPathTextView.setVisibility(View.GONE);
            for (StorageInfo sInfo : mSDCardPathList) {
                DebugLog.log("sInfo = " + sInfo);
                // Only the primary volume decides the starting folder and mMntDefaultPath; other
                // volumes are reached through the back button's volume list.
                if (sInfo.mIsPrimary.equals("Yes")) {
                    File sdcardPath = new File(sInfo.mAbsolutePath);
                    mMntDefaultPath = sdcardPath.getParent();

                    mListView.setItemsCanFocus(true);
                    // Starts in the volume's Download folder when it exists, otherwise at the
                    // volume root, for example "/storage/emulated/0/Download" or
                    // "/storage/emulated/0".
                    File downloadPath = new File(sInfo.mAbsolutePath + "/Download");
                    if (downloadPath.exists()) {
                        showListView(downloadPath);
                    } else {
                        showListView(sdcardPath);
                    }
                }
            }
        } else {
            mNoDefaultPathTextView.setVisibility(View.VISIBLE);
        }

        mAllCheckBoxHashMap = new HashMap<Integer, Boolean>();

        Bundle bundle = this.getArguments();
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("webLink"))) {
            try {
                DebugLog.log("Bundle" + bundle.toString());
                String weblink = bundle.getString("webLink");
                if ((weblink.startsWith("file:///") && weblink.endsWith(".torrent")) || weblink.startsWith("content://")) {
                    mUploadFiles = new ArrayList<FileInfo>();
                    File file = null;
                    if (weblink.startsWith("file:///") && weblink.endsWith(".torrent"))
                        file = new File(weblink.substring(weblink.lastIndexOf(":") + 1));
                    else if (weblink.startsWith("content://"))
                        file = writeFileFromUri(Parameter.contentURI);
                    // A null file means the content copy failed, so an alert is shown. A file that
                    // does not exist is skipped without any message.
                    if (file == null) {
                        String message = mActivity.getResources().getString(R.string.message_fail_to_resolve_file);
                        QBU_DialogManager.showAlertDialog3(mActivity, "", message, -1, false, Utility.getEmptyClickListener(), null);
                    } else if (file.exists()) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setName(file.getName());
                        fileInfo.setPath(file.getPath());
                        mUploadFiles.add(fileInfo);

                        // SelectFolderFragment reads these static fields, so they must all be set
                        // before the fragment is switched in. Passing btUploadHandler lets the
                        // upload report back to this fragment.
                        SelectFolderFragment.nameString = "";
                        SelectFolderFragment.titleString = mActivity.getResources().getString(R.string.title_section_bt_upload);
                        SelectFolderFragment.setNameString = "";
                        SelectFolderFragment.BTuploadHandler = btUploadHandler;
                        SelectFolderFragment.uploadFiles = mUploadFiles;
                        SelectFolderFragment.rootPageIndex = 2;

                        mFragmentCallback.onSwitchChildFragment(new SelectFolderFragment(), null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared once the argument has been handled, whether the upload went ahead or not, so
            // the same link is not used again.
            Parameter.outerFileLink = null;
            Parameter.contentURI = null;
        }
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.title_section_bt_upload);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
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
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement FragmentCallback. Otherwise attaching fails with a
            // ClassCastException.
            mFragmentCallback = (FragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to the old activity.
        mFragmentCallback = null;
    }

    private void findView() {
        try {
            mPathBackLayout = (RelativeLayout) mRootView.findViewById(R.id.pathbackLayout);
            mBackBtn = (Button) mRootView.findViewById(R.id.btn_back);
            mBackImg = (ImageView) mRootView.findViewById(R.id.select_bt_back_imageView);
            mCancelBtn = (Button) mRootView.findViewById(R.id.btn_cancel);
            mUploadBtn = (Button) mRootView.findViewById(R.id.btn_upload);
            mNowPathTextView = (TextView) mRootView.findViewById(R.id.path_textView);
            mListView = (ListView) mRootView.findViewById(R.id.bt_files_listView);
            mNoDefaultPathTextView = (TextView) mRootView.findViewById(R.id.no_default_path);
            mNoFilesTextView = (TextView) mRootView.findViewById(R.id.no_files);

            mProgressBar = (ProgressBar) mRootView.findViewById(R.id.bt_progressBar);

            // Inflated without a parent so that AlertDialog.Builder.setView can attach it later;
            // its cancel button gets dialogClickListener here rather than in setListener.
            mUploadDialogLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.bt_upload_dialog, null);
            mCompleteBtCount = (TextView) mUploadDialogLayout.findViewById(R.id.completeBtCount);
            mAllBtCount = (TextView) mUploadDialogLayout.findViewById(R.id.allBtCount);
            mBtUploadProgressBar = (ProgressBar) mUploadDialogLayout.findViewById(R.id.progressBar_processing);
            mBtUploadCancelBtn = (Button) mUploadDialogLayout.findViewById(R.id.bt_cancel_btn);
            mBtUploadCancelBtn.setOnClickListener(dialogClickListener);
            mViewDetailToggleBtn = (ToggleButton) mUploadDialogLayout.findViewById(R.id.detail_toggle_btn);
            mDetailListView = (ListView) mUploadDialogLayout.findViewById(R.id.detail_listview);
            mUploadStatusTextView = (TextView) mUploadDialogLayout.findViewById(R.id.uploadStatus);
        } catch (Exception e) {
            DebugLog.log(e.getMessage());
        }
    }

    private void setListener() {
        mBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while a folder is still loading, which the visible progress bar
                // shows.
                if (mProgressBar.isShown())
                    return;
                // Kept unclickable until showListViewHandler finishes and turns it back on, so
                // repeated taps cannot start overlapping loads.
                mBackBtn.setClickable(false);
                boolean isSDCardPath = false;
                String oldPath = mNowPath;
                // If the current folder is the root of any volume, going back shows the list of
                // volumes instead of the parent folder.
                for (StorageInfo sInfo : mSDCardPathList) {
                    if (sInfo.mAbsolutePath.equals(oldPath)) {
                        isSDCardPath = true;
                        mPathBackLayout.setVisibility(View.GONE);
                        mNowPathTextView.setText(mActivity.getResources().getString(R.string.str_sd_card));
                        break;
                    }
                }
                DebugLog.log("oldPath = " + oldPath);
                DebugLog.log("mMntDefaultPath = " + mMntDefaultPath);
                if (isSDCardPath) {
                    DBUtilityAP.deleteBtFileFolderInfo(mActivity);
                    // Replaces the stored rows with one folder row per volume, named by the last
                    // segment of its path. For example, "/storage/emulated/0" gives a row named
                    // "0" whose path is also "0", so that path cannot be opened directly.
                    for (StorageInfo sInfo : mSDCardPathList) {
                        String[] path = sInfo.mAbsolutePath.split(File.separator);
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setName(path[path.length - 1]);
                        fileInfo.setPath(path[path.length - 1]);
                        fileInfo.setCategory(FOLDER);
                        DBUtilityAP.insertBtFilesFolderInfo(mActivity, fileInfo);
                    }
                    Message msg = new Message();
                    showListViewHandler.sendMessage(msg);
                    // A null path marks the volume list, so the item click handler opens a row by
                    // its index in mSDCardPathList instead of by its stored path.
                    mNowPath = null;
                } else {
                    // Any other folder moves up one level through showListView.
                    File preFilePath = new File(oldPath);
                    File parent = preFilePath.getParentFile();
                    showListView(parent);
                }
            }
        });

        mCancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mFragmentCallback.backToMainFragment();
            }
        });

        mUploadBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds the selection again on each tap from the checkbox map, using row indexes
                // that match mAdapter positions.
                mUploadFiles = new ArrayList<FileInfo>();

                // Keys run from 0 to size minus 1 because showListViewHandler adds one key for
                // every row; folder rows stay false because their checkbox is hidden.
                for (int i = 0; i < mAllCheckBoxHashMap.size(); i++) {

                    Boolean isChecked = mAllCheckBoxHashMap.get(i);

                    if (isChecked) {
                        FileInfo selectFile = (FileInfo) mAdapter.getItem(i);
                        mUploadFiles.add(selectFile);
                    }
                }
                if (mUploadFiles.size() == 0)
                    return;
                else if (mUploadFiles.size() > 10) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.uploadLimit), Toast.LENGTH_SHORT).show();
                } else {
                    // The files go to SelectFolderFragment only when the stored "is_nas_qts_v4"
                    // flag is true.
                    if (mPreferences.contains("is_nas_qts_v4") && mPreferences.getBoolean("is_nas_qts_v4", false)) {
                        SelectFolderFragment.nameString = "";
                        SelectFolderFragment.titleString = mActivity.getResources().getString(R.string.title_section_bt_upload);
                        SelectFolderFragment.setNameString = "";
                        SelectFolderFragment.BTuploadHandler = btUploadHandler;
                        SelectFolderFragment.uploadFiles = mUploadFiles;
                        SelectFolderFragment.rootPageIndex = 2;

                        mFragmentCallback.onSwitchChildFragment(new SelectFolderFragment(), null);
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo fileInfo = (FileInfo) mAdapter.getItem(position);
                if (fileInfo.getCategory().equals(FOLDER)) {
                    File file;
                    // In the volume list, the row position is taken as the index into
                    // mSDCardPathList, because those rows hold only the last path segment.
                    if (mNowPath == null) {
                        StorageInfo sInfo = mSDCardPathList.get(position);
                        file = new File(sInfo.mAbsolutePath);
                    } else {
                        file = new File(fileInfo.getPath());
                    }
                    showListView(file);
                } else {
                    // Tapping a file row flips its checkbox, and the checkbox listener from the
                    // adapter records the new state in mAllCheckBoxHashMap.
                    CheckBox cb = (CheckBox) view.findViewById(R.id.bt_checkbox);
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }
                }
            }
        });

        mViewDetailToggleBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mDetailListView.setVisibility(View.VISIBLE);
                } else {
                    mDetailListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs after the folder task finishes and rebuilds the list from the rows that DBUtilityAP
     * returns.
     */
    private Handler showListViewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mFileInfoArrayList = DBUtilityAP.getBtFileFolderInfoBySort(mActivity);
            // Every row starts unticked on each reload, so ticks in one folder never carry over to
            // another.
            mAllCheckBoxHashMap.clear();
            for (int i = 0; i < mFileInfoArrayList.size(); i++) {
                mAllCheckBoxHashMap.put(i, false);
            }
            if (mFileInfoArrayList.size() > 0) {
                mNoFilesTextView.setVisibility(View.GONE);
            } else {
                mNoFilesTextView.setVisibility(View.VISIBLE);
            }
            mAdapter = new BtFilesAdapter(mActivity, mFileInfoArrayList);
            mListView.setAdapter(mAdapter);
            // Turns the back button on again after the back handler turned it off.
            mBackBtn.setClickable(true);

        }

    };

    /**
     * Receives upload messages. Each one carries "IsDsEnable", and when that is true it also
     * carries a "Dialog" string: "Show" opens the dialog, "Refresh" applies one file's result.
     */
    private Handler btUploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            Boolean IsDsEnable = bundle.getBoolean("IsDsEnable");
            // When the service is not enabled, only a toast is shown and no dialog is opened or
            // updated.
            if (!IsDsEnable) {
                QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.station_not_enable_user_is_not_admin, R.string.download_station), Toast.LENGTH_LONG);
                return;
            }

            String dialog = bundle.getString("Dialog");
            if (dialog.equals("Show")) {
                showUploadDialog(mUploadFiles);
            } else if (dialog.equals("Refresh")) {
                refreshUploadDialog(bundle, mUploadFiles);
            }
        }
    };

    /**
     * Switches the listing to a folder: it clears the old rows, updates the path text and back
     * controls, then starts the background load.
     */
    private void showListView(File path) {

        // The old adapter is removed first so that stale rows, whose positions no longer match the
        // reset checkbox map, are not shown while loading.
        mListView.setAdapter(null);
        mNoFilesTextView.setVisibility(View.GONE);
        mNowPath = path.getAbsolutePath();
        showFilePath(mNowPath);
        // The parent of the primary volume is the top level, so the back button and its icon are
        // turned off there.
        if (path.getAbsolutePath().equals(mMntDefaultPath)) {
            mPathBackLayout.setVisibility(View.GONE);
            mNowPathTextView.setText(mActivity.getResources().getString(R.string.str_sd_card));
            mBackBtn.setEnabled(false);
            mBackImg.setEnabled(false);
        } else {
            mPathBackLayout.setVisibility(View.VISIBLE);
            mBackBtn.setEnabled(true);
            mBackImg.setEnabled(true);
        }
        // The task gets the folder, showListViewHandler and mProgressBar; while that bar is
        // visible, back taps are ignored.
        new FilterBtFilesFolderAsyncTask(mActivity, path, showListViewHandler, mProgressBar).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER, new PostDataType[0]);
    }

    /**
     * Lists folders and files. Only file rows have a checkbox, and each checkbox's state is kept
     * in mAllCheckBoxHashMap by row position, not in the reused row views.
     */
    private class BtFilesAdapter extends BaseAdapter {

        private Context m_context;
        private ArrayList<FileInfo> mArrayList = null;

        public BtFilesAdapter(Context c, ArrayList<FileInfo> fileArrayList) {
            this.m_context = c;
            mArrayList = fileArrayList;
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses rows through a ViewHolder, so every field set below must be set again on each
            // bind, including the checkbox visibility and listener.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = (RelativeLayout) ((LayoutInflater) this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.bt_upload_listview_item, null, false);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.bt_checkbox);
                holder.imageView = (ImageView) convertView.findViewById(R.id.type_imageView);
                holder.fileTittle = (TextView) convertView.findViewById(R.id.fileTitle);
                holder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
                holder.fileTime = (TextView) convertView.findViewById(R.id.fileTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FileInfo fileInfo = (FileInfo) mArrayList.get(position);

            holder.fileTittle.setText(fileInfo.getName());
            holder.fileTittle.setSelected(true);
            // Folder rows hide the checkbox, size and time, so they can never be selected for
            // upload.
            if (fileInfo.getCategory().equals(FOLDER)) {
                holder.imageView.setImageResource(R.drawable.select_folder);
                holder.checkBox.setVisibility(View.GONE);
                holder.fileSize.setVisibility(View.GONE);
                holder.fileTime.setVisibility(View.GONE);
            } else {
                holder.imageView.setImageResource(R.drawable.select_bt);
                holder.checkBox.setVisibility(View.VISIBLE);
                // The size string is read as bytes and cut down to whole kilobytes; for example,
                // "2560" becomes 2 KB.
                int kilobytes = (int) (Double.parseDouble((fileInfo.getSize())) / 1024);
                // The time string is read as milliseconds since the epoch and shown as "yyyy/MM/dd
                // HH:mm" in the device's default time zone.
                Date lastModDate = new Date(Long.parseLong(fileInfo.getTime()));
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                String formattedDate = df.format(lastModDate);
                holder.fileSize.setText(kilobytes + " KB");
                holder.fileTime.setText(formattedDate);
                holder.fileSize.setVisibility(View.VISIBLE);
                holder.fileTime.setVisibility(View.VISIBLE);
                // The listener is replaced before the checkbox state is set. Otherwise, setting
                // the state on a reused row would fire the previous row's listener and store the
                // value under that row's position.
                holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mAllCheckBoxHashMap.put(position, isChecked);
                    }
                });

                if (mAllCheckBoxHashMap.get(position)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            CheckBox checkBox;
            ImageView imageView;
            TextView fileTittle;
            TextView fileSize;
            TextView fileTime;
        }
    }

    /**
     * Drops the first two segments of the path. For example, "/storage/emulated/0/Download" splits
     * into "", "storage", "emulated", "0", "Download" and shows "emulated/0/Download". A path with
     * two segments or fewer, such as "/storage", shows empty text.
     */
    private void showFilePath(String pathString) {
        String[] subpath = pathString.split("/");
        if (subpath.length <= 2) {
            mNowPathTextView.setText("");
        } else {
            String pString = "";
            for (int i = 2; i < subpath.length; i++) {
                if (i == 2) {
                    pString = subpath[i];
                } else {
                    pString = pString + "/" + subpath[i];
                }
            }
            mNowPathTextView.setText(pString);
        }
    }

    /**
     * Applies one result message. It marks the matching file's status, moves the progress forward
     * and rebuilds the detail list.
     */
    private void refreshUploadDialog(Bundle bundle, ArrayList<FileInfo> uploadFiles) {
        int completeCount = bundle.getInt("CompleteCount");
        int allCount = bundle.getInt("AllCount");
        String fileName = bundle.getString("FileName");
        String result = bundle.getString("Result");

        for (int i = 0; i < uploadFiles.size(); i++) {
            FileInfo fileInfo = uploadFiles.get(i);
            // Files are matched by name, and only the first match is updated, so two selected
            // files with the same name share one status entry.
            if (fileInfo.getName().equals(fileName)) {
                // Status codes used by the dialog: 1 means success, 2 means failure and 3 means
                // duplicate.
                if (result.equals("success")) {
                    fileInfo.setUploadStatus(1);
                } else if (result.equals("duplicate")) {
                    fileInfo.setUploadStatus(3);
                } else if (result.equals("fail")) {
                    fileInfo.setUploadStatus(2);
                } else {
                    // Any other result string counts as a failure, and the string itself is kept
                    // as the error text shown in the detail row.
                    fileInfo.setUploadStatus(2);
                    fileInfo.setErrorMessage(result);
                }
                uploadFiles.set(i, fileInfo);
                break;
            }
        }

        // Progress uses completeCount against the maximum set in showUploadDialog; for example, 3
        // of 5 fills three fifths of the bar.
        mBtUploadProgressBar.setProgress(completeCount);
        mCompleteBtCount.setText(String.valueOf(completeCount));
        // When every file has reported, the cancel button becomes "done" and the status text shows
        // that the upload is complete.
        if (completeCount == allCount) {
            mBtUploadCancelBtn.setText(mActivity.getResources().getString(R.string.done));
            mUploadStatusTextView.setText(mActivity.getResources().getString(R.string.uploadComplete));
        }
        // A new adapter is built on each refresh, so the detail list shows the statuses just set.
        mDialogBtStatusAdapter = new DialogBtStausAdapter(mActivity, uploadFiles);
        mDetailListView.setAdapter(mDialogBtStatusAdapter);
    }

    /**
     * Closes the dialog, then goes to the download tasks page unless no file reached
     * status 1. An empty upload list counts as all failed. A null list does not, so the view still
     * opens.
     */
    private OnClickListener dialogClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The shared layout is removed from its dialog parent because Android will not add a
            // view that already has a parent, and the next upload dialog needs to attach it again.
            if (mBtUploadDialog != null) {
                mBtUploadDialog.dismiss();
                mBtUploadDialog = null;
                ((ViewGroup) mUploadDialogLayout.getParent()).removeView(mUploadDialogLayout);
            }

            boolean isAllFail = false;
            if (mUploadFiles != null) {
                boolean onceSuccess = false;
                for (FileInfo info : mUploadFiles) {
                    if (info.getUploadStatus() == 1) {
                        onceSuccess = true;
                        break;
                    }
                }
                if (!onceSuccess)
                    isAllFail = true;
                else
                    isAllFail = false;
                mUploadFiles.clear();
            }
            // The download task page is opened using the auth id of mSettings, which is set only
            // when the host is a QgetBaseSlideMenuActivity.
            if (!isAllFail) {
                Bundle bundle = new Bundle();
                bundle.putString("sessionId", mSettings.getAuthId());
                bundle.putString("curView", "Ds");
                bundle.putInt("Current_Menu", QgetBaseSlideMenuActivity.QGET_SLIDE_DOWNLOAD_TASK);
                mFragmentCallback.onReplaceChildFragment(QgetBaseSlideMenuActivity.QGET_SLIDE_DOWNLOAD_TASK, bundle);
            }
        }
    };

    /**
     * Resets the reused dialog views for a new upload before showing it: counts, progress, detail
     * list and status text.
     */
    private void showUploadDialog(ArrayList<FileInfo> uploadFiles) {

        mAllBtCount.setText(String.valueOf(uploadFiles.size()));
        mCompleteBtCount.setText(String.valueOf(0));

        mBtUploadCancelBtn.setText(mActivity.getResources().getString(R.string.cancel));

        mBtUploadProgressBar.setProgress(0);
        // The progress maximum is the number of files, so each completed file moves the bar one
        // step.
        mBtUploadProgressBar.setMax(uploadFiles.size());
        mDialogBtStatusAdapter = new DialogBtStausAdapter(mActivity, uploadFiles);
        mDetailListView.setAdapter(mDialogBtStatusAdapter);

        // Unticking the toggle fires its listener, which hides the detail list, so each upload
        // starts with the details collapsed.
        mViewDetailToggleBtn.setChecked(false);
        mUploadStatusTextView.setText(mActivity.getResources().getString(R.string.uploading));

        AlertDialog.Builder btUploadDialogBuilder = new AlertDialog.Builder(mActivity);

        btUploadDialogBuilder.setTitle(mActivity.getResources().getString(R.string.uploadBtFile));
        btUploadDialogBuilder.setView(mUploadDialogLayout);
        // The dialog cannot be cancelled with back or an outside tap, so it closes only through
        // its button and dialogClickListener.
        btUploadDialogBuilder.setCancelable(false);
        mBtUploadDialog = btUploadDialogBuilder.show();
    }

    /**
     * Shows each upload file with an icon and text for its status code.
     */
    private class DialogBtStausAdapter extends BaseAdapter {

        private Context m_context;
        private ArrayList<FileInfo> mArrayList = null;

        public DialogBtStausAdapter(Context c, ArrayList<FileInfo> fileArrayList) {
            this.m_context = c;
            mArrayList = fileArrayList;
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so no state
            // carries over between rows.
            convertView = (RelativeLayout) ((LayoutInflater) this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.bt_detail_listview_item, null, false);
            TextView fileName = (TextView) convertView.findViewById(R.id.fileName);
            ImageView statusImageView = (ImageView) convertView.findViewById(R.id.bt_status);
            TextView statusTextView = (TextView) convertView.findViewById(R.id.bt_status_textView);

            final FileInfo fileInfo = (FileInfo) mArrayList.get(position);
            fileName.setText(fileInfo.getName());
            // Status 1 shows success and 3 shows duplicate. Status 2 shows the stored error text,
            // or a plain failure text when that text is empty. Any other status keeps the layout's
            // default icon and text.
            if (fileInfo.getUploadStatus() == 1) {
                statusImageView.setImageResource(R.drawable.download_ok);
                statusTextView.setText(m_context.getResources().getString(R.string.success));
            } else if (fileInfo.getUploadStatus() == 3) {
                statusImageView.setImageResource(R.drawable.download_not_ok);
                statusTextView.setText(m_context.getResources().getString(R.string.duplicate));
            } else if (fileInfo.getUploadStatus() == 2) {
                statusImageView.setImageResource(R.drawable.download_not_ok);
                if (fileInfo.getErrorMessage().isEmpty()) {
                    statusTextView.setText(m_context.getResources().getString(R.string.fail));
                } else {
                    statusTextView.setText(fileInfo.getErrorMessage());
                }
            }
            return convertView;
        }
    }

    /**
     * Copies the content behind a Uri into a new temporary ".torrent" file and returns it, or
     * returns null when opening, reading or writing fails.
     */
    private File writeFileFromUri(Uri uri) {
        File file = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            // The temporary file is created in the default temporary folder with a unique name, so
            // repeated shares do not overwrite each other.
            file = File.createTempFile("QgetBTtorrent", ".torrent");
            input = mActivity.getContentResolver().openInputStream(uri);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            // Copies in 1024-byte blocks and writes only the bytes each read returned, so the last
            // partial block is not padded.
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            System.out.println("Done!");
        } catch (FileNotFoundException e) {
            // A missing source or a failed read or write makes the result null, which init turns
            // into an alert.
            file = null;
            DebugLog.log("File not found");
        } catch (IOException e) {
            file = null;
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    // API get All Storage Info
    @SuppressLint("NewApi")
    public static List<StorageInfo> getStorageInfo(Context context) {
        // A null result means no usable storage, both here and for callers such as init.
        if (context == null)
            return null;
        List<StorageInfo> storageInfoList = new ArrayList<StorageInfo>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // The volume list and its state are read by reflection on StorageManager, so a missing
            // method or a failed call makes the whole lookup return null.
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
            Object[] objectList = (Object[]) getVolumeList.invoke(storageManager);
            for (Object object : objectList) {
                Method getPath = object.getClass().getMethod("getPath");
                String storagePath = (String) getPath.invoke(object);

                Log.d("DevTest", "Storage Path: " + storagePath);
                File storageFile = new File(storagePath);
                // Only paths that exist, are directories and report MEDIA_MOUNTED are kept; for
                // example, an unmounted card slot is skipped.
                if (storageFile.exists() && storageFile.isDirectory()) {
                    String storageState = (String) getVolumeState.invoke(storageManager, storagePath);
                    Log.d("DevTest", "Storage State: " + storageState);
                    if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                        StorageInfo storageInfo = new StorageInfo();
                        storageInfo.mAbsolutePath = storageFile.getAbsolutePath();
                        // Each optional property is read in its own try; a missing method leaves
                        // that field unset, and the flags are stored as the strings "Yes" or "No".
                        try {
                            Method isRemovable = object.getClass().getMethod("isRemovable");
                            storageInfo.mIsRemovable = (Boolean.valueOf(isRemovable.invoke(object).toString())) ? "Yes" : "No";
                            Log.d("DevTest", "Storage isRemovable: " + storageInfo.mIsRemovable);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            Log.d("DevTest", "Can not load the \"isRemovable\" method" + "\r\n");
                        }
                        try {
                            Method isPrimary = object.getClass().getMethod("isPrimary");
                            isPrimary.invoke(object);
                            storageInfo.mIsPrimary = (Boolean.valueOf(isPrimary.invoke(object).toString())) ? "Yes" : "No";
                            Log.d("DevTest", "Storage isPrimary: " + storageInfo.mIsPrimary);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            Log.d("DevTest", "Can not load the \"isPrimary\" method" + "\r\n");
                        }
                        try {
                            Method isEmulated = object.getClass().getMethod("isEmulated");
                            storageInfo.mIsEmulated = (Boolean.valueOf(isEmulated.invoke(object).toString())) ? "Yes" : "No";
                            Log.d("DevTest", "Storage isEmulated: " + storageInfo.mIsEmulated);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            Log.d("DevTest", "Can not load the \"isEmulated\" method" + "\r\n");
                        }
                        try {
                            Method getUuid = object.getClass().getMethod("getUuid");
                            storageInfo.mUUID = (String) getUuid.invoke(object);
                            Log.d("DevTest", "Storage getUuid: " + storageInfo.mUUID);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            Log.d("DevTest", "Can not load the \"getUuid\" method" + "\r\n");
                        }
                        storageInfoList.add(storageInfo);
                    }
                }
            }
            // An empty result is returned as null, so callers need to check only for null.
            if (storageInfoList.size() <= 0)
                return null;
            return storageInfoList;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only when a reflection step throws; the failure is printed and null is returned.
        return null;
    }
}
