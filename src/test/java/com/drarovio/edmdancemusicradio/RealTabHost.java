package com.drarovio.edmdancemusicradio;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake of TabHost, so the framework's own code runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
