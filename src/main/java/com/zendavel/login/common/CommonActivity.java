/*
 * Subclasses read and write SelServer directly; it stays null until one of them sets it.
 */
package com.zendavel.login.common;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.login.vo.Server;

/** Base of the older screens: an activity that keeps the server picked on it. */
public class CommonActivity extends AppCompatActivity {
	protected Server SelServer = null;
}
