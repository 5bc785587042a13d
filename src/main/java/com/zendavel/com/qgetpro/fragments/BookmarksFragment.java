/*
 * Shows a grid of bookmarked web pages read from the FavoriteWeb table through the content
 * provider's raw-query URI, and hands taps and outside links to the host activity through
 * FragmentCallback. init() finds the grid, loads the shared cursor, binds the adapter and
 * registers a ContentObserver, then either seeds two default bookmarks in a background task or
 * passes the two default titles and URLs to DBUtilityAP.updateFavoriteTaskInfo. The seeding and
 * deletion tasks only write to the database, and the observer's requery of the shared cursor is
 * what brings their changes into the grid. deinit() unregisters the observer and closes the
 * cursor.
 */
package com.zendavel.com.qgetpro.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.com.qgetpro.DBUtilityAP;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.common.FragmentCallback;
import com.zendavel.com.qgetpro.contentprovider.QGProvider;
import com.zendavel.com.qgetpro.executer.QgetCommonExecuter;
import com.zendavel.com.qgetpro.fdatatype.FavoriteTaskInfo;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.Utility;
import com.zendavel.login.common.QgetBaseSlideMenuActivity;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BookmarksFragment extends QBU_BaseFragment{
    /**
     * curView and webLink are bundle keys sent with child fragment 33; the View_ constants are
     * values stored under curView to pick which view that fragment shows.
     */
    protected static final String curView = "curView";
    protected static final String webLink = "webLink";
    /**
     * Side length in pixels of the ARGB_8888 bitmap built in bindView, so a thumbnail blob must
     * hold 200 * 200 * 4 = 160000 bytes of raw pixels, the same size HandleFirstEnter allocates.
     */
    protected static final int Favorite_Size = 200;
    protected static final String View_Browser = "Browser";
    protected static final String View_Ds = "Ds";
    protected static final String View_Favorite = "Favorite";
    protected static final String View_BTSearch = "BTSearch";
    
    private Activity mActivity = null;
    private GridView mFavoriteGridView = null;
    /**
     * Shared by the adapter and the observer: the observer requeries this same cursor, and deinit
     * closes it.
     */
    private Cursor mFavoritecur = null;
    private MyFavoriteAdapter mFavoriteadapter;
    private MyFavoriteObserver mFavoriteobserver;
    private View mRootView = null;
    private GlobalSettingsApplication mSettings = null;
    private FragmentCallback mFragmentCallback = null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.guide_layout;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected boolean init(ViewGroup containerView) {
        // mActivity and mRootView must be set before findViews() and init(), which both read them.
        mActivity = getActivity();  
        mRootView = containerView;
        if (mActivity instanceof QgetBaseSlideMenuActivity) {
            // mSettings stays null when the host is not a QgetBaseSlideMenuActivity.
            mSettings = ((QgetBaseSlideMenuActivity)mActivity).getSettings();
        }
        findViews();
        init();
        // init() runs first so the observer is already registered when the seeding task inserts
        // the default bookmarks, which makes them appear without a manual reload.
        if (this.isFirstEnter())
        {
            new HandleFirstEnter().executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);
        }
        else
        {
            DBUtilityAP.updateFavoriteTaskInfo(mActivity, "Youtube", "http://m.youtube.com/home");
            DBUtilityAP.updateFavoriteTaskInfo(mActivity, "Google", Utility.getGoogleUrlByLanguage());
        }
        return true;
    }

    @Override
    protected void deinit() {
        // The observer is unregistered before the cursor is closed, and refresh() also skips a
        // closed cursor, so a late notification does not requery it.
        if (mFavoriteobserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mFavoriteobserver);
            mFavoriteobserver = null;
        }
        if (mFavoritecur != null && !mFavoritecur.isClosed()) {
            mFavoritecur.close();
        }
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
    protected void doConfigurationChanged(Configuration newConfig) {
        // The column count depends on orientation, so it is reapplied whenever the configuration
        // changes.
        int column = Utility.getGridViewColumns(mActivity, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        mFavoriteGridView.setNumColumns(column);
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes any items already added to it, leaving this screen with none.
        menu.clear();   
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) { 
        // Nothing    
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
            // The host activity must implement FragmentCallback; any other context makes attaching
            // fail with a ClassCastException.
            mFragmentCallback = (FragmentCallback)context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to the old activity.
        mFragmentCallback = null;
    }

    private void findViews() {
        mFavoriteGridView = (GridView) mRootView.findViewById(R.id.guide_FavoriteGridView);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // check outer link
    	if (Parameter.outerFileLink != null)
    	{
    		if (    (Parameter.outerFileLink.indexOf("ftp://") == 0) ||
    				(Parameter.outerFileLink.indexOf("ftps://") == 0) )
    		{
                Bundle bundle = new Bundle();
                bundle.putString("sessionId", mSettings.getAuthId());
                DebugLog.log("sid = " + mSettings.getAuthId());
                bundle.putString(curView, View_Ds);
                mFragmentCallback.onReplaceChildFragment(33, bundle);
                bundle = new Bundle();
                bundle.putString(webLink, Parameter.outerFileLink);
                mFragmentCallback.onSwitchChildFragment(new InputURLFragment(), bundle);
    		}
    		else
    		{
    			if (Parameter.outerFileLink.startsWith("file:///") && Parameter.outerFileLink.endsWith(".torrent") || Parameter.outerFileLink.startsWith("content://"))
				{
    				Bundle bundle = new Bundle();
	                bundle.putString("sessionId", mSettings.getAuthId());
	                bundle.putString(webLink, Parameter.outerFileLink);
	                mFragmentCallback.onReplaceChildFragment(35, bundle);
    			}
    			else
    			{
		            Bundle bundle = new Bundle();
		            bundle.putString("sessionId", mSettings.getAuthId());
		            bundle.putString(curView, View_Browser);
		            bundle.putString(webLink, Parameter.outerFileLink);
		            mFragmentCallback.onReplaceChildFragment(33, bundle);
    			}	
    		}
    	}
    	
        // Recomputed on each resume because the orientation may have changed while the fragment
        // was not visible.
        int column = Utility.getGridViewColumns(mActivity, (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        mFavoriteGridView.setNumColumns(column);
    }
    
    private void init() {
        mFavoritecur = getFavoriteTaskInfoData();
        mFavoriteadapter = new MyFavoriteAdapter(mActivity, mFavoritecur);
        mFavoriteGridView.setAdapter(mFavoriteadapter);
        mFavoriteGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag was set in bindView, so the clicked cell carries its own URL without a
                // cursor lookup by position.
                MyFavoriteViewTag myFavoriteViewTag = (MyFavoriteViewTag) view.getTag();
                String weblink = myFavoriteViewTag.UrlText;
                DebugLog.log("weblink = " + weblink);
                Bundle bundle = new Bundle();
                bundle.putString("sessionId", mSettings.getAuthId());
                bundle.putString(curView, View_Browser);
                bundle.putString(webLink, weblink);
                mFragmentCallback.onReplaceChildFragment(33, bundle);
                DebugLog.log("mSettings.getAuthId() = " + mSettings.getAuthId());
            }
        });
        mFavoriteGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag's id is the Favorite_id that the delete task uses in its filter.
                MyFavoriteViewTag myFavoriteViewTag = (MyFavoriteViewTag)view.getTag();
                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                dialog.setTitle(mActivity.getResources().getString(R.string.delete));
                dialog.setMessage(mActivity.getResources().getString(R.string.confrimDelete));
                dialog.setPositiveButton(mActivity.getResources().getString(R.string.delete), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {    
                        // The delete runs off the UI thread; the grid updates through the
                        // observer, not through the task's onPostExecute.
                        new FavoriteDelete(myFavoriteViewTag.id).executeOnExecutor(QgetCommonExecuter.FULL_TASK_EXECUTER);                        
                        dialog.cancel();
                    }
                });
                dialog.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                dialog.show();
                return true;
            }
        });
        
        registerFavoriteContentObserver();
    }
    
    private void registerFavoriteContentObserver()
    {
        mFavoriteobserver=new MyFavoriteObserver(); 
        // Passing true for notifyForDescendants means a change reported on any URI below
        // uriFavoriteweb also triggers onChange.
        mActivity.getContentResolver().registerContentObserver(QGProvider.uriFavoriteweb, true, mFavoriteobserver);         
    }
    
    public Cursor getFavoriteTaskInfoData()
    {
        // Favorite_id is aliased as _id because CursorAdapter needs a column named _id.
        String sql = "SELECT *, Favorite_id AS _id " + " from FavoriteWeb";
        // The SQL text is appended to the provider's raw-query URI, and the provider runs it as a
        // query.
        Uri url = Uri.parse(QGProvider.uriRawQuery + sql);
        Cursor cur = mActivity.getContentResolver().query(url, null, null, null, null);
        return cur;
    } 
    
    /**
     * Holds the URL and row id of one grid cell so the click listeners can read them from the
     * view.
     */
    class MyFavoriteViewTag {
        String UrlText;
        int id;
    }
    
    private class MyFavoriteAdapter extends CursorAdapter {
        @Override
        protected void onContentChanged() {
          DebugLog.log("onContentChanged()"); 
          super.onContentChanged();
        }
        
        public MyFavoriteAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView iv = (ImageView)view.findViewById(R.id.favorite_image);
            TextView tv = (TextView)view.findViewById(R.id.favorite_text);
            int fId=(int) cursor.getInt(cursor.getColumnIndex("Favorite_id"));
            String fTitle=(String) cursor.getString(cursor.getColumnIndex("Favorite_Web_Name"));
            String fUrl=(String) cursor.getString(cursor.getColumnIndex("Favorite_Web_Url"));
            // The thumbnail blob is read as raw ARGB_8888 pixels, not as a compressed image, so
            // copyPixelsFromBuffer needs at least 160000 bytes or it throws.
            byte[] thumb = cursor.getBlob(cursor.getColumnIndex("Favorite_Thumbnail"));
            Bitmap bmp = Bitmap.createBitmap(Favorite_Size, Favorite_Size, Bitmap.Config.ARGB_8888);
            ByteBuffer mBuffer = ByteBuffer.allocate(thumb.length);
            mBuffer.put(thumb);
            // put() leaves the position at the end, and rewinding sets it back to 0 so the copy
            // reads the blob from its first byte.
            mBuffer.rewind();
            bmp.copyPixelsFromBuffer(mBuffer);
            tv.setText(fTitle);
            iv.setImageBitmap(bmp);
            MyFavoriteViewTag myFavoriteViewTag = new MyFavoriteViewTag();
            myFavoriteViewTag.UrlText = fUrl;
            myFavoriteViewTag.id = fId;
            // The tag is replaced on every bind, so a recycled view always carries the row it
            // currently shows.
            view.setTag(myFavoriteViewTag);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // newView only inflates the cell; bindView fills it, which lets the adapter reuse
            // recycled views.
            return LayoutInflater.from(context).inflate(R.layout.favorite_grid_item, parent, false);
        }
    }
    
    public class MyFavoriteObserver extends ContentObserver{ 

        public MyFavoriteObserver(){ 
            // A Handler built with no arguments uses the current thread's looper; the observer is
            // created in init() on the UI thread, so onChange runs there and may touch the
            // adapter.
            super(new Handler()); 

        } 
        @Override
        public void onChange(boolean selfChange) 
        { 
            super.onChange(selfChange); 
            refresh();
        } 
        
        private void refresh()
        {
            if( mFavoritecur == null || mFavoritecur.isClosed() )
                return;
            
            // requery re-runs the query on the existing cursor, so the adapter keeps the same
            // cursor object and only needs a data-set-changed notice.
            mFavoritecur.requery(); 
            mFavoriteadapter.notifyDataSetChanged(); 
        }
    } 
    
    public class FavoriteDelete extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog mDialog = null;
        private String m_id;
        public FavoriteDelete(int id) {
            // The id is kept as a string because it is pasted straight into the SQL filter.
            m_id = Integer.toString(id);
        }

        protected void onPreExecute() {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage(mActivity.getResources().getString(R.string.deleting));
            // A non-cancelable dialog keeps the user from acting on the grid until the delete
            // finishes.
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... urls) {       
            // For an id of 7 the filter becomes "Favorite_id = 7".
            String filter = "Favorite_id = " + m_id;
            DBUtilityAP.deleteFavoriteInfoTable(mActivity, filter);
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {}

        protected void onPostExecute(Integer result) {
            mDialog.dismiss();
            
        }
    }
    
    public class HandleFirstEnter extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog mDialog = null;
        
        protected void onPreExecute() {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setMessage(mActivity.getResources().getString(R.string.waiting));
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... urls) {
            // One FavoriteTaskInfo serves both inserts; each setter overwrites the previous
            // bookmark's values before the second insert.
            FavoriteTaskInfo fTaskInfo = new FavoriteTaskInfo();
            fTaskInfo.setUrl(Utility.getGoogleUrlByLanguage());
            fTaskInfo.setTitle("Google");
            InputStream inputStream = mActivity.getResources().openRawResource(R.raw.google);
            // 160000 bytes equals 200 * 200 * 4, the raw pixel size bindView expects for a
            // Favorite_Size bitmap.
            ByteBuffer mBuffer = ByteBuffer.allocate(160000);
            try {
                inputStream.read(mBuffer.array());
            } catch (IOException e) {
                DebugLog.log(e);
            }
            fTaskInfo.setThumbnail(mBuffer.array());
            DBUtilityAP.insertFavoriteTaskInfo(mActivity, fTaskInfo);
            
            inputStream = mActivity.getResources().openRawResource(R.raw.youtube);
            mBuffer.rewind();
            fTaskInfo.setUrl("http://m.youtube.com/home");
            fTaskInfo.setTitle("Youtube");
            try {
                // read(byte[]) writes from index 0 of the same backing array, so the second image
                // overwrites the first in place.
                inputStream.read(mBuffer.array());
            } catch (IOException e) {
                DebugLog.log(e);
            }
            fTaskInfo.setThumbnail(mBuffer.array());
            DBUtilityAP.insertFavoriteTaskInfo(mActivity, fTaskInfo);
            
            // Called only after both default bookmarks are inserted.
            DBUtilityAP.insertEnter(mActivity);
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {}

        protected void onPostExecute(Integer result) {
            // The dialog is dismissed after the inserts, and the observer has already refreshed
            // the grid.
            if (mDialog != null)
                mDialog.dismiss();
        }
    }
     
    private boolean isFirstEnter() {
        boolean ret = false;
        String sql = "SELECT * from PersonalProfile";
        Uri url = Uri.parse(QGProvider.uriRawQuery + sql);
        Cursor cur = mActivity.getContentResolver().query(url, null, null, null, null);
        // First entry is when the PersonalProfile query returns no rows; any row at all makes this
        // false.
        if (cur.getCount() == 0)
            ret = true;
        return ret;
    }
}
