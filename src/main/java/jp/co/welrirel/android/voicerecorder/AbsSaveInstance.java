/*
 * Empty package-private abstract base for Parcelable saved-state types.
 */
package jp.co.welrirel.android.voicerecorder;

import android.os.Parcelable;

abstract class AbsSaveInstance implements Parcelable {
}
