package chemical.applications.steam.tables

import android.app.Activity
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Per-region results live at indices 1 to 5 of each array, so a region number can index them
 * directly; index 0 is never written here.
 */
class Properties : Activity(), PurchasesUpdatedListener {
    private var quality = 0.0
    private val region1 = R1()
    private val region2 = R2()
    private val region3 = R3()
    private val region4 = R4()
    private val region5 = R5()
    private val generalFunctions = GeneralFunctions()
    /**
     * NaN until an input is stored.
     */
    private var inputValue1 = Double.NaN
    private var inputValue2 = Double.NaN
    private var temperatures = DoubleArray(6)
    private var pressures = DoubleArray(6)
    private var specificVolumes = DoubleArray(6)
    private var densities = DoubleArray(6)
    private var enthalpies = DoubleArray(6)
    private var entropies = DoubleArray(6)
    private var internalEnergies = DoubleArray(6)

    // Finds the pressure (the density in region 3) and the other properties in each region
    // from the given temperature and entropy.
    private fun solveFromEntropy() {
        // Every region gets its own copy of the inputs, so each region is solved and checked on
        // its own.
        temperatures[1] = inputValue1
        entropies[1] = inputValue2
        temperatures[2] = inputValue1
        entropies[2] = inputValue2
        temperatures[3] = inputValue1
        entropies[3] = inputValue2
        temperatures[4] = inputValue1
        entropies[4] = inputValue2
        temperatures[5] = inputValue1
        entropies[5] = inputValue2

        //Region 1...
        var a: Double = region4.ps4(temperatures[1])
        // The region-1 search runs from the saturation pressure at this temperature up to 100.
        var b: Double = 100.0
        var x = 0.0

        // Bisection: when s1 falls below the target, the upper bound moves down. This relies on s1
        // decreasing as pressure rises inside the bracket. It stops once solveRatio of the two
        // bounds reaches 0.99999.
        do {
            x = (a + b) / 2.0
            if (region1.s1(x, temperatures[1]) - entropies[1] < 0.0) {
                b = x
            } else if (region1.s1(x, temperatures[1]) - entropies[1] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        // Secant refinement of the bisection result
        var m: Double = x + 0.001
        // The secant pass is capped at 1001 iterations. If neither break fires, pressures[1] keeps
        // whatever value it held before.
        var i: Int = 0
        do {
            var fofx: Double = region1.s1(x, temperatures[1]) - entropies[1]
            var fofm: Double = region1.s1(m, temperatures[1]) - entropies[1]
            if (fofx == 0.0 && fofm == 0.0) {
                pressures[1] = m
                break
            }
            // Equal residuals would make the secant step divide by zero, so m is taken as the
            // result.
            if (fofx == fofm) {
                pressures[1] = m
                break
            }
            // Secant step through (x, fofx) and (m, fofm). For x=1, fofx=3, m=2, fofm=1: next = 2
            // - (1-2)*1/(3-1) = 2.5.
            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        //Region 2...
        if (temperatures[2] in 273.15..623.15) {
            a = 0.001
            b = region4.ps4(temperatures[2])
        } else if (temperatures[2] in 623.15..863.15) {
            a = 0.001
            b = region2.B23p(temperatures[2])
        } else if (temperatures[2] in 863.15..1073.15) {
            a = 0.001
            b = 100.0
        } else {
            // Out of range: the bounds are left over from region 1
            a = x
            b = m
        }

        do {
            x = (a + b) / 2.0
            if (region2.s2(x, temperatures[2]) - entropies[2] < 0.0) {
                b = x
            } else if (region2.s2(x, temperatures[2]) - entropies[2] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0
        do {
            var fofx: Double = region2.s2(x, temperatures[2]) - entropies[2]
            var fofm: Double = region2.s2(m, temperatures[2]) - entropies[2]
            if (fofx == 0.0 && fofm == 0.0) {
                pressures[2] = m
                break
            }
            if (fofx == fofm) {
                pressures[2] = m
                break
            }
            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i += 1
        } while (i <= 1000)

        //Region 3...
        a = 0.0001
        b = 0.0002

        do {
            x = (a + b) / 2.0
            if (region3.s3(x, temperatures[3]) - entropies[3] < 0.0) {
                b = x
            } else if (region3.s3(x, temperatures[3]) - entropies[3] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        // The secant's second point sits 0.001 away, ten times the initial bracket width.
        m = x + 0.001
        i = 0
        do {
            var fofx: Double = region3.s3(x, temperatures[3]) - entropies[3]
            var fofm: Double = region3.s3(m, temperatures[3]) - entropies[3]
            if (fofx == 0.0 && fofm == 0.0) {
                densities[3] = m
                break
            }
            if (fofx == fofm) {
                densities[3] = m
                break
            }
            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        //Region 4...
        quality = (entropies[4] - region1.s1(region4.ps4(temperatures[4]), temperatures[4])) /
                (region2.s2(region4.ps4(temperatures[4]), temperatures[4]) -
                        region1.s1(region4.ps4(temperatures[4]), temperatures[4]))
        // Only a quality within 0..1 sets the saturation pressure; otherwise pressures[4] is left
        // as it was.
        if (quality in 0.0..1.0) {
            pressures[4] = region4.ps4(temperatures[4])
        }

        //Region 5...
        a = 0.0001
        b = 50.0

        do {
            x = (a + b) / 2.0
            if (region5.s5(x, temperatures[5]) - entropies[5] < 0.0) {
                b = x
            } else if (region5.s5(x, temperatures[5]) - entropies[5] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0

        do {
            var fofx: Double = region5.s5(x, temperatures[5]) - entropies[5]
            var fofm: Double = region5.s5(m, temperatures[5]) - entropies[5]
            if (fofx == 0.0 && fofm == 0.0) {
                pressures[5] = m
                break
            }
            if (fofx == fofm) {
                pressures[5] = m
                break
            }
            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        // Discard solutions whose entropy does not match the input
        if (generalFunctions.solveRatio(region1.s1(pressures[1], temperatures[1]), entropies[1]) < 0.99) {
            pressures[1] = Double.NaN
        } else if (generalFunctions.solveRatio(region1.s1(pressures[1], temperatures[4]), entropies[4]) > 0.99
            && (quality < 0 || quality.toInt() > 1)
        ) {
            pressures[4] = Double.NaN
        }

        if (generalFunctions.solveRatio(region2.s2(pressures[2], temperatures[2]), entropies[2]) < 0.99) {
            pressures[2] = Double.NaN
        } else if (generalFunctions.solveRatio(region2.s2(pressures[2], temperatures[4]), entropies[4]) > 0.99
            && (quality < 0 || quality.toInt() > 1)
        ) {
            pressures[4] = Double.NaN
        }

        if (generalFunctions.solveRatio(region3.s3(densities[3], temperatures[3]), entropies[3]) < 0.97) {
            densities[3] = Double.NaN
        }

        if (generalFunctions.solveRatio(region5.s5(pressures[5], temperatures[5]), entropies[5]) < 0.97) {
            pressures[5] = Double.NaN
        }

        // Properties are filled only for regions that isRegion accepts for the solved state.
        if (isRegion(1, temperatures[1], pressures[1])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }

        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

        // Region 3 has to turn its density into a pressure first, because isRegion takes a
        // pressure.
        pressures[3] = region3.p3(densities[3], temperatures[3])
        if (isRegion(3, temperatures[3], pressures[3])) {
            pressures[3] = region3.p3(densities[3], temperatures[3])
            specificVolumes[3] = 1 / densities[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

        // Once region 4 matches, the method returns, so region 5 properties are not computed in
        // this call.
        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (entropies[4] - region1.s1(region4.ps4(temperatures[4]), temperatures[4])) /
                    (region2.s2(region4.ps4(temperatures[4]), temperatures[4]) -
                            region1.s1(region4.ps4(temperatures[4]), temperatures[4]))
            // Quality is recomputed because pressures[4] can be set even when the earlier quality
            // was discarded. The two-phase state is passed on as saturation pressure, temperature
            // and quality.
            setPressureTemperatureQuality(region4.ps4(temperatures[4]), temperatures[4], quality)
            return
        }

        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] = 1 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

    // Finds the pressure (the density in region 3) and the other properties in each region
    // from the given temperature and internal energy.
    private fun solveFromInternalEnergy() {
        // Same scheme as solveFromEntropy, with internal energy as the second input in place of
        // entropy.
        temperatures[1] = inputValue1
        internalEnergies[1] = inputValue2
        temperatures[2] = inputValue1
        internalEnergies[2] = inputValue2
        temperatures[3] = inputValue1
        internalEnergies[3] = inputValue2
        temperatures[4] = inputValue1
        internalEnergies[4] = inputValue2
        temperatures[5] = inputValue1
        internalEnergies[5] = inputValue2

        //Region 1...
        var a: Double = region4.ps4(temperatures[1])
        var b: Double = 100.0
        var x = 0.0

        do {
            x = (a + b) / 2.0
            // The upper bound moves down when u1 is below the target, which relies on u1
            // decreasing with pressure inside the bracket.
            if (region1.u1(x, temperatures[1]) - internalEnergies[1] < 0.0) {
                b = x
            } else if (region1.u1(x, temperatures[1]) - internalEnergies[1] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        // Secant refinement of the bisection result
        var m: Double = x + 0.001
        var i: Int = 0
        do {
            var fofx: Double = region1.u1(x, temperatures[1]) - internalEnergies[1]
            var fofm: Double = region1.u1(m, temperatures[1]) - internalEnergies[1]

            if (fofx == 0.0 && fofm == 0.0) {
                pressures[1] = m
                break
            }
            if (fofx == fofm) {
                pressures[1] = m
                break
            }

            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        //Region 2...
        if (temperatures[2] in 273.15..623.15) {
            a = 0.001
            b = region4.ps4(temperatures[2])
        } else if (temperatures[2] in 623.15..863.15) {
            a = 0.001
            b = region2.B23p(temperatures[2])
        } else if (temperatures[2] in 863.15..1073.15) {
            a = 0.001
            b = 100.0
        } else {
            // Out of range: the bounds are left over from region 1
            a = x
            b = m
        }

        do {
            x = (a + b) / 2.0
            if (region2.u2(x, temperatures[2]) - internalEnergies[2] < 0.0) {
                b = x
            } else if (region2.u2(x, temperatures[2]) - internalEnergies[2] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0
        do {
            var fofx: Double = region2.u2(x, temperatures[2]) - internalEnergies[2]
            var fofm: Double = region2.u2(m, temperatures[2]) - internalEnergies[2]

            if (fofx == 0.0 && fofm == 0.0) {
                pressures[2] = m
                break
            }
            if (fofx == fofm) {
                pressures[2] = m
                break
            }

            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        //Region 3...
        a = 0.0001
        b = 0.0002

        do {
            x = (a + b) / 2.0
            if (region3.u3(x, temperatures[3]) - internalEnergies[3] < 0.0) {
                b = x
            } else if (region3.u3(x, temperatures[3]) - internalEnergies[3] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0
        do {
            var fofx: Double = region3.u3(x, temperatures[3]) - internalEnergies[3]
            var fofm: Double = region3.u3(m, temperatures[3]) - internalEnergies[3]

            if (fofx == 0.0 && fofm == 0.0) {
                densities[3] = m
                break
            }
            if (fofx == fofm) {
                densities[3] = m
                break
            }

            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        //Region 4...
        quality = (internalEnergies[4] - region1.u1(region4.ps4(temperatures[4]), temperatures[4])) /
                (region2.u2(region4.ps4(temperatures[4]), temperatures[4]) -
                        region1.u1(region4.ps4(temperatures[4]), temperatures[4]))
        // Outside 0..1, pressures[4] is left unchanged.
        if (quality in 0.0..1.0) {
            pressures[4] = region4.ps4(temperatures[4])
        }

        //Region 5...
        a = 0.0001
        b = 50.0

        do {
            x = (a + b) / 2.0
            if (region5.u5(x, temperatures[5]) - internalEnergies[5] < 0.0) {
                b = x
            } else if (region5.u5(x, temperatures[5]) - internalEnergies[5] > 0.0) {
                a = x
            }
        } while (generalFunctions.solveRatio(a, b) < .99999)

        m = x + 0.001
        i = 0

        do {
            var fofx: Double = region5.u5(x, temperatures[5]) - internalEnergies[5]
            var fofm: Double = region5.u5(m, temperatures[5]) - internalEnergies[5]
            if (fofx == 0.0 && fofm == 0.0) {
                pressures[5] = m
                break
            }
            if (fofx == fofm) {
                pressures[5] = m
                break
            }
            val next = m - (x - m) * fofm / (fofx - fofm)
            x = m
            m = next
            i++
        } while (i <= 1000)

        // Discard solutions whose internal energy does not match the input
        if (generalFunctions.solveRatio(region1.u1(pressures[1], temperatures[1]), internalEnergies[1]) < 0.99) {
            pressures[1] = Double.NaN
        } else if (generalFunctions.solveRatio(region1.u1(pressures[1], temperatures[4]), internalEnergies[4]) > 0.99
            && (quality < 0 || quality.toInt() > 1)
        ) {
            pressures[4] = Double.NaN
        }

        if (generalFunctions.solveRatio(region2.u2(pressures[2], temperatures[2]), internalEnergies[2]) < 0.99) {
            pressures[2] = Double.NaN
        } else if (generalFunctions.solveRatio(region2.u2(pressures[2], temperatures[4]), internalEnergies[4]) > 0.99
            && (quality < 0 || quality.toInt() > 1)
        ) {
            pressures[4] = Double.NaN
        }

        if (generalFunctions.solveRatio(region3.u3(densities[3], temperatures[3]), internalEnergies[3]) < 0.97) {
            densities[3] = Double.NaN
        }

        if (generalFunctions.solveRatio(region5.u5(pressures[5], temperatures[5]), internalEnergies[5]) < 0.97) {
            pressures[5] = Double.NaN
        }

        // Entropy is an output here, so it is computed per region in place of internal energy.
        if (isRegion(1, temperatures[1], pressures[1])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            entropies[1] = region1.s1(pressures[1], temperatures[1])
        }

        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            entropies[2] = region2.s2(pressures[2], temperatures[2])
        }

        // Pressure is derived from density before the region test, which needs a pressure.
        pressures[3] = region3.p3(densities[3], temperatures[3])
        if (isRegion(3, temperatures[3], pressures[3])) {
            pressures[3] = region3.p3(densities[3], temperatures[3])
            specificVolumes[3] = 1 / densities[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            entropies[3] = region3.s3(densities[3], temperatures[3])
        }

        // A two-phase match ends the method, and region 5 is not evaluated.
        if (isRegion(4, temperatures[4], pressures[4])) {
            quality = (internalEnergies[4] - region1.u1(region4.ps4(temperatures[4]), temperatures[4])) /
                    (region2.u2(region4.ps4(temperatures[4]), temperatures[4]) -
                            region1.u1(region4.ps4(temperatures[4]), temperatures[4]))
            setPressureTemperatureQuality(region4.ps4(temperatures[4]), temperatures[4], quality)
            return
        }

        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] = 1 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            entropies[5] = region5.s5(pressures[5], temperatures[5])
        }
    }

}
