/*
 * Links saturation pressure and temperature through one quadratic relation with ten coefficients
 * in n4. ps4 solves it forward for pressure in MPa, and Ts4 solves it backward for temperature in
 * K.
 */
package chemical.applications.steam.tables

import kotlin.math.pow

class R4{

    companion object{
        var n4 = listOf(1167.0521452767, -724213.16703206, -17.073846940092,
            12020.82470247, -3.2325550322333E6,
            14.91510861353,-4823.2657361591, 405113.40542057, -0.23855557567849,
            650.17534844798).toDoubleArray()
    }

    fun ps4(t: Double): Double{
        val theta = t / 1.0
        // Transformed temperature; t equal to n4[9] divides by zero.
        val e = theta + n4[8] / (theta-n4[9])
        val f = e.pow(2.0) + n4[0] * e + n4[1]
        val g = n4[2] * e.pow(2.0) + n4[3] * e + n4[4]
        val h = n4[5] * e.pow(2.0) + n4[6] * e + n4[7]
        return (2 * h / (-g + (g.pow(2.0) - 4 * f * h).pow(0.5))).pow(4.0) * 1
    }

    fun Ts4(p: Double): Double{
        // Works in the fourth root of pressure; the two quadratic solutions then give x and
        // finally T.
        val q = (p/1.0).pow(0.25)
        val a = q.pow(2.0) + n4[2] * q + n4[5]
        val b = n4[0] * q.pow(2.0) + n4[3] * q + n4[6]
        val c = n4[1] * q.pow(2.0) + n4[4] * q + n4[7]
        val x = 2 * c / (-b - ((b.pow(2.0) - a * 4.0 * c).pow(0.5)))
        return ((n4[9]+x) - ((n4[9]+x).pow(2.0) - 4 * (n4[8]+n4[9] * x)).pow(0.5)) / 2.0 * 1
    }


}
