/*
 * Converts an sRGB colour into CAM16 appearance values and back, and can also build values
 * straight from lightness, chroma and hue. fromInt runs the forward model in fixed stages:
 * linearise the channels, multiply by a matrix to get XYZ, multiply again to get cone responses,
 * apply the viewing-condition gains and compress, then derive hue, lightness, chroma and the UCS
 * coordinates. toArgb runs those stages in reverse for the viewing conditions it is given and
 * passes the XYZ result to XyzConverter. Instances are immutable, because every field is final and
 * set once in the constructor.
 */
package colorspace;

import android.graphics.Color;

import colorconvert.XyzConverter;
import colormath.CamMath;

/**
 * CAM16 colour appearance values of a colour, with conversion from an sRGB int and back.
 */
public final class Cam16 {

    /**
     * Hue angle in degrees; fromInt keeps it within [0, 360).
     */
    public final float hue;

    /**
     * Chroma C; toArgb divides it by sqrt(J/100) to recover alpha, which undoes the last chroma
     * step in fromInt.
     */
    public final float chroma;

    /**
     * CAM16 lightness J; it is exactly 100 when the achromatic response equals the white response
     * of the viewing conditions.
     */
    public final float jLightness;

    /** The CAM16-UCS coordinates J*, a* and b*. */
    public final float jstar;

    /**
     * a* is M' cos(h) and b* is M' sin(h), where M' is the log-compressed colourfulness; both are
     * 0 for an achromatic colour.
     */
    public final float astar;

    public final float bstar;

    /**
     * Stores the values as given, without checking that J, C and h agree with J*, a* and b*.
     */
    public Cam16(float hue, float chroma, float jLightness, float jstar, float astar, float bstar) {
        this.hue = hue;
        this.chroma = chroma;
        this.jLightness = jLightness;
        this.jstar = jstar;
        this.astar = astar;
        this.bstar = bstar;
    }

    /**
     * The alpha bits of argb are ignored: only red, green and blue feed the model, and the
     * conditions are always ViewingConditions.DEFAULT.
     */
    public static Cam16 fromInt(int argb) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        float redL = CamMath.linearized(Color.red(argb));
        float greenL = CamMath.linearized(Color.green(argb));
        float blueL = CamMath.linearized(Color.blue(argb));

        // linear sRGB -> XYZ
        float[][] toXyz = CamMath.SRGB_TO_XYZ;
        float[] xRow = toXyz[0];
        // Each output is the dot product of one matrix row with the linear (r, g, b) vector; the
        // cone-space step below does the same with (x, y, z).
        float x = xRow[2] * blueL + (xRow[1] * greenL + xRow[0] * redL);
        float[] yRow = toXyz[1];
        float y = yRow[2] * blueL + (yRow[1] * greenL + yRow[0] * redL);
        float[] zRow = toXyz[2];
        float z = blueL * zRow[2] + (greenL * zRow[1] + redL * zRow[0]);

        // XYZ -> cone responses
        float[][] toCam = CamMath.XYZ_TO_CAM16RGB;
        float[] rRow = toCam[0];
        float rC = rRow[2] * z + (rRow[1] * y + rRow[0] * x);
        float[] gRow = toCam[1];
        float gC = gRow[2] * z + (gRow[1] * y + gRow[0] * x);
        float[] bRow = toCam[2];
        float bC = z * bRow[2] + (y * bRow[1] + x * bRow[0]);

        // chromatic adaptation
        float[] rgbD = viewingConditions.rgbD;
        // The per-channel gains from the viewing conditions carry out the chromatic adaptation
        // before compression.
        float rD = rgbD[0] * rC;
        float gD = rgbD[1] * gC;
        float bD = rgbD[2] * bC;
        float fl = viewingConditions.luminanceAdaptation;
        // The magnitude is compressed, and signum puts the sign back so negative responses
        // compress symmetrically; for example rAF = 27.13 gives rA = 400 * 27.13 / 54.26 = 200.
        float rAF = (float) Math.pow(Math.abs(rD) * fl / 100.0, 0.42);
        float gAF = (float) Math.pow(Math.abs(gD) * fl / 100.0, 0.42);
        float bAF = (float) Math.pow(Math.abs(bD) * fl / 100.0, 0.42);
        float rA = Math.signum(rD) * 400.0F * rAF / (rAF + 27.13F);
        float gA = Math.signum(gD) * 400.0F * gAF / (gAF + 27.13F);
        float bA = Math.signum(bD) * 400.0F * bAF / (bAF + 27.13F);

        // opponent dimensions
        float redGreen = (float) (gA * -12.0 + rA * 11.0 + bA) / 11.0F;
        float yellowBlue = (float) (rA + gA - bA * 2.0) / 9.0F;
        float gA20 = gA * 20.0F;
        float u = (21.0F * bA + (rA * 20.0F + gA20)) / 20.0F;
        float p2 = (rA * 40.0F + gA20 + bA) / 20.0F;

        // atan2 gives a result in (-180, 180] degrees, so a negative angle is wrapped, for example
        // -90 becomes 270.
        float hue = (float) Math.atan2(yellowBlue, redGreen) * 180.0F / 3.1415927F;
        if (hue < 0.0F) {
            hue += 360.0F;
        } else if (hue >= 360.0F) {
            hue -= 360.0F;
        }
        float hueRadians = 3.1415927F * hue / 180.0F;

        float ac = p2 * viewingConditions.brightnessInduction;
        float aw = viewingConditions.whiteResponse;
        float exponentZ = viewingConditions.exponentZ;
        float surround = viewingConditions.surround;
        // J = 100 * (A / Aw)^(c * z); when ac equals aw the base is 1 and J is 100.
        float j = (float) Math.pow(ac / aw, exponentZ * surround) * 100.0F;

        double huePrime = hue < 20.14 ? 360.0F + hue : hue;
        // t multiplies the eccentricity factor 0.25 * (cos(h' + 2) + 3.8) by the opponent
        // magnitude sqrt(a^2 + b^2) and the surround and induction factors, then divides by u +
        // 0.305.
        float t = (float) (Math.cos(huePrime * 3.141592653589793 / 180.0 + 2.0) + 3.8) * 0.25F * 3846.1538F
                * viewingConditions.chromaticSurround * viewingConditions.chromaticInduction
                * (float) Math.sqrt(yellowBlue * yellowBlue + redGreen * redGreen) / (u + 0.305F);
        // alpha is the background-ratio factor times t^0.9, and chroma is alpha * sqrt(J / 100),
        // so J = 0 gives zero chroma.
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio), 0.73)
                * (float) Math.pow(t, 0.9);
        float chroma = alpha * (float) Math.sqrt(j / 100.0);
        float m = viewingConditions.adaptationRoot * chroma;

        // M' = ln(1 + 0.0228 * M) * 43.85965, and 43.85965 is about 1 / 0.0228; M = 0 gives M' = 0
        // and so a* = b* = 0.
        float mPrime = (float) Math.log(m * 0.0228F + 1.0F) * 43.85965F;
        double hr = hueRadians;
        float astar = mPrime * (float) Math.cos(hr);
        float bstar = mPrime * (float) Math.sin(hr);
        // J* = 1.7 * J / (1 + 0.007 * J); for J = 100 this is 170 / 1.7 = 100.
        return new Cam16(hue, chroma, j, 1.7F * j / (0.007F * j + 1.0F), astar, bstar);
    }

    /**
     * Computes only the UCS coordinates from the given J, C and h under ViewingConditions.DEFAULT;
     * there is no gamut check.
     */
    public static Cam16 fromJch(float jLightness, float chroma, float hue) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        float m = viewingConditions.adaptationRoot * chroma;
        float mPrime = (float) Math.log(m * 0.0228 + 1.0) * 43.85965F;
        double hueRadians = 3.1415927F * hue / 180.0F;
        float astar = mPrime * (float) Math.cos(hueRadians);
        float bstar = mPrime * (float) Math.sin(hueRadians);
        return new Cam16(hue, chroma, jLightness, 1.7F * jLightness / (0.007F * jLightness + 1.0F), astar, bstar);
    }

    /**
     * To undo fromInt or fromJch, pass the conditions they used, ViewingConditions.DEFAULT; other
     * conditions give a different colour for the same J, C and h.
     */
    public final int toArgb(ViewingConditions viewingConditions) {
        float chroma = this.chroma;
        float jLightness = this.jLightness;
        float alpha;
        // Zero chroma or zero lightness forces alpha to 0, which avoids dividing by sqrt(0); t and
        // gamma then become 0 and the result is achromatic.
        if (chroma != 0.0 && jLightness != 0.0) {
            alpha = chroma / (float) Math.sqrt(jLightness / 100.0);
        } else {
            alpha = 0.0F;
        }
        double pow = Math.pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio), 0.73);
        // The exponent 1.1111 is 1 / 0.9 and undoes the t^0.9 step in fromInt.
        float t = (float) Math.pow(alpha / pow, 1.1111111111111112);
        double hueRadians = hue * 3.1415927F / 180.0F;
        float eHue = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25F;
        // Inverts the lightness formula: A = Aw * (J / 100)^(1 / (c * z)).
        float ac = viewingConditions.whiteResponse
                * (float) Math.pow(jLightness / 100.0, 1.0 / viewingConditions.surround / viewingConditions.exponentZ);
        float p1 = eHue * 3846.1538F * viewingConditions.chromaticSurround * viewingConditions.chromaticInduction;
        float p2 = ac / viewingConditions.brightnessInduction;
        float hSin = (float) Math.sin(hueRadians);
        float hCos = (float) Math.cos(hueRadians);
        // gamma is the opponent magnitude solved from t, the hue direction and p2; it is then
        // split into the a and b components along cos and sin of the hue.
        float gamma = (0.305F + p2) * 23.0F * t / (t * 108.0F * hSin + (11.0F * t * hCos + p1 * 23.0F));
        float redGreen = hCos * gamma;
        float yellowBlue = gamma * hSin;
        float p2Scaled = p2 * 460.0F;
        // These three linear equations recover the compressed cone responses from p2 and the
        // opponent values.
        float rA = (288.0F * yellowBlue + (451.0F * redGreen + p2Scaled)) / 1403.0F;
        float gA = (p2Scaled - 891.0F * redGreen - 261.0F * yellowBlue) / 1403.0F;
        float bA = (p2Scaled - redGreen * 220.0F - yellowBlue * 6300.0F) / 1403.0F;

        // undo the response compression
        float rCBase = (float) Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - Math.abs(rA)));
        float flFactor = 100.0F / viewingConditions.luminanceAdaptation;
        float rC = Math.signum(rA) * flFactor * (float) Math.pow(rCBase, 2.380952380952381);
        float gCBase = (float) Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * flFactor * (float) Math.pow(gCBase, 2.380952380952381);
        float bCBase = (float) Math.max(0.0, Math.abs(bA) * 27.13 / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * flFactor * (float) Math.pow(bCBase, 2.380952380952381);

        float[] rgbD = viewingConditions.rgbD;
        // Dividing by the gains undoes the chromatic adaptation before the cone-to-XYZ matrix is
        // applied.
        float rF = rC / rgbD[0];
        float gF = gC / rgbD[1];
        float bF = bC / rgbD[2];

        // cone responses -> XYZ
        float[][] toXyz = CamMath.CAM16RGB_TO_XYZ;
        float[] xRow = toXyz[0];
        float x = xRow[2] * bF + (xRow[1] * gF + xRow[0] * rF);
        float[] yRow = toXyz[1];
        float y = yRow[2] * bF + (yRow[1] * gF + yRow[0] * rF);
        float[] zRow = toXyz[2];
        float z = bF * zRow[2] + (gF * zRow[1] + rF * zRow[0]);
        return XyzConverter.xyzToColor(x, y, z);
    }
}
