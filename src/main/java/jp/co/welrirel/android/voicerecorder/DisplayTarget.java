/*
 * A mutable holder for one chooser list entry: the intent to launch, the ResolveInfo it came from,
 * its label and sub-label, its icon, and the AppChooserActivity that owns it.
 */
package jp.co.welrirel.android.voicerecorder;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * 
 * Display Target class
 *
 */
final class DisplayTarget {
    /**
     * Intent
     */
    Intent intent;

    /**
     * ResolveInfo
     */
    ResolveInfo resolveInfo;

    /**
     * Label
     */
    CharSequence label;

    /**
     * SubLabel
     */
    CharSequence subLabel;

    /**
     * Icon
     */
    Drawable icon;

    /**
     *  resolver.AppChooser
     */
    final AppChooserActivity resolver;

    /**
     *
     * コンストラクタ<br>
     * アイテムに表示するデータをセットアップ
     * 
     * @param nResolver AppChooserActivity
     * @param nRInfo ResolveInfo
     * @param nLabel Label
     * @param nSubLabel subLabel
     * @param nIntent Intent
     */
    DisplayTarget(AppChooserActivity nResolver, ResolveInfo nRInfo,
            CharSequence nLabel, CharSequence nSubLabel, Intent nIntent) {
        // Only resolver is final. The constructor leaves icon null, so code that shows the entry
        // has to fill it or cope with null.
        this.resolver = nResolver;
        this.resolveInfo = nRInfo;
        this.label = nLabel;
        this.subLabel = nSubLabel;
        this.intent = nIntent;
    }

}
