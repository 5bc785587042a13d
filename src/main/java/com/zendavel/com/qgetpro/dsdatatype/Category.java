/*
 * Holds the name and check state of one category. The copy constructor duplicates both fields, so
 * edits to the copy leave the original as it was.
 */
package com.zendavel.com.qgetpro.dsdatatype;

/**
 * One BT search category in the result filter, with its check state.
 */
public class Category {
    private String categoryName = "";
    private boolean isSelected = false;

    public Category() {
    }

    /**
     * category must not be null; a null argument throws NullPointerException on the first field
     * read.
     */
    public Category(Category category) {
        this.categoryName = category.categoryName;
        this.isSelected = category.isSelected;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
