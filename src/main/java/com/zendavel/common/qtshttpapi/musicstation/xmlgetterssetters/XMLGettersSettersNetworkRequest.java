/*
 * Records authPassed strings in a list: every setAuthPassed call adds one more entry, and
 * getAuthPassed returns the stored list directly.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import java.util.ArrayList;

public class XMLGettersSettersNetworkRequest {
    private ArrayList<String> authPassed;

    public XMLGettersSettersNetworkRequest(){
        authPassed = new ArrayList<>();
    }

    public ArrayList<String> getAuthPassed() {
        return authPassed;
    }

    public void setAuthPassed(String AuthPassed) {
        this.authPassed.add(AuthPassed);
    }
}
