package com.drarovio.edmdancemusicradio;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's fake of TabHost.TabSpec, so the framework's own code runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
