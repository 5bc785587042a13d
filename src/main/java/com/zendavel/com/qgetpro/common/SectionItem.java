/*
 * Lets a list item report whether it is a section entry or an ordinary one.
 */
package com.zendavel.com.qgetpro.common;

public interface SectionItem {
	boolean isSection();
}
