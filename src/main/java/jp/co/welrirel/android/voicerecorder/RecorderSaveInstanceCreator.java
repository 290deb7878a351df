/*
 * Parcelable creator that rebuilds RecorderSaveInstance objects from a Parcel. The untyped
 * createFromParcel and newArray only forward to the typed createInstance and createArray helpers.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Parcel;
import android.os.Parcelable;

final class RecorderSaveInstanceCreator implements Parcelable.Creator
{
	public RecorderSaveInstance createInstance(Parcel source) {
		return new RecorderSaveInstance(source);
	}

	public RecorderSaveInstance[] createArray(int size) {
		return new RecorderSaveInstance[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createInstance(source);
	}

	@Override
	public Object[] newArray(int size) {
		return  createArray(size);
	}

}
