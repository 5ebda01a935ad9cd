/*
 * Item filled from JSON by Jackson and passed between components as a Parcelable of five values.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaiDuiItemBean implements Parcelable {

    public int st_id;
    public String icon;
    public String title;
    public String remark_tips;
    public int require;






    public PaiDuiItemBean() {

    }

    @Override
    public String toString() {
        // Prints st_id under the label id.
        return "【PaiDuiItemBean】" + "id=" + st_id + "icon=" + icon + "title=" + title + "remark_tips" + remark_tips + "required" + require;
    }

    /**
     * Reads title before icon, matching writeToParcel rather than the declaration order. Swapping
     * the order on one side only would silently put the icon string into title and the title
     * string into icon.
     */
    public PaiDuiItemBean(Parcel in) {
        st_id = in.readInt();
        title = in.readString();
        icon = in.readString();
        remark_tips = in.readString();
        require = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(st_id);
        dest.writeString(title);
        dest.writeString(icon);
        dest.writeString(remark_tips);
        dest.writeInt(require);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; Parcel uses it to rebuild items and to allocate typed
     * arrays.
     */
    public static final Creator<PaiDuiItemBean> CREATOR = new Creator<PaiDuiItemBean>() {
        public PaiDuiItemBean[] newArray(int size) {
            return new PaiDuiItemBean[size];
        }

        public PaiDuiItemBean createFromParcel(Parcel source) {
            return new PaiDuiItemBean(source);
        }
    };
}
