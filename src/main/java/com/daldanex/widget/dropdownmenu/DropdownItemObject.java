package com.daldanex.widget.dropdownmenu;

/**
 * One choice of a dropdown menu: text in the list, titleText on the menu's button once chosen,
 * id as the filter value sent with requests, value the same id as text.
 */
public class DropdownItemObject {

    public String titleText;
    public String text;
    public int id;
    public String value;

    public DropdownItemObject(String titleText, String text, int id, String value) {
        this.titleText = titleText;
        this.text = text;
        this.id = id;
        this.value = value;
    }
}
