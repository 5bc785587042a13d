/*
 * An immutable holder of the three resource ids for one tutorial page. All three are set in the
 * constructor and never change, so one instance can be handed to several views.
 */
package com.zendavel.com.qgetpro.about;

/**
 * One tutorial page: the string resource of its title, the drawable shown, and the string
 * resource of its text.
 */
public class TutorialPageInfo {
    private final int titleResId;
    private final int imageResId;
    private final int contentResId;

    public TutorialPageInfo(int titleResId, int imageResId, int contentResId) {
        this.titleResId = titleResId;
        this.imageResId = imageResId;
        this.contentResId = contentResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getContentResId() {
        return contentResId;
    }
}
