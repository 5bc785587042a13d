/*
 * Marks a list row as a header. isSection always returns true, which sets it apart from the other
 * SectionItem rows. The name stays null until it is set.
 */
package com.zendavel.com.qgetpro.model;

import com.zendavel.com.qgetpro.common.SectionItem;

/**
 * Header row of a sectioned task list.
 */
public class Section implements SectionItem {
    private String sectionName = null;

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
