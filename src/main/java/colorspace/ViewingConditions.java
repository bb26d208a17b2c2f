package colorspace;

import colormath.CamMath;

/**
 * The viewing conditions of CAM16: the values that depend only on the environment, computed once.
 */
public final class ViewingConditions {

    /** sRGB-like conditions: D65 white, a background of L* 50, average surround. */
    public static final ViewingConditions DEFAULT = new ViewingConditions(new float[] { 95.047F, 100.0F, 108.883F },
            (float) (200.0 / Math.PI * yFromLstar(50.0F) / 100.0), 50.0F, 0.69F, 1.0F);

    public final float[] rgbD;
    public final float luminanceAdaptation;
    public final float adaptationRoot;
    public final float whiteResponse;
    public final float exponentZ;
    public final float surround;
    public final float chromaticSurround;
    public final float chromaticInduction;
    public final float brightnessInduction;
    public final float backgroundRatio;

    /**
     * @param whitePoint XYZ of the white, Y = 100
     * @param adaptingLuminance luminance of the adapting field in cd/m²
     * @param backgroundLstar L* of the background
     * @param surround c (0.69 for an average surround)
     * @param chromaticSurround Nc, which is also the degree-of-adaptation factor F
     */
    private ViewingConditions(float[] whitePoint, float adaptingLuminance, float backgroundLstar, float surround,
            float chromaticSurround) {
        float[][] m = CamMath.XYZ_TO_CAM16RGB;
        float rW = whitePoint[0] * m[0][0] + whitePoint[1] * m[0][1] + whitePoint[2] * m[0][2];
        float gW = whitePoint[0] * m[1][0] + whitePoint[1] * m[1][1] + whitePoint[2] * m[1][2];
        float bW = whitePoint[0] * m[2][0] + whitePoint[1] * m[2][1] + whitePoint[2] * m[2][2];
        // degree of adaptation, the illuminant not discounted
        float d = chromaticSurround * (1.0F - (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F) / 3.6F);
        rgbD = new float[] { d * 100.0F / rW + 1.0F - d, d * 100.0F / gW + 1.0F - d, d * 100.0F / bW + 1.0F - d };
        float k = 1.0F / (5.0F * adaptingLuminance + 1.0F);
        float k4 = k * k * k * k;
        float k4F = 1.0F - k4;
        luminanceAdaptation = k4 * adaptingLuminance + 0.1F * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        adaptationRoot = (float) Math.pow(luminanceAdaptation, 0.25);
        backgroundRatio = yFromLstar(backgroundLstar) / whitePoint[1];
        exponentZ = 1.48F + (float) Math.sqrt(backgroundRatio);
        brightnessInduction = 0.725F / (float) Math.pow(backgroundRatio, 0.2);
        chromaticInduction = brightnessInduction;
        this.surround = surround;
        this.chromaticSurround = chromaticSurround;
        float[] rgbW = { rW, gW, bW };
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            float f = (float) Math.pow(luminanceAdaptation * rgbD[i] * rgbW[i] / 100.0, 0.42);
            rgbA[i] = 400.0F * f / (f + 27.13F);
        }
        whiteResponse = (2.0F * rgbA[0] + rgbA[1] + 0.05F * rgbA[2]) * brightnessInduction;
    }

    /** Y (0–100) of an L* above 8. */
    private static float yFromLstar(float lstar) {
        float f = (lstar + 16.0F) / 116.0F;
        return f * f * f * 100.0F;
    }
}
