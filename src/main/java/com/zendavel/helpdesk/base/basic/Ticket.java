/*
 * Summary fields of one support case: ids, title, content, status and time.
 */
package com.zendavel.helpdesk.base.basic;

public class Ticket {
    public String caseId;
    public String caseNo;
    public String title;
    public String content;
    public String status;
    public String dateTime;
}
