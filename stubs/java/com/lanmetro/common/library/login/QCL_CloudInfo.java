// Replacement for the maker's common library (not served by any registry): a cloud ID account
// (name, ID, token) handed to the relay controller.
package com.lanmetro.common.library.login;

public class QCL_CloudInfo {

    private final String name;
    private final String qid;
    private final String token;

    public QCL_CloudInfo(String name, String qid, String token) {
        this.name = name != null ? name : "";
        this.qid = qid != null ? qid : "";
        this.token = token != null ? token : "";
    }

    public String getQid() {
        return qid;
    }
}
