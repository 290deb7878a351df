/*
 * Parcelable creator that rebuilds PlayBackSaveInstance objects from a Parcel and allocates arrays
 * of them; the framework's createFromParcel and newArray just delegate to the two helper methods.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Parcel;
import android.os.Parcelable;

final class PlayBackSaveInstanceCreator implements Parcelable.Creator<PlayBackSaveInstance> {
    public PlayBackSaveInstance createSaveInstance(Parcel in){
        return new PlayBackSaveInstance(in);
    }
    public PlayBackSaveInstance[] createSaveInstanceArray(int size){
        return new PlayBackSaveInstance[size];
    }
    public PlayBackSaveInstance createFromParcel(Parcel in){
        return createSaveInstance(in);
    }
    public PlayBackSaveInstance[] newArray(int size){
        return createSaveInstanceArray(size);
    }
}
