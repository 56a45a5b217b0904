/*
 * Checks that FilterData splits a stored comma-separated source string into a list and joins it
 * back unchanged, and that a blank string gives no list and an empty parameter.
 */
package com.teldavia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news filter's stored sources become the feed's exclude_sources value. */
@RunWith(RobolectricTestRunner.class)
public class FilterDataTest {

    @Test
    public void storedSourcesRoundTripToExcludeSourcesParameter() {
        FilterData data = new FilterData(false, FilterData.ALL_POSITIONS, "espn,rotoworld");
        assertEquals(2, data.getExcludedSources().size());
        assertEquals("espn,rotoworld", data.getCommaSeparatedExcludedSources());

        // A string holding only a space counts as no sources: the list is null, not empty, while
        // the joined form is "".
        FilterData none = new FilterData(true, "C", " ");
        assertNull(none.getExcludedSources());
        assertEquals("", none.getCommaSeparatedExcludedSources());
    }
}
