/*
 * Holds one cache row's key, expiry, write time and content bytes, and can be flattened into an
 * Android Parcel and rebuilt through CREATOR.
 */
package com.pp.httploader.cache;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * http cache record
 */
public class PPHttpCacheRecord implements Parcelable {

    public int   commandId;
    public String uniqueId;
    public long   expires;
    public long   accessTime;
    public byte[] content;

    public PPHttpCacheRecord() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other garbles the record.
     */
    public PPHttpCacheRecord(Parcel source) {
        commandId = source.readInt();
        uniqueId = source.readString();
        expires = source.readLong();
        accessTime = source.readLong();
        content = source.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commandId);
        dest.writeString(uniqueId);
        dest.writeLong(expires);
        dest.writeLong(accessTime);
        dest.writeByteArray(content);
    }

    /**
     * The Parcel framework uses this to rebuild records; the work is delegated to RecordCreator.
     */
    public static final Creator CREATOR = new RecordCreator();
}
