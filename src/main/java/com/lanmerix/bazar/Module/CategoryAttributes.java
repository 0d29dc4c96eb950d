package com.lanmerix.bazar.Module;

/**
 * An attribute of a category: its id and its text (the attribute's name, or the value typed for it),
 * and, in a loaded list, the value typed for it so far.
 */
public class CategoryAttributes {
    private String attr_id;
    private String attr_text;
    private String attr_value = "";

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

    public String getAttr_value() {
        return attr_value;
    }

    public void setAttr_id(String attr_id) {
        this.attr_id = attr_id;
    }

    public void setAttr_text(String attr_text) {
        this.attr_text = attr_text;
    }

    public void setAttr_value(String attr_value) {
        this.attr_value = attr_value;
    }
}
