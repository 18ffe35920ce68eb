package com.paiba.app000005.common.utils;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

@RunWith(RobolectricTestRunner.class)
public class ViewFinderTest {
    public static class Screen extends Activity {
        static final KProperty[] props = {(KProperty) Reflection.property1(new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(Screen.class), "name", "getName()Landroid/widget/TextView;"))};
        final ReadOnlyProperty name$delegate = ViewFinder.find(this, 7);
        TextView shown;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            shown = new TextView(this);
            shown.setId(7);
            setContentView(shown);
        }

        TextView getName() {
            return (TextView) name$delegate.getValue(this, props[0]);
        }
    }

    @Test
    public void fieldMadeBeforeTheContentViewFindsItsView() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertSame(screen.shown, screen.getName());
    }
}
