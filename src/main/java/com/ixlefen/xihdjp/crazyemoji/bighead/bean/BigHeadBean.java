/*
 * Carries the inputs for one composed big-head image: a photo file path, a drawable resource id
 * for the corner icon and a caption. It implements Parcelable so it can travel in an Intent or
 * Bundle, with CREATOR rebuilding it through the Parcel constructor.
 */
package com.ixlefen.xihdjp.crazyemoji.bighead.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BigHeadBean implements Parcelable {
    private String BHImgPath;
    private int BHIcon;
    private String BHTagTxt;

    public String getBHImgPath() {
        return BHImgPath;
    }

    public void setBHImgPath(String BHImgPath) {
        this.BHImgPath = BHImgPath;
    }

    public int getBHIcon() {
        return BHIcon;
    }

    public void setBHIcon(int BHIcon) {
        this.BHIcon = BHIcon;
    }

    public String getBHTagTxt() {
        return BHTagTxt;
    }

    public void setBHTagTxt(String BHTagTxt) {
        this.BHTagTxt = BHTagTxt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as string, int, string; the Parcel constructor must read them back in
        // exactly this order, or the values land in the wrong fields.
        dest.writeString(this.BHImgPath);
        dest.writeInt(this.BHIcon);
        dest.writeString(this.BHTagTxt);
    }

    public BigHeadBean() {
    }

    protected BigHeadBean(Parcel in) {
        this.BHImgPath = in.readString();
        this.BHIcon = in.readInt();
        this.BHTagTxt = in.readString();
    }

    public static final Creator<BigHeadBean> CREATOR = new Creator<BigHeadBean>() {
        @Override
        public BigHeadBean createFromParcel(Parcel source) {
            return new BigHeadBean(source);
        }

        @Override
        public BigHeadBean[] newArray(int size) {
            return new BigHeadBean[size];
        }
    };
}
