/*
 * Describes one settings row: a title, a subtitle and an image resource id, plus whether the row
 * can be edited and which field filter applies.
 */
package app.api.model;

import com.belsavio.enums.FieldFilter;

public class SettingItem {
    private String title;
    private String subTitle;
    private int imageResource;
    private boolean isEditable= false;
    private FieldFilter settingType = FieldFilter.NONE;

    /**
     * The three-argument form leaves the row non-editable, with FieldFilter.NONE as its type.
     */
    public SettingItem(String title, String subTitle, int imageResource) {
        this.title = title;
        this.subTitle = subTitle;
        this.imageResource = imageResource;
    }

    /**
     * Full form; passing null as settingType replaces the NONE default with null.
     */
    public SettingItem(String title, String subTitle, int imageResource, boolean isEditable, FieldFilter settingType) {
        this.title = title;
        this.subTitle = subTitle;
        this.imageResource = imageResource;
        this.isEditable = isEditable;
        this.settingType = settingType;
    }

    public int getImageResource() {
        return imageResource;
    }

    /**
     * The subtitle is the only value that can change after construction.
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public FieldFilter getSettingType() {
        return settingType;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEditable() {
        return isEditable;
    }
}
