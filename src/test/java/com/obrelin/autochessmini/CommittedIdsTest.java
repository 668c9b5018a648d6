/*
 * Checks under Robolectric that each static int field in the nested type classes of the app's R
 * class and of the lifecycle saved-state library's R class resolves, through the runtime
 * Resources, to an entry whose name equals the field name and whose type equals the nested class's
 * simple name.
 */
package com.obrelin.autochessmini;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class CommittedIdsTest {

    /** Every field of the two committed R classes names the resource of that type and name. */
    @Test
    public void committedIdsPointAtTheirResources() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Resources res = ctx.getResources();
        int checked = 0;
        for (Class<?> r : new Class<?>[] {R.class, androidx.lifecycle.viewmodel.savedstate.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field f : type.getDeclaredFields()) {
                    // Only static int fields are checked and counted, so int[] fields such as
                    // styleable arrays are skipped.
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    String where = type.getSimpleName() + "/" + f.getName();
                    assertEquals(where, f.getName(), res.getResourceEntryName(id));
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    checked++;
                }
            }
        }
        // Fixing the total across both R classes at 26 makes an added or removed id fail here even
        // when every id resolves.
        assertEquals(26, checked);
    }
}
