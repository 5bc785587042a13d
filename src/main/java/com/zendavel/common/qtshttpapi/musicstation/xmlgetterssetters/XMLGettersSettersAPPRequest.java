/*
 * Collects authPassed values as strings: each setAuthPassed call appends one entry, and
 * getAuthPassed hands back the same list object, not a copy.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import java.util.ArrayList;

public class XMLGettersSettersAPPRequest {
    private ArrayList<String> authPassed;

    public XMLGettersSettersAPPRequest(){
        authPassed = new ArrayList<>();
    }

    public ArrayList<String> getAuthPassed() {
        return authPassed;
    }

    public void setAuthPassed(String AuthPassed) {
        this.authPassed.add(AuthPassed);
    }
}
