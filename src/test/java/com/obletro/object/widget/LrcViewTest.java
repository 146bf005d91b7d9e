/*
 * Checks LrcView.parse and LrcView.indexAt on a lyric text read from memory. The text has a
 * leading byte-order mark, a metadata tag, two time tags on one line, an untagged line and a tag
 * with no text.
 */
package com.obletro.object.widget;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;

/** The lyric rules of LrcView: time tags, several tags on one line, order, and the line for a time. */
public class LrcViewTest {

    @Test
    public void parsesTagsAndPicksTheLineForATime() throws Exception {
        String lrc = "\uFEFF[ti:歌名]\n"
                + "[00:12.50]第二行\n"
                + "[00:01.5][01:00.123]第一行\n"
                + "没有时间的行\n"
                + "[00:30]\n";
        List<LrcView.Line> lines = LrcView.parse(new BufferedReader(new StringReader(lrc)));

        // The metadata and untagged lines produce no entry, the double tag produces two entries,
        // and the result is sorted by time.
        assertEquals(4, lines.size());
        // [00:01.5] gives 1500 ms, since the fraction .5 counts as half a second, while .123 in
        // [01:00.123] adds 123 ms to 60000.
        assertEquals(1500, lines.get(0).time);
        assertEquals("第一行", lines.get(0).text);
        assertEquals(12500, lines.get(1).time);
        assertEquals(30000, lines.get(2).time);
        assertEquals("", lines.get(2).text);
        assertEquals(60123, lines.get(3).time);
        assertEquals("第一行", lines.get(3).text);

        // indexAt gives -1 before the first time. Otherwise it gives the last line at or before
        // the given time; for example, 29999 stays on the 12500 line at index 1.
        assertEquals(-1, LrcView.indexAt(lines, 1499));
        assertEquals(0, LrcView.indexAt(lines, 1500));
        assertEquals(1, LrcView.indexAt(lines, 29999));
        assertEquals(3, LrcView.indexAt(lines, 999999));
    }
}
