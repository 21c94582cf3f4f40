/*
 * Holds one shortcut category: an id, a display name, a drawable field name that the adapter
 * resolves by reflection, and a selection flag the adapter flips on each row tap. Fields stay null
 * or false until set.
 */
package com.valvavio.patientfacingapp;

public class HomeShortcutCategoryModel {
    private String catId;
    private String catName;
    private String catIcon;
    private boolean isSelected;

    public String getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getCatIcon() {
        return catIcon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCatIcon(String catIcon) {
        this.catIcon = catIcon;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
