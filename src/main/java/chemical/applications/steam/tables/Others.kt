/*
 * Computes water and steam properties: dielectric constant, refractive index (which also takes
 * wavelength), dynamic viscosity and thermal conductivity from density and temperature, and
 * surface tension from temperature alone. Each property function has a Boolean partner that tests
 * whether the inputs fall inside accepted bands. The property functions never call these checks
 * themselves, so callers choose whether to use them. All functions keep no state and read the
 * critical constants and coefficient arrays from the shared companion object, where entries at the
 * same index of matched arrays form one term.
 */
package chemical.applications.steam.tables

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.pow

class Others {
	
	// dielectric constant
	fun ε(ρ: Double, temperature: Double): Double {
		// molar mass of water, kg/mol
		val M = 0.018015268
		// dipole moment, C·m
		val μ = 6.138e-30
		// Avogadro constant, 1/mol
		val NA = 6.0221367e23
		// vacuum permittivity, F/m
		val ε0 = 8.854187817e-12
		// reduced density and inverse reduced temperature
		val σ = ρ / ρc
		val δ = Tc / temperature
		var sum = 0.0
		// Eleven terms from entries 0..10 of nε, Iε and Jε; at ρ = 322 and T = 647.096 both σ and
		// δ are 1, so sum is simply the total of nε[0..10].
		for (x in 0..10) {
			sum += nε[x] * σ.pow(Iε[x]) * δ.pow(Jε[x])
		}
		// The base raised to -1.2 must stay positive or pow returns NaN; at 273.15 K, the lower
		// bound in dielectricConstantRange, it is about 0.198.
		val g = sum + 1 + nε[11] * σ * (δ.pow(-1.0) * 2.838140350877193 - 1).pow(-1.2)
		val a = μ.pow(2.0) * NA * ρ * g / (2.2022953964763537e-36 * temperature)
		val b = 9.852215641199999e-17 * ρ / (3 * M * ε0)
		// The denominator 4(1 - b) is zero at b = 1 and changes sign above it, so the result is
		// meaningful only while b stays below 1.
		return (1 + a + 5 * b + (2 * a + 9 + 18 * b + a.pow(2.0) + 10 * a * b + 9 * b.pow(2.0)).pow(0.5)) / (4 * (1 - b))
	}
	
	fun dielectricConstantRange(p: Double, temperature: Double): Boolean {
		// Two bands: 273.15 to 323.15 K accepts p in (0, 1000], and above 323.15 up to 873.15 K
		// accepts p in (0, 600]; e.g. T = 400 with p = 700 gives false.
		return 273.15 <= temperature && temperature <= 323.15 && 0.0 < p && p <= 1000.0 || 323.15 < temperature &&
				temperature <= 873.15 && 0.0 < p && p <= 600.0
	}
	
	// refractive index; λ is the wavelength in µm
	fun n(ρ: Double, t: Double, λ: Double): Double {
		val η = ρ / 1000.0
		val τ = t / 273.15
		// At λ = 0.589, ζ is 1, so the ζ² and ζ⁻² factors become 1.
		val ζ = λ / 0.589
		val a = η * (an[0] + an[1] * η + an[2] * τ + an[3] * ζ.pow(2.0) * τ + an[4] * ζ.pow(-2.0) +
				an[5] / (ζ.pow(2.0) - 0.229202.pow(2.0)) + an[6] / (ζ.pow(2.0) - 5.432937.pow(2.0)) + an[7] * η.pow(2.0))
		// Needs a below 1: at a = 1 the denominator is zero, and above it the quotient is negative
		// and pow(0.5) gives NaN.
		return ((2 * a + 1) / (1 - a)).pow(0.5)
	}
	
	fun refractiveIndexRange(ρ: Double, T: Double, λ: Double): Boolean {
		return 261.15 <= T && T <= 773.15 && 0.0 < ρ && ρ <= 1060.0 && 0.2 <= λ && λ <= 1.1
	}
	
	// dynamic viscosity
	fun η(ρ: Double, temperature: Double): Double {
		val σ = ρ / ρc
		val δ = temperature / Tc
		var sum0 = 0.0
		var counter0 = 1
		for (x in 0..3) {
			// counter0 runs from 1 to 4, so the exponents are 0, -1, -2 and -3, and sum0 = Σ
			// n0η[i]·δ⁻ⁱ.
			sum0 += n0η[x] * δ.pow((1 - counter0).toDouble())
			counter0++
		}
		// dilute-gas part
		val c3 = δ.pow(0.5) / sum0
		var sum1 = 0.0
		for (x in 0..20) {
			// Exponents are whole numbers, so pow accepts the negative base σ - 1 below critical
			// density, and 0.0.pow(0.0) is 1.
			sum1 += nη[x] * (σ - 1).pow(Iη[x]) * (1 / δ - 1).pow(Jη[x])
		}
		// Worked case: ρ = 322 and T = 647.096 give σ = δ = 1, so only term 0 survives and sum1 =
		// 0.520094; sum0 = 0.042771914, c3 ≈ 23.38, and the result ≈ 3.93e-5.
		return c3 * exp(σ * sum1) * 1e-06
	}
	
	fun viscosityRange(p: Double, temperature: Double): Boolean {
		// Five pressure bands whose temperature ceilings fall from 1173.15 K to 373.15 K as
		// pressure rises; the lowest band starts at 273.16 K rather than 273.15 K.
		return 0.0 < p && p < 0.000611657 && 273.160 <= temperature && temperature <= 1173.150 || 0.000611657 < p && p < 300.0 &&
				273.150 <= temperature && temperature <= 1173.150 || 300.0 < p && p < 350.0 &&
				273.150 <= temperature && temperature <= 873.150 || 350.0 < p && p < 500.0 &&
				273.150 <= temperature && temperature <= 433.150 || 500.0 < p && p < 1000.0 &&
				273.150 <= temperature && temperature <= 373.150
	}
	
	// thermal conductivity
	fun λ(ρ: Double, temperature: Double): Double {
		// Reduced with its own divisors 317.7 and 647.26 rather than ρc and Tc.
		val σ = ρ / 317.7
		val τ = temperature / 647.26
		var sum = 0.0
		var counter = 1
		for (x in 0..3) {
			// counter - 1 gives exponents 0..3, so λi = √τ·Σ n0λ[i]·τⁱ.
			sum += n0λ[x] * τ.pow(counter - 1.0)
			counter++
		}
		val λi = τ.pow(0.5) * sum
		val λd = nλ[0] + nλ[1] * σ + nλ[2] * exp(nλ[3] * (σ + nλ[4]).pow(2.0))
		// Adding n2λ[9] keeps Δτ positive at τ = 1, so the negative powers below stay finite.
		val Δτ = abs(τ - 1) + n2λ[9]
		val s = if (τ >= 1.0) {
			Δτ.pow(-1.0)
		} else if (τ < 1.0) {
			n2λ[8] * Δτ.pow(-0.6)
		} else {
			// Reached only when τ is NaN, since every other value satisfies one of the two
			// comparisons.
			0.0
		}
		val q = 2 + n2λ[7] * Δτ.pow(-0.6)
		val λbd = (n2λ[0] * τ.pow(-10.0) + n2λ[1]) * σ.pow(1.8) * exp(n2λ[2] * (1 - σ.pow(2.8)))
		val λint = λbd + n2λ[3] * s * σ.pow(q) * exp(q / (1 + q) * (1 - σ.pow(1 + q)))
		// At ρ = 0, σ⁻⁵ is infinite and n2λ[6] is negative, so the last exponential becomes 0.
		return λi + λd + (λint + n2λ[4] * exp(n2λ[5] * τ.pow(1.5) + n2λ[6] * σ.pow(-5.0)))
	}
	
	fun thermalConductivityRange(p: Double, temperature: Double): Boolean {
		// Three pressure bands with upper temperatures of 1073.15, 923.15 and 773.15 K, all
		// starting at 273.15 K.
		return 0.0 < p && p < 40.0 && 273.15 <= temperature && temperature <= 1073.15 || 40.0 < p && p < 70.0 && 273.15 <= temperature && temperature <= 923.15 || 70.0 < p && p < 100.0 && 273.15 <= temperature && temperature <= 773.15
	}
	
	// surface tension, N/m
	fun σ(temperature: Double): Double {
		val tr = 1 - temperature / Tc
		// E.g. T = 373.15 gives tr ≈ 0.4234 and tr^1.256 ≈ 0.3397, for about 0.0589 N/m; at T = Tc
		// the result is 0.
		return tr.pow(1.256) * 235.8 * (1 - tr * 0.625) * 0.001
	}
	
	fun surfaceTensionRange(temperature: Double): Boolean {
		// The upper bound matters: above Tc, tr is negative and pow with 1.256 returns NaN.
		return 273.15 <= temperature && temperature <= Tc
	}
	
	companion object {
		// critical parameters
		const val Tc = 647.096 // K
		const val pc = 22.064 // MPa
		const val ρc = 322.0 // kg/m³
		
		/**
		 * Public vars shared by every instance; reassigning an array or editing an entry changes
		 * the results for all callers.
		 */
		var n0η = doubleArrayOf(0.0167752, 0.0220462, 0.006366564, -0.00241605)
		/**
		 * Iη, Jη and nη each hold 21 entries that η reads together by index.
		 */
		var Iη = doubleArrayOf(0.0, 0.0, 0.0, 0.0, 1.0, 1.0, 1.0, 1.0, 1.0, 2.0, 2.0, 2.0, 2.0, 2.0, 3.0, 3.0, 4.0,
			4.0, 5.0, 6.0, 6.0)
		var Jη = doubleArrayOf(0.0, 1.0, 2.0, 3.0, 0.0, 1.0, 2.0, 3.0, 5.0, 0.0, 1.0, 2.0, 3.0, 4.0, 0.0, 1.0, 0.0,
			3.0, 4.0, 3.0, 5.0)
		var nη = doubleArrayOf(0.520094, 0.0850895, -1.08374, -0.289555, 0.222531, 0.999115, 1.88797, 1.26613,
			0.120573, -0.281378, -0.906851, -0.772479, -0.489837, -0.25704, 0.161913, 0.257399, -0.0325372, 0.0698452,
			0.00872102, -0.00435673, -0.000593264)
		var n0λ = doubleArrayOf(0.0102811, 0.0299621, 0.0156146, -0.00422464)
		var nλ = doubleArrayOf(-0.39707, 0.400302, 1.06, -0.171587, 2.39219)
		var n2λ = doubleArrayOf(0.0701309, 0.011852, 0.642857, 0.00169937, -1.02, -4.11717, -6.17937, 0.0822994,
			10.0932, 0.00308976)
		/**
		 * Iε and Jε hold 11 entries and nε holds 12; the extra last nε entry appears only in ε's g
		 * term.
		 */
		var Iε = doubleArrayOf(1.0, 1.0, 1.0, 2.0, 3.0, 3.0, 4.0, 5.0, 6.0, 7.0, 10.0)
		var Jε = doubleArrayOf(0.25, 1.0, 2.5, 1.5, 1.5, 2.5, 2.0, 2.0, 5.0, 0.5, 10.0)
		var nε = doubleArrayOf(0.978224486826, -0.957771379375, 0.237511794148, 0.714692244396, -0.298217036956,
			-0.108863472196, 0.0949327488264, -0.00980469816509, 1.6516763497e-05, 9.37359795772e-05, -1.2317921872e-10,
			0.00196096504426)
		var an = doubleArrayOf(0.244257733, 0.00974634476, -0.00373234996, 0.000268678472, 0.0015892057,
			0.00245934259, 0.90070492, -0.0166626219)
	}
}
