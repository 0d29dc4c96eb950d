/*
 * A mutable holder created with the no-argument constructor and filled through setters, one field
 * at a time. Every field stays null until it is set. All values are kept as the server's text,
 * including the id and sort order.
 */
package com.lanmerix.bazar.Module;

/**
 * A category as the server lists it: id, name, icon URL, parent id and sort order.
 */
public class CategoryIcons {
    private String categoryNo;
    private String categoryName;
    private String categoryIcon;
    private String parentID;
    /**
     * The sort order is text, so comparing two values as strings puts "10" before "9".
     */
    private String sort;

    public CategoryIcons() {
    }

    public String getCategoryNo() {
        return categoryNo;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public String getSort() {
        return sort;
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
