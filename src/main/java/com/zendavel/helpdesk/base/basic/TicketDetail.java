/*
 * Full record of one support case: identifiers, status, owner, product and firmware, country and
 * time zone, creation and close dates, and its reply thread.
 */
package com.zendavel.helpdesk.base.basic;

import java.util.List;

public class TicketDetail {
    public String timeZone;//time zone ID , ex: GMT+08:00 or GMT-08:00 , the timeZoneSidKey
    public String firmwareVersion;
    public String country;
    public String caseId;
    public String caseNo;
    public String status;
    public String ownerEmail;
    public String caseCreatedDate;
    public String caseClosedDate;
    public String typeOfCustomer;
    public String productModel;
    public List<ReplyRecord> replyRecordList;
}
