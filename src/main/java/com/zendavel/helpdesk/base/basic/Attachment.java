/*
 * Plain holder for one attachment's display name, link and identifier.
 */
package com.zendavel.helpdesk.base.basic;

public class Attachment {
    public String attachmentName;
    public String attachmentLink;
    public String attachmentId;
}
