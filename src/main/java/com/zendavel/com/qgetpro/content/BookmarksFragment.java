/*
 * Shows the bookmark grid on the guide screen and routes a link the app was asked to open to the
 * matching child fragment. init wires the grid to a bookmark cursor from DBUtilityAP and registers
 * a BookmarkObserver on QGProvider.uriBookmarkweb so database changes requery that same cursor. On
 * a first launch, detected by an empty PersonalProfile table, HandleFirstEnter seeds a homepage
 * bookmark in the background. onResume reads Parameter.outerFileLink to hand off through the
 * FragmentCallback captured in onAttach, resizes the grid, and reloads the cursor if the
 * language-based homepage URL changed. deinit unregisters the observer and closes the cursor.
 */
package com.zendavel.com.qgetpro.content;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.adapters.BookmarkAdapter;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.database.DBUtilityAP;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.datatype.BookmarkTaskInfo;
import com.zendavel.com.qgetpro.datatype.BookmarkViewTag;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BookmarksFragment extends QBU_BaseFragment {

    protected Activity mActivity = null;

    private GridView mBookmarkGridView = null;
    private BookmarkAdapter mBookmarkAdapter;
    /**
     * Shared by the adapter and BookmarkObserver.refresh; replaced in onResume when the homepage
     * URL changes, and closed in deinit.
     */
    private Cursor mBookmarkCursor = null;
    private BookmarkObserver mBookmarkObserver;
    private View mRootView = null;
    /**
     * Set only when the host activity is a QgetBaseSlideMenuActivity, otherwise it stays null;
     * onResume and the tile click call getAuthId on it without a check, so the host is expected to
     * be that type.
     */
    protected GlobalSettingsApplication mSettings = null;
    protected FragmentCallback mFragmentCallback = null;
    /**
     * Homepage URL recorded at init and compared on each resume to notice a language change.
     */
    private String mHomepageUrl = null;

    @Override
    protected boolean init(ViewGroup rootView) {
        mActivity = getActivity();
        mRootView = rootView;
        mHomepageUrl = Utility.getHomePageUrlByLanguage();

        if (mActivity instanceof QgetBaseSlideMenuActivity) {
            QgetBaseSlideMenuActivity slideMenuActivity = (QgetBaseSlideMenuActivity) mActivity;
            mSettings = slideMenuActivity.getSettings();
        }
        findViews();
        init();

        // The delete_fav_youtube flag in qfile_preferences records that the removal below has run,
        // so later inits skip it.
        SharedPreferences settings = mActivity.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);

        boolean deleteYoutube = settings.getBoolean("delete_fav_youtube", false);

        // One-time removal of the old YouTube bookmark
        if (!deleteYoutube) {
            // Raw WHERE clause handed to deleteFavoriteInfoTable, matching rows on the
            // Favorite_Web_Url column.
            String deleteYoutubeCause = "Favorite_Web_Url='http://m.youtube.com/home'";

            DBUtilityAP.deleteFavoriteInfoTable(mActivity, deleteYoutubeCause);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("delete_fav_youtube", true);
            editor.apply();
        }

        // On a first launch the background task inserts the homepage bookmark and the entry
        // record; on later launches the existing data is passed to Utility.updateHomePageInfo
        // instead.
        if (isFirstEnter()) {
            HandleFirstEnter handleEnter = new HandleFirstEnter();
            handleEnter.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
        } else {
            Utility.updateHomePageInfo(mActivity.getApplicationContext());
        }

        return true;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.guide_title);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.guide_layout;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        // Landscape is passed as the header flag when picking the column count, the same
        // computation onResume performs.
        boolean isHeaderVisible = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int col = Utility.getGridViewColumns(mActivity, isHeaderVisible);
        mBookmarkGridView.setNumColumns(col);
    }

    @Override
    protected void deinit() {
        if (mActivity != null) {
            if (mBookmarkObserver != null) {
                mActivity.getContentResolver().unregisterContentObserver(mBookmarkObserver);
                mBookmarkObserver = null;
            }
            if (mBookmarkCursor != null && !mBookmarkCursor.isClosed()) {
                mBookmarkCursor.close();
            }
            // Hides any soft keyboard still bound to the focused view when the fragment is torn
            // down.
            if (mActivity.getCurrentFocus() != null) {
                QCL_ScreenUtil.hideSoftInput(mActivity, (mActivity.getCurrentFocus().getWindowToken()));
            }
        }
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentCallback; otherwise attaching fails with a
        // ClassCastException carrying the message built below.
        try {
            mFragmentCallback = (FragmentCallback) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host after detaching.
        mFragmentCallback = null;
    }

    private void findViews() {
        mBookmarkGridView = (GridView) mRootView.findViewById(R.id.guide_bookmark_gridview);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fragment ids: 65 opens the browser/download view, 67 adds a torrent from another app
        if (Parameter.outerFileLink != null) {
            if (Parameter.outerFileLink.indexOf("ftp://") == 0 || Parameter.outerFileLink.indexOf("ftps://") == 0) {
                Bundle data = new Bundle();
                data.putString("sessionId", mSettings.getAuthId());
                DebugLog.log("sid = " + mSettings.getAuthId());
                data.putString("curView", "Ds");
                mFragmentCallback.onReplaceChildFragment(65, data);
                Bundle data1 = new Bundle();
                data1.putString("webLink", Parameter.outerFileLink);
                InputURLFragment inpurURLFragment = new InputURLFragment();
                mFragmentCallback.onSwitchChildFragment(inpurURLFragment, data1);
            } else if ((Parameter.outerFileLink.startsWith("file:///") && Parameter.outerFileLink.endsWith(".torrent")) ||
                    (Parameter.outerFileLink.startsWith("content://"))) {
                Bundle data = new Bundle();
                data.putString("sessionId", mSettings.getAuthId());
                data.putString("webLink", Parameter.outerFileLink);
                mFragmentCallback.onReplaceChildFragment(67, data);
            } else {
                Bundle data = new Bundle();
                data.putString("sessionId", mSettings.getAuthId());
                data.putString("curView", "Browser");
                data.putString("webLink", Parameter.outerFileLink);
                mFragmentCallback.onReplaceChildFragment(65, data);
            }
        }

        // The column count is recomputed from the current orientation on each resume.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int col = Utility.getGridViewColumns(mActivity, isLandscape);
        mBookmarkGridView.setNumColumns(col);

        String homepageUrl = Utility.getHomePageUrlByLanguage();

        // When getHomePageUrlByLanguage returns a different URL than the one last recorded, the
        // homepage info is updated and, if the adapter exists, it gets a freshly queried cursor.
        if (!homepageUrl.equals(mHomepageUrl)) {
            mHomepageUrl = homepageUrl;

            Utility.updateHomePageInfo(mActivity.getApplicationContext());

            if (mBookmarkAdapter != null) {
                // The new cursor is stored in mBookmarkCursor, so the observer's later requery
                // acts on it rather than the old one.
                mBookmarkCursor = DBUtilityAP.getBookmarkInfoData(mActivity);
                mBookmarkAdapter.changeCursor(mBookmarkCursor);
                mBookmarkAdapter.notifyDataSetChanged();
            }
        }
    }

    private void init() {
        // Binds the adapter to the bookmark cursor, makes a tap open the bookmark URL in the
        // browser view and a long press show the edit and delete popup, then starts observing
        // bookmark changes.
        mBookmarkCursor = DBUtilityAP.getBookmarkInfoData(mActivity);
        mBookmarkAdapter = new BookmarkAdapter(mActivity, mBookmarkCursor);
        mBookmarkGridView.setAdapter(mBookmarkAdapter);

        mBookmarkGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Each tile view's tag is read as a BookmarkViewTag; its UrlText is the link
                // opened in fragment 65 with curView Browser.
                BookmarkViewTag tag = (BookmarkViewTag) view.getTag();
                final String weblink = tag.UrlText;
                DebugLog.log("weblink = " + weblink);

                Bundle argument = new Bundle();
                argument.putString("sessionId", mSettings.getAuthId());
                argument.putString("curView", "Browser");
                argument.putString("webLink", weblink);


                mFragmentCallback.onReplaceChildFragment(65, argument);
                DebugLog.log("mSettings.getAuthId() = " + mSettings.getAuthId());
            }
        });

        mBookmarkGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PopupMenu popupMenu = new PopupMenu(mActivity, view);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.bookmark_popup_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new BookmarkPopupMenuClickListener((BookmarkViewTag) view.getTag()));
                popupMenu.show();
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });

        registerBookmarkContentObserver();
    }

    private void registerBookmarkContentObserver() {
        mBookmarkObserver = new BookmarkObserver();
        // notifyForDescendants is true, so changes on URIs under uriBookmarkweb also reach
        // onChange.
        mActivity.getContentResolver().registerContentObserver(QGProvider.uriBookmarkweb, true, mBookmarkObserver);
    }

    private boolean isFirstEnter() {
        // Runs a raw SQL query through the provider's raw-query URI; zero rows in PersonalProfile
        // counts as a first entry.
        Uri uri = Uri.parse(QGProvider.uriRawQuery + "SELECT * from PersonalProfile");
        Cursor ctiveCursor = mActivity.getContentResolver().query(uri, null, null, null, null);
        int count = ctiveCursor.getCount();
        return (count == 0);
    }

    /**
     * Holds the tag of the long-pressed tile so the chosen action works on that bookmark's id,
     * name and URL.
     */
    private class BookmarkPopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {

        BookmarkViewTag mBookmarkViewTag = null;

        public BookmarkPopupMenuClickListener(BookmarkViewTag tag) {
            mBookmarkViewTag = tag;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // Builds a vertical form with name and URL fields prefilled from the tag, each
                // single-line with 10dp margins on all four sides.
                case R.id.bookmark_edit: {
                    LinearLayout layout = new LinearLayout(mActivity);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    final EditText nameEditText = new EditText(mActivity);
                    nameEditText.setHint(mActivity.getResources().getString(R.string.name));
                    nameEditText.setText(mBookmarkViewTag.name);
                    // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen
                    // extract editor, so the dialog fields stay visible while typing.
                    nameEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(Utility.convertDpToPx(mActivity, 10), Utility.convertDpToPx(mActivity, 10), Utility.convertDpToPx(mActivity, 10), Utility.convertDpToPx(mActivity, 10));
                    nameEditText.setLayoutParams(params);
                    nameEditText.setSingleLine(true);
                    layout.addView(nameEditText);

                    final EditText urlEditText = new EditText(mActivity);
                    urlEditText.setHint(mActivity.getResources().getString(R.string.browser_url));
                    urlEditText.setText(mBookmarkViewTag.UrlText);
                    urlEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    LinearLayout.LayoutParams genUrlEditTextlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    genUrlEditTextlayoutParams.setMargins(Utility.convertDpToPx(mActivity, 10), Utility.convertDpToPx(mActivity, 10), Utility.convertDpToPx(mActivity, 10), Utility.convertDpToPx(mActivity, 10));
                    urlEditText.setLayoutParams(genUrlEditTextlayoutParams);
                    urlEditText.setSingleLine(true);

                    layout.addView(urlEditText);

                    AlertDialog.Builder dialog_builder = new AlertDialog.Builder(mActivity);
                    dialog_builder.setTitle(mActivity.getResources().getString(R.string.update_bookmark_title));
                    dialog_builder.setView(layout);
                    dialog_builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty name only shows a toast and writes nothing; the URL field
                            // may be left empty and is saved as is.
                            if (nameEditText.getText().toString().isEmpty()) {
                                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.bookmark_name_empty_msg), Toast.LENGTH_SHORT).show();
                            } else {
                                // The row is updated by the bookmark id from the tag, with the
                                // edited name and URL text.
                                DBUtilityAP.updateFavoriteInfoTable(mActivity, mBookmarkViewTag.id, nameEditText.getText().toString(), urlEditText.getText().toString());

                                dialog.cancel();
                            }
                        }
                    });
                    dialog_builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    dialog_builder.show();
                }
                // The edit case returns once the dialog is shown; saving happens later in the OK
                // handler.
                return true;
                case R.id.bookmark_delete:
                    AlertDialog.Builder delete_dialog_builder = new AlertDialog.Builder(mActivity);
                    delete_dialog_builder.setTitle(mActivity.getResources().getString(R.string.delete));
                    delete_dialog_builder.setMessage(mActivity.getResources().getString(R.string.confrimDelete));
                    delete_dialog_builder.setPositiveButton(mActivity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion by bookmark id runs as a DBUtilityAP.BookmarkDelete task on
                            // the shared executor, not on the UI thread.
                            DBUtilityAP.BookmarkDelete bookmarkDelete = new DBUtilityAP.BookmarkDelete(mActivity, mBookmarkViewTag.id);
                            bookmarkDelete.executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
                            dialog.cancel();
                        }
                    });
                    delete_dialog_builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    delete_dialog_builder.show();
                    return true;
                default:
                    break;
            }
            // Menu ids other than edit and delete are reported as not handled.
            return false;
        }

    }

    /**
     * Seeds the first bookmark: shows a non-cancelable spinner, builds and inserts a homepage
     * bookmark in the background, then dismisses the spinner.
     */
    public class HandleFirstEnter extends AsyncTask<Integer, Integer, Integer> {

        ProgressDialog mDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage(mActivity.getResources().getString(R.string.waiting));
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            BookmarkTaskInfo taskinfo = new BookmarkTaskInfo();
            String url = Utility.getHomePageUrlByLanguage();
            taskinfo.setUrl(url);

            // The raw image is read into this fixed 160000-byte array, and the whole array,
            // including any bytes the read did not fill, is stored as the thumbnail.
            ByteBuffer byteBuffer = ByteBuffer.allocate(160000);
            InputStream imageIn = null;

            // A URL containing baidu gets the Baidu title and icon; any other URL gets the Google
            // title and icon.
            if (url.contains("baidu")) {
                taskinfo.setTitle(mActivity.getString(R.string.baidu));
                imageIn = mActivity.getResources().openRawResource(R.raw.baidu);
            } else {
                taskinfo.setTitle("Google");
                imageIn = mActivity.getResources().openRawResource(R.raw.google);
            }

            try {
                imageIn.read(byteBuffer.array());
            } catch (IOException e) {
                DebugLog.log(e);
            }

            taskinfo.setThumbnail(byteBuffer.array());
            taskinfo.setUrl(url);
            DBUtilityAP.insertFavoriteTaskInfo(mActivity, taskinfo);

            // The entry record is written after the bookmark insert, at the end of the background
            // work.
            DBUtilityAP.insertEnter(mActivity);
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer arg0) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Refreshes the grid whenever the bookmark provider URI reports a change.
     */
    private class BookmarkObserver extends ContentObserver {

        public BookmarkObserver() {
            // The Handler binds to the thread that creates the observer, the UI thread during
            // init, so onChange runs there and can touch the adapter.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }

        private void refresh() {
            if (mBookmarkCursor != null && !mBookmarkCursor.isClosed()) {
                // requery refreshes the cursor the adapter already holds before the grid is told
                // to redraw; a null or closed cursor is skipped.
                mBookmarkCursor.requery();
                mBookmarkAdapter.notifyDataSetChanged();
            }
        }
    }
}
