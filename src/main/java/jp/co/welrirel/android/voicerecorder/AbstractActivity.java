/*
 * Base activity for the voice recorder screens that manages an optional bar of soft buttons,
 * tracks key and touch presses, registers broadcast receivers across the lifecycle, and sets the
 * result returned to a calling app. Subclasses supply the content and soft-button layouts.
 * setupSoftKeys inflates the bar, and onGlobalLayout and onConfigurationChanged then show or hide
 * it as orientation and the visible window height change. Soft-key presses from onKeyDown/onKeyUp
 * and touches from onTouch all pass through acceptPress, which keeps a single tracked view in
 * pressedView so a key and a finger cannot press buttons at the same time. Receivers registered in
 * onCreate are released in onDestroy, and those registered in onResume are released in onPause.
 */
package jp.co.welrirel.android.voicerecorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

public abstract class AbstractActivity extends ListenerActivity
                                 implements
                                 View.OnTouchListener,
                                 ViewTreeObserver.OnGlobalLayoutListener {

    protected StateMachine pressState = new StateMachine();
    /** Toast notification */
    protected Toast toast = null;
    /** Uri of the current content */
    protected Uri currentUri = null;
    /** Content view placed in the root frame */
    protected View softButtonContainer = null;

    protected int extraState = 0;

    /** Orientation of the last configuration seen by the screen */
    protected int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * The value 1 makes Back return the current Uri as the result and stops finish() from
     * broadcasting the finish-task action; any other value leaves both on their default path.
     */
    protected int callerMode = 0;

    // mSoftKey private
    private View softButtonBar;
    private View leftSoftButton;
    private View rightSoftButton;
    /**
     * Only one soft key is tracked at a time: a key becomes held on its first down event, but only
     * when the other key is not already held, and it is released on its up event.
     */
    private boolean rightKeyHeld = false;
    private boolean leftKeyHeld = false;
    /**
     * Uptime of the last accepted touch-down, compared on touch-up against longPressTimeout.
     */
    private long touchDownTime = 0;
    private boolean softKeyFeature = false;
    /**
     * Cleared when a held press lands on a disabled view, which blocks long-click and re-selection
     * until the press ends or a different view takes over; acceptPress resets it.
     */
    private boolean pressAllowed = true;
    /**
     * Set by a long-press key event so that the following key-up does not also fire onClick.
     */
    private boolean longPressed = false;
    /**
     * The single view that currently owns the press; acceptPress adopts the first view offered,
     * and onKeyUp sets this back to null so the next press starts fresh.
     */
    private View pressedView;
    /**
     * Registered in onCreate and unregistered in onDestroy; the pairing must stay matched, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private BroadcastReceiver finishTaskReceiver = new FinishTaskReceiver(this);
    private BroadcastReceiver mediaReceiver = new MediaReceiver(this);
    /** Application BroadcastReceiver */
    private BroadcastReceiver foregroundMediaReceiver = new MediaForeGroundReceiver(this);
    /**
     * Visible-window height below which the soft buttons are hidden; it is the display height
     * minus 25 dp and is recomputed on every configuration change.
     */
    private int visibleHeightLimit;
    /**
     * System long-press delay in milliseconds, read once in onCreate.
     */
    private int longPressTimeout;

    /**
     * Read by isBatteryDialogShowing; null means no dialog has been recorded.
     */
    AlertDialog batteryDialog = null;

    int batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

    /**
     * Registered in onResume and unregistered in onPause together with foregroundMediaReceiver, so
     * battery events arrive only while the activity is in the foreground.
     */
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

    /**
     * Layout that getMainContentView inflates lazily into rootFrame.
     */
    protected abstract int getContentLayoutId();
    /**
     * Layout inflated as the bottom soft-button bar; it must contain sfb_left, and also sfb_right
     * on PlaybackActivity.
     */
    protected abstract int getSoftButtonLayoutId();

    /**
     * This is an on Media are changed.
     */
    public void onMediaStateChanged(Context context, Intent intent) {
        // Overridable hook; the base version only logs entry and exit.
        Logger.logStart("AbstractActivity", "onReceive_Media", true);

        Logger.logEnd("AbstractActivity", "onReceive_Media", true);
    }

    public void onForegroundMediaStateChanged(Context context, Intent intent) {
        Logger.logStart("AbstractActivity", "onReceive_Media_foreground", true);

        Logger.logEnd("AbstractActivity", "onReceive_Media_foreground", true);
    }

    void onBatteryLow(Context context, Intent intent) {
        // Battery hooks likewise only log here; subclasses override them to react.
        Logger.logStart("AbstractActivity", "onReceive_BatteryLow", true);

        Logger.logEnd("AbstractActivity", "onReceive_BatteryLow", true);
    }
    void onBatteryStatusChanged(Context context, Intent intent) {
        Logger.logStart("AbstractActivity", "onReceive_BatteryStatusChanged", true);

        Logger.logEnd("AbstractActivity", "onReceive_BatteryStatusChanged", true);
    }

    // mSoftKey
    protected final void setSoftButtonEnabled(int id, boolean enabled){

        Logger.logStart("AbstractActivity", "setSoftButtonEnabled", true);

        // Looks the id up inside the main content view, not the soft-button bar; an unknown id is
        // ignored, and a view that is found must be a LinearLayout for the cast to succeed.
        final LinearLayout button = (LinearLayout) getMainContentView().findViewById(id);
        if(button != null){
            //Set enable/disable
            button.setEnabled(enabled);
        }
        Logger.logEnd("AbstractActivity", "setSoftButtonEnabled", true);
    }

  //mSoftKey
    protected final void setSoftButtonsEnabled(boolean enabled) {
        // Either button may be null: the bar is inflated only when the device has the soft-key
        // feature, and the right button exists only on PlaybackActivity.
        if (leftSoftButton != null) {
            leftSoftButton.setEnabled(enabled);
        }
        if (rightSoftButton != null) {
            rightSoftButton.setEnabled(enabled);
        }
    }

    private void updateSoftButtons(Configuration config) {
        // The bar is shown and the main content hidden only when the device has the soft-key
        // feature, the hardware keyboard is hidden and the screen is portrait; every other
        // combination restores the content and hides the bar. softButtonBar is non-null in the
        // first branch, because softKeyFeature turns true only in setupSoftKeys, which inflates
        // the bar right after.
        if (softKeyFeature && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideContentShowSoftButtons();
        } else {
            showContentHideSoftButtons();
        }
    }

    private void dispatchSoftKeyEvent(final View softKey, final KeyEvent event) {
        if (softKey != null) {
            final int action = event.getAction();
            // The press gate runs before any click so a key cannot fire a button that a finger is
            // pressing. Callers run this before updateSoftKeyPressState, so on key-up the view is
            // still pressed when it is checked here.
            if (acceptPress(softKey, false, event.getAction())) {
                // A key event flagged as a long press fires onLongClick when the press is still
                // allowed and the view is long-clickable; the flag stays set until key-up so that
                // key-up skips onClick.
                if (event.isLongPress()) {
                    longPressed = true;
                    if (pressAllowed && softKey.isLongClickable()) {
                        onLongClick(softKey);
                    }
                }
                if (action == KeyEvent.ACTION_UP) {
                    // Clicks only if the view is still pressed and no long press happened in this
                    // press; for example, down, then a long-press repeat, then up gives
                    // onLongClick and no onClick.
                    if (softKey.isPressed() && ! longPressed) {
                        onClick(softKey);
                    }
                    longPressed = false;
                }
            }
        }
    }

    /**
     * Changes only descendants that are ViewGroups, not parent itself; leaf views are skipped.
     */
    private static void setMotionEventSplittingRecursively(ViewGroup parent, boolean value) {
        if (parent != null) {
            int childCount = parent.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    if (child != null && child instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup)child;
                        vg.setMotionEventSplittingEnabled(value);
                        setMotionEventSplittingRecursively(vg, value);
                    }
                }
            }
        }
    }

    /**
     * Decides whether a press on view may proceed and keeps pressedView and pressAllowed current;
     * touch is true for touch events and false for soft-key events. Key actions are compared with
     * MotionEvent constants, which share values with KeyEvent (DOWN 0, UP 1).
     */
    private boolean acceptPress(View view, boolean touch, int action) {
        boolean allow = true;
        if (pressedView == null) {
            pressAllowed = true;
            pressedView = view;
        }
        boolean pPressed = pressedView.isPressed();
        boolean pSelected = pressedView.isSelected();
        boolean pEnabled = pressedView.isEnabled();
        if (pressedView == view) {
            // On the same view, an up event lifts the long-press block, and any other event on a
            // disabled view sets it.
            if (action == MotionEvent.ACTION_UP) {
                pressAllowed = true; //LongPressのreset
            } else {
                if (! pEnabled) {
                    pressAllowed = false; //まだ離されていないLongPressが有効でないことをmark
                }
            }
            if ((! pEnabled) || (! view.isClickable())) {
                allow = false;
            } else {
                // A pressed view blocks input from the other source. Only key presses set
                // selected, so a key-selected view rejects touch (touch true, selected true), and
                // a touch-pressed, unselected view rejects keys (touch false, selected false).
                if (pPressed) { // state on / off
                    if ( pSelected == (touch == true) ) {
                        allow = false;
                    }
                }
            }
        } else {
            if ( (! view.isEnabled()) || (! view.isClickable()) ) {
                allow = false;
            } else {
                // A different view takes over only when the tracked one is no longer pressed; it
                // then becomes the tracked view with a fresh long-press permission.
                if ( pPressed ) {
                    allow = false;
                } else {
                    pressAllowed = true; //with changing buttons
                    pressedView = view;
                }
            }
        }
        return allow;
    }

    private void updateSoftKeyPressState(View view, KeyEvent event) {
        if (view != null) {
            int action = event.getAction();
            if (acceptPress(view, false, action)) {
                switch (action) {
                case KeyEvent.ACTION_DOWN:
                    // Down marks the view selected and pressed: pressed is what
                    // dispatchSoftKeyEvent checks on key-up before firing onClick, and selected
                    // tells acceptPress that this press came from a key.
                    if (pressAllowed) {
                        if (! view.isSelected()) {
                            view.setSelected(true); //set state on / off
                        }
                        if (! view.isPressed()) {
                            view.setPressed(true); //turn on need pressed state to enable  Long Press
                        }
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    // Up clears both flags even when pressAllowed is false, so a blocked press
                    // cannot leave the button drawn pressed.
                    view.setSelected(false);
                    view.setPressed(false); //turn off
                    break;
                }
            }
        }
    }

    /**
     * Returns true only when primary external storage is not removable and its path exists as a
     * directory; removable storage alone gives false.
     */
    static final boolean hasUsableStorage() {
        String   sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean supported = true;

        if (Environment.isExternalStorageRemovable()) {
            Logger.logDebug("AbstractActivity","isInternalStorageSupported","SD card only.");
            supported = false;
        }
        else {
            File path = new File(sd);
            if ((path == null) || (!path.exists()) || (!path.isDirectory())) {
                    Logger.logDebug("AbstractActivity","isInternalStorageSupported","external Storage(microSD) is not exist.");
                supported = false;
            }
            else{
                Logger.logDebug("AbstractActivity","isInternalStorageSupported","Internal Storage is exist.");
            }
        }

        return supported;
    }

    private void computeVisibleHeightLimit() {
        float density = getResources().getDisplayMetrics().density;
        // For example, density 1.5 gives (int)(37.5 + 0.5) = 38 px, so an 854 px tall display
        // gives a limit of 816; adding 0.5 rounds to the nearest pixel.
        visibleHeightLimit = getWindowManager().getDefaultDisplay().getHeight() - (int)(density * 25 + 0.5);
    }

    private void showSoftButtons() {
        if (softButtonBar != null) {
            softButtonBar.setVisibility(View.VISIBLE);
            // The bar fades in when shown, while hiding is immediate.
            softButtonBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.softkey_fade_in));
        }
    }

    private void hideSoftButtons() {
        if (softButtonBar != null) {
            // Clears the tracked press before hiding so the button does not come back drawn
            // pressed.
            resetSoftButtonPressState();
            softButtonBar.setVisibility(View.GONE);
        }
    }

    private boolean isSoftButtonsVisible() {
        // False whenever the feature is absent, which sends key events to the Back branch of
        // onKeyDown instead of the soft-key branch.
        return softKeyFeature && softButtonBar != null && softButtonBar.getVisibility() == View.VISIBLE;
    }

    private void inflateSoftButtonBar() {
        if (softKeyFeature) {
            LayoutInflater mInflater = getLayoutInflater();
            int height = getResources().getDimensionPixelSize(R.dimen.softbutton_height);
            // Full width, fixed height from softbutton_height, and pinned to the bottom, on top of
            // the content through addContentView.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height);
            params.gravity = Gravity.BOTTOM;

            softButtonBar = mInflater.inflate(getSoftButtonLayoutId(), null);
            leftSoftButton = softButtonBar.findViewById(R.id.sfb_left);
            leftSoftButton.setOnClickListener(this);
            leftSoftButton.setOnTouchListener(this);
            // Only the playback screen has a right soft button; on other screens rightSoftButton
            // stays null, and right-key events stop at the null checks in the dispatch helpers.
            if (this instanceof PlaybackActivity) {
                rightSoftButton  = softButtonBar.findViewById(R.id.sfb_right);
                rightSoftButton.setOnClickListener(this);
                rightSoftButton.setOnTouchListener(this);
            }
            addContentView(softButtonBar, params);
        }
    }

    private void hideContentShowSoftButtons() {
        getMainContentView().setVisibility(View.GONE);
        softButtonBar.setVisibility(View.VISIBLE);
    }

    private void showContentHideSoftButtons() {
        getMainContentView().setVisibility(View.VISIBLE);
        if (softKeyFeature) {
            resetSoftButtonPressState();
            softButtonBar.setVisibility(View.GONE);
        }
    }

    private void resetSoftButtonPressState() {
        if (pressedView != null) {
            pressedView.setPressed(false);
            pressedView.setSelected(false);
        }
    }

    /**
     * Set the listener. */
    protected final void setSoftButtonClickListener(View.OnClickListener listener, View view) {
        // Both view and listener must be non-null; softbutton01 is wired only on PlaybackActivity,
        // softbutton02 on every screen, and buttons missing from view are skipped.
        if ((view != null) && (listener != null)) {
            // first button only in the playback screen
            if (this instanceof PlaybackActivity) {
                LinearLayout button = (LinearLayout) view.findViewById(R.id.softbutton01);
                if (button != null) {
                    button.setOnClickListener(listener);
                }
            }
            LinearLayout button2 = (LinearLayout) view.findViewById(R.id.softbutton02);
            if (button2 != null) {
                button2.setOnClickListener(listener);
            }
        }
    }

    protected final void clearBackground(View btn) {
        if (btn != null) {
            btn.setBackgroundDrawable(null);
        }
    }

    protected final void releaseDrawable(Drawable drawable) {
        if (drawable != null) {
            // Detaching the callback stops the drawable from holding a reference back to its view.
            drawable.setCallback(null);
        }
    }

    //call child Avtivity's
    protected final View getMainContentView() {
        View view;
        // The view is inflated once and cached in softButtonContainer, and later calls return the
        // same view. Inflating with rootFrame as parent but without attaching gives it the
        // RelativeLayout params the cast needs, so rootFrame must be in the current layout;
        // animateContainerIn attaches the view later.
        if (softButtonContainer != null) {
            view = softButtonContainer;
        } else {
            RelativeLayout container = (RelativeLayout) findViewById(R.id.rootFrame);
            view = LayoutInflater.from(this).inflate(getContentLayoutId(), container, false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(params);
            softButtonContainer = view;
        }

        return view;
    }

    protected final void animateContainerIn() {
        View container = getMainContentView();
        // Adds the view to rootFrame only on the first call, so later calls just replay the enter
        // animation.
        if (container.getParent() == null) {
            RelativeLayout root = (RelativeLayout) findViewById(R.id.rootFrame);
            root.addView(container);

        }
        container.startAnimation(AnimationUtils.loadAnimation(this, R.anim.soft_btn_enter));
    }

    /**
    * Sets up the soft keys when the device has the soft key feature.
    */
    protected final void setupSoftKeys() {
        Resources res = getResources();
        String softkey = res.getString(R.string.feature_softkey);
        PackageManager pkm = getPackageManager();
        softKeyFeature = pkm.hasSystemFeature(softkey);

        // Order matters: softKeyFeature must be set before inflating, since inflateSoftButtonBar
        // does nothing without it, and the bar must exist before updateSoftButtons shows it.
        inflateSoftButtonBar();
        updateSoftButtons(res.getConfiguration());

        ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
        // The layout listener lets onGlobalLayout hide the bar whenever the visible window height
        // falls below visibleHeightLimit.
        vto.addOnGlobalLayoutListener(this);
        computeVisibleHeightLimit();
    }

    /**
     * Maximum attachment size of the specified Mail.
     */
    protected int getMailAttachMaxSize() {
        // Fixed at 10 * 1024 * 1024 = 10,485,760 bytes; nothing else in the method changes it.
        final int defaultSize = 10*1024*1024;   // 10MB

        Logger.logStart(getClass().getName(), "getMailAttachMaxSize", true);

        Logger.logEnd(getClass().getName(), "getMailAttachMaxSize", true);

        return defaultSize;
    }

    /**
     * Finishes the activity
     */
    @Override
    public void finish() {
        Logger.logStart("AbstractActivity", "finish", true);

        super.finish();
        // In caller mode the activity finishes alone; otherwise the broadcast reaches every
        // activity that registered finishTaskReceiver in onCreate.
        if(callerMode != 1){
            finishTask();
        }
        Logger.logEnd("AbstractActivity", "finish", true);
    }

    /**
     * Broadcasts the finish-task intent.
     * @return always true
     */
    protected final boolean finishTask() {
        Logger.logStart("AbstractActivity", "finishTask", true);
        sendBroadcast(new Intent("jp.co.welrirel.android.voicerecorder.actio_finish_task"));
        Logger.logEnd("AbstractActivity", "finishTask", true);
        return true;
    }

    /**
     * @return true if the battery dialog is showing, or false
     */
    boolean isBatteryDialogShowing(){
        return batteryDialog != null && batteryDialog.isShowing();
    }

    final void clearCurrentUri() {
        currentUri = null;
        Logger.logDebug("AbstractActivity", "deleteUri_currentContent", "mCurrentUri -> null");
    }

    final Uri getCurrentUri() {
        Logger.logDebug("AbstractActivity", "getUri_currentContent", "mCurrentUri : " + currentUri);
        return currentUri;
    }

    final boolean isExternalStorageMounted() {
        boolean sdrw = false;
        String sd = Environment.getExternalStorageState();
        // True for both writable and read-only mounts, and false for every other state; the
        // non-short-circuit | has no side effect here.
        sdrw = Environment.MEDIA_MOUNTED.equals(sd) | sdrw;
        sdrw = Environment.MEDIA_MOUNTED_READ_ONLY.equals(sd) | sdrw;
        return sdrw;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The limit is recomputed before the bar is updated because the display height changes
        // with orientation.
        computeVisibleHeightLimit();
        updateSoftButtons(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logStart("AbstractActivity", "onCreate", true);

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            Log.d("VoiceRecorder","Killed Activity");
        }

        // アプリ終了Intent受け取り
        {
            final IntentFilter finishTaskfilter = new IntentFilter();
            finishTaskfilter.addAction("jp.co.welrirel.android.voicerecorder.actio_finish_task");
            registerReceiver(finishTaskReceiver, finishTaskfilter);
        }

        // Medials receiver
        {
            final IntentFilter mediaFilter = new IntentFilter();

            mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media broadcasts carry a file: data Uri, so without this scheme the filter would
            // match none of them.
            mediaFilter.addDataScheme("file");
            registerReceiver(mediaReceiver, mediaFilter);
        }

        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        Logger.logEnd("AbstractActivity", "onCreate", true);
    }

    @Override
    protected void onDestroy() {
        Logger.logStart("AbstractActivity", "onDestroy", true);

        super.onDestroy();

        unregisterReceiver(finishTaskReceiver);

        unregisterReceiver(mediaReceiver);

        Logger.logEnd("AbstractActivity", "onDestroy", true);
    }

    @Override
    public void onGlobalLayout() {
        Configuration config = getResources().getConfiguration();
        // Same condition as updateSoftButtons; outside it, the bar is left as updateSoftButtons
        // last set it.
        if (softKeyFeature && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            View view = getWindow().getDecorView();
            Rect visibleDisplayFrame = new Rect();
            view.getWindowVisibleDisplayFrame(visibleDisplayFrame);
            int visibleHeight = visibleDisplayFrame.height();
            // For example, with a limit of 816, a visible frame of 500 px hides the bar and 830 px
            // shows it again; the visibility checks keep the fade animation from restarting on
            // every layout pass.
            if (visibleHeight < visibleHeightLimit) {
                if (isSoftButtonsVisible()) {
                    hideSoftButtons();
                }
            } else {
                if (! isSoftButtonsVisible()) {
                    showSoftButtons();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isSoftButtonsVisible()) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_SOFT_LEFT:
                // A repeat count of 0 marks the first down event; the left key is taken only if
                // the right key is not already held.
                if (event.getRepeatCount() == 0 && ! rightKeyHeld) {
                    leftKeyHeld = true;
                }
                if (leftKeyHeld) {
                    dispatchSoftKeyEvent(leftSoftButton, event);
                    updateSoftKeyPressState(leftSoftButton, event);
                    return true;
                }
                // Returns false without calling super when the other soft key owns the press.
                return false;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                if (event.getRepeatCount() == 0 && ! leftKeyHeld) {
                    rightKeyHeld = true;
                }
                if (rightKeyHeld) {
                    dispatchSoftKeyEvent(rightSoftButton, event);
                    updateSoftKeyPressState(rightSoftButton, event);
                    return true;
                }
                return false;
            default:
                break;
            }
        } else {
            switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                 // For a calling app, Back sets the result before the key is passed to super:
                 // RESULT_OK with the current Uri, or RESULT_CANCELED with the action_back_no_uri
                 // extra when no Uri is set.
                 if (callerMode == 1){
                    Uri resultUri = getCurrentUri();

                    if (resultUri != null) {
                        //There is uri. Return the Uri to caller
                        Intent mIntent = new Intent();
                        mIntent.setData(resultUri);
                        setResult(RESULT_OK, mIntent);
                    }else{
                        //There is not Uri, return to caller with message;
                        Intent mIntent = new Intent();
                        mIntent.putExtra("action_back_no_uri", true);
                        setResult(RESULT_CANCELED, mIntent);
                    }
                 }
                break;
            default:
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isSoftButtonsVisible()) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_SOFT_LEFT:
                if (leftKeyHeld) {
                    leftKeyHeld = false;
                    dispatchSoftKeyEvent(leftSoftButton, event);
                    updateSoftKeyPressState(leftSoftButton, event);
                }
                // Clearing pressedView lets acceptPress adopt any view on the next press; the
                // key-up is consumed even when the key was not held.
                pressedView = null;
                return true;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                if (rightKeyHeld) {
                    rightKeyHeld = false;
                    dispatchSoftKeyEvent(rightSoftButton, event);
                    updateSoftKeyPressState(rightSoftButton, event);
                }
                pressedView = null;
                return true;
            default:
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        Logger.logStart("AbstractActivity", "onPause", true);

        super.onPause();

        unregisterReceiver(batteryReceiver);

        //  onResume()で登録した受信用Receiver解除
        unregisterReceiver(foregroundMediaReceiver);

        Logger.logEnd("AbstractActivity", "onPause", true);
    }

    @Override
    protected void onResume() {
        Logger.logStart("AbstractActivity", "onResume", true);

        super.onResume();

        //  バッテリー通知受信用Receiver登録
        {
            final IntentFilter batteryFilter = new IntentFilter();

            batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
            batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, batteryFilter);
        }

        // 再開時に、アプリにおける受信用Receiver(バッテリー以外)登録
        {
            final IntentFilter foregroundMediaFilter = new IntentFilter();

            foregroundMediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            foregroundMediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            foregroundMediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            foregroundMediaFilter.addDataScheme("file");
            registerReceiver(foregroundMediaReceiver, foregroundMediaFilter);
        }

        // Turns off multi-touch splitting in every view group under the decor view, so a second
        // finger cannot start a separate press on another button.
        setMotionEventSplittingRecursively((ViewGroup) getWindow().getDecorView(), false);

        Logger.logEnd("AbstractActivity", "onResume", true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view != null) {
            // A rejected press is consumed, so the view's own touch handling, and with it the
            // click, never runs.
            if (! acceptPress(view, true, event.getAction())) {
                return true;
            }

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // A button that is not long-clickable and is held for at least longPressTimeout is
                // released without a click: with a 500 ms timeout, a down at 1000 ms and an up at
                // 1600 ms swallows the up. Otherwise false lets the view click as usual.
                if (! view.isLongClickable() && SystemClock.uptimeMillis() >= touchDownTime + longPressTimeout) {
                    view.setPressed(false);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Any focus change drops the tracked press so a button does not stay drawn pressed after a
        // dialog or another window takes focus.
        resetSoftButtonPressState();
    }
}
