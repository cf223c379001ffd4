/*
 * Android Parcelable subclass of Attachment that keeps its own eight string fields and overrides
 * each Attachment getter and setter to use them, so code holding an Attachment reference reads and
 * writes these fields. writeToParcel flattens the eight strings in a fixed order. The private
 * Parcel constructor reads them back in that same order, and the framework reaches that
 * constructor through CREATOR. The two orders must stay in step, because a parcel holds values
 * only by position.
 */
package com.drarovo.sdk.data.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachmentEntityParcelable extends Attachment implements Parcelable {

    /**
     * Android's Parcelable contract needs this public static field. createFromParcel hands the
     * parcel to the private constructor, and newArray only allocates a typed array of nulls.
     */
    public static final Creator<AttachmentEntityParcelable> CREATOR = new Creator<AttachmentEntityParcelable>() {
        @Override
        public AttachmentEntityParcelable createFromParcel(Parcel in) {
            return new AttachmentEntityParcelable(in);
        }

        @Override
        public AttachmentEntityParcelable[] newArray(int size) {
            return new AttachmentEntityParcelable[size];
        }
    };

    /**
     * Each field starts as an empty string, but a parcel-built instance takes whatever readString
     * returns, which is null when null was written.
     */
    private String entityObjectId = "";
    private String type = "";
    private String shareUrl = "";
    private String thumb = "";
    private String medium = "";
    private String large = "";
    private String name = "";
    private String url = "";

    public AttachmentEntityParcelable() {
        super();
    }

    // Parcelling part
    private AttachmentEntityParcelable(Parcel in) {
        // The read order is entityObjectId, type, shareUrl, thumb, medium, large, name, url, the
        // same as in writeToParcel; swapping two reads silently moves values between fields.
        entityObjectId = in.readString();
        type = in.readString();
        shareUrl = in.readString();
        thumb = in.readString();
        medium = in.readString();
        large = in.readString();
        name = in.readString();
        url = in.readString();
    }

    @Override
    public String getEntityObjectId() {
        return entityObjectId;
    }
    @Override
    public String getLarge() {
        return large;
    }
    @Override
    public String getMedium() {
        return medium;
    }
    @Override
    public String getName() {
        return name;
    }
    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public String getThumb() {
        return thumb;
    }
    @Override
    public String getType() {
        return type;
    }
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setEntityObjectId(String entityObjectId) {
        this.entityObjectId = entityObjectId;
    }

    @Override
    public void setLarge(String large) {
        this.large = large;
    }

    @Override
    public void setMedium(String medium) {
        this.medium = medium;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are parcelled and no file descriptors need special
        // handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this write sequence identical to the read sequence in the Parcel constructor.
        dest.writeString(entityObjectId);
        dest.writeString(type);
        dest.writeString(shareUrl);
        dest.writeString(thumb);
        dest.writeString(medium);
        dest.writeString(large);
        dest.writeString(name);
        dest.writeString(url);
    }
}
