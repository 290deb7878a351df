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
    String a;
    /** Title */
    String b;
    /** Date */
    String c;
    /** Size text */
    String d;
    /** Full path */
    String e;
    /** State id */
    int f;
    /** Duration (ms) */
    int g;
    /** Playing time (ms) */
    int h;
    /** File length */
    long i;
    /** Dialog pending */
    boolean j;

    PlayBackSaveInstance() {
    }

    PlayBackSaveInstance(Parcel in) {
        a = in.readString();
        b = in.readString();
        c = in.readString();
        d = in.readString();
        e = in.readString();
        f = in.readInt();
        g = in.readInt();
        h = in.readInt();
        i = in.readLong();
        j = in.readInt() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeString(b);
        dest.writeString(c);
        dest.writeString(d);
        dest.writeString(e);
        dest.writeInt(f);
        dest.writeInt(g);
        dest.writeInt(h);
        dest.writeLong(i);
        dest.writeInt(j ? 1 : 0);
    }
}
