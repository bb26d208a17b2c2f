package colorconvert;

import android.graphics.Color;

/**
 * XYZ to sRGB.
 */
public final class XyzConverter {

    private XyzConverter() {
    }

    /** XYZ (D65, Y 0–100) to an opaque sRGB colour; channels out of gamut are clamped. */
    public static int xyzToColor(float x, float y, float z) {
        float r = (3.2413774F * x - 1.5376652F * y - 0.49885367F * z) / 100.0F;
        float g = (-0.96914525F * x + 1.8758853F * y + 0.041565856F * z) / 100.0F;
        float b = (0.055620937F * x - 0.20395525F * y + 1.0571799F * z) / 100.0F;
        return Color.rgb(channel(r), channel(g), channel(b));
    }

    private static int channel(float linear) {
        float encoded = linear <= 0.0031308F ? linear * 12.92F : 1.055F * (float) Math.pow(linear, 1.0 / 2.4) - 0.055F;
        return Math.max(0, Math.min(255, Math.round(encoded * 255.0F)));
    }
}
