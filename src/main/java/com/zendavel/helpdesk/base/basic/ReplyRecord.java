/*
 * One reply in a support case's conversation: author, creation date, text and attachments, with
 * the two constants giving the role strings a reply carries.
 */
package com.zendavel.helpdesk.base.basic;

import java.util.List;

public class ReplyRecord {
    public static final String REPLY_ROLE_SUPPORT_TEAM = "Support Team";
    public static final String REPLY_ROLE_CUSTOMER = "Customer";

    public String replyRecordId;
    public String createdDate;
    public String recordOwner;//user name
    public String replyRole;//Customer or Support Team
    public String content;
    public List<Attachment> attachmentList;
    public String QID;
}
