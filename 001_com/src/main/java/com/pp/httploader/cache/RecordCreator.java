/*
 * Parcelable creator for PPHttpCacheRecord: it rebuilds a record by handing the Parcel to the
 * record's Parcel constructor and allocates record arrays of the requested size.
 */
package com.pp.httploader.cache;

import android.os.Parcel;
import android.os.Parcelable;

class RecordCreator implements Parcelable.Creator {

    @Override
    public PPHttpCacheRecord createFromParcel(Parcel source) {
        return createRecord(source);
    }

    @Override
    public PPHttpCacheRecord[] newArray(int size) {
        return newRecordArray(size);
    }

    public PPHttpCacheRecord createRecord(Parcel source) {
        return new PPHttpCacheRecord(source);
    }

    public PPHttpCacheRecord[] newRecordArray(int size) {
        return new PPHttpCacheRecord[size];
    }

}
