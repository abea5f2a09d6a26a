/*
 * Computes steam properties from pressure and temperature using a dimensionless Gibbs energy made
 * of an ideal sum (n05, J05) and a residual sum (nr5, Ir5, Jr5). Each method turns temperature
 * into tau = 1000/temperature. It then rebuilds the sums or the partial derivatives it needs and
 * scales the result by cR. No method writes any state, so they can be called in any order.
 */
package chemical.applications.steam.tables

import kotlin.math.ln
import kotlin.math.pow

// Steam properties in region 5, derived from a dimensionless Gibbs free energy with ideal and residual parts.
class R5 {
    companion object {
        /**
         * Multiplies every dimensionless result. g5, v5, u5, h5 and w5 also multiply by
         * temperature; s5, cp5 and cv5 do not.
         */
        const val cR = 0.461526
        /**
         * Exponents of tau in the ideal sum, paired by index with n05. The 0.0 entry makes a
         * constant term that drops out of every tau derivative, because J05[i] multiplies it.
         */
        var J05 = doubleArrayOf(0.0, 1.0, -3.0, -2.0, -1.0, 2.0)
        var n05 = doubleArrayOf(-13.179983674201, 6.8540841634434, -0.024805148933466,
            0.36901534980333, -3.1161318213925, -0.32961626538917)
        /**
         * Residual terms are nr5 * p^Ir5 * tau^Jr5, paired by index. These are var arrays in the
         * companion, so a write anywhere changes the results of every instance. Every loop reads
         * indices 0..5, so each array needs at least six entries.
         */
        var Ir5 = doubleArrayOf(1.0, 1.0, 1.0, 2.0, 2.0, 3.0)
        var Jr5 = doubleArrayOf(1.0, 2.0, 3.0, 3.0, 9.0, 7.0)
        var nr5 = doubleArrayOf(0.0015736404855259, 0.00090153761673944, -0.0050270077677648,
            0.0000022440037409485, -0.0000041163275453471, 0.000000037919454822955)
    }

    /**
     * Returns cR * temperature * (ln p + ideal sum + residual sum). pressure must be positive: ln
     * gives -Infinity at zero and NaN below zero. Example: at temperature 1000 and pressure 1, tau
     * is 1 and every power is 1. The sums are then about -9.4274 and -0.00255, so the result is
     * roughly -4352.2.
     */
    fun g5(pressure: Double, temperature: Double): Double {
        val standardTemperature = 1000.0
        // With a scale of 1.0, p equals pressure. Every method repeats these constants, so
        // changing a scale means editing each method.
        val standardPressure = 1.0
        val p = pressure / standardPressure
        // tau rises as temperature falls: 2000 gives 0.5, and 0 gives Infinity.
        val tau = standardTemperature / temperature

        var idealComponent = 0.0
        for (i in 0..5) {
            idealComponent += n05[i] * tau.pow(J05[i])
        }

        var residualComponent = 0.0
        for (r in 0..5) {
            residualComponent += nr5[r] * p.pow(Ir5[r]) * tau.pow(Jr5[r])
        }

        return (ln(p) + idealComponent + residualComponent) * cR * temperature
    }

    /**
     * Uses only the pressure derivative: 1/p from ln p, plus the residual sum of
     * n*I*p^(I-1)*tau^J. The ideal sum has no p dependence. The product is divided by pressure and
     * also by standardTemperature, so 1000.0 acts here as a divisor as well as a temperature
     * scale.
     */
    fun v5(pressure: Double, temperature: Double): Double {
        val standardTemperature = 1000.0
        val standardPressure = 1.0
        val p = pressure / standardPressure
        val tau = standardTemperature / temperature
        // The derivative of ln(p).
        val inversePressure = standardPressure / p

        var residualPartial = 0.0
        for (r in 0..5) {
            residualPartial += nr5[r] * Ir5[r] * p.pow(Ir5[r] - 1) * tau.pow(Jr5[r])
        }
        return p * (inversePressure + residualPartial) * cR * temperature / (pressure * standardTemperature)
    }

    /**
     * Returns cR * temperature * (tau times the full tau derivative, minus p times the pressure
     * derivative built as in v5).
     */
    fun u5(pressure: Double, temperature: Double): Double {
        val standardTemperature = 1000.0
        val standardPressure = 1.0
        val p = pressure / standardPressure
        val tau = standardTemperature / temperature
        val inversePressure = standardPressure / p

        var residualPartial = 0.0
        for (r in 0..5) {
            residualPartial += nr5[r] * Ir5[r] * p.pow(Ir5[r] - 1) * tau.pow(Jr5[r])
        }

        var idealPartial = 0.0
        for (i in 0..5) {
            idealPartial += n05[i] * J05[i] * tau.pow(J05[i] - 1)
        }

        var residualPartial2 = 0.0
        for (r2 in 0..5) {
            residualPartial2 += nr5[r2] * p.pow(Ir5[r2]) * Jr5[r2] * tau.pow(Jr5[r2] - 1)
        }
        return (tau * (idealPartial + residualPartial2) - p * (inversePressure + residualPartial)) * cR * temperature
    }

    /**
     * Returns cR * (tau * dgamma/dtau - gamma). gamma is rebuilt exactly as in g5, so an edit to
     * either sum must be made in both methods.
     */
    fun s5(pressure: Double, temperature: Double): Double {
        val standardTemperature = 1000.0
        val standardPressure = 1.0
        val p = pressure / standardPressure
        val tau = standardTemperature / temperature

        var idealComponent = 0.0
        for (i in 0..5) {
            idealComponent += n05[i] * tau.pow(J05[i])
        }
        val idealComponent1 = ln(p) + idealComponent

        var residualComponent = 0.0
        for (r1 in 0..5) {
            residualComponent += nr5[r1] * p.pow(Ir5[r1]) * tau.pow(Jr5[r1])
        }
        // The full dimensionless Gibbs energy, ideal plus residual.
        val gamma = idealComponent1 + residualComponent

        var idealPartial = 0.0
        for (i2 in 0..5) {
            idealPartial += n05[i2] * J05[i2] * tau.pow(J05[i2] - 1)
        }

        var residualPartial = 0.0
        for (r2 in 0..5) {
            residualPartial +=
                nr5[r2] * p.pow(Ir5[r2]) * Jr5[r2] * tau.pow(Jr5[r2] - 1)
        }

        return cR * (tau * (idealPartial + residualPartial) - gamma)
    }

    /**
     * Returns cR * temperature * tau * dgamma/dtau. Since tau * temperature is 1000, this equals
     * 1000 * cR times the derivative.
     */
    fun h5(pressure: Double, temperature: Double): Double {
        val standardTemperature = 1000.0
        val standardPressure = 1.0
        val p = pressure / standardPressure
        val tau = standardTemperature / temperature

        var idealPartial = 0.0
        for (i in 0..5) {
            idealPartial += n05[i] * J05[i] * tau.pow(J05[i] - 1)
        }

        var residualPartial = 0.0
        for (r in 0..5) {
            residualPartial += nr5[r] * p.pow(Ir5[r]) * Jr5[r] * tau.pow(Jr5[r] - 1)
        }

        return tau * (idealPartial + residualPartial) * cR * temperature
    }

    /**
     * Returns -cR * tau^2 times the second tau derivative. Terms with J equal to 0 or 1 vanish
     * because J*(J-1) is zero.
     */
    fun cp5(pressure: Double, temperature: Double): Double {
        val standardTemperature = 1000.0
        val standardPressure = 1.0
        val p = pressure / standardPressure
        val tau = standardTemperature / temperature

        var idealPartial = 0.0
        for (i in 0..5) {
            idealPartial += n05[i] * J05[i] * (J05[i] - 1) * tau.pow(J05[i] - 2)
        }

        var residualPartial = 0.0
        for (r in 0..5) {
            residualPartial +=
                nr5[r] * p.pow(Ir5[r]) * Jr5[r] * (Jr5[r] - 1) * tau.pow(Jr5[r] - 2)
        }

        return cR * (-tau.pow(2) * (idealPartial + residualPartial))
    }

    /**
     * Starts from the cp5 expression and subtracts (1 + p*g_p - tau*p*g_ptau)^2 / (1 - p^2*g_pp),
     * where every derivative in that fraction is residual only. A zero denominator gives an
     * infinite result.
     */
    fun cv5(pressure: Double, temperature: Double): Double {
        val standardTemperature = 1000.0
        val standardPressure = 1.0
        val p = pressure / standardPressure
        val tau = standardTemperature / temperature

        var idealPartial = 0.0
        for (i in 0..5) {
            idealPartial += n05[i] * J05[i] * (J05[i] - 1) * tau.pow(J05[i] - 2)
        }

        var residualPartial = 0.0
        for (r in 0..5) {
            residualPartial +=
                nr5[r] * p.pow(Ir5[r]) * Jr5[r] * (Jr5[r] - 1) * tau.pow(Jr5[r] - 2)
        }

        var residualPartial2 = 0.0
        for (r2 in 0..5) {
            residualPartial2 +=
                nr5[r2] * Ir5[r2] * p.pow(Ir5[r2] - 1) * tau.pow(Jr5[r2])
        }

        var residualPartial4 = 0.0
        for (r3 in 0..5) {
            residualPartial4 +=
                nr5[r3] * Ir5[r3] * p.pow(Ir5[r3] - 1) * Jr5[r3] * tau.pow(Jr5[r3] - 1)
        }

        // Second pressure derivative. The Ir5 entries equal to 1 give zero, so only indices 3 to 5
        // contribute.
        var residualPartial6 = 0.0
        for (r4 in 0..5) {
            residualPartial6 +=
                nr5[r4] * Ir5[r4] * (Ir5[r4] - 1) * p.pow(Ir5[r4] - 2) * tau.pow(Jr5[r4])
        }

        val denominator = standardPressure - p.pow(2) * residualPartial6
        val numerator = (standardPressure + p * residualPartial2 - tau * p * residualPartial4).pow(2)

        return cR * (-tau.pow(2) * (idealPartial + residualPartial) - numerator / denominator)
    }

    /**
     * Builds numerator/denominator, multiplies by cR * temperature * 1000, and takes the square
     * root. A negative product gives NaN.
     */
    fun w5(pressure: Double, temperature: Double): Double {
        val standardTemperature = 1000.0
        val standardPressure = 1.0
        val p = pressure / standardPressure
        val tau = standardTemperature / temperature

        var residualPartial = 0.0
        for (r1 in 0..5) {
            residualPartial +=
                nr5[r1] * Ir5[r1] * p.pow(Ir5[r1] - 1) * tau.pow(Jr5[r1])
        }

        var residualPartial1 = 0.0
        for (r2 in 0..5) {
            residualPartial1 +=
                nr5[r2] * Ir5[r2] * (Ir5[r2] - 1) * p.pow(Ir5[r2] - 2) * tau.pow(Jr5[r2])
        }
        // Expanded form of (1 + p*residualPartial)^2.
        val numerator = standardPressure + 2 * p * residualPartial + p.pow(2) * residualPartial.pow(2)

        var residualPartial2 = 0.0
        for (r3 in 0..5) {
            residualPartial2 +=
                nr5[r3] * Ir5[r3] * p.pow(Ir5[r3] - 1) * Jr5[r3] * tau.pow(Jr5[r3] - 1)
        }

        var idealPartial = 0.0
        for (i in 0..5) {
            idealPartial += n05[i] * J05[i] * (J05[i] - 1) * tau.pow(J05[i] - 2)
        }

        var residualPartial4 = 0.0
        for (r5 in 0..5) {
            residualPartial4 +=
                nr5[r5] * p.pow(Ir5[r5]) * Jr5[r5] * (Jr5[r5] - 1) * tau.pow(Jr5[r5] - 2)
        }
        // tau^2*(idealPartial + residualPartial4) equals cp5 divided by -cR. Adding this fraction
        // therefore subtracts the squared term times cR over cp5.
        val denominator =
            standardPressure - p.pow(2) * residualPartial1 + (standardPressure + p * residualPartial - tau * p * residualPartial2).pow(2) / (tau.pow(2) * (idealPartial + residualPartial4))

        return (numerator / denominator * cR * temperature * standardTemperature).pow(0.5)
    }
}
