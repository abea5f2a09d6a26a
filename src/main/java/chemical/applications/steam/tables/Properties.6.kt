package chemical.applications.steam.tables

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Activity holding steam properties per region; sendResult derives the remaining properties for
 * each region whose test passes.
 */
class Properties : Activity(), PurchasesUpdatedListener {

    /**
     * Saturated-phase scalars: sendResult copies either the Gas or the Liquid set into index 4,
     * depending on quality, and never assigns them itself.
     */
    private var pressureTempVolumeGas = 0.0
    private var pressureTempVolumeLiquid = 0.0
    private var pressureVolumeTempGas = 0.0
    private var pressureVolumeTempLiquid = 0.0
    private var prandtlGas = 0.0
    private var prandtlLiquid = 0.0
    private lateinit var radioButton1: RadioButton
    private lateinit var radioButton2: RadioButton
    private lateinit var radioButton3: RadioButton
    private lateinit var radioButton4: RadioButton

    private var volumeTempPressureGas = 0.0
    private var volumeTempPressureLiquid = 0.0
    private var volumePressureTempGas = 0.0
    private var volumePressureTempLiquid = 0.0
    private var isobaricHeatCapacityGas = 0.0
    private var isobaricHeatCapacityLiquid = 0.0
    private var isochoricHeatCapacityGas = 0.0
    private var isochoricHeatCapacityLiquid = 0.0
    private var isRegion1 = false
    private var isRegion2 = false
    private var isRegion3 = false
    private var isRegion4 = false
    private var isRegion5 = false
    private var kinematicViscosityGas = 0.0
    private var kinematicViscosityLiquid = 0.0
    private var soundSpeedGas = 0.0
    private var soundSpeedLiquid = 0.0
    private var soundSpeedLambda = 0.0
    private var quality = 0.0
    private var thermalExpansionGas = 0.0
    private var thermalDiffusivityLiquid = 0.0
    private var alphaPressureGas = 0.0
    private var alphaPressureLiquid = 0.0
    private var alphaVolumeGas = 0.0
    private var alphaVolumeLiquid = 0.0
    private var betaPressureGas = 0.0
    private var betaPressureLiquid = 0.0
    private var epsilonGas = 0.0
    private var epsilonLiquid = 0.0
    private var dynamicViscosityGas = 0.0
    private var dynamicViscosityLiquid = 0.0
    private var compressibilityGas = 0.0
    private var compressibilityLiquid = 0.0
    private var isothermalCompressibilityGas = 0.0
    private var isothermalCompressibilityLiquid = 0.0
    private var jouletThomsonGas = 0.0
    private var jouletThomsonLiquid = 0.0
    private var jouletThomsonTempGas = 0.0
    private var jouletThomsonTempLiquid = 0.0
    private var thermalConductivityGas = 0.0
    private var thermalConductivityLiquid = 0.0

    private var surfaceTensionLiquidGas = 0.0

    private val region1 = R1()
    private val region2 = R2()
    private val region3 = R3()
    private val region5 = R5()
    private val otherProperties = Others()

    /**
     * Six slots let index n hold region n for regions 1 to 5. Index 0 is never read or written in
     * this file.
     */
    private var temperatures = DoubleArray(6)
    private var pressures = DoubleArray(6)
    private var specificVolumes = DoubleArray(6)
    private var densities = DoubleArray(6)
    private var enthalpies = DoubleArray(6)
    private var entropies = DoubleArray(6)
    private var internalEnergies = DoubleArray(6)
    private var isobaricHeatCapacities = DoubleArray(6)
    private var isochoricHeatCapacities = DoubleArray(6)
    private var soundSpeeds = DoubleArray(6)
    private var compressibilityFactors = DoubleArray(6)
    private var gibbsEnergies = DoubleArray(6)
    private var helmholtzEnergies = DoubleArray(6)
    private var jouletThomsonCoefficients = DoubleArray(6)
    private var jouletThomsonTempCoefficients = DoubleArray(6)
    private var compressibilities = DoubleArray(6)
    private var volumeExpansions = DoubleArray(6)
    private var isothermalCompressibilities = DoubleArray(6)
    private var pressureExpansions = DoubleArray(6)
    private var isobaricExpansivities = DoubleArray(6)
    private var volumeTempPressures = DoubleArray(6)
    private var volumePressureTemperatureDerivatives = DoubleArray(6)
    private var pressureTempVolumes = DoubleArray(6)
    private var pressureVolumeTemperatureDerivatives = DoubleArray(6)
    private var pressureVolumeEntropies = DoubleArray(6)
    private var dynamicViscosities = DoubleArray(6)
    private var kinematicViscosities = DoubleArray(6)
    private var thermalConductivities = DoubleArray(6)
    private var thermalDiffusivities = DoubleArray(6)
    private var emissivities = DoubleArray(6)
    private var surfaceTensions = DoubleArray(6)
    private var prandtlNumbers = DoubleArray(6)
    private var refractiveIndices = DoubleArray(6)

    /**
     * Divisor of every compressibility factor, so it must be nonzero before sendResult runs; at
     * 0.0 those results are Infinity or NaN.
     */
    private var specificGasConstant: Double = 0.0

    /**
     * Each region block is a separate if, not an else-if chain, so several regions can be filled
     * in one call. Block n writes only index n of the arrays, except that regions 1 to 3 also
     * overwrite the shared quality field. This method reads temperatures, pressures,
     * specificVolumes, densities, enthalpies, entropies and internalEnergies but never writes
     * them, so those slots must be filled before it runs. The isRegion flags are only ever set to
     * true here, never cleared.
     */
    private fun sendResult() {
        if (isRegion(1, temperatures[1], pressures[1])) {
            // region 1
            isRegion1 = true
            radioButton1.visibility = View.VISIBLE
            isobaricHeatCapacities[1] = region1.cp1(pressures[1], temperatures[1])
            isochoricHeatCapacities[1] = region1.cv1(pressures[1], temperatures[1])
            soundSpeeds[1] = region1.w1(pressures[1], temperatures[1])
            gibbsEnergies[1] = region1.g1(pressures[1], temperatures[1])
            // f = u − T·s from stored values, so internalEnergies[1] and entropies[1] must already
            // be filled.
            helmholtzEnergies[1] =
                internalEnergies[1] - entropies[1] * temperatures[1]
            // p·1e3/(ρ·R·T). Example: pressure 1, density 5, specificGasConstant 0.5 and T 400
            // give 1000/1000 = 1.0.
            compressibilityFactors[1] =
                pressures[1] * 1e3 / (densities[1] * specificGasConstant * temperatures[1])
            // Isentropic slope −w²/v², with the volume scaled by 1e3; it must come after
            // soundSpeeds. Example: w = 1500 and specificVolumes = 0.001 give −(1500/1)² =
            // −2.25e6.
            pressureVolumeEntropies[1] = -(soundSpeeds[1] / (specificVolumes[1] * 1e3)).pow(2.0)
            // Uses (∂p/∂v)T = (cv/cp)·(∂p/∂v)s, so it must follow pressureVolumeEntropies. That
            // divisor is negative, so the result is negative whenever both heat capacities are
            // positive.
            volumePressureTemperatureDerivatives[1] =
                isobaricHeatCapacities[1] / (isochoricHeatCapacities[1] * pressureVolumeEntropies[1])
            // Parses as (−1/v)·(∂v/∂p)T. With the negative derivative from the line above, this
            // comes out positive.
            isothermalCompressibilities[1] = -1.0 / specificVolumes[1] * volumePressureTemperatureDerivatives[1]
            // Rearranged from cp − cv = T·v·α²/κT. sqrt returns only the non-negative root, so
            // this value is never negative. If cp < cv the radicand is negative and the result is
            // NaN, which then flows into pressureTempVolumes, volumeTempPressures and
            // jouletThomsonCoefficients below.
            volumeExpansions[1] = sqrt((isobaricHeatCapacities[1] - isochoricHeatCapacities[1]) * isothermalCompressibilities[1]
                    / (specificVolumes[1] * 1e3 * temperatures[1]))
            // From cp − cv = T·v·α·(∂p/∂T)v. It divides by volumeExpansions from the line above,
            // so α = 0 gives Infinity or NaN.
            pressureTempVolumes[1] = (isobaricHeatCapacities[1] - isochoricHeatCapacities[1]
                    ) / (specificVolumes[1] * 1e3 * temperatures[1] * volumeExpansions[1])
            volumeTempPressures[1] = specificVolumes[1] * volumeExpansions[1]
            pressureVolumeTemperatureDerivatives[1] = -1.0 / (specificVolumes[1] * isothermalCompressibilities[1])
            // Form v·(T·α − 1)/cp, which changes sign where T·α = 1. Example: specificVolumes
            // 0.001, cp 4.2, T 300 and α 0.003 give 1/4.2·(0.9 − 1) ≈ −0.0238.
            jouletThomsonCoefficients[1] = specificVolumes[1] * 1e3 / isobaricHeatCapacities[1] *
                (temperatures[1] * volumeExpansions[1] - 1)
            // Product −cp·μ, so it reads the coefficient computed on the line above.
            jouletThomsonTempCoefficients[1] = -isobaricHeatCapacities[1] * jouletThomsonCoefficients[1]
            // −(v/p)·(∂p/∂v)s, positive because pressureVolumeEntropies is negative. A pressure of
            // 0 divides by zero here and in the two lines below.
            compressibilities[1] = -specificVolumes[1] / pressures[1] * pressureVolumeEntropies[1]
            pressureExpansions[1] = 1.0 / pressures[1] * pressureTempVolumes[1]
            isobaricExpansivities[1] = -1.0 / pressures[1] * pressureVolumeTemperatureDerivatives[1]

            // other properties for Region 1
            if (otherProperties.viscosityRange(pressures[1], temperatures[1])) {
                // The viscosity is scaled by 1e6 before storage. The kinematic value is divided
                // from the scaled number, so it carries the same factor. Outside viscosityRange
                // both are NaN, not extrapolated.
                dynamicViscosities[1] = otherProperties.η(densities[1], temperatures[1]) * 1e6
                kinematicViscosities[1] = dynamicViscosities[1] / densities[1]
            } else {
                dynamicViscosities[1] = Double.NaN
                kinematicViscosities[1] = Double.NaN
            }
            if (otherProperties.thermalConductivityRange(pressures[1], temperatures[1])) {
                thermalConductivities[1] = otherProperties.λ(densities[1], temperatures[1])
                // The 1e3 scales cp in the denominator. Example: conductivity 0.6, density 1000
                // and cp 4.2 give 0.6/(1000·4.2·1000) ≈ 1.43e-7. Outside thermalConductivityRange
                // both values are NaN.
                thermalDiffusivities[1] =
                    thermalConductivities[1] / (densities[1] * isobaricHeatCapacities[1] * 1e3)
            } else {
                thermalConductivities[1] = Double.NaN
                thermalDiffusivities[1] = Double.NaN
            }
            // Reads dynamicViscosities and thermalConductivities set above, so it must stay after
            // both blocks. It is NaN unless both range checks hold.
            prandtlNumbers[1] = if (otherProperties.viscosityRange(pressures[1], temperatures[1])
                && otherProperties.thermalConductivityRange(pressures[1], temperatures[1]))
                dynamicViscosities[1] * 1e3 * isobaricHeatCapacities[1] / thermalConductivities[1] else Double.NaN
            surfaceTensions[1] = if (otherProperties.surfaceTensionRange(temperatures[1]))
                otherProperties.σ(temperatures[1]) else Double.NaN
            emissivities[1] = if (otherProperties.dielectricConstantRange(pressures[1], temperatures[1]))
                otherProperties.ε(densities[1], temperatures[1]) else Double.NaN
            // soundSpeedLambda is passed unchanged to every region's refractive index and is never
            // assigned in this method.
            refractiveIndices[1] = if (otherProperties.refractiveIndexRange(
                    densities[1], temperatures[1], soundSpeedLambda))
                otherProperties.n(densities[1], temperatures[1], soundSpeedLambda)
                else Double.NaN

            // quality
            quality = Double.NaN
        }

        if (isRegion(2, temperatures[2], pressures[2])) {
            // region 2
            isRegion2 = true
            radioButton2.visibility = View.VISIBLE
            isobaricHeatCapacities[2] = region2.cp2(pressures[2], temperatures[2])
            isochoricHeatCapacities[2] = region2.cv2(pressures[2], temperatures[2])
            soundSpeeds[2] = region2.w2(pressures[2], temperatures[2])
            gibbsEnergies[2] = region2.g2(pressures[2], temperatures[2])
            helmholtzEnergies[2] =
                internalEnergies[2] - entropies[2] * temperatures[2]
            compressibilityFactors[2] =
                pressures[2] * 1e3 / (densities[2] * specificGasConstant * temperatures[2])
            pressureVolumeEntropies[2] = -(soundSpeeds[2] / (specificVolumes[2] * 1e3)).pow(2.0)
            volumePressureTemperatureDerivatives[2] =
                isobaricHeatCapacities[2] / (isochoricHeatCapacities[2] * pressureVolumeEntropies[2])
            isothermalCompressibilities[2] = -1.0 / specificVolumes[2] * volumePressureTemperatureDerivatives[2]
            volumeExpansions[2] = sqrt((isobaricHeatCapacities[2] - isochoricHeatCapacities[2]) * isothermalCompressibilities[2]
                    / (specificVolumes[2] * 1e3 * temperatures[2]))
            pressureTempVolumes[2] = (isobaricHeatCapacities[2] - isochoricHeatCapacities[2]
            ) / (specificVolumes[2] * 1e3 * temperatures[2] * volumeExpansions[2])
            volumeTempPressures[2] = specificVolumes[2] * volumeExpansions[2]
            pressureVolumeTemperatureDerivatives[2] = -1.0 / (specificVolumes[2] * isothermalCompressibilities[2])
            jouletThomsonCoefficients[2] = specificVolumes[2] * 1e3 / isobaricHeatCapacities[2] *
                (temperatures[2] * volumeExpansions[2] - 1)
            jouletThomsonTempCoefficients[2] = -isobaricHeatCapacities[2] * jouletThomsonCoefficients[2]
            compressibilities[2] = -specificVolumes[2] / pressures[2] * pressureVolumeEntropies[2]
            pressureExpansions[2] = 1.0 / pressures[2] * pressureTempVolumes[2]
            isobaricExpansivities[2] = -1.0 / pressures[2] * pressureVolumeTemperatureDerivatives[2]

            // other properties for Region 2
            if (otherProperties.viscosityRange(pressures[2], temperatures[2])) {
                dynamicViscosities[2] = otherProperties.η(densities[2], temperatures[2]) * 1e6
                kinematicViscosities[2] = dynamicViscosities[2] / densities[2]
            } else {
                dynamicViscosities[2] = Double.NaN
                kinematicViscosities[2] = Double.NaN
            }
            if (otherProperties.thermalConductivityRange(pressures[2], temperatures[2])) {
                thermalConductivities[2] = otherProperties.λ(densities[2], temperatures[2])
                thermalDiffusivities[2] =
                    thermalConductivities[2] / (densities[2] * isobaricHeatCapacities[2] * 1e3)
            } else {
                thermalConductivities[2] = Double.NaN
                thermalDiffusivities[2] = Double.NaN
            }
            prandtlNumbers[2] = if (otherProperties.viscosityRange(pressures[2], temperatures[2])
                && otherProperties.thermalConductivityRange(pressures[2], temperatures[2]))
                dynamicViscosities[2] * 1e3 * isobaricHeatCapacities[2] / thermalConductivities[2] else Double.NaN
            surfaceTensions[2] = if (otherProperties.surfaceTensionRange(temperatures[2])
            ) otherProperties.σ(temperatures[2]) else Double.NaN
            emissivities[2] = if (otherProperties.dielectricConstantRange(pressures[2], temperatures[2])
            ) otherProperties.ε(densities[2], temperatures[2]) else Double.NaN
            refractiveIndices[2] = if (otherProperties.refractiveIndexRange(
                    densities[2], temperatures[2], soundSpeedLambda)
            ) otherProperties.n(densities[2], temperatures[2], soundSpeedLambda)
            else Double.NaN

            // quality
            quality = Double.NaN
        }

        if (isRegion(3, temperatures[3], pressures[3])) {
            // region 3
            isRegion3 = true
            radioButton3.visibility = View.VISIBLE
            isobaricHeatCapacities[3] = region3.cp3(densities[3], temperatures[3])
            isochoricHeatCapacities[3] = region3.cv3(densities[3], temperatures[3])
            soundSpeeds[3] = region3.w3(densities[3], temperatures[3])
            // Region 3 is evaluated from density and temperature, not pressure and temperature as
            // in regions 1, 2 and 5. Helmholtz energy comes directly from f3, and Gibbs energy is
            // derived as h − T·s instead.
            helmholtzEnergies[3] = region3.f3(densities[3], temperatures[3])
            gibbsEnergies[3] =
                enthalpies[3] - entropies[3] * temperatures[3]
            compressibilityFactors[3] =
                pressures[3] * 1e3 / (densities[3] * specificGasConstant * temperatures[3])
            pressureVolumeEntropies[3] = -(soundSpeeds[3] / (specificVolumes[3] * 1e3)).pow(2.0)
            volumePressureTemperatureDerivatives[3] =
                isobaricHeatCapacities[3] / (isochoricHeatCapacities[3] * pressureVolumeEntropies[3])
            isothermalCompressibilities[3] = -1.0 / specificVolumes[3] * volumePressureTemperatureDerivatives[3]
            volumeExpansions[3] = sqrt((isobaricHeatCapacities[3] - isochoricHeatCapacities[3]) * isothermalCompressibilities[3]
                    / (specificVolumes[3] * 1e3 * temperatures[3]))
            pressureTempVolumes[3] = (isobaricHeatCapacities[3] - isochoricHeatCapacities[3]
            ) / (specificVolumes[3] * 1e3 * temperatures[3] * volumeExpansions[3])
            volumeTempPressures[3] = specificVolumes[3] * volumeExpansions[3]
            pressureVolumeTemperatureDerivatives[3] = -1.0 / (specificVolumes[3] * isothermalCompressibilities[3])
            jouletThomsonCoefficients[3] = specificVolumes[3] * 1e3 / isobaricHeatCapacities[3] *
                (temperatures[3] * volumeExpansions[3] - 1)
            jouletThomsonTempCoefficients[3] = -isobaricHeatCapacities[3] * jouletThomsonCoefficients[3]
            compressibilities[3] = -specificVolumes[3] / pressures[3] * pressureVolumeEntropies[3]
            pressureExpansions[3] = 1.0 / pressures[3] * pressureTempVolumes[3]
            isobaricExpansivities[3] = -1.0 / pressures[3] * pressureVolumeTemperatureDerivatives[3]

            // other properties for Region 3
            if (otherProperties.viscosityRange(pressures[3], temperatures[3])) {
                dynamicViscosities[3] = otherProperties.η(densities[3], temperatures[3]) * 1e6
                kinematicViscosities[3] = dynamicViscosities[3] / densities[3]
            } else {
                dynamicViscosities[3] = Double.NaN
                kinematicViscosities[3] = Double.NaN
            }
            if (otherProperties.thermalConductivityRange(pressures[3], temperatures[3])) {
                thermalConductivities[3] = otherProperties.λ(densities[3], temperatures[3])
                thermalDiffusivities[3] =
                    thermalConductivities[3] / (densities[3] * isobaricHeatCapacities[3] * 1e3)
            } else {
                thermalConductivities[3] = Double.NaN
                thermalDiffusivities[3] = Double.NaN
            }
            prandtlNumbers[3] = if (otherProperties.viscosityRange(pressures[3], temperatures[3])
                && otherProperties.thermalConductivityRange(pressures[3], temperatures[3]))
                dynamicViscosities[3] * 1e3 * isobaricHeatCapacities[3] / thermalConductivities[3] else Double.NaN
            surfaceTensions[3] = if (otherProperties.surfaceTensionRange(temperatures[3])
            ) otherProperties.σ(temperatures[3]) else Double.NaN
            emissivities[3] = if (otherProperties.dielectricConstantRange(pressures[3], temperatures[3])
            ) otherProperties.ε(densities[3], temperatures[3]) else Double.NaN
            refractiveIndices[3] = if (otherProperties.refractiveIndexRange(
                    densities[3], temperatures[3], soundSpeedLambda)
            ) otherProperties.n(densities[3], temperatures[3], soundSpeedLambda)
            else Double.NaN

            // quality
            quality = Double.NaN
        }

        if (isRegion(4, temperatures[4], pressures[4])) {
            // region 4
            isRegion4 = true
            radioButton4.visibility = View.VISIBLE
            // quality is compared for exact equality, so only exactly 0.0 selects saturated liquid
            // and only exactly 1.0 selects saturated vapour. Any other value, NaN included, falls
            // through to the all-NaN branch. Regions 1 to 3 above set quality to NaN, so if any of
            // them matched in this call, this test never selects a phase.
            if (quality.toDouble() == 0.0) {
                // liquid properties
                isobaricHeatCapacities[4] = isobaricHeatCapacityLiquid
                isochoricHeatCapacities[4] = isochoricHeatCapacityLiquid
                soundSpeeds[4] = soundSpeedLiquid
                jouletThomsonCoefficients[4] = jouletThomsonLiquid
                jouletThomsonTempCoefficients[4] = jouletThomsonTempLiquid
                compressibilities[4] = compressibilityLiquid
                volumeExpansions[4] = alphaVolumeLiquid
                isothermalCompressibilities[4] = isothermalCompressibilityLiquid
                pressureExpansions[4] = alphaPressureLiquid
                isobaricExpansivities[4] = betaPressureLiquid
                volumeTempPressures[4] = volumeTempPressureLiquid
                volumePressureTemperatureDerivatives[4] = volumePressureTempLiquid
                pressureTempVolumes[4] = pressureTempVolumeLiquid
                pressureVolumeTemperatureDerivatives[4] = pressureVolumeTempLiquid

                // other properties for Region 4
                if (otherProperties.viscosityRange(pressures[4], temperatures[4])) {
                    // Only the dynamic viscosity is scaled by 1e6 here; the kinematic value is
                    // copied as stored.
                    dynamicViscosities[4] = dynamicViscosityLiquid * 1e6
                    kinematicViscosities[4] = kinematicViscosityLiquid
                } else {
                    dynamicViscosities[4] = Double.NaN
                    kinematicViscosities[4] = Double.NaN
                }
                if (otherProperties.thermalConductivityRange(pressures[4], temperatures[4])) {
                    thermalConductivities[4] = thermalConductivityLiquid
                    thermalDiffusivities[4] = thermalDiffusivityLiquid
                } else {
                    thermalConductivities[4] = Double.NaN
                    thermalDiffusivities[4] = Double.NaN
                }
                prandtlNumbers[4] = if (otherProperties.viscosityRange(pressures[4], temperatures[4])
                    && otherProperties.thermalConductivityRange(pressures[4], temperatures[4])
                ) prandtlLiquid else Double.NaN
                // One surface-tension value serves both saturated phases.
                surfaceTensions[4] = if (otherProperties.surfaceTensionRange(temperatures[4])) surfaceTensionLiquidGas else Double.NaN
                emissivities[4] = if (otherProperties.dielectricConstantRange(pressures[4], temperatures[4])) epsilonLiquid else Double.NaN
                refractiveIndices[4] = if (otherProperties.refractiveIndexRange(densities[4], temperatures[4], soundSpeedLambda))
                    otherProperties.n(densities[4], temperatures[4], soundSpeedLambda) else Double.NaN
            } else if (quality.toDouble() == 1.0) {
                // gas properties
                isobaricHeatCapacities[4] = isobaricHeatCapacityGas
                isochoricHeatCapacities[4] = isochoricHeatCapacityGas
                soundSpeeds[4] = soundSpeedGas
                jouletThomsonCoefficients[4] = jouletThomsonGas
                jouletThomsonTempCoefficients[4] = jouletThomsonTempGas
                compressibilities[4] = compressibilityGas
                volumeExpansions[4] = alphaVolumeGas
                isothermalCompressibilities[4] = isothermalCompressibilityGas
                pressureExpansions[4] = alphaPressureGas
                isobaricExpansivities[4] = betaPressureGas
                volumeTempPressures[4] = volumeTempPressureGas
                volumePressureTemperatureDerivatives[4] = volumePressureTempGas
                pressureTempVolumes[4] = pressureTempVolumeGas
                pressureVolumeTemperatureDerivatives[4] = pressureVolumeTempGas

                // other properties for Region 4
                if (otherProperties.viscosityRange(pressures[4], temperatures[4])) {
                    dynamicViscosities[4] = dynamicViscosityGas * 1e6
                    kinematicViscosities[4] = kinematicViscosityGas
                } else {
                    dynamicViscosities[4] = Double.NaN
                    kinematicViscosities[4] = Double.NaN
                }
                if (otherProperties.thermalConductivityRange(pressures[4], temperatures[4])) {
                    thermalConductivities[4] = thermalConductivityGas
                    thermalDiffusivities[4] = thermalExpansionGas
                } else {
                    thermalConductivities[4] = Double.NaN
                    thermalDiffusivities[4] = Double.NaN
                }
                prandtlNumbers[4] = if (otherProperties.viscosityRange(pressures[4], temperatures[4])
                    && otherProperties.thermalConductivityRange(pressures[4], temperatures[4])
                ) prandtlGas else Double.NaN
                surfaceTensions[4] = if (otherProperties.surfaceTensionRange(temperatures[4])) surfaceTensionLiquidGas else Double.NaN
                emissivities[4] = if (otherProperties.dielectricConstantRange(pressures[4], temperatures[4])) epsilonGas else Double.NaN
                refractiveIndices[4] = if (otherProperties.refractiveIndexRange(densities[4], temperatures[4], soundSpeedLambda))
                    otherProperties.n(densities[4], temperatures[4], soundSpeedLambda) else Double.NaN
            } else {
                // specified quality of two-phase region
                isobaricHeatCapacities[4] = Double.NaN
                isochoricHeatCapacities[4] = Double.NaN
                soundSpeeds[4] = Double.NaN
                jouletThomsonCoefficients[4] = Double.NaN
                jouletThomsonTempCoefficients[4] = Double.NaN
                compressibilities[4] = Double.NaN
                volumeExpansions[4] = Double.NaN
                isothermalCompressibilities[4] = Double.NaN
                pressureExpansions[4] = Double.NaN
                isobaricExpansivities[4] = Double.NaN
                volumeTempPressures[4] = Double.NaN
                volumePressureTemperatureDerivatives[4] = Double.NaN
                pressureTempVolumes[4] = Double.NaN
                pressureVolumeTemperatureDerivatives[4] = Double.NaN
                dynamicViscosities[4] = Double.NaN
                kinematicViscosities[4] = Double.NaN
                thermalConductivities[4] = Double.NaN
                thermalDiffusivities[4] = Double.NaN
                prandtlNumbers[4] = Double.NaN
                surfaceTensions[4] = Double.NaN
                emissivities[4] = Double.NaN
                refractiveIndices[4] = Double.NaN
            }
        }

        if (isRegion(5, temperatures[5], pressures[5])) {
            // region 5
            isRegion5 = true
            // Unlike regions 1 to 4, this block changes no radio button visibility.
            isobaricHeatCapacities[5] = region5.cp5(pressures[5], temperatures[5])
            isochoricHeatCapacities[5] = region5.cv5(pressures[5], temperatures[5])
            soundSpeeds[5] = region5.w5(pressures[5], temperatures[5])
            gibbsEnergies[5] = region5.g5(pressures[5], temperatures[5])
            helmholtzEnergies[5] =
                internalEnergies[5] - entropies[5] * temperatures[5]
            compressibilityFactors[5] =
                pressures[5] * 1e3 / (densities[5] * specificGasConstant * temperatures[5])
            pressureVolumeEntropies[5] = -(soundSpeeds[5] / (specificVolumes[5] * 1e3)).pow(2.0)
            volumePressureTemperatureDerivatives[5] =
                isobaricHeatCapacities[5] / (isochoricHeatCapacities[5] * pressureVolumeEntropies[5])
            isothermalCompressibilities[5] = -1.0 / specificVolumes[5] * volumePressureTemperatureDerivatives[5]
            volumeExpansions[5] = sqrt((isobaricHeatCapacities[5] - isochoricHeatCapacities[5]) * isothermalCompressibilities[5]
                    / (specificVolumes[5] * 1e3 * temperatures[5]))
            pressureTempVolumes[5] = (isobaricHeatCapacities[5] - isochoricHeatCapacities[5]
            ) / (specificVolumes[5] * 1e3 * temperatures[5] * volumeExpansions[5])
            volumeTempPressures[5] = specificVolumes[5] * volumeExpansions[5]
            pressureVolumeTemperatureDerivatives[5] = -1.0 / (specificVolumes[5] * isothermalCompressibilities[5])
            jouletThomsonCoefficients[5] = specificVolumes[5] * 1e3 / isobaricHeatCapacities[5] *
                (temperatures[5] * volumeExpansions[5] - 1)
            jouletThomsonTempCoefficients[5] = -isobaricHeatCapacities[5] * jouletThomsonCoefficients[5]
            compressibilities[5] = -specificVolumes[5] / pressures[5] * pressureVolumeEntropies[5]
            pressureExpansions[5] = 1.0 / pressures[5] * pressureTempVolumes[5]
            isobaricExpansivities[5] = -1.0 / pressures[5] * pressureVolumeTemperatureDerivatives[5]

            // other properties for Region 5
            if (otherProperties.viscosityRange(pressures[5], temperatures[5])) {
                dynamicViscosities[5] = otherProperties.η(densities[5], temperatures[5]) * 1e6
                kinematicViscosities[5] = dynamicViscosities[5] / densities[5]
            } else {
                dynamicViscosities[5] = Double.NaN
                kinematicViscosities[5] = Double.NaN
            }
            if (otherProperties.thermalConductivityRange(pressures[5], temperatures[5])) {
                thermalConductivities[5] = otherProperties.λ(densities[5], temperatures[5])
                thermalDiffusivities[5] =
                    thermalConductivities[5] / (densities[5] * isobaricHeatCapacities[5] * 1e3)
            } else {
                thermalConductivities[5] = Double.NaN
                thermalDiffusivities[5] = Double.NaN
            }
            prandtlNumbers[5] = if (otherProperties.viscosityRange(pressures[5], temperatures[5])
                && otherProperties.thermalConductivityRange(pressures[5], temperatures[5]))
                dynamicViscosities[5] * 1e3 * isobaricHeatCapacities[5] / thermalConductivities[5] else Double.NaN
            surfaceTensions[5] = if (otherProperties.surfaceTensionRange(temperatures[5])
            ) otherProperties.σ(temperatures[5]) else Double.NaN
            emissivities[5] = if (otherProperties.dielectricConstantRange(pressures[5], temperatures[5])
            ) otherProperties.ε(densities[5], temperatures[5]) else Double.NaN
            refractiveIndices[5] = if (otherProperties.refractiveIndexRange(
                    densities[5], temperatures[5], soundSpeedLambda)
            ) otherProperties.n(densities[5], temperatures[5], soundSpeedLambda)
            else Double.NaN

            // quality
            quality = Double.NaN
        }
    }
}
