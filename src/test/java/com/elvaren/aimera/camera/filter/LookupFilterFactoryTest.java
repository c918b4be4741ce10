/*
 * Checks how LookupFilterFactory.createFilter turns a type from 44 to 47 and a filter index from
 * 200 up into a filter. Some pairs get a ToneCurveLookupFilter wrapped around the factory's shared
 * lookup stage, others get the shared lookup or fade filter itself, index 200 gets a pass-through,
 * and pairs outside its tables get null.
 */
package com.elvaren.aimera.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.elvaren.aimera.camera.filter.blend.LookupTableFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LookupFilterFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The assertSame checks rely on this one factory handing out the same inner filters on every
     * call.
     */
    private final LookupFilterFactory factory = LookupFilterFactory.getInstance();

    @Test
    public void aTypesChainWrapsTheLookupStageWithItsToneCurve() {
        // Type 44 with index 204 has a tone curve from 0.4 to 0.95 and no blend stage; its lookup
        // stage is the factory's shared instance.
        ToneCurveLookupFilter curved = (ToneCurveLookupFilter) factory.createFilter(context, 44, 204);
        assertEquals(0.4f, curved.getToneParams().start, 0f);
        assertEquals(0.95f, curved.getToneParams().end, 0f);
        assertSame(factory.getLookupFilter(), curved.getLookupFilter());
        assertNull(curved.getBlendFilter());
        // The raw files are hidden: with no native table the lookup bitmap stays null.
        assertNull(curved.getLookupFilter().getBitmap());

        // Type 46 with index 214 gets that shared lookup filter directly, with no curve.
        LookupTableFilter plain = (LookupTableFilter) factory.createFilter(context, 46, 214);
        assertSame(factory.getLookupFilter(), plain);
    }

    @Test
    public void index200PassesThroughAndAnUnknownIndexOrTypeGivesNull() {
        for (int type = 44; type <= 47; type++) {
            // The exact class is compared, so index 200 gives a plain PassThroughFilter for all
            // four types.
            assertEquals(PassThroughFilter.class, factory.createFilter(context, type, 200).getClass());
        }
        // Type 45 with index 226 returns the factory's shared fade filter.
        PassThroughFilter fade = factory.createFilter(context, 45, 226);
        assertSame(factory.getFadeFilter(), fade);
        // Index 225 under type 44, index 199 below the 200 base, and type 48 outside 44 to 47 all
        // give null.
        assertNull(factory.createFilter(context, 44, 225));
        assertNull(factory.createFilter(context, 47, 199));
        assertNull(factory.createFilter(context, 48, 201));
    }
}
