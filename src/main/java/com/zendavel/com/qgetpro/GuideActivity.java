/*
 * Main entry screen that routes the user to the browser, the Ds view, BT search or a saved
 * favorite page, with a sliding side menu. On the first launch, detected by an empty
 * PersonalProfile table, it seeds the Google and Youtube favorites in a background task, opens
 * TeachActivity and finishes itself. Otherwise it passes both defaults to updateFavoriteTaskInfo.
 * The favorites grid is a CursorAdapter over a raw query through QGProvider. A ContentObserver on
 * the bookmark URI requeries that one cursor on change, and a long press deletes an entry in the
 * background. onResume forwards any pending Parameter.outerFileLink to WebViewActivity, and ftp or
 * ftps links are also opened in AddTaskUrlActivity.
 */
package com.zendavel.com.qgetpro;

import com.zendavel.com.qgetpro.database.DBUtilityAP;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zendavel.com.qgetpro.addtaskurl.AddTaskUrlActivity;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.dsbtsearch.BtSearchActivity;
import com.zendavel.com.qgetpro.datatype.BookmarkTaskInfo;
import com.zendavel.com.qgetpro.utility.Parameter;
import com.zendavel.com.qgetpro.utility.SlideMenuView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * @file GuideActivity.java
 * @short The main activity for selecting different entry point
 */
public class GuideActivity extends SlidingFragmentActivity {
    /**
     * Side length in pixels of favorite thumbnails; at 4 bytes per ARGB_8888 pixel a thumbnail is
     * 200*200*4 = 160000 bytes, the size used both when seeding and when decoding in bindView.
     */
    protected static final int Favorite_Size = 200;
    protected static final String View_Browser = "Browser";
    protected static final String View_BTSearch = "BTSearch";
    protected static final String View_Ds = "Ds";
    protected static final String View_Favorite = "Favorite";
    /**
     * Bundle keys read by WebViewActivity; BtSearch's click handler uses the same "curView" text
     * as a literal.
     */
    protected static final String webLink = "webLink";
    protected static final String curView = "curView";
    Context m_context = null;
    private View slideMenuLayout = null;
    private GridView mfavoriteGridView = null;
    /**
     * Single cursor owned by this activity: created in init, requeried by MyFavoriteObserver and
     * closed in onDestroy.
     */
    private Cursor m_favoritecur = null;
    private MyFavoriteAdapter m_favoriteadapter;
    private MyFavoriteObserver m_favoriteobserver;
    private ImageButton slide_btn = null, guide_browser = null, guide_bt = null, guide_ds = null;
    private GlobalSettingsApplication settings = null;
    private TextView nas_title = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        m_context = this;
        findViews();
        init();
        // An empty PersonalProfile table means first launch; the seeding task is started before
        // finish(), so it keeps running after this screen closes.
        if (isFirstEnter())
        {
            new HandleFirstEnter().execute();
            Intent m_intent = new Intent(m_context, TeachActivity.class);
            m_context.startActivity(m_intent);
            finish();
        }else {
			// On later launches the default entries are passed again with their URLs and a null
			// thumbnail; the Google URL is recomputed from the current default locale each time.
			DBUtilityAP.updateFavoriteTaskInfo(m_context, "Youtube", null, "http://m.youtube.com/home", 0);
			DBUtilityAP.updateFavoriteTaskInfo(m_context, "Google", null, getGoogleUrlByLanguage(), 0);
        }
        
    }
    
    @Override
    protected void onDestroy() {
        // The observer is unregistered before the cursor is closed, so no change notification
        // tries to requery a closed cursor; refresh also checks isClosed.
        if (m_favoriteobserver != null) {
            getContentResolver().unregisterContentObserver(m_favoriteobserver);
        }
        if (m_favoritecur != null && !m_favoritecur.isClosed()) {
            m_favoritecur.close();
        }
        super.onDestroy();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Refreshes the NAS name on each resume, since the settings object may have changed while
    	// another screen was on top.
    	setNasTittle();
    	if(Parameter.outerFileLink != null){
    		if(Parameter.outerFileLink.indexOf("ftp://") == 0 || Parameter.outerFileLink.indexOf("ftps://") == 0 ){
    			Intent m_intent = new Intent(m_context, WebViewActivity.class);
    			Bundle bundle = new Bundle();
    			m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			m_intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    			bundle.putString("sessionId", settings.getAuthId());
    			bundle.putString(curView, View_Ds);
    			m_intent.putExtras(bundle);
    			// WebViewActivity in the Ds view is started first and AddTaskUrlActivity second,
    			// so the add-task screen ends up above it with the link in its "webLink" extra.
    			m_context.startActivity(m_intent);
    			
    			Intent m_intent1 = new Intent(m_context, AddTaskUrlActivity.class);
    			Bundle bundle1 = new Bundle();
    			m_intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			bundle1.putString("webLink", Parameter.outerFileLink);
    			m_intent1.putExtras(bundle1);
    			m_context.startActivity(m_intent1);
    		}else {
    			Intent m_intent = new Intent(m_context, WebViewActivity.class);
    			Bundle bundle = new Bundle();
    			m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			bundle.putString("sessionId", settings.getAuthId());
    			bundle.putString(curView, View_Browser);
    			bundle.putString(webLink, Parameter.outerFileLink);
    			m_intent.putExtras(bundle);
    			m_context.startActivity(m_intent);
			}
    	}
    }
    
    public void setNasTittle() {
    	nas_title.setText(settings.getNasName());
		nas_title.setSelected(true);
	}
    
	/**
	 * First-launch seeding: shows a non-cancelable spinner, inserts the Google and Youtube
	 * favorites with thumbnails read from raw drawables, then calls insertEnter last.
	 */
	public class HandleFirstEnter extends AsyncTask<Integer, Integer, Integer>{
        ProgressDialog mDialog = null;
        
        @Override
        protected void onPreExecute(){
            mDialog = new ProgressDialog(m_context);
            mDialog.setMessage(getResources().getString(R.string.waiting));
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... urls) {    
            BookmarkTaskInfo fTaskInfo = new BookmarkTaskInfo();
    		fTaskInfo.setUrl(getGoogleUrlByLanguage());
    		fTaskInfo.setTitle("Google");
    		InputStream inputStream;
    		inputStream = getResources().openRawResource(R.drawable.google);
    		// Sized to one full 200x200 ARGB_8888 thumbnail; the resource bytes are stored as raw
    		// pixels, so bindView can copy them straight into a bitmap.
    		ByteBuffer mBuffer = ByteBuffer.allocate(Favorite_Size*Favorite_Size*4);     
    		try {
    			inputStream.read(mBuffer.array());
    		}catch (IOException e) {
    			e.printStackTrace();
    		}
    		fTaskInfo.setThumbnail(mBuffer.array());
    		DBUtilityAP.insertFavoriteTaskInfo(m_context, fTaskInfo);
    		inputStream = getResources().openRawResource(R.drawable.youtube);
    		// The same buffer and BookmarkTaskInfo object are reused for the YouTube entry.
    		mBuffer.rewind();
    		fTaskInfo.setUrl("http://m.youtube.com/home");
    		fTaskInfo.setTitle("Youtube");
    		try {
    			inputStream.read(mBuffer.array());
    		}catch (IOException e) {
    			e.printStackTrace();
    		}
    		fTaskInfo.setThumbnail(mBuffer.array());
    		DBUtilityAP.insertFavoriteTaskInfo(m_context, fTaskInfo);
            // Called only after both favorites are inserted.
            DBUtilityAP.insertEnter(m_context);
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {}
        
        @Override
        protected void onPostExecute(Integer result) {}
    }
	
    private void findViews() {
    	// The slide menu view is built here but attached only later, in init, through
    	// setBehindContentView.
    	slideMenuLayout = new SlideMenuView(this).getView();
    	mfavoriteGridView = (GridView) findViewById(R.id.guide_FavoriteGridView);
    	slide_btn = (ImageButton) findViewById(R.id.guide_slide_btn);
    	guide_browser = (ImageButton) findViewById(R.id.guide_btn_browser);
		guide_bt = (ImageButton) findViewById(R.id.guide_btn_bt);
		guide_ds = (ImageButton) findViewById(R.id.guide_btn_ds);
		nas_title = (TextView) findViewById(R.id.nas_title_g);
    }
	    
	private void init() {
		// The application object supplies the NAS name shown in the title and the auth id passed
		// as "sessionId" to WebViewActivity.
		settings = (GlobalSettingsApplication)((Activity) m_context).getApplication();
		nas_title.setText(settings.getNasName());
		nas_title.setSelected(true);
			
		guide_browser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent m_intent = new Intent(m_context, WebViewActivity.class);
				Bundle bundle = new Bundle();
				m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				bundle.putString("sessionId", settings.getAuthId());
				bundle.putString(curView, View_Browser);
				m_intent.putExtras(bundle);
				m_context.startActivity(m_intent);
			}
		});
		
		guide_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent();
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				searchIntent.setClass(m_context, BtSearchActivity.class);
				Bundle bundle = new Bundle();
				// Unlike the other buttons, BT search gets no "sessionId" extra, only the view
				// name.
				bundle.putString("curView", View_BTSearch);
				searchIntent.putExtras(bundle);
				((Activity) m_context).startActivity(searchIntent);
			}
		});
		
		guide_ds.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent m_intent = new Intent(m_context, WebViewActivity.class);
				Bundle bundle = new Bundle();
				m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				bundle.putString("sessionId", settings.getAuthId());
				bundle.putString(curView, View_Ds);
				m_intent.putExtras(bundle);
				m_context.startActivity(m_intent);
			}
		});
		
		slide_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens or closes the side menu; because the touch mode above is TOUCHMODE_NONE,
				// swipes on the main content do not open it, so this button is the way in.
				toggle();
			}
		});
		
        // One cursor and adapter are created here and reused for the lifetime of the screen; later
        // changes arrive through the observer, not by re-creating them.
        m_favoritecur = getFavoriteTaskInfoData();
        m_favoriteadapter = new MyFavoriteAdapter(m_context, m_favoritecur);
        mfavoriteGridView.setAdapter(m_favoriteadapter);
        mfavoriteGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){              
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag filled in bindView carries the URL and row id, so the handlers need not
                // reposition the cursor.
                MyFavoriteViewTag myFavoriteViewTag = (MyFavoriteViewTag)view.getTag(); 
                String weblink = myFavoriteViewTag.UrlText;
                Intent m_intent = new Intent(m_context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                m_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                bundle.putString("sessionId", settings.getAuthId());
                bundle.putString(curView, View_Browser);
                bundle.putString(webLink, weblink);
                m_intent.putExtras(bundle);
                m_context.startActivity(m_intent);
            }
        });
        
        
        // Returning true consumes the long press, so the normal item click does not also open the
        // page.
        mfavoriteGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final MyFavoriteViewTag myFavoriteViewTag = (MyFavoriteViewTag)view.getTag();   
                AlertDialog.Builder dialog = new AlertDialog.Builder(m_context);
                dialog.setTitle(getResources().getString(R.string.delete));
                dialog.setMessage(getResources().getString(R.string.confrimDelete));
                dialog.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes by row id in the background; the grid updates through
                    // MyFavoriteObserver when the provider reports the change.
                    new FavoriteDelete(myFavoriteViewTag.id).execute();
                }
                });
                dialog.setNegativeButton(getResources().getString(R.string.cancel), new  
                        DialogInterface.OnClickListener() {  
                         
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                        }  
                });
                dialog.show(); 
                return true;
            }
        });
        
        // Registered after the cursor exists, so a notification can always find a cursor to
        // requery.
        registerFavoriteContentObserver();
        setBehindContentView(slideMenuLayout);
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        // With TOUCHMODE_NONE the main content ignores swipe gestures that would otherwise drag
        // the menu open.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        
	}
    
    private void registerFavoriteContentObserver(){
        m_favoriteobserver = new MyFavoriteObserver();
        // notifyForDescendants is true, so changes on URIs below uriBookmarkweb also trigger a
        // refresh.
        getContentResolver().registerContentObserver(QGProvider.uriBookmarkweb, true, m_favoriteobserver);
    }
    
    private class MyFavoriteAdapter extends CursorAdapter {
        public MyFavoriteAdapter(Context context, Cursor c) {
          super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView iv = (ImageView) view.findViewById(R.id.favorite_image);
            TextView tv = (TextView) view.findViewById(R.id.favorite_text);
            // Columns are looked up by name on each bind, so the query may return them in any
            // order.
            int fId = cursor.getInt(cursor.getColumnIndex("Favorite_id"));
            String fTitle = cursor.getString(cursor.getColumnIndex("Favorite_Web_Name"));
            String fUrl = cursor.getString(cursor.getColumnIndex("Favorite_Web_Url"));
            byte[] thumb = cursor.getBlob(cursor.getColumnIndex("Favorite_Thumbnail"));
            // A fresh 200x200 bitmap is made per bind; copyPixelsFromBuffer throws if the blob
            // holds fewer than 160000 bytes.
            Bitmap bmp = Bitmap.createBitmap(Favorite_Size, Favorite_Size, Bitmap.Config.ARGB_8888);     
            ByteBuffer mBuffer = ByteBuffer.allocate(thumb.length);     
            mBuffer.put(thumb);
            // Rewind resets the position to 0 after put, so the copy reads from the first pixel.
            mBuffer.rewind();
            bmp.copyPixelsFromBuffer(mBuffer);
            tv.setText(fTitle);
            iv.setImageBitmap(bmp);
            MyFavoriteViewTag myFavoriteViewTag = new MyFavoriteViewTag(); 
            myFavoriteViewTag.UrlText = fUrl;
            myFavoriteViewTag.id = fId;
            view.setTag(myFavoriteViewTag);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(
                    R.layout.favorite_grid_item, parent, false);

        }
        
        @Override
        protected void onContentChanged () {
            super.onContentChanged();
        }
    }
    
    class MyFavoriteViewTag {
        String UrlText;
        int id;
    }
    
    public class MyFavoriteObserver extends ContentObserver {         
        public MyFavoriteObserver() {
            // The Handler binds to the looper of the thread constructing the observer, which is
            // the UI thread here because init runs in onCreate; onChange therefore runs there.
            super(new Handler());
        }
        
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
        }
        
        private void refresh(){
            if(m_favoritecur != null && !m_favoritecur.isClosed()){
                // Requery reruns the query on the same cursor the adapter already holds, then the
                // notify call redraws the grid.
                m_favoritecur.requery();
                m_favoriteadapter.notifyDataSetChanged();
            }
        }
    }
    
    
    public Cursor getFavoriteTaskInfoData(){     
        // Favorite_id is aliased as _id because CursorAdapter needs an _id column to work.
        String sql = "SELECT *, Favorite_id AS _id  from FavoriteWeb";   
        // The SQL text is appended to the provider's raw-query URI, and the provider receives the
        // whole statement through the URI.
        Uri url = Uri.parse(QGProvider.uriRawQuery + sql);       
        return m_context.getContentResolver().query(url, null, null, null, null);
    }
    
    public class FavoriteDelete extends AsyncTask<Integer, Integer, Integer>{
        ProgressDialog mDialog = null;
        private String m_id;
        public FavoriteDelete(int id){
            m_id = Integer.toString(id);
        }
        @Override
        protected void onPreExecute(){
            mDialog = new ProgressDialog(m_context);
            mDialog.setMessage(getResources().getString(R.string.deleting));
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... urls) {    
            // The filter is built from the int id, for example id 7 gives "Favorite_id = 7".
            String filter = "Favorite_id = " + m_id;
            DBUtilityAP.deleteFavoriteInfoTable(m_context, filter);
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {}
        
        @Override
        protected void onPostExecute(Integer result) { mDialog.dismiss(); }
    }
        
    private boolean isFirstEnter()
    {
        boolean ret = false;
        String sql = "SELECT * from PersonalProfile";   
        Uri url = Uri.parse(QGProvider.uriRawQuery + sql);       
        Cursor cur = m_context.getContentResolver().query(url, null, null, null, null);
        // Zero rows in PersonalProfile is taken as the first launch; any row means a returning
        // user.
        if(cur.getCount() == 0)
        {
            ret = true;
        }
        return ret; 
    }
    
    public static String getGoogleUrlByLanguage() {
		String language = Locale.getDefault().getLanguage();
		String googleUrl = "https://www.google.com/?hl=en";
		if(language.equals("zh_TW")){
			googleUrl = "https://www.google.com/?hl=zh_TW";
		}
		else if(language.equals("zh")){
			googleUrl = "https://www.google.com/?hl=zh_TW";
		}
		else if(language.equals("zh_CN")){
			googleUrl = "https://www.google.com/?hl=zh_CN";
		}
		else if(language.equals("ar")){
			googleUrl = "https://www.google.com/?hl=ar";
		}
		else if(language.equals("ca")){
			googleUrl = "https://www.google.com/?hl=ca";
		}
		else if(language.equals("da")){
			googleUrl = "https://www.google.com/?hl=da";
		}
		else if(language.equals("de")){
			googleUrl = "https://www.google.com/?hl=de";
		}
		else if(language.equals("el")){
			googleUrl = "https://www.google.com/?hl=el";
		}
		else if(language.equals("es")){
			googleUrl = "https://www.google.com/?hl=es";
		}
		else if(language.equals("fi")){
			googleUrl = "https://www.google.com/?hl=fi";
		}
		else if(language.equals("fr")){
			googleUrl = "https://www.google.com/?hl=fr";
		}
		else if(language.equals("hu")){
			googleUrl = "https://www.google.com/?hl=hu";
		}
		else if(language.equals("it")){
			googleUrl = "https://www.google.com/?hl=it";
		}
		else if(language.equals("ja")){
			googleUrl = "https://www.google.com/?hl=ja";
		}
		else if(language.equals("ko")){
			googleUrl = "https://www.google.com/?hl=ko";
		}
		else if(language.equals("nb")){
			googleUrl = "https://www.google.com/?hl=nb";
		}
		else if(language.equals("nl")){
			googleUrl = "https://www.google.com/?hl=nl";
		}
		else if(language.equals("pl")){
			googleUrl = "https://www.google.com/?hl=pl";
		}
		else if(language.equals("pt")){
			googleUrl = "https://www.google.com/?hl=pt";
		}
		else if(language.equals("ro")){
			googleUrl = "https://www.google.com/?hl=ro";
		}
		else if(language.equals("ru")){
			googleUrl = "https://www.google.com/?hl=ru";
		}
		else if(language.equals("sv")){
			googleUrl = "https://www.google.com/?hl=sv";
		}
		else if(language.equals("th")){
			googleUrl = "https://www.google.com/?hl=th";
		}
		else if(language.equals("tr")){
			googleUrl = "https://www.google.com/?hl=tr";
		}
		return googleUrl;
	}

}
