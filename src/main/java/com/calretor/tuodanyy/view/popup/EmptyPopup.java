/*
 * Minimal BasePopupWindow subclass whose protected constructor passes a null activity and layout
 * 0.
 */
package com.calretor.tuodanyy.view.popup;

import android.annotation.SuppressLint;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class EmptyPopup extends BasePopupWindow {
    protected EmptyPopup() {
        super(null, 0);
    }
}
