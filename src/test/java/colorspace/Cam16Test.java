/*
 * Checks the Cam16 conversions under ViewingConditions.DEFAULT in three ways: an ARGB colour
 * converted to CAM16 and back, the hue, chroma and J values of known colours, and fromJch with
 * those same values back to ARGB. Colours are compared through assertClose, which allows one step
 * of error in each channel.
 */
package colorspace;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CAM16 values against the standard figures (sRGB, default viewing conditions). */
@RunWith(RobolectricTestRunner.class)
public class Cam16Test {

    /**
     * All these colours are opaque: grey, the three primaries and one mixed colour, so the round
     * trip also covers unequal channels.
     */
    private static final int[] COLOURS = { 0xFF808080, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF123456 };

    @Test
    public void fromIntThenToArgbGivesTheColourBack() {
        for (int colour : COLOURS) {
            assertClose(colour, Cam16.fromInt(colour).toArgb(ViewingConditions.DEFAULT));
        }
    }

    @Test
    public void knownColoursHaveTheStandardValues() {
        Cam16 red = Cam16.fromInt(0xFFFF0000);
        assertEquals(27.408, red.hue, 0.01);
        assertEquals(113.357, red.chroma, 0.01);
        assertEquals(46.445, red.jLightness, 0.01);
        Cam16 blue = Cam16.fromInt(0xFF0000FF);
        assertEquals(282.788, blue.hue, 0.01);
        assertEquals(25.466, blue.jLightness, 0.01);
        // White has a J lightness of 100, the top of the scale.
        assertEquals(100.0, Cam16.fromInt(0xFFFFFFFF).jLightness, 0.01);
    }

    @Test
    public void fromJchGivesTheColourOfThoseValues() {
        // These are the same J, C and h figures that the previous test reads from fromInt, so this
        // checks the conversion in the opposite direction.
        assertClose(0xFFFF0000, Cam16.fromJch(46.445F, 113.357F, 27.408F).toArgb(ViewingConditions.DEFAULT));
        assertClose(0xFF00FF00, Cam16.fromJch(79.332F, 108.410F, 142.139F).toArgb(ViewingConditions.DEFAULT));
        assertClose(0xFF0000FF, Cam16.fromJch(25.466F, 87.230F, 282.788F).toArgb(ViewingConditions.DEFAULT));
    }

    private static void assertClose(int expected, int actual) {
        // The unsigned shift makes the alpha come out as 0 to 255; a signed shift would give -1
        // for 0xFF.
        assertEquals(0xFF, actual >>> 24);
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts of 0, 8 and 16 compare blue, green and red, each within 1. For 0xFF123456 at
            // shift 8 the expected byte is 0x34, so 0x35 passes and 0x36 fails. The message is the
            // actual colour in hex.
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 1);
        }
    }
}
