package chemical.applications.steam.tables

import android.app.Activity
import com.android.billingclient.api.PurchasesUpdatedListener

//Provides access to steam/water properties as detailed by
//IAPWS Industrial Formulation 1997 for the Thermodynamic Properties of Water and Steam.


class Properties : Activity(), PurchasesUpdatedListener {

    private val region1 = R1()
    private val region2 = R2()
    private val region3 = R3()
    private val region4 = R4()
    private var quality = 0.0
    private val region5 = R5()
    private val generalFunctions = GeneralFunctions()

    // Inputs
    private var inputValue1 = Double.NaN
    /**
     * These stay NaN until set. A NaN input spreads through every formula and fails the
     * temperature range tests.
     */
    private var inputValue2 = Double.NaN

    // Outputs (arrays for different quantities across regions)
    private val temperatures = DoubleArray(6)
    private val pressures = DoubleArray(6)
    private val specificVolumes = DoubleArray(6)
    private val densities = DoubleArray(6)
    private val enthalpies = DoubleArray(6)
    private val entropies = DoubleArray(6)
    private val internalEnergies = DoubleArray(6)

    /**
     * Every region whose check passes gets results. Regions 1 to 3 are computed before the Region
     * 4 check, so their slots are already filled when Region 4 returns early.
     */
    private fun fromPressureTemperature(pressure: Double, temperature: Double) {
        // Setting the temperature and pressure for each region based on the input
        temperatures[1] = temperature
        pressures[1] = pressure
        temperatures[2] = temperature
        pressures[2] = pressure
        temperatures[3] = temperature
        pressures[3] = pressure
        temperatures[4] = temperature
        pressures[4] = pressure
        temperatures[5] = temperature
        pressures[5] = pressure

        // Check if the input is in Region 1 and calculate properties
        if (isRegion(1, temperatures[1], pressures[4])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1]) // Specific volume
            // Density is the reciprocal of volume. A zero volume gives Infinity rather than an
            // exception.
            densities[1] = 1 / specificVolumes[1] // Density
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])      // Enthalpy
            entropies[1] = region1.s1(pressures[1], temperatures[1])        // Entropy
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])  // Internal energy
        }

        // Check if the input is in Region 2 and calculate properties
        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            entropies[2] = region2.s2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

        // Check if the input is in Region 3 and calculate properties
        if (isRegion(3, temperatures[3], pressures[3])) {
            // Iteratively solve for density (ro3) with Newton steps
            var ro3 = 500.0
            do {
                ro3 -= ((region3.p3(ro3, temperatures[3]) - pressures[3]) / region3.dp3(ro3, temperatures[3]))
            } while (generalFunctions.solveRatio(ro3, ro3) < 0.99999)

            densities[3] = ro3
            specificVolumes[3] = 1 / densities[3]  // Specific volume
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            entropies[3] = region3.s3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

        // Check if the input is in Region 4 and calculate quality
        if (isRegion(4, temperatures[4], pressures[4])) {
            // Pressure and temperature alone fix no vapour fraction in Region 4, so quality 0 is
            // passed. The return skips the Region 5 block.
            quality = 0.0
            ptx(pressures[4], temperatures[4], quality)
            return
        }

        // Check if the input is in Region 5 and calculate properties
        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] = 1 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            entropies[5] = region5.s5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }

    private fun fromTemperatureVolume() {
        // The second secant point starts 0.001 above the bisection result.
        val h = 0.001  // Secant start step
        temperatures[1] = inputValue1  // Assigning temperature value to different regions
        specificVolumes[1] = inputValue2

        temperatures[2] = inputValue1
        specificVolumes[2] = inputValue2

        temperatures[3] = inputValue1
        specificVolumes[3] = inputValue2

        temperatures[4] = inputValue1
        specificVolumes[4] = inputValue2

        temperatures[5] = inputValue1
        specificVolumes[5] = inputValue2

        // Calculating pressures[1] based on specific volume and temperature
        var lowerBoundP2 = region4.ps4(temperatures[1])
        var upperBoundP2 = 100.0
        var lowerBoundP1 : Double
        do {
            lowerBoundP1 = (lowerBoundP2 + upperBoundP2) / 2
            // Liquid volume falls as pressure rises, so a volume below the target means the
            // midpoint pressure is too high and the upper bound moves down.
            if (region1.v1(lowerBoundP1, temperatures[1]) - specificVolumes[1] < 0)
                upperBoundP2 = lowerBoundP1
            else if (region1.v1(lowerBoundP1, temperatures[1]) - specificVolumes[1] > 0)
                lowerBoundP2 = lowerBoundP1
        } while (generalFunctions.solveRatio(
                lowerBoundP2,
                upperBoundP2
            ) > 0.99999
        )

        // Bisection only brackets the root to a loose tolerance, and the secant loop refines it.
        var x = lowerBoundP1
        var y = lowerBoundP1 + h
        var pressureStep : Double
        var iteration = 0
        do {
            val func1 = region1.v1(x, temperatures[1]) - specificVolumes[1]
            val func2 = region1.v1(y, temperatures[1]) - specificVolumes[1]
            // Equal residuals would put a zero in the secant denominator, so the loop takes y
            // instead of dividing. This also catches full convergence, where both residuals are
            // equal.
            if ((func1 == 0.0 && func2 == 0.0) || (func1 == func2)) {
                pressures[1] = y
                break  // Stop the loop if the condition is met
            } else {
                // Secant step through (x, f1) and (y, f2). Example: x = 1, y = 1.001, f1 = 0.002,
                // f2 = 0.001 gives 1.002, where the line through both points crosses zero.
                pressureStep = y - (x - y) * func2 / (func1 - func2)
                iteration++
                if (iteration > 1000) {
                    x = y
                    y = pressureStep
                    break  // Stop the loop after 1000 iterations
                } else {
                    x = y
                    y = pressureStep
                }
            }
        } while (true)  // Infinite loop until break condition is met

        // Temperatures outside every range below keep the last secant values as bounds
        lowerBoundP1 = x
        upperBoundP2 = y

        // Handle pressure for Region 2 based on temperature
        if (temperatures[2] in 273.15..623.15) {
            upperBoundP2 = region4.ps4(temperatures[2])
            lowerBoundP1 = 0.001
        } else if (temperatures[2] in 623.15..863.15) {
            upperBoundP2 = region2.B23p(temperatures[2])
            lowerBoundP1 = 0.001
        } else if (temperatures[2] in 863.15..1073.15) {
            upperBoundP2 = 100.0
            lowerBoundP1 = 0.001
        }

        // Calculate pressures[2] based on specific volume and temperature
        do {
            x = (lowerBoundP1 + upperBoundP2) / 2  // Midpoint calculation
            if (region2.v2(x, temperatures[2]) - specificVolumes[2] < 0)
                upperBoundP2 = x
            else if (region2.v2(x, temperatures[2]) - specificVolumes[2] > 0)
                lowerBoundP1 = x
        } while (generalFunctions.solveRatio(lowerBoundP1, upperBoundP2) < 0.9999999)

        // Refine the pressure for Region 2 with the secant method
        y = x + h
        var iterationCount = 0
        do {
            val func1Region2 = region2.v2(x, temperatures[2]) - specificVolumes[2]
            val func2Region2 = region2.v2(y, temperatures[2]) - specificVolumes[2]

            // Check if the condition is met (both functions are either zero or equal)
            if ((func1Region2 == 0.0 && func2Region2 == 0.0) || (func1Region2 == func2Region2)) {
                pressures[2] = y
                break
            } else {
                // Update step for numerical approximation
                val step = y - (x - y) * func2Region2 / (func1Region2 - func2Region2)
                iterationCount++

                // Terminate if too many iterations
                if (iterationCount > 1000) {
                    break
                } else {
                    x = y
                    y = step
                }
            }
        } while (true)  // Infinite loop until break

// Calculate pressures[3] based on specific volume and temperature (Region 3)
        pressures[3] = region3.p3(1 / specificVolumes[3], temperatures[3])

// Calculate quality for Region 4
        quality = (specificVolumes[4] - region1.v1(region4.ps4(temperatures[4]), temperatures[4])) /
                (region2.v2(region4.ps4(temperatures[4]), temperatures[4]) -
                        region1.v1(region4.ps4(temperatures[4]), temperatures[4]))

// Check if quality is within valid bounds for Region 4
        if (0 <= quality && quality <= 1)
            pressures[4] = region4.ps4(temperatures[4])
        /////////////////////////////////////////////////////////////////////////////////
        //              FINDING PRESSURE IN REGION 5 OF STEAM TABLE                    //
        /////////////////////////////////////////////////////////////////////////////////
// Setting initial pressure bounds in Region 5
        upperBoundP2 = 50.0
        lowerBoundP1 = 0.0001

// Iterative method for converging to the pressure in Region 5
        do {
            x = (lowerBoundP1 + upperBoundP2) / 2

            if (region5.v5(x, temperatures[5]) - specificVolumes[5] < 0)
                upperBoundP2 = x
            else if (region5.v5(x, temperatures[5]) - specificVolumes[5] > 0)
                lowerBoundP1 = x
        } while (generalFunctions.solveRatio(lowerBoundP1, upperBoundP2) < 0.99999)

// Calculate the pressure for Region 5 using iterative approach
        y = x + h  // Step forward by h (small value)
        var iterationCount1 = 0
        do {
            val func1Region5 = region5.v5(x, temperatures[5]) - specificVolumes[5]
            val func2Region5 = region5.v5(y, temperatures[5]) - specificVolumes[5]

            if ((func1Region5 == 0.0 && func2Region5 == 0.0) || (func1Region5 == func2Region5)) {
                pressures[5] = y  // Set the pressure for Region 5
                break
            } else {
                val step = y - (x - y) * func2Region5 / (func1Region5 - func2Region5)
                iterationCount1++

                if (iterationCount1 > 1000)
                    break
                else {
                    x = y
                    y = step
                }
            }
        } while (true)
        ////////////////////////////////////////////////////////////////////////////////
//                  CHECKING REGION CALCULATION VALIDITY
////////////////////////////////////////////////////////////////////////////////
        if (generalFunctions.solveRatio(
                region1.v1(pressures[1], temperatures[1]),
                specificVolumes[1]
            ) < 0.99
        )
            pressures[1] = Double.NaN
        else if (generalFunctions.solveRatio(
                region1.v1(pressures[1], temperatures[4]),
                specificVolumes[4]
            ) > 0.99
        )
            if (quality < 0 || quality.toInt() > 1)
                pressures[4] = Double.NaN
        if (generalFunctions.solveRatio(
                region2.v2(pressures[2], temperatures[2]),
                specificVolumes[2]
            ) < 0.99
        )
            pressures[2] = Double.NaN
        else if (generalFunctions.solveRatio(
                region2.v2(pressures[2], temperatures[4]),
                specificVolumes[4]
            ) > 0.99
        )
            if (quality < 0 || quality.toInt() > 1)
                pressures[4] = Double.NaN
        // Region 5 uses a looser threshold of 0.97 than regions 1 and 2.
        if (generalFunctions.solveRatio(
                region5.v5(pressures[5], temperatures[5]),
                specificVolumes[5]
            ) < 0.97
        )
            pressures[5] = Double.NaN
        ///////////////////////////////////////////////////////////////////////
//              CALCULATING PROPERTIES IN ALL REGIONS
////////////////////////////////////////////////////////////////////////////////
// Region 1 Calculations
        if (isRegion(1, temperatures[1], pressures[1])) {
            densities[1] = 1 / specificVolumes[1]
            enthalpies[1] = region1.h1(pressures[1], temperatures[1])
            entropies[1] = region1.s1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }

// Region 2 Calculations
        if (isRegion(2, temperatures[2], pressures[2])) {
            densities[2] = 1 / specificVolumes[2]
            enthalpies[2] = region2.h2(pressures[2], temperatures[2])
            entropies[2] = region2.s2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

// Region 3 Calculations
        if (isRegion(3, temperatures[3], pressures[3])) {
            densities[3] = 1 / specificVolumes[3]
            enthalpies[3] = region3.h3(densities[3], temperatures[3])
            entropies[3] = region3.s3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

// Region 4 Calculations
        if (isRegion(4, temperatures[4], pressures[4])) {
            // Quality is recomputed with the same lever rule, and ptx runs at saturation pressure.
            // The return skips Region 5.
            quality = (specificVolumes[4] - region1.v1(region4.ps4(temperatures[4]), temperatures[4])) /
                    (region2.v2(region4.ps4(temperatures[4]), temperatures[4]) -
                            region1.v1(region4.ps4(temperatures[4]), temperatures[4]))
            ptx(region4.ps4(temperatures[4]), temperatures[4], quality)
            return
        }
        // Region 5 Calculations
        if (isRegion(5, temperatures[5], pressures[5])) {
            densities[5] = 1 / specificVolumes[5]
            enthalpies[5] = region5.h5(pressures[5], temperatures[5])
            entropies[5] = region5.s5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
        /////////////////////////////////////////////////////////////////////////////////
    }

    /**
     * Same scheme as fromTemperatureVolume, with enthalpy as the target. Here y holds the older
     * secant point and x the newer one, the reverse of that method.
     */
    private fun fromTemperatureEnthalpy() {
        val h = 0.001 // step value
        temperatures[1] = inputValue1
        enthalpies[1] = inputValue2

        temperatures[2] = inputValue1
        enthalpies[2] = inputValue2

        temperatures[3] = inputValue1
        enthalpies[3] = inputValue2

        temperatures[4] = inputValue1
        enthalpies[4] = inputValue2

        temperatures[5] = inputValue1
        enthalpies[5] = inputValue2

        var x : Double
        var y : Double
        var upperBound = 100.0
        var mid = region4.ps4(temperatures[1])
        do {
            // Calculate new mid point
            x = (mid + upperBound) / 2

            // If h1 is less than enthalpies[1], shift upperBound to x, else, shift mid to x
            if (region1.h1(x, temperatures[1]) - enthalpies[1] < 0)
                upperBound = x
            else if (region1.h1(x, temperatures[1]) - enthalpies[1] > 0)
                mid = x
        } while (generalFunctions.solveRatio(mid, upperBound) < 0.99999)

        // Initialize values for iterative calculation
        y = x
        x = y + h

        var numOfIts = 0
        do {
            val func1 = region1.h1(y, temperatures[1]) - enthalpies[1]
            val func2 = region1.h1(x, temperatures[1]) - enthalpies[1]

            // Break the loop if the functions are both 0 or are equal
            if ((func1 == 0.0 && func2 == 0.0) || func1 == func2) {
                pressures[1] = x
                break
            } else {
                // Calculate the next x value
                val nextX = x - (y - x) * func2 / (func1 - func2)
                numOfIts++

                // Break if iterations exceed 1000
                if (numOfIts > 1000) {
                    y = x
                    x = nextX
                    break
                } else {
                    // Update x and y for next iteration
                    y = x
                    x = nextX
                }
            }
        } while (true)

        // Temperatures outside every range below keep the last secant values as bounds
        mid = y
        upperBound = x

        if (temperatures[2] in 273.15..623.15) {
            upperBound = region4.ps4(temperatures[2])
            mid = 0.001
        } else if (temperatures[2] in 623.15..863.15) {
            upperBound = region2.B23p(temperatures[2])
            mid = 0.001
        } else if (temperatures[2] in 863.15..1073.15) {
            upperBound = 100.0
            mid = 0.001
        }

        do {
            x = (mid + upperBound) / 2
            if (region2.h2(x, temperatures[2]) - enthalpies[2] < 0)
                upperBound = x
            else if (region2.h2(x, temperatures[2]) - enthalpies[2] > 0)
                mid = x
        } while (generalFunctions.solveRatio(mid, upperBound) < 0.9999999)

        y = x
        x = y + h

        numOfIts = 0
        do {
            val func1 = region2.h2(y, temperatures[2]) - enthalpies[2]
            val func2 = region2.h2(x, temperatures[2]) - enthalpies[2]

            if ((func1 == 0.0 && func2 == 0.0) || func1 == func2) {
                pressures[2] = x
                break
            } else {
                val nextX = x - (y - x) * func2 / (func1 - func2)
                numOfIts++

                if (numOfIts > 1000)
                    break
                else {
                    y = x
                    x = nextX
                }
            }
        } while (true)
        ///////////////////////////////////////////////////////////////////////////////////
//                  FINDING DENSITY IN REGION 3 OF STEAM TABLE
///////////////////////////////////////////////////////////////////////////////////
        upperBound = 0.0002
        mid = 0.0001

        do {
            x = (mid + upperBound) / 2

            if (region3.h3(x, temperatures[3]) - enthalpies[3] < 0)
                upperBound = x
            else if (region3.h3(x, temperatures[3]) - enthalpies[3] > 0)
                mid = x
        } while (generalFunctions.solveRatio(mid, upperBound) < 0.99999)

        y = x
        x = y + h

        numOfIts = 0

        do {
            val func1 = region3.h3(y, temperatures[3]) - enthalpies[3]
            val func2 = region3.h3(x, temperatures[3]) - enthalpies[3]

            if ((func1 == 0.0 && func2 == 0.0) || func1 == func2) {
                densities[3] = x
                break
            } else {
                val nextX = x - (y - x) * func2 / (func1 - func2)
                numOfIts++

                if (numOfIts > 1000)
                    break
                else {
                    y = x
                    x = nextX
                }
            }
        } while (true)

        // Same lever rule on enthalpy. Example: hf = 400, hg = 2700, h = 1550 gives x = 0.5.
        quality = (enthalpies[4] - region1.h1(region4.ps4(temperatures[4]), temperatures[4])) /
                (region2.h2(region4.ps4(temperatures[4]), temperatures[4]) - region1.h1(
                    region4.ps4(temperatures[4]),
                    temperatures[4]
                ))

        if (0 <= quality && quality <= 1)
            pressures[4] = region4.ps4(temperatures[4])

        //REGION 5 PRESSURE
        upperBound = 50.0
        mid = 0.0001

        do {
            x = (mid + upperBound) / 2

            if (region5.h5(x, temperatures[5]) - enthalpies[5] < 0)
                upperBound = x
            else if (region5.h5(x, temperatures[5]) - enthalpies[5] > 0)
                mid = x
        } while (generalFunctions.solveRatio(mid, upperBound) < 0.99999)

        y = x
        x = y + h

        numOfIts = 0

        do {
            val func1 = region5.h5(y, temperatures[5]) - enthalpies[5]
            val func2 = region5.h5(x, temperatures[5]) - enthalpies[5]

            if ((func1 == 0.0 && func2 == 0.0) || func1 == func2) {
                pressures[5] = x
                break
            } else {
                val nextX = x - (y - x) * func2 / (func1 - func2)
                numOfIts++

                if (numOfIts > 1000)
                    break
                else {
                    y = x
                    x = nextX
                }
            }
        } while (true)

        if (generalFunctions.solveRatio(
                region1.h1(pressures[1], temperatures[1]),
                enthalpies[1]
            ) < 0.99
        ) pressures[1] =
            Double.NaN else if (generalFunctions.solveRatio(
                region1.h1(pressures[1], temperatures[4]),
                enthalpies[4]
            ) > 0.99
        )
            if (quality < 0 || quality.toInt() > 1) pressures[4] = Double.NaN
        if (generalFunctions.solveRatio(
                region2.h2(pressures[2], temperatures[2]),
                enthalpies[2]
            ) < 0.99
        ) pressures[2] =
            Double.NaN else if (generalFunctions.solveRatio(
                region2.h2(pressures[2], temperatures[4]),
                enthalpies[4]
            ) > 0.99
        )
            if (quality < 0 || quality.toInt() > 1) pressures[4] = Double.NaN

        // Region 3 is checked on density rather than pressure, with the looser 0.97 threshold.
        if (generalFunctions.solveRatio(
                region3.h3(densities[3], temperatures[3]),
                enthalpies[3]
            ) < 0.97
        ) densities[3] = Double.NaN

        if (generalFunctions.solveRatio(
                region5.h5(pressures[5], temperatures[5]),
                enthalpies[5]
            ) < 0.97
        ) pressures[5] = Double.NaN

        ///////////////////////////////////////////////////////////////////////
//              CALCULATING PROPERTIES IN ALL REGIONS
///////////////////////////////////////////////////////////////////////

        // REGION 1
        if (isRegion(1, temperatures[1], pressures[1])) {
            specificVolumes[1] = region1.v1(pressures[1], temperatures[1])
            densities[1] = 1 / specificVolumes[1]
            entropies[1] = region1.s1(pressures[1], temperatures[1])
            internalEnergies[1] = region1.u1(pressures[1], temperatures[1])
        }

        // REGION 2
        if (isRegion(2, temperatures[2], pressures[2])) {
            specificVolumes[2] = region2.v2(pressures[2], temperatures[2])
            densities[2] = 1 / specificVolumes[2]
            entropies[2] = region2.s2(pressures[2], temperatures[2])
            internalEnergies[2] = region2.u2(pressures[2], temperatures[2])
        }

        // REGION 3
        pressures[3] = region3.p3(densities[3], temperatures[3])
        if (isRegion(3, temperatures[3], pressures[3])) {
            pressures[3] = region3.p3(densities[3], temperatures[3])
            specificVolumes[3] = 1 / densities[3]
            entropies[3] = region3.s3(densities[3], temperatures[3])
            internalEnergies[3] = region3.u3(densities[3], temperatures[3])
        }

        // REGION 4
        if (isRegion(4, temperatures[4], pressures[4])) {
            // pressures[4] here is the saturation pressure written above when quality was in 0..1.
            quality =
                (enthalpies[4] - region1.h1(pressures[4], temperatures[4])) / (region2.h2(
                    pressures[4],
                    temperatures[4]
                ) - region1.h1(pressures[4], temperatures[4]))
            ptx(pressures[4], temperatures[4], quality)
            return
        }

        // REGION 5
        if (isRegion(5, temperatures[5], pressures[5])) {
            specificVolumes[5] = region5.v5(pressures[5], temperatures[5])
            densities[5] = 1 / specificVolumes[5]
            entropies[5] = region5.s5(pressures[5], temperatures[5])
            internalEnergies[5] = region5.u5(pressures[5], temperatures[5])
        }
    }
}
