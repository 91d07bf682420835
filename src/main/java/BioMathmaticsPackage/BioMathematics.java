/*
 * Converts a loudness factor into a level in dB on a base-2 scale, with a guard for factors that
 * have no logarithm.
 */
package BioMathmaticsPackage;

/**
 * Formulas of hearing: the level in dB of a loudness factor.
 */
public class BioMathematics
{
    // Calculations ===============================================================================

    /**
     * Level of a loudness factor: 1.0 is 0 dB, every doubling of the loudness adds 10 dB
     * (2.0 = +10 dB, 0.5 = -10 dB, 0.25 = -20 dB).
     * @param p_Loudness loudness factor
     * @return (Double) : dB = 10 * log2(loudness), or Double.MIN_VALUE for no level (loudness 0 or less)
     */
    public static Double calculateDB_FromLoudness(double p_Loudness)
    {
        //silence has no level
        if(p_Loudness <= 0.0){return Double.MIN_VALUE;}

        // log2 comes from the change of base ln(x) / ln(2): loudness 8.0 gives 10 * 3 = 30 dB.
        return 10.0 * Math.log(p_Loudness) / Math.log(2.0);
    }
}
