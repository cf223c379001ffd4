/*
 * Maps each key of the "entities" JSON object to a GsonObjectCount holding an object count, an
 * in-audit flag and a GsonEntityObject list. GsonObjectCount can also travel in an Android Parcel,
 * but only its count and flag are written.
 */
package com.drarovo.sdk.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarovo.sdk.data.gson.GsonEntityObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarcodeEntities implements Serializable {
    public Map<String, GsonObjectCount> getEntities() {
        return entities;
    }

    /**
     * Starts as an empty HashMap, so it stays non-null when the key is missing from the JSON;
     * iteration order is not defined.
     */
    @Expose
    @SerializedName("entities")
    private Map<String, GsonObjectCount> entities = new HashMap<>();


    public static class GsonObjectCount implements Serializable, Parcelable {
        @SerializedName("object_count")
        private int object_count;

        @SerializedName("is_item_exist_in_audit")
        private boolean isItemExistInAudit;

        @Expose
        @SerializedName("objects")
        private List<GsonEntityObject> objects;

        public int getObject_count() {
            return object_count;
        }

        public List<GsonEntityObject> getObjects() {
            return objects;
        }

        public boolean isItemExistInAudit() {
            return isItemExistInAudit;
        }

        public void setItemExistInAudit(boolean itemExistInAudit) {
            isItemExistInAudit = itemExistInAudit;
        }

        public void setObject_count(int object_count) {
            this.object_count = object_count;
        }

        public void setObjects(List<GsonEntityObject> objects) {
            this.objects = objects;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.object_count);
            // The boolean goes as one byte, 1 or 0; objects is not written, so an instance rebuilt
            // from a Parcel has objects null.
            dest.writeByte((byte) (this.isItemExistInAudit ? 1 : 0));
        }

        /**
         * Must read in the order writeToParcel writes: the int first, then the byte, where any
         * non-zero byte means true.
         */
        protected GsonObjectCount(Parcel in) {
            this.object_count = in.readInt();
            this.isItemExistInAudit = in.readByte() != 0;
        }

        public static final Creator<GsonObjectCount> CREATOR = new Creator<GsonObjectCount>() {
            public GsonObjectCount createFromParcel(Parcel source) {
                return new GsonObjectCount(source);
            }

            public GsonObjectCount[] newArray(int size) {
                return new GsonObjectCount[size];
            }
        };


    }
}
