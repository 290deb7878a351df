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
	public int stateId;
	/** 録音ファイルのパス */
	public String recordFilePath;
	/** 録音時間(秒) */
	public int recordedSeconds;
	/** 録音時間モード */
	public int recordTimeMode;
	/** 録音終了フラグ */
	public boolean finishRecordFlag;
	/** スキャンなしフラグ */
	public boolean notScanFlag;

	public RecorderSaveInstance() {
	}

	RecorderSaveInstance(Parcel in) {
		stateId = in.readInt();
		recordFilePath = in.readString();
		recordedSeconds = in.readInt();
		recordTimeMode = in.readInt();
		finishRecordFlag = in.readInt() != 0;
		notScanFlag = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(stateId);
		dest.writeString(recordFilePath);
		dest.writeInt(recordedSeconds);
		dest.writeInt(recordTimeMode);
		dest.writeInt(finishRecordFlag ? 1 : 0);
		dest.writeInt(notScanFlag ? 1 : 0);
	}
}
