package colormath;

/**
 * The sRGB and CAM16 figures CAM16 conversions use.
 */
public final class CamMath {

    /** Linear sRGB (0–100) to XYZ (D65, Y 0–100). */
    public static final float[][] SRGB_TO_XYZ = {
            { 0.41233895F, 0.35762064F, 0.18051042F },
            { 0.2126F, 0.7152F, 0.0722F },
            { 0.01932141F, 0.11916382F, 0.95034478F } };

    /** XYZ to the CAM16 cone responses. */
    public static final float[][] XYZ_TO_CAM16RGB = {
            { 0.401288F, 0.650173F, -0.051461F },
            { -0.250268F, 1.204414F, 0.045854F },
            { -0.002079F, 0.048952F, 0.953127F } };

    /** The inverse of XYZ_TO_CAM16RGB. */
    public static final float[][] CAM16RGB_TO_XYZ = {
            { 1.86206786F, -1.01125463F, 0.14918677F },
            { 0.38752654F, 0.62144744F, -0.00897398F },
            { -0.01584150F, -0.03412294F, 1.04996444F } };

    private CamMath() {
    }

    /** An sRGB channel (0–255) without its gamma, on the 0–100 scale. */
    public static float linearized(int channel) {
        float normalized = channel / 255.0F;
        if (normalized <= 0.04045F) {
            return normalized / 12.92F * 100.0F;
        }
        return (float) Math.pow((normalized + 0.055F) / 1.055F, 2.4) * 100.0F;
    }
}
