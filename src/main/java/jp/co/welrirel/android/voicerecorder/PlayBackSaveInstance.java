/*
 * Saved state of the playback screen: file name, title, date, size text, full path, state id,
 * duration, playing time, file length and the dialog-pending flag. The Parcel constructor reads
 * the fields in the order writeToParcel writes them.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Parcel;

final class PlayBackSaveInstance extends AbsSaveInstance {
    public static final PlayBackSaveInstanceCreator CREATOR = new PlayBackSaveInstanceCreator();

    /** File name */
    String fileName;
    /** Title */
    String fileTitle;
    /** Date */
    String fileDate;
    /** Size text */
    String fileSize;
    /** Full path */
    String fileFullPath;
    /** State id */
    int state;
    /** Duration (ms) */
    int durationTime;
    /** Playing time (ms) */
    int playingTime;
    /** File length */
    long fileLength;
    /** Dialog pending */
    boolean dialogPending;

    PlayBackSaveInstance() {
    }

    PlayBackSaveInstance(Parcel in) {
        fileName = in.readString();
        fileTitle = in.readString();
        fileDate = in.readString();
        fileSize = in.readString();
        fileFullPath = in.readString();
        state = in.readInt();
        durationTime = in.readInt();
        playingTime = in.readInt();
        fileLength = in.readLong();
        dialogPending = in.readInt() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileTitle);
        dest.writeString(fileDate);
        dest.writeString(fileSize);
        dest.writeString(fileFullPath);
        dest.writeInt(state);
        dest.writeInt(durationTime);
        dest.writeInt(playingTime);
        dest.writeLong(fileLength);
        dest.writeInt(dialogPending ? 1 : 0);
    }
}
