package com.lanmerix.bazar.Module;

/**
 * An attribute of a category: its id and its text (the attribute's name, or the value typed for it).
 */
public class CategoryAttributes {
    private String attr_id;
    private String attr_text;

    public CategoryAttributes() {
    }

    public CategoryAttributes(String attr_id, String attr_text) {
        this.attr_id = attr_id;
        this.attr_text = attr_text;
    }

    public String getAttr_id() {
        return attr_id;
    }

    public String getAttr_text() {
        return attr_text;
    }

    public void setAttr_id(String attr_id) {
        this.attr_id = attr_id;
    }

    public void setAttr_text(String attr_text) {
        this.attr_text = attr_text;
    }
}
