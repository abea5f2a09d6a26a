package chemical.applications.steam.tables

import android.app.Activity
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Solves the IAPWS-IF97 backward problem for a given pressure plus entropy or internal energy.
 * Each region 1 to 5 is solved on its own into its matching array slot, and isRegion then picks
 * the slots whose results are kept.
 */
class Properties : Activity(), PurchasesUpdatedListener {
    private var quality: Double = 0.0
    private val region1: R1 = R1()
    private val region2: R2 = R2()
    private val region3: R3 = R3()
    private val region4: R4 = R4()
    private val region5: R5 = R5()
    private val generalFunctions: GeneralFunctions = GeneralFunctions()
    private var inputValue1: Double = Double.NaN
    private var inputValue2: Double = Double.NaN
    /**
     * The arrays are indexed by region number, so slot 0 is never used and slots 1 to 5 hold the
     * candidate state assuming that region.
     */
    private var temperatures: DoubleArray = DoubleArray(6) // in Kelvin
    private var pressures: DoubleArray = DoubleArray(6) // in MPa
    private var specificVolumes: DoubleArray= DoubleArray(6) // in m^3/kg
    private var densities: DoubleArray = DoubleArray(6) // in kg/m^3
    private var enthalpies: DoubleArray = DoubleArray(6) // in kJ/kg
    private var entropies: DoubleArray = DoubleArray(6) // in kJ/(kg*K)
    private var internalEnergies: DoubleArray = DoubleArray(6) // in kJ/kg
    private val boundary3abEntropy: Double // entropy boundary between region 3a and 3b

    private fun solveByPressureEntropy() {
        // The same input pair is copied into every region slot so each region's solve reads only
        // its own slot and cannot disturb another's result.
        pressures[1] = inputValue1 // pressure
        entropies[1] = inputValue2 // entropy
        pressures[2] = inputValue1
        entropies[2] = inputValue2
        pressures[3] = inputValue1
        entropies[3] = inputValue2
        pressures[4] = inputValue1
        entropies[4] = inputValue2
        pressures[5] = inputValue1
        entropies[5] = inputValue2
        // Temperature bracket in K for the region 1 bisection, 273.15 to 623.15. Regions 2 and 5
        // use 273.15 to 1073.15 and 1073.15 to 2273.15.
        var left: Double = 273.15
        var right: Double = 623.15
        var median: Double = 0.0
        // solve T1(ps)
        do {
            // Bisection only gives a coarse start point. It stops once solveRatio of the bracket
            // ends reaches 0.99999, and the secant loop below refines from there.
            median = (left + right) / 2.0
            if ((region1.s1(pressures[1], median) - entropies[1]) < 0.0) left = median
            else if ((region1.s1(pressures[1], median) - entropies[1]) > 0.0) right = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        // Despite the names, these hold temperature guesses in K. The second one is offset by
        // 0.001 K so the first secant step has two distinct points.
        var lastEntropy: Double = median
        var nextEntropy: Double = median + 0.001
        var tempEntropy: Double =  0.0
        var iterator: Int = 0
        do {
            val valueOne : Double = region1.s1(pressures[1], lastEntropy) - entropies[1]
            val valueTwo: Double = region1.s1(pressures[1], nextEntropy) - entropies[1]
            // Equal residuals would make the secant denominator zero, so the loop stops and keeps
            // the newest guess.
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[1] = nextEntropy
                break
            } else if (valueOne == valueTwo) {
                temperatures[1] = nextEntropy
                break
            } else {
                // Secant step. With guesses 500 and 500.001 and residuals 2 and 1, this gives
                // 500.001 + 0.001 * 1 / 1 = 500.002.
                tempEntropy = nextEntropy - (lastEntropy - nextEntropy) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                // After 1000 steps the loop gives up without writing temperatures[1], so the slot
                // keeps its previous value and is left to the final check.
                if (iterator > 1000) {
                    break
                }
                lastEntropy = nextEntropy
                nextEntropy = tempEntropy
            }
        }
        while (true)
        // solve T2(ps)
        left = 273.15
        right = 1073.15
        do {
            median = (left + right) / 2.0
            if ((region2.s2(pressures[2], median) - entropies[2]) < 0.0) left = median
            else if ((region2.s2(pressures[2], median) - entropies[2]) > 0.0) right = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        lastEntropy = median
        nextEntropy = median + 0.001
        tempEntropy = 0.0
        iterator = 0
        do {
            val valueOne = region2.s2(pressures[2], lastEntropy) - entropies[2]
            val valueTwo = region2.s2(pressures[2], nextEntropy) - entropies[2]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[2] = nextEntropy
                break
            } else if (valueOne == valueTwo) {
                temperatures[2] = nextEntropy
                break
            } else {
                tempEntropy = nextEntropy - (lastEntropy - nextEntropy) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastEntropy = nextEntropy
                nextEntropy = tempEntropy
            }
        }
        while (true)
        // solve T3(p)
        // determine rho3ab
        if (entropies[3] < boundary3abEntropy) {
            specificVolumes[3] = region3.v3aps(pressures[3], entropies[3]) // assunme region 3a
        } else {
            specificVolumes[3] = region3.v3bps(pressures[3], entropies[3]) // assunme region 3b
        }
        // determine T3ab
        var lastTemp: Double = 0.0
        var nextTemp: Double = 0.0
        // Region 3 uses the backward T(p,s) of sub-region 3a or 3b as the start point. The density
        // is fixed from the matching backward v(p,s) above.
        if (entropies[3] < boundary3abEntropy) {
            lastTemp = region3.T3aps(pressures[3], entropies[3]) // assume region 3a
        } else {
            lastTemp = region3.T3bps(pressures[3], entropies[3]) // assume region 3b
        }
        nextTemp = lastTemp + 0.001
        var tempTemp: Double = 0.0
        iterator = 0
        do {
            // The residual is the pressure error of p3(rho, T) at that fixed density, so only
            // temperature is iterated here.
            val valueOne: Double = region3.p3(1.0/specificVolumes[3], lastTemp) - pressures[3]
            val valueTwo: Double = region3.p3(1.0/specificVolumes[3], nextTemp) - pressures[3]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[3] = nextTemp
                break
            } else if (valueOne == valueTwo) {
                temperatures[3] = nextTemp
                break
            } else {
                tempTemp = nextTemp - (lastTemp - nextTemp) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastTemp = nextTemp
                nextTemp = tempTemp
            }
        }
        while (true)
        // solve T4(p)
        quality = (entropies[4] - region1.s1(pressures[4], region4.Ts4(pressures[4]))) /
                (region2.s2(pressures[4], region4.Ts4(pressures[4]))
                        - region1.s1(pressures[4], region4.Ts4(pressures[4])))
        // The quality is (s - s') / (s'' - s'), with s' from region 1 and s'' from region 2 at the
        // saturation temperature Ts4(p). For example, s' = 1.0, s'' = 5.0 and s = 2.0 give 0.25.
        // The two-phase temperature is set only when the quality lies in [0, 1]. A NaN quality
        // fails both comparisons.
        if (0.0 <= quality && quality <= 1.0) {
            temperatures[4] = region4.Ts4(pressures[4])
        }
        // solve T5(ps)
        left = 1073.15
        right = 2273.15
        do {
            median = (left + right) / 2.0
            if ((region5.s5(pressures[5], median) - entropies[5]) < 0.0) left = median
            else if ((region5.s5(pressures[5], median) - entropies[5]) > 0.0) right = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        lastEntropy = median
        nextEntropy = median + 0.001
        tempEntropy = 0.0
        iterator = 0
        do {
            val valueOne = region5.s5(pressures[5], lastEntropy) - entropies[5]
            val valueTwo = region5.s5(pressures[5], nextEntropy) - entropies[5]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[5] = nextEntropy
                break
            } else if (valueOne == valueTwo) {
                temperatures[5] =  nextEntropy
                break
            } else {
                tempEntropy = nextEntropy - (lastEntropy - nextEntropy) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastEntropy = nextEntropy
                nextEntropy = tempEntropy
            }
        }
        while (true)
        // final check and determine wrong values
        if (generalFunctions.solveRatio(region1.s1(pressures[1], temperatures[1]), entropies[1]) < 0.99)
            // A region whose recomputed entropy misses the input by the 0.99 solveRatio threshold
            // is marked NaN, so isRegion can drop it.
            temperatures[1] = Double.NaN
        else if ((generalFunctions.solveRatio(region1.s1(pressures[4], temperatures[1]), entropies[4]) > 0.99))
            if (quality < 0.0 || quality.toInt() > 1)
                temperatures[4] = Double.NaN
        if (generalFunctions.solveRatio(region2.s2(pressures[2], temperatures[2]), entropies[2]) < 0.99)
            temperatures[2] = Double.NaN
        else if ((generalFunctions.solveRatio(region2.s2(pressures[4], temperatures[2]), entropies[4]) > 0.99))
            if (quality < 0.0 || quality.toInt() > 1)
                temperatures[4] = Double.NaN
        if (generalFunctions.solveRatio(region3.s3(1.0/specificVolumes[3], temperatures[3]), entropies[3]) < 0.99)
            temperatures[3] = Double.NaN
        if (generalFunctions.solveRatio(region5.s5(pressures[5], temperatures[5]), entropies[5]) < 0.99)
            temperatures[5] = Double.NaN
        // calculate rest
        if (isRegion(1, temperatures[1], pressures[1])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1.0 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }
        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1.0 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }
        if (isRegion(3, temperatures[3], pressures[3])) {
            // Region 3 takes its density from the backward specific volume, not from a forward
            // v(p,T).
            densities[3] = 1.0 / specificVolumes[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }
        // The quality is recomputed here because the final check can change temperatures[4] but
        // not the quality itself.
        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (entropies[4] - region1.s1(pressures[4], region4.Ts4(pressures[4]))) /
                    (region2.s2(pressures[4], region4.Ts4(pressures[4]))
                            - region1.s1(pressures[4], region4.Ts4(pressures[4])))
            ptx(pressures[4], region4.Ts4(pressures[4]), quality)
            // A two-phase result ends the solve, so the region 5 properties are never computed
            // after a region 4 match.
            return
        }
        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] =  1.0 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

    /**
     * Same structure as the pressure and entropy solve, but with internal energy as the second
     * input. Entropies are computed at the end instead of internal energies.
     */
    private fun solveByPressureEnergy() {
        pressures[1] = inputValue1 // pressure
        internalEnergies[1] = inputValue2 // internal energy
        pressures[2] = inputValue1
        internalEnergies[2] = inputValue2
        pressures[3] = inputValue1
        internalEnergies[3] = inputValue2
        pressures[4] = inputValue1
        internalEnergies[4] = inputValue2
        pressures[5] = inputValue1
        internalEnergies[5] = inputValue2
        var left: Double = 273.15
        var right: Double = 623.15
        var median: Double = 0.0
        // solve T1(pu)
        do {
            median = (left + right) / 2.0
            if ((region1.u1(pressures[1], median) - internalEnergies[1]) < 0.0) right = median
            else if ((region1.u1(pressures[1], median) - internalEnergies[1]) > 0.0) left = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        var lastEnergy: Double = median
        var nextEnergy: Double = median + 0.001
        var tempEnergy: Double =  0.0
        var iterator: Int = 0
        do {
            val valueOne : Double = region1.u1(pressures[1], lastEnergy) - internalEnergies[1]
            val valueTwo: Double = region1.u1(pressures[1], nextEnergy) - internalEnergies[1]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[1] = nextEnergy
                break
            } else if (valueOne == valueTwo) {
                temperatures[1] = nextEnergy
                break
            } else {
                tempEnergy = nextEnergy - (lastEnergy - nextEnergy) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastEnergy = nextEnergy
                nextEnergy = tempEnergy
            }
        }
        while (true)
        // solve T2(pu)
        left = 273.15
        right = 1073.15
        do {
            median = (left + right) / 2.0
            if ((region2.u2(pressures[2], median) - internalEnergies[2]) < 0.0) right = median
            else if ((region2.u2(pressures[2], median) - internalEnergies[2]) > 0.0) left = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        lastEnergy = median
        nextEnergy = median + 0.001
        tempEnergy = 0.0
        iterator = 0
        do {
            val valueOne = region2.u2(pressures[2], lastEnergy) - internalEnergies[2]
            val valueTwo = region2.u2(pressures[2], nextEnergy) - internalEnergies[2]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[2] = nextEnergy
                break
            } else if (valueOne == valueTwo) {
                temperatures[2] = nextEnergy
                break
            } else {
                tempEnergy = nextEnergy - (lastEnergy - nextEnergy) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastEnergy = nextEnergy
                nextEnergy = tempEnergy
            }
        }
        while (true)
        // solve T3(pu)
        var left3ab: Double = 1670.9
        // The region 3 backward equations take enthalpy, so enthalpy is solved first. The bracket
        // runs from 1670.9 up to the 3a/3b boundary enthalpy h3ab(p) for 3a. The 3b bracket runs
        // from h3ab(p) up to 2563.6.
        var right3ab: Double = region3.h3ab(pressures[3])
        var median3ab: Double = 0.0
        var left3cd: Double = region3.h3ab(pressures[3])
        var right3cd: Double = 2563.6
        var median3cd: Double = 0.0
        // determine median3ab
        do {
            median3ab = (left3ab + right3ab) / 2.0
            // The residual is u + p*v - h. Pressure in MPa times 1000 gives kPa, and kPa times
            // m^3/kg gives kJ/kg to match u and h. For example, 25 MPa and 0.002 m^3/kg add 25 *
            // 1000 * 0.002 = 50 kJ/kg.
            if ((internalEnergies[3] + pressures[3] * 1000.0 * region3.v3aph(pressures[3], median3ab) - median3ab) < 0.0)
                right3ab = median3ab
            else if ((internalEnergies[3] + pressures[3] * 1000.0* region3.v3aph(pressures[3], median3ab) - median3ab) > 0.0)
                left3ab = median3ab
        } while (generalFunctions.solveRatio(left3ab, right3ab) < 0.99999)
        lastEnergy = median3ab
        nextEnergy = median3ab + 0.001
        tempEnergy = 0.0
        iterator = 0
        do {
            val valueOne  = internalEnergies[3] + pressures[3] * 1000.0 * region3.v3aph(pressures[3], lastEnergy) - lastEnergy
            val valueTwo = internalEnergies[3] + pressures[3] * 1000.0 * region3.v3aph(pressures[3], nextEnergy) - nextEnergy
            if (valueOne == 0.0 && valueTwo == 0.0) {
                median3ab = nextEnergy
                break
            } else if (valueOne == valueTwo) {
                median3ab = nextEnergy
                break
            } else {
                tempEnergy = nextEnergy - (lastEnergy - nextEnergy) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    // A failed 3a enthalpy solve sets the result to 0.0. The 3b solve below does
                    // the same with median3cd.
                    median3ab = 0.0
                    break
                }
                lastEnergy = nextEnergy
                nextEnergy = tempEnergy
            }
        }
        while (true)
        // determine median3cd
        do {
            median3cd = (left3cd + right3cd) / 2.0
            if ((internalEnergies[3] + pressures[3] * 1000.0 * region3.v3bph(pressures[3], median3cd) - median3cd) < 0.0)
                right3cd = median3cd
            else if ((internalEnergies[3] + pressures[3] * 1000.0* region3.v3bph(pressures[3], median3cd) - median3cd) > 0.0)
                left3cd = median3cd
        } while (generalFunctions.solveRatio(left3cd, right3cd) < 0.99999)
        lastEnergy = median3cd
        tempEnergy = median3cd
        nextEnergy = median3cd + 0.001
        iterator = 0
        do {
            val valueOne  = internalEnergies[3] + pressures[3] * 1000.0 * region3.v3bph(pressures[3], lastEnergy) - lastEnergy
            val valueTwo = internalEnergies[3] + pressures[3] * 1000.0 * region3.v3bph(pressures[3], nextEnergy) - nextEnergy
            if (valueOne == 0.0 && valueTwo == 0.0) {
                median3cd = nextEnergy
                break
            } else if (valueOne == valueTwo) {
                median3cd = nextEnergy
                break
            } else {
                tempEnergy = nextEnergy - (lastEnergy - nextEnergy) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    median3cd = 0.0
                    break
                }
                lastEnergy = nextEnergy
                nextEnergy = tempEnergy
            }
        }
        while (true)
        // apply h3ab as boundary and determine the start temperature
        var lastTemp: Double = tempEnergy
        var nextTemp: Double = 0.0
        // The 3a result is used when it lies on or below h3ab(p). The 3b result is used when it
        // lies above h3ab(p). If neither holds, specificVolumes[3] keeps its earlier value.
        if (median3ab <= region3.h3ab(pressures[3])) { // region 3a
            lastTemp = region3.T3aph(pressures[3], median3ab)
            specificVolumes[3] = region3.v3aph(pressures[3], median3ab)
        } else if (median3cd > region3.h3ab(pressures[3])) { // region 3b
            lastTemp = region3.T3bph(pressures[3], median3cd)
            specificVolumes[3] = region3.v3bph(pressures[3], median3cd)
        }
        nextTemp = lastTemp + 0.001
        var tempTemp: Double = 0.0
        iterator = 0
        do {
            // Temperature is iterated at the fixed backward density until u3 matches the input
            // internal energy.
            val valueOne: Double = region3.u3(1.0/specificVolumes[3], lastTemp) - internalEnergies[3]
            val valueTwo: Double = region3.u3(1.0/specificVolumes[3], nextTemp) - internalEnergies[3]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[3] = nextTemp
                break
            } else if (valueOne == valueTwo) {
                temperatures[3] = nextTemp
                break
            } else {
                tempTemp = nextTemp - (lastTemp - nextTemp) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastTemp = nextTemp
                nextTemp = tempTemp
            }
        }
        while (true)
        // solve T4(pu)
        quality = (internalEnergies[4] - region1.u1(pressures[4], region4.Ts4(pressures[4]))) /
                (region2.u2(pressures[4], region4.Ts4(pressures[4]))
                        - region1.u1(pressures[4], region4.Ts4(pressures[4])))
        // The quality is (u - u') / (u'' - u'), with the liquid and vapour energies taken from
        // regions 1 and 2 at Ts4(p). For example, u' = 1000, u'' = 2500 and u = 1300 give 0.2.
        if (0.0 <= quality && quality <= 1.0) {
            temperatures[4] = region4.Ts4(pressures[4])
        }
        // solve T5(pu)
        left = 1073.15
        right = 2273.15
        do {
            median = (left + right) / 2.0
            if ((region5.u5(pressures[5], median) - internalEnergies[5]) < 0.0) right = median
            else if ((region5.u5(pressures[5], median) - internalEnergies[5]) > 0.0) left = median
        } while (generalFunctions.solveRatio(left, right) < 0.99999)
        lastEnergy = median
        nextEnergy = median + 0.001
        tempEnergy = 0.0
        iterator = 0
        do {
            val valueOne = region5.u5(pressures[5], lastEnergy) - internalEnergies[5]
            val valueTwo = region5.u5(pressures[5], nextEnergy) - internalEnergies[5]
            if (valueOne == 0.0 && valueTwo == 0.0) {
                temperatures[5] = nextEnergy
                break
            } else if (valueOne == valueTwo) {
                temperatures[5] =  nextEnergy
                break
            } else {
                tempEnergy = nextEnergy - (lastEnergy - nextEnergy) * (valueTwo) / (valueOne - valueTwo)
                iterator += 1
                if (iterator > 1000) {
                    break
                }
                lastEnergy = nextEnergy
                nextEnergy = tempEnergy
            }
        }
        while (true)
        // final check and determine wrong values
        if (generalFunctions.solveRatio(region1.u1(pressures[1], temperatures[1]), internalEnergies[1]) < 0.99)
            temperatures[1] = Double.NaN
        else if ((generalFunctions.solveRatio(region1.u1(pressures[4], temperatures[1]), internalEnergies[4]) > 0.99))
            if (quality < 0.0 || quality.toInt() > 1)
                temperatures[4] = Double.NaN
        if (generalFunctions.solveRatio(region2.u2(pressures[2], temperatures[2]), internalEnergies[2]) < 0.99)
            temperatures[2] = Double.NaN
        else if ((generalFunctions.solveRatio(region2.u2(pressures[4], temperatures[2]), internalEnergies[4]) > 0.99))
            if (quality < 0.0 || quality.toInt() > 1)
                temperatures[4] = Double.NaN
        if (generalFunctions.solveRatio(region3.u3(1.0/specificVolumes[3], temperatures[3]), internalEnergies[3]) < 0.99)
            temperatures[3] = Double.NaN
        if (generalFunctions.solveRatio(region5.u5(pressures[5], temperatures[5]), internalEnergies[5]) < 0.99)
            temperatures[5] = Double.NaN
        // calculate rest
        if (isRegion(1, temperatures[1], pressures[1])) {
            // Internal energy is the input here, so the remaining properties include entropy
            // instead.
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1.0 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            entropies[1] = region1.s1(pressures[1], temperatures[1])
        }
        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1.0 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            entropies[2] = region2.s2(pressures[2], temperatures[2])
        }
        if (isRegion(3, temperatures[3], pressures[3])) {
            densities[3] = 1.0 / specificVolumes[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            entropies[3] = region3.s3(densities[3], temperatures[3])
        }
        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (internalEnergies[4] - region1.u1(pressures[4], region4.Ts4(pressures[4]))) /
                    (region2.u2(pressures[4], region4.Ts4(pressures[4]))
                            - region1.u1(pressures[4], region4.Ts4(pressures[4])))
            ptx(pressures[4], region4.Ts4(pressures[4]), quality)
            return
        }
        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] =  1.0 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            entropies[5] = region5.s5(pressures[5], temperatures[5])
        }
    }

}
