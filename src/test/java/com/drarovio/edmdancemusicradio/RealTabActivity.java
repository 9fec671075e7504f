package com.drarovio.edmdancemusicradio;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Replaces Robolectric's fake of TabActivity, so the framework's own code runs. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
