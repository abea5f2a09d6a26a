/*
 * Evaluates region 2 steam properties from a dimensionless Gibbs free energy made of an ideal-gas
 * part (n02, J02) and a residual part (nr2, Ir2, Jr2). Each property method reduces pressure to pi
 * = p/1 MPa and temperature to tau = 540/t on its own. It then sums the partial derivatives it
 * needs from both parts and combines them. No method calls another, so they can be called in any
 * order. B23p and B23T give the region 2–3 boundary from the quadratic in nb2. All coefficients
 * sit in the companion object and are shared by every instance.
 */
package chemical.applications.steam.tables

import kotlin.math.ln
import kotlin.math.pow

class R2{

    companion object{
        /**
         * Gas constant in kJ/(kg·K); dimensionless results times R*t give kJ/kg, and times R give
         * kJ/(kg·K).
         */
        const val R: Double = 461.526E-3

        /**
         * Indices 0–2 form the quadratic p(T) used by B23p; indices 3 and 4, with index 2, give
         * its inverse in B23T. Being var, a reassignment here changes results for every instance.
         */
        var nb2 = listOf(348.05185628969,-1.1671859879975,1.0192970039326E-3,572.54459862746,13.91883977887).toDoubleArray()

        /**
         * Ideal-gas exponents paired by index with n02; the 0..8 loops assume exactly nine entries
         * in both arrays.
         */
        var J02 = listOf(0.0,1.0,-5.0,-4.0,-3.0,-2.0,-1.0,2.0,3.0).toDoubleArray()

        var n02 = listOf(-9.6927686500217,10.086655968018,
            -0.005608791128302,0.071452738081455,-0.40710498223928,1.4240819171444,
            -4.383951131945,-0.28408632460772,0.021268463753307).toDoubleArray()

        /**
         * Pressure exponents for the 43 residual terms, paired by index with Jr2 and nr2; every
         * 0..42 loop assumes all three arrays keep this length.
         */
        var Ir2 = listOf(1.0,1.0,1.0,1.0,1.0,2.0,2.0,2.0,2.0,2.0,3.0,3.0,3.0,3.0,3.0,
            4.0,4.0,4.0,5.0,6.0,6.0,6.0,7.0,7.0,7.0,8.0,8.0,9.0,10.0,10.0,10.0,16.0,
            16.0,18.0,20.0,20.0,20.0,21.0,22.0,23.0,24.0,24.0,24.0).toDoubleArray()

        var Jr2 = listOf(0.0,1.0,2.0,3.0,6.0,1.0,2.0,4.0,7.0,36.0,0.0,1.0,3.0,6.0,35.0,1.0,2.0,3.0,
            7.0,3.0,16.0,35.0,0.0,11.0,25.0,8.0,36.0,13.0,4.0,10.0,14.0,29.0,
            50.0,57.0,20.0,35.0,48.0,21.0,53.0,39.0,26.0,40.0,58.0).toDoubleArray()

        var nr2 = listOf(-1.7731742473213E-3,-0.017834862292358,-0.045996013696365,-0.057581259083432,
            -0.05032527872793,-3.3032641670203E-5,-1.8948987516315E-4,-3.9392777243355E-3,-0.043797295650573,
            -2.6674547914087E-5,2.0481737692309E-8,4.3870667284435E-7,-3.227767723857E-5,-1.5033924542148E-3,
            -0.040668253562649,-7.8847309559367E-10,1.2790717852285E-8,4.8225372718507E-7,2.2922076337661E-6,
            -1.6714766451061E-11,-2.1171472321355E-3,-23.895741934104,-5.905956432427E-18,-1.2621808899101E-6,
            -0.038946842435739,1.1256211360459E-11,-8.2311340897998,1.9809712802088E-8,1.0406965210174E-19,
            -1.0234747095929E-13,-1.0018179379511E-9,-8.0882908646985E-11,0.10693031879409,-0.33662250574171,
            8.9185845355421E-25,3.0629316876232E-13,-4.2002467698208E-6,-5.9056029685639E-26,
            3.7826947613457E-6,-1.2768608934681E-15,7.3087610595061E-29,5.5414715350778E-17,
            -9.436970724121E-7).toDoubleArray()

        /**
         * A second coefficient set with the same ideal-gas exponents, a different first two n
         * values and 13 residual terms.
         */
        var J0mvr2 = listOf(0.0,1.0,-5.0,-4.0,-3.0,-2.0,-1.0,2.0,3.0).toDoubleArray()

        var n0mvr2 = listOf(-9.6937268393049,10.087275970006,-0.005608791128302,0.071452738081455,-0.40710498223928,
            1.4240819171444,-4.383951131945,-0.28408632460772,0.021268463753307).toDoubleArray()

        var Irmvr2 = listOf(1.0,1.0,1.0,1.0,2.0,2.0,2.0,3.0,3.0,4.0,4.0,5.0,5.0).toDoubleArray()

        var Jrmvr2 = listOf(0.0,2.0,5.0,11.0,1.0,7.0,16.0,4.0,16.0,7.0,10.0,9.0,10.0).toDoubleArray()

        var nrmvr2 = listOf(-7.3362260186506E-3,-0.088223831943146,-0.072334555213245,-4.0813178534455E-3,
            2.0097803380207E-3,-0.053045921898642,-7.619040908697E-3,-6.3498037657313E-3,-0.086043093028588,
            7.532158152277E-3,-7.9238375446139E-3,-2.2888160778447E-4,-2.645650148281E-3).toDoubleArray()
    }



    /**
     * B23p gives the pressure on the boundary between regions 2 and 3
     * Parameters:
     * t: Temperature (K)
     *
     * Return:
     * p: Pressure (MPa)
     */
    fun B23p(t: Double): Double{
        // Example: t = 623.15 gives 348.052 - 727.332 + 395.809, about 16.53 MPa.
        val theta = (t / 1.0)
        return nb2[0] + nb2[1] * theta + nb2[2] * theta.pow(2.0)
    }

    /**
     * B23T gives the temperature on the boundary between regions 2 and 3
     * Parameters:
     * p: Pressure (MPa)
     *
     * Return:
     * t: Temperature (K)
     */
    fun B23T(p: Double): Double{
        // Takes the positive square root, so it returns the T of the quadratic's upper branch; p
        // below nb2[4] makes the radicand negative and yields NaN.
        return nb2[3] + ((p / 1.0 - nb2[4]) / nb2[2]).pow(0.5)
    }

    /**
     * Returns specific Gibbs energy in kJ/kg as the dimensionless sum times R*t.
     */
    fun g2(p: Double, t: Double): Double{
        val tau: Double = 540 / t
        val pi: Double = p / 1.0
        var gR2 = 0.0
        for(j in 0.. 8){
            gR2 += n02[j] * tau.pow(J02[j])
        }
        // Pressure term of the ideal-gas part; p must be positive, since p = 0 gives negative
        // infinity.
        gR2 += ln(pi)

        for(k in 0..42){
            gR2 += nr2[k] * pi.pow(Ir2[k]) * (tau - 0.5).pow(Jr2[k])
        }
        return gR2 * R * t
    }

    /**
     * Specific volume in m³/kg: pi*(1/pi + gpi) equals 1 + pi*gpi, and dividing kJ/(kg·MPa) by
     * 1000 gives m³/kg.
     */
    fun v2(p: Double, t: Double): Double{
        val tau: Double = 540 / t
        val pi: Double = p / 1.0
        var gpiR2: Double = 0.0
        for(k in 0.. 42){
            // For terms with Ir2 = 1 the power becomes pi^0 = 1, so those terms do not depend on
            // pressure.
            gpiR2 += nr2[k] * Ir2[k] * pi.pow(Ir2[k]-1) * (tau - 0.5).pow(Jr2[k])
        }
        return (1/pi + gpiR2) * pi * R * t / (1000 * p)
    }


    /**
     * Internal energy in kJ/kg from u/(R t) = tau*g_tau - pi*g_pi, which needs both the tau
     * derivatives and the pi derivative.
     */
    fun u2(p: Double, t: Double): Double{
        val tau = 540 / t
        val pi = p / 1.0
        var pigpiR: Double = 0.0
        var tau0g0: Double = 0.0
        var tautaugr: Double = 0.0

        for(k in 0..42){
            pigpiR += nr2[k] * Ir2[k] * pi.pow(Ir2[k]-1) * (tau - 0.5).pow(Jr2[k])
        }

        for(j in 0..8){
            tau0g0 += n02[j] * J02[j] * tau.pow(J02[j]-1)
        }

        for(k in 0..42){
            tautaugr += nr2[k] * pi.pow(Ir2[k]) * Jr2[k] * (tau - 0.5).pow(Jr2[k]-1)
        }
        // pi*(1/pi + pigpiR) collapses to 1 + pi*pigpiR, the ideal and residual pressure
        // derivatives scaled by pi.
        return (tau * (tau0g0 + tautaugr) - pi * (1/pi + pigpiR)) * R * t
    }

    /**
     * Entropy in kJ/(kg·K) from s/R = tau*g_tau - g. The g sum is rebuilt here exactly as in g2.
     */
    fun s2(p: Double, t: Double): Double{
        val tau = 540 / t
        val pi = p / 1.0
        var gs0: Double = 0.0
        var grs0: Double = 0.0
        var gts0: Double = 0.0
        var grts0: Double = 0.0

        for(j in 0..8){
            gs0 += n02[j] * tau.pow(J02[j])
        }

        gs0 += ln(pi)

        for(k in 0..42){
            grs0 += nr2[k] * pi.pow(Ir2[k]) * (tau - 0.5).pow(Jr2[k])
        }

        for(j in 0..8){
            gts0 += n02[j] * J02[j] * tau.pow(J02[j]-1)
        }

        for(k in 0..42){
            grts0 += nr2[k] * pi.pow(Ir2[k]) * Jr2[k] * (tau - 0.5).pow(Jr2[k]-1)
        }

        return (tau * (gts0 + grts0) - (gs0 + grs0)) * R
    }

    /**
     * Enthalpy in kJ/kg from h/(R t) = tau*g_tau. Only tau derivatives are needed, because the
     * ln(pi) term has no tau dependence.
     */
    fun h2(p: Double, t: Double): Double{
        val tau = 540 / t
        val pi = p / 1.0
        var gts0: Double = 0.0
        var grts0: Double = 0.0

        for(j in 0..8){
            gts0 += n02[j] * J02[j] * tau.pow(J02[j]-1)
        }

        for(k in 0..42){
            grts0 += nr2[k] * pi.pow(Ir2[k]) * Jr2[k] * (tau - 0.5).pow(Jr2[k]-1)
        }

        return (tau * (gts0 + grts0)) * R * t
    }

    /**
     * Isobaric heat capacity in kJ/(kg·K) from cp/R = -tau²·g_tautau.
     */
    fun cp2(p: Double, t: Double): Double{
        val tau = 540 / t
        val pi = p / 1.0
        var gtt0: Double = 0.0
        var grtt0: Double = 0.0

        for(j in 0..8){
            // Terms with J02 equal to 0 or 1 contribute nothing, because J*(J-1) is zero.
            gtt0 += n02[j] * J02[j] * (J02[j]-1) * tau.pow(J02[j]-2)
        }

        for(k in 0..42){
            grtt0 += nr2[k] * pi.pow(Ir2[k]) * Jr2[k] *
                    (Jr2[k]-1) * (tau - 0.5).pow(Jr2[k]-2)
        }
        return - tau.pow(2.0) * (gtt0 + grtt0) * R
    }

    /**
     * Isochoric heat capacity. It is the cp expression minus a correction built from the first and
     * second pressure derivatives and the mixed derivative.
     */
    fun cv2(p: Double, t: Double): Double{
        val tau = 540 / t
        val pi = p / 1.0
        var gtt0: Double = 0.0
        var grtt0: Double = 0.0
        var grp0: Double = 0.0
        var grrp0: Double = 0.0
        var grtrp0: Double = 0.0


        for(j in 0..8){
            gtt0 += n02[j] * J02[j] * (J02[j]-1) * tau.pow(J02[j]-2)
        }

        for(k in 0..42){
            grtt0 += nr2[k] * pi.pow(Ir2[k]) * Jr2[k] * (Jr2[k]-1) *
                     (tau - 0.5).pow(Jr2[k]-2)
        }

        for(k in 0..42){
            grp0 += nr2[k] * Ir2[k] * pi.pow(Ir2[k]-1) *
                    (tau - 0.5).pow(Jr2[k])
        }

        for(k in 0..42){
            grrp0 += nr2[k] * Ir2[k] * (Ir2[k]-1) *
                     pi.pow(Ir2[k]-2) * (tau - 0.5).pow(Jr2[k])
        }

        for(k in 0..42){
            grtrp0 += nr2[k] * Ir2[k] * pi.pow(Ir2[k]-1) * Jr2[k] *
                    (tau - 0.5).pow(Jr2[k]-1)
        }

        // The correction term becomes infinite where 1 - pi²·grrp0 reaches zero.
        return (-tau.pow(2.0) * (gtt0 + grtt0) -
                ((1 + pi * grp0 - tau * pi * grtrp0).pow(2.0) /
                        (1 - pi.pow(2.0) * grrp0))) * R
    }

    /**
     * Speed of sound in m/s; multiplying R*t by 1000 turns kJ into J before the square root.
     */
    fun w2(p: Double, t: Double): Double{
        val tau = 540 / t
        val pi = p / 1.0
        var grp0: Double = 0.0
        var grrp0: Double = 0.0
        var gtt0: Double = 0.0
        var grtt0: Double = 0.0
        var grtrp0: Double = 0.0

        for(k in 0..42){
            grp0 += nr2[k] * Ir2[k] * pi.pow(Ir2[k]-1) *
                    (tau - 0.5).pow(Jr2[k])
        }

        for(k in 0..42){
            grrp0 += nr2[k] * Ir2[k] * (Ir2[k]-1) *
                     pi.pow(Ir2[k]-2) * (tau - 0.5).pow(Jr2[k])
        }

        for(j in 0..8){
            gtt0 += n02[j] * J02[j] * (J02[j]-1) * tau.pow(J02[j]-2)
        }

        for(k in 0..42){
            grtt0 += nr2[k] * pi.pow(Ir2[k]) * Jr2[k] * (Jr2[k]-1) *
                     (tau - 0.5).pow(Jr2[k]-2)
        }

        for(k in 0..42){
            grtrp0 += nr2[k] * Ir2[k] * pi.pow(Ir2[k]-1) * Jr2[k] *
                    (tau - 0.5).pow(Jr2[k]-1)
        }
        // Numerator 1 + 2*pi*grp0 + (pi*grp0)². The square root returns NaN if the combined
        // denominator makes the radicand negative.
        return ((2 * pi * grp0 + 1 + pi.pow(2.0) * grp0.pow(2.0)) /
                (1 - pi.pow(2.0) * grrp0 + (1 + pi * grp0 - pi * tau * grtrp0).pow(2.0) /
                        (tau.pow(2.0) * (gtt0 + grtt0))) * R * t * 1000).pow(0.5)
    }
}
