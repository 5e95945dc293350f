/*
 * Gives models Parcelable support by writing the whole object as one Gson JSON string and reading
 * it back into the class named in creator.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/** Parcels a model as its Gson JSON. */
public abstract class GsonParcel implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * Each subclass needs its own static CREATOR built from this, because Android reads that field
     * on the concrete class. newArray builds an array of the real class, so the cast holds.
     */
    public static <T> Creator<T> creator(final Class<T> cls) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                return new Gson().fromJson(in.readString(), cls);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(cls, size);
            }
        };
    }
}
