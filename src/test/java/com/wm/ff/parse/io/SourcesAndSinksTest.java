/*
 * Each test builds one I/O helper over in-memory bytes or strings and checks a single result. The
 * helpers are a character-boundary tracker with a trimmed tail, a character data source and its
 * sub-source, a record sink writing at a position, a stream with a second mark, and the JVM
 * version check.
 */
package com.wm.ff.parse.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** What the data sources, sinks and streams under the parsers and composers give. */
class SourcesAndSinksTest {

    @Test
    void aSliceStartingInTheTrimmedTailIsEmpty() {
        // After five characters and a trim of 2, only "ABC" of "ABCDE" is kept. So the slice 1..4
        // is cut to "BC", and a slice that starts at 4, past the three kept characters, is empty.
        CharBoundaryTracker_MultiByte tracker = new CharBoundaryTracker_MultiByte(10);
        for (int i = 0; i < 5; i++) {
            tracker.readAChar(1);
        }
        tracker.setData("ABCDE");
        tracker.setTrimLastNChars(2);
        assertEquals("BC", tracker.substring(1, 4));
        assertEquals("", tracker.substring(4, 5));
    }

    @Test
    void aSubSourceKeepsItsEncoding() throws Exception {
        CharFFDataSource source = new CharFFDataSource(new ByteArrayInputStream("ABC".getBytes(StandardCharsets.UTF_8)), "UTF-8", true);
        assertEquals("UTF-8", ((CharFFDataSource) source.getSubDataSource(2)).getEncoding());
    }

    @Test
    void aFieldWrittenFromAPositionLandsThere() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FFDataSink sink = FFFactory.createFFDataSink(out, "UTF-8", FFDataSink.NO_PAD, ' ');
        sink.startRecord();
        // The expected "   AB" puts the field at positions 3 and 4, with the gap before it filled
        // by three of the ' ' characters given to the factory.
        sink.writeField("AB", 3);
        sink.endRecord();
        assertEquals("   AB", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void theSecondMarkSurvivesARefill() throws Exception {
        // The buffer holds 4 bytes. Reading 5 bytes past the mark at '2' forces a refill, yet
        // reset2 still goes back to '2'.
        DoubleMarkInputStream in = new DoubleMarkInputStream(new ByteArrayInputStream("0123456789".getBytes(StandardCharsets.UTF_8)), 4);
        in.read();
        in.read();
        in.mark2(100);
        in.readNBytes(5);
        in.reset2();
        assertEquals('2', in.read());
    }

    @Test
    void aFeatureReleaseVersionCounts() {
        // A version with no leading "1." (here "17+35") passes, while "1.3.1_20-b03" does not.
        assertTrue(FFFactory.getJVM14("17+35"));
        assertFalse(FFFactory.getJVM14("1.3.1_20-b03"));
    }
}
