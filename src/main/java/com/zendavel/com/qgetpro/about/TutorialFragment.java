/*
 * Tutorial fragment that gives the base tutorial four pages and tracks whether the tutorial has
 * been seen. getTutorialPageInfo supplies the pages by index, and LoginActivity is named as the
 * start page. The first-run flag lives both in a static field and in the QBU_TUTORIAL_PROPERTY
 * preferences. Splash calls isFirstLaunchApp before any fragment exists to decide whether to show
 * this tutorial.
 */
package com.zendavel.com.qgetpro.about;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.login.LoginActivity;
import com.lanmetro.base.ui.activity.tutorial.QBU_TutorialFragment;

public class TutorialFragment extends QBU_TutorialFragment {

    public static final String PREFERENCE_TUTORIAL_NAME = "QBU_TUTORIAL_PROPERTY";
    public static final String PREFERENCE_TUTORIAL_KEY = "bFirstIn";
    /**
     * Static, so every instance sees the value from the latest setFirstTimeRunMode call.
     */
    private static boolean mFirstTime = false;

    @Override
    protected Class<?> getStartPageClass() {
        return LoginActivity.class;
    }

    @Override
    protected TutorialPageInfo getTutorialPageInfo(int position) {
        switch (position){
            case 0:
                return new TutorialPageInfo( R.string.intro_title_new_1, R.drawable.teach_images01,  R.string.teach_browser_content);
            case 1:
                return new TutorialPageInfo( R.string.intro_title_3, R.drawable.teach_images03,  R.string.intro_content_3);
            case 2:
                return new TutorialPageInfo( R.string.intro_title_4, R.drawable.teach_images04,  R.string.intro_content_4);
            case 3:
                return new TutorialPageInfo(R.string.intro_title_new_5, R.drawable.teach_images05,  R.string.intro_content_new_5);
            // Any index outside 0 to 3 gives null, which limits the tutorial to four pages.
            default:
                return null;
        }
    }

    protected boolean isFirstTimeRunMode() {
        return mFirstTime;
    }

    public void setFirstTimeRunMode(boolean bFirstTime) {
        mFirstTime=bFirstTime;
        try {
            SharedPreferences tuSetting = getContext().getSharedPreferences(PREFERENCE_TUTORIAL_NAME, 0);
            SharedPreferences.Editor editor = tuSetting.edit();
            editor.putBoolean(PREFERENCE_TUTORIAL_KEY, mFirstTime);
            // commit writes synchronously, so the value is stored before the next isFirstLaunchApp
            // read.
            editor.commit();
        }
        catch(Exception e){
            // If the fragment is detached, getContext() is null and the failure is caught here, so
            // only the static field changes.
            e.printStackTrace();
        }
    }

    public static boolean isFirstLaunchApp(Context context) {
        try {
            SharedPreferences tuSetting = context.getSharedPreferences(PREFERENCE_TUTORIAL_NAME, 0);
            // Defaults to true when the key was never written, so a fresh install counts as a
            // first launch; any exception makes it return false.
            return tuSetting.getBoolean(PREFERENCE_TUTORIAL_KEY, true);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
