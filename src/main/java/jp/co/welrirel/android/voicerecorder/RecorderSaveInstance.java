/*
 * Parcelable holding what RecordActivity keeps across recreation: the state id, the record file
 * path, the recorded seconds, the time mode and the finish-record and not-scan flags. The Parcel
 * constructor reads the fields in the order writeToParcel writes them.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Parcel;

public class RecorderSaveInstance extends AbsSaveInstance {

	public static final RecorderSaveInstanceCreator CREATOR = new RecorderSaveInstanceCreator();

	/** 状態ID */
	public int a;
	/** 録音ファイルのパス */
	public String b;
	/** 録音時間(秒) */
	public int c;
	/** 録音時間モード */
	public int d;
	/** 録音終了フラグ */
	public boolean e;
	/** スキャンなしフラグ */
	public boolean f;

	public RecorderSaveInstance() {
	}

	RecorderSaveInstance(Parcel in) {
		a = in.readInt();
		b = in.readString();
		c = in.readInt();
		d = in.readInt();
		e = in.readInt() != 0;
		f = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(a);
		dest.writeString(b);
		dest.writeInt(c);
		dest.writeInt(d);
		dest.writeInt(e ? 1 : 0);
		dest.writeInt(f ? 1 : 0);
	}
}
