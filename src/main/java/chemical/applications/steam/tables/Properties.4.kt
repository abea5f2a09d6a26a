package chemical.applications.steam.tables

import android.app.Activity
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Solves temperature and the other properties for each region from two inputs. Slot n of every
 * array holds the candidate for region n, and slot 0 is never used.
 */
class Properties : Activity(), PurchasesUpdatedListener {

    /**
     * Vapour quality of the two-phase candidate. Both solvers rewrite it on every run.
     */
    private var quality = 0.0
    private val region1 = R1()
    private val region2 = R2()
    private val region3 = R3()
    private val region4 = R4()
    private val region5 = R5()
    private val generalFunctions = GeneralFunctions()
    /**
     * NaN until set. The PV solver reads these as pressure and specific volume, and the PH solver
     * reads them as pressure and enthalpy.
     */
    private var inputValue1 = Double.NaN
    private var inputValue2 = Double.NaN

    private var temperatures = DoubleArray(6) // in K
    private var pressures = DoubleArray(6)
    private var specificVolumes = DoubleArray(6)
    private var densities = DoubleArray(6)
    private var enthalpies = DoubleArray(6)
    private var entropies = DoubleArray(6)
    private var internalEnergies = DoubleArray(6)

    /**
     * Each region is solved on its own for the temperature that reproduces the given pressure and
     * specific volume. A candidate that fails the reproduction check further down is set to NaN.
     */
    private fun solveTemperaturesPV() {
        var T1: Double
        var T2: Double

        // Each region reads only its own slots, so all five receive the same pair of inputs.
        pressures[1] = inputValue1
        specificVolumes[1] = inputValue2
        pressures[2] = inputValue1
        specificVolumes[2] = inputValue2
        pressures[3] = inputValue1
        specificVolumes[3] = inputValue2
        pressures[4] = inputValue1
        specificVolumes[4] = inputValue2
        pressures[5] = inputValue1
        specificVolumes[5] = inputValue2

        // Bisection over the region's temperature bracket supplies a starting point. It stops once
        // solveRatio of the two bounds reaches 0.99999.
        T1 = 273.15
        T2 = 623.15
        var Tm: Double
        do {
            Tm = (T1 + T2) / 2
            if (region1.v1(pressures[1], Tm) - specificVolumes[1] < 0)
                T2 = Tm
            else if (region1.v1(pressures[1], Tm) - specificVolumes[1] > 0)
                T1 = Tm
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        // the secant search starts from the last bisection midpoint
        var TIni = Tm
        // A second point 0.001 K higher gives the secant method its first slope.
        var TFin = TIni + 0.001

        var T: Double
        var iterations = 0
        while (true) {
            // Inside the secant loop T1 and T2 hold residuals, not temperatures.
            T1 = region1.v1(pressures[1], TIni) - specificVolumes[1]
            T2 = region1.v1(pressures[1], TFin) - specificVolumes[1]
            // Equal residuals would make the divisor below zero, so the current point is taken as
            // the answer.
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[1] = TFin
                break
            }
            // Secant step. For example, TIni 300, TFin 300.001 and residuals 2 and 1 give 300.001
            // + 0.001 × 1 / 1 = 300.002.
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            // After 1000 steps the loop stops without writing temperatures[1], so the check
            // further down judges whatever the slot already holds.
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        T1 = 273.15
        T2 = 1073.15
        do {
            Tm = (T1 + T2) / 2
            if (region2.v2(pressures[2], Tm) - specificVolumes[2] < 0)
                T2 = Tm
            else if (region2.v2(pressures[2], Tm) - specificVolumes[2] > 0)
                T1 = Tm
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        TIni = Tm
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region2.v2(pressures[2], TIni) - specificVolumes[2]
            T2 = region2.v2(pressures[2], TFin) - specificVolumes[2]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[2] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        // Region 3 functions take density, so the residual compares p3 at 1/v with the given
        // pressure. The bracket starts from B23T(p) and 623.15, and solveRatio receives the bounds
        // in the opposite order.
        T1 = region2.B23T(pressures[3])
        T2 = 623.15
        do {
            Tm = (T2 + T1) / 2
            if (region3.p3(1 / specificVolumes[3], Tm) - pressures[3] < 0)
                T1 = Tm
            else if (region3.p3(1 / specificVolumes[3], Tm) - pressures[3] > 0)
                T2 = Tm
        } while (generalFunctions.solveRatio(T2, T1) < 0.99999)

        TIni = Tm
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region3.p3(1 / specificVolumes[3], TIni) - pressures[3]
            T2 = region3.p3(1 / specificVolumes[3], TFin) - pressures[3]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[3] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        T1 = region4.Ts4(pressures[4])
        // Quality at the saturation temperature is x = (v − v1)/(v2 − v1). For example, v1 0.001,
        // v2 0.101 and v 0.051 give x = 0.5.
        quality = (specificVolumes[4] - region1.v1(pressures[4], T1)) / (region2.v2(pressures[4], T1) - region1.v1(pressures[4], T1))
        // Outside 0..1 the state is not two-phase, and temperatures[4] is not written here.
        if (quality in 0.0..1.0)
            temperatures[4] = region4.Ts4(pressures[4])

        T1 = 1073.15
        T2 = 2273.15
        do {
            T = (T1 + T2) / 2
            if (region5.v5(pressures[5], T) - specificVolumes[5] < 0)
                T2 = T
            else if (region5.v5(pressures[5], T) - specificVolumes[5] > 0)
                T1 = T
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        TIni = T
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region5.v5(pressures[5], TIni) - specificVolumes[5]
            T2 = region5.v5(pressures[5], TFin) - specificVolumes[5]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[5] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        // A candidate whose recomputed volume fails the 0.99 solveRatio test is marked NaN.
        if (generalFunctions.solveRatio(region1.v1(pressures[1], temperatures[1]), specificVolumes[1]) < 0.99)
            temperatures[1] = Double.NaN
        else if (generalFunctions.solveRatio(region1.v1(pressures[4], temperatures[1]), specificVolumes[4]) > 0.99 && (quality < 0 || quality.toInt() > 1))
            temperatures[4] = Double.NaN

        if (generalFunctions.solveRatio(region2.v2(pressures[2], temperatures[2]), specificVolumes[2]) < 0.99)
            temperatures[2] = Double.NaN
        else if (generalFunctions.solveRatio(region2.v2(pressures[4], temperatures[2]), specificVolumes[4]) > 0.99 && (quality < 0 || quality.toInt() > 1))
            temperatures[4] = Double.NaN

        if (generalFunctions.solveRatio(region3.p3(1 / specificVolumes[3], temperatures[3]), pressures[3]) < 0.99)
            temperatures[3] = Double.NaN

        if (generalFunctions.solveRatio(region5.v5(pressures[5], temperatures[5]), specificVolumes[5]) < 0.99)
            temperatures[5] = Double.NaN

        // Slots marked NaN above still go to isRegion. Properties are filled only for the regions
        // it accepts.
        if (isRegion(1, temperatures[1], pressures[1])) {
            // A specific volume of zero gives an infinite density rather than an error.
            densities[1] = 1 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            entropies[1] = region1.s1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }

        if (isRegion(2, temperatures[2], pressures[2])) {
            densities[2] = 1 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            entropies[2] = region2.s2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

        if (isRegion(3, temperatures[3], pressures[3])) {
            densities[3] = 1 / specificVolumes[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            entropies[3] = region3.s3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

        // Because of the else, a two-phase result takes precedence over region 5. Quality is
        // recomputed from the saturation volumes before ptx fills the state.
        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (specificVolumes[4] - region1.v1(pressures[4], region4.Ts4(pressures[4]))) / (region2.v2(pressures[4], region4.Ts4(pressures[4])) - region1.v1(pressures[4], region4.Ts4(pressures[4])))
            ptx(pressures[4], region4.Ts4(pressures[4]), quality)
        } else if (isRegion(5, temperatures[5], pressures[5])) {
            densities[5] = 1 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            entropies[5] = region5.s5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

    /**
     * This follows the same scheme as solveTemperaturesPV, with enthalpy in place of specific
     * volume. Region 3 starts from backward equations instead of bisection.
     */
    private fun solveTemperaturesPH() {
        var T1: Double
        var T2: Double

        pressures[1] = inputValue1
        enthalpies[1] = inputValue2
        pressures[2] = inputValue1
        enthalpies[2] = inputValue2
        pressures[3] = inputValue1
        enthalpies[3] = inputValue2
        pressures[4] = inputValue1
        enthalpies[4] = inputValue2
        pressures[5] = inputValue1
        enthalpies[5] = inputValue2

        T1 = 273.15
        T2 = 623.15
        var Tm: Double
        do {
            Tm = (T1 + T2) / 2
            if (region1.h1(pressures[1], Tm) - enthalpies[1] < 0)
                T2 = Tm
            else if (region1.h1(pressures[1], Tm) - enthalpies[1] > 0)
                T1 = Tm
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        // the secant search starts from the last bisection midpoint
        var TIni = Tm
        var TFin = TIni + 0.001

        var T: Double
        var iterations = 0
        while (true) {
            T1 = region1.h1(pressures[1], TIni) - enthalpies[1]
            T2 = region1.h1(pressures[1], TFin) - enthalpies[1]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[1] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        T1 = 273.15
        T2 = 1073.15
        do {
            Tm = (T1 + T2) / 2
            if (region2.h2(pressures[2], Tm) - enthalpies[2] < 0)
                T2 = Tm
            else if (region2.h2(pressures[2], Tm) - enthalpies[2] > 0)
                T1 = Tm
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        TIni = Tm
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region2.h2(pressures[2], TIni) - enthalpies[2]
            T2 = region2.h2(pressures[2], TFin) - enthalpies[2]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[2] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        // h3ab(p) splits region 3 into subregions a and b. The chosen backward equations give the
        // specific volume, which stays fixed during the secant search, and the starting
        // temperature.
        if (enthalpies[3] < region3.h3ab(pressures[3])) {
            specificVolumes[3] = region3.v3aph(pressures[3], enthalpies[3])
            TIni = region3.T3aph(pressures[3], enthalpies[3])
        } else {
            specificVolumes[3] = region3.v3bph(pressures[3], enthalpies[3])
            TIni = region3.T3bph(pressures[3], enthalpies[3])
        }
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region3.p3(1 / specificVolumes[3], TIni) - pressures[3]
            T2 = region3.p3(1 / specificVolumes[3], TFin) - pressures[3]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[3] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        T1 = region4.Ts4(pressures[4])
        // Quality from enthalpy is x = (h − h1)/(h2 − h1) at Ts4(p).
        quality = (enthalpies[4] - region1.h1(pressures[4], T1)) / (region2.h2(pressures[4], T1) - region1.h1(pressures[4], T1))
        if (quality in 0.0..1.0)
            temperatures[4] = region4.Ts4(pressures[4])

        T1 = 1073.15
        T2 = 2273.15
        do {
            T = (T1 + T2) / 2
            if (region5.h5(pressures[5], T) - enthalpies[5] < 0)
                T2 = T
            else if (region5.h5(pressures[5], T) - enthalpies[5] > 0)
                T1 = T
        } while (generalFunctions.solveRatio(T1, T2) < 0.99999)

        TIni = T
        TFin = TIni + 0.001

        iterations = 0
        while (true) {
            T1 = region5.h5(pressures[5], TIni) - enthalpies[5]
            T2 = region5.h5(pressures[5], TFin) - enthalpies[5]
            if (T1 == 0.0 && T2 == 0.0 || T1 == T2) {
                temperatures[5] = TFin
                break
            }
            T = TFin - ((TIni - TFin) * T2) / (T1 - T2)
            if (++iterations > 1000) break
            TIni = TFin
            TFin = T
        }

        if (generalFunctions.solveRatio(region1.h1(pressures[1], temperatures[1]), enthalpies[1]) < 0.99)
            temperatures[1] = Double.NaN
        else if (generalFunctions.solveRatio(region1.h1(pressures[4], temperatures[1]), enthalpies[4]) > 0.99 && (quality < 0 || quality.toInt() > 1))
            temperatures[4] = Double.NaN

        if (generalFunctions.solveRatio(region2.h2(pressures[2], temperatures[2]), enthalpies[2]) < 0.99)
            temperatures[2] = Double.NaN
        else if (generalFunctions.solveRatio(region2.h2(pressures[4], temperatures[2]), enthalpies[4]) > 0.99 && (quality < 0 || quality.toInt() > 1))
            temperatures[4] = Double.NaN

        // Region 3 is checked on enthalpy, because its secant search matched pressure rather than
        // enthalpy.
        if (generalFunctions.solveRatio(region3.h3(1 / specificVolumes[3], temperatures[3]), enthalpies[3]) < 0.99)
            temperatures[3] = Double.NaN

        if (generalFunctions.solveRatio(region5.h5(pressures[5], temperatures[5]), enthalpies[5]) < 0.99)
            temperatures[5] = Double.NaN

        if (isRegion(1, temperatures[1], pressures[1])) {
            // Only temperature was solved, so volume and density are recomputed from it.
            // enthalpies[1] keeps the input value.
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1 / specificVolumes[1]
            entropies[1] = region1.s1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }

        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1 / specificVolumes[2]
            entropies[2] = region2.s2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

        // The specific volume here is still the backward-equation value, not one recomputed from
        // the solved temperature.
        if (isRegion(3, temperatures[3], pressures[3])) {
            densities[3] = 1 / specificVolumes[3]
            entropies[3] = region3.s3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (enthalpies[4] - region1.h1(pressures[4], region4.Ts4(pressures[4]))) / (region2.h2(pressures[4], region4.Ts4(pressures[4])) - region1.h1(pressures[4], region4.Ts4(pressures[4])))
            ptx(pressures[4], region4.Ts4(pressures[4]), quality)
        } else if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] = 1 / specificVolumes[5]
            entropies[5] = region5.s5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

}
