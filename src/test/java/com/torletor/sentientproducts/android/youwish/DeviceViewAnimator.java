package com.torletor.sentientproducts.android.youwish;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's ViewAnimator: the framework's own code picks the child shown, so a child added in
 * front of the shown one is shown as on a device. Robolectric's shadow would not wrap the index.
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
