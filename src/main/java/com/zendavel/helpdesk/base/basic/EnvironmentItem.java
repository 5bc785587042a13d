/*
 * One environment entry made of a numeric type plus content, with a title only when the
 * three-argument constructor is used.
 */
package com.zendavel.helpdesk.base.basic;

public class EnvironmentItem {
    public String title;
    public String content;
    public int type;

    public EnvironmentItem(int type, String title, String content){
        this.type = type;
        this.title = title;
        this.content = content;
    }

    public EnvironmentItem(int type, String content){
        this.type = type;
        this.title = title;
        this.content = content;
    }

}
