/*
 * Shows steam property charts in a fragment: the region map in temperature–pressure, a family of
 * pressure–volume isotherms, or a family of pressure–enthalpy isotherms. On every resume,
 * loadPreferences reads the unit strings and graphId, and setSP1 restores the last chart in the
 * spinner. Each spinner selection stores graph_id and starts a ChartTask. The task builds the
 * datasets off the main thread through setCharts, then posts them to the chart view. onPostExecute
 * sets the axis unit labels and shows the region buttons only for the region map. Chart building
 * force-unwraps pu, tu, vu and hu, so loadPreferences must run before any chart is computed.
 */
package chemical.applications.steam.tables

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.gms.ads.AdView
import unnamed.CustomMarker
import java.util.Locale

/**
 * Every control field is nullable and is filled by loadControls, so any click or task code must
 * run after onCreateView.
 */
class Graphs : Fragment() {


    private lateinit var root: View

    private var prefEditor : SharedPreferences.Editor? = null
    private var prefs: SharedPreferences? = null
    /**
     * Holds false until loadPreferences replaces it with the stored "is_pro" flag; onResume
     * unwraps it for the ad setup.
     */
    private var isPremium: Boolean? = false


    private var SP1: Spinner? = null
    private var LC1: LineChart? = null

    private var TV1: TextView? = null
    private var TV2: TextView? = null
    private var TV3: TextView? = null
    private var TV4: TextView? = null
    private var TV5: TextView? = null
    private var TV6: TextView? = null
    private var TV7: TextView? = null
    private var TV8: TextView? = null
    private var TV9: TextView? = null
    private var TV10: TextView? = null

    private var LL1: LinearLayout? = null
    private var GR01: LinearLayout? = null
    lateinit var adView: AdView


    private var resultMode: Int? = null
    private var decimals: Int? = null

    private val region1 = R1()
    private val region4 = R4()
    private val region2 = R2()
    private val region3 = R3()
    private val region5 = R5()
    private val properties = Properties()

    private val generalFunctions = GeneralFunctions()



    /**
     * Index of the chart to draw (0 regions, 1 p–v, 2 p–h, as dispatched in setCharts); it is both
     * restored from and saved to "graph_id".
     */
    private var graphId: Int? = 0
    /**
     * Unit strings for pressure, temperature, volume and enthalpy; they stay empty until
     * loadPreferences, and every conversion and axis label uses them.
     */
    private var pu: String? = ""
    private var tu: String? = ""
    private var vu: String? = ""
    private var hu: String? = ""


    /**
     * Called to create or inflate the fragment's view hierarchy.
     *
     * @param inflater           LayoutInflater: used to inflate any views in the fragment.
     * @param container          ViewGroup: if non-null, this is the parent view that the fragment's UI should be attached to.
     * @param savedInstanceState Bundle: if non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return View: the View for the fragment's UI, or null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.graphs, container, false)

        // Must precede the listener setup below, because each listener force-unwraps a control
        // that loadControls assigns.
        loadControls()

        /**
         * Set onItemClickListeners
         */

        SP1!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
                // Saves the new position first, so setCharts and onPostExecute see the updated
                // graphId.
                onSelectedItemSP1()
                // A fresh task is created on every selection, because an AsyncTask instance can be
                // executed only once.
                ChartTask().execute("")
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }

        TV3!!.setOnClickListener {
            generalFunctions.bounceButtonB(TV3!!)
            // The five region buttons TV3 to TV7 map in order to region numbers 1 to 5 for the
            // info panel.
            setRegionInfo(1)
        }

        TV4!!.setOnClickListener {
            generalFunctions.bounceButtonB(TV4!!)
            setRegionInfo(2)
        }

        TV5!!.setOnClickListener {
            generalFunctions.bounceButtonB(TV5!!)
            setRegionInfo(3)
        }

        TV6!!.setOnClickListener {
            generalFunctions.bounceButtonB(TV6!!)
            setRegionInfo(4)
        }

        TV7!!.setOnClickListener {
            generalFunctions.bounceButtonB(TV7!!)
            setRegionInfo(5)
        }

        return root
    }



    override fun onResume() {
        super.onResume()
        // Runs before anything that unwraps isPremium or the unit strings, so changes made
        // elsewhere in the settings apply on every return to this screen.
        loadPreferences()

        generalFunctions.set_Ad(adView, requireContext(), isPremium!!)

        // Setting the adapter and selection here makes the spinner report a selection, which is
        // what triggers the first chart computation.
        setSP1()
        // Each resume resets the info panel to region 1, whichever region was shown before.
        setRegionInfo(1)


        FiveStarsDialog.rateUs(requireContext(), false)

    }



    private fun loadControls() {

        SP1 = root.findViewById(R.id.SP1)
        LC1 = root.findViewById(R.id.LC1)

        TV1 = root.findViewById(R.id.TV1)
        TV2 = root.findViewById(R.id.TV2)
        TV3 = root.findViewById(R.id.TV3)
        TV4 = root.findViewById(R.id.TV4)
        TV5 = root.findViewById(R.id.TV5)
        TV6 = root.findViewById(R.id.TV6)
        TV7 = root.findViewById(R.id.TV7)
        TV8 = root.findViewById(R.id.TV8)
        TV9 = root.findViewById(R.id.TV9)
        TV10 = root.findViewById(R.id.TV10)

        LL1 = root.findViewById(R.id.LL1)
        GR01 = root.findViewById(R.id.GR01)
        adView = root.findViewById(R.id.adView)

    }



    private fun loadPreferences() {
        // Reads the same private "settings" file that onSelectedItemSP1 writes graph_id back to.
        prefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The editor is kept in a field so onSelectedItemSP1 can write without reopening the
        // preferences.
        prefEditor = prefs!!.edit()
        isPremium = prefs?.getBoolean("is_pro", false)

        resultMode = prefs?.getInt("result_mode", 0)
        decimals = prefs?.getInt("decimals", 4)

        // Defaults to 0, the region map, when no chart has been chosen yet.
        graphId = prefs?.getInt("graph_id", 0)
        pu = prefs?.getString("pressure_unit","MPa")
        tu = prefs?.getString("temperature_unit","K")
        vu = prefs?.getString("volume_unit","m³/kg")
        hu = prefs?.getString("enthalpy_unit","kJ/kg")


    }



    private fun setSP1() {

        // the spinner takes the values from the array, creating the list of options

        val adapterSP = ArrayAdapter.createFromResource(requireContext(), R.array.graphs, R.layout.ownspinner)
        adapterSP.setDropDownViewResource(R.layout.own_radio_list)
        SP1!!.adapter = adapterSP
        // Restores the saved chart; graphId must be a valid index into R.array.graphs.
        SP1!!.setSelection(graphId!!)

    }



    private fun onSelectedItemSP1() {
        // commit writes synchronously, so the choice is already stored if the fragment is left
        // right after selecting.
        prefEditor!!.putInt("graph_id", SP1!!.selectedItemPosition)
        prefEditor!!.commit()
        graphId = SP1!!.selectedItemPosition

    }



    /**
     * Async Task to make the calculations of the charts
     */

    private inner class ChartTask : AsyncTask<String, Float, Int>() {
        override fun onPreExecute() {
        }


        /**
         * Runs setCharts on a worker thread; each chart builder posts its view changes back
         * through LC1.post.
         */
        override fun doInBackground(vararg params: String?): Int? {

            // The chart data is computed off the main thread; each chart posts its changes to the
            // view on LC1. The Int result is always null and onPostExecute ignores it.
            setCharts()

            return null
        }

        override fun onProgressUpdate(vararg values: Float?) {}

        override fun onPostExecute(bytes: Int?) {
            // Folds graphId into a layout mode: 1 for the region map (id 0), 0 for both property
            // charts.
            val param: Int? = when (graphId) {
                0 -> 1
                else -> 0
            }

            // In mode 0 the region buttons panel LL1 is hidden and the axis labels become pressure
            // against volume or enthalpy.
            when (param) {
                0 -> {
                    TV1!!.text = pu
                    // The p–h chart (id 2) has enthalpy along x, the p–v chart volume.
                    TV2!!.text = if (graphId == 2) hu else vu
                    GR01!!.visibility = View.VISIBLE
                    LL1!!.visibility = View.GONE
                }

                1 -> {
                    TV1!!.text = pu
                    TV2!!.text = tu
                    GR01!!.visibility = View.VISIBLE
                    // Only the region map shows the region buttons, each labelled with the
                    // localized word plus its number, e.g. "Region 3".
                    LL1!!.visibility = View.VISIBLE

                    val resText = root.resources.getString(R.string.region)
                    TV3!!.text = "$resText 1"
                    TV4!!.text = "$resText 2"
                    TV5!!.text = "$resText 3"
                    TV6!!.text = "$resText 4"
                    TV7!!.text = "$resText 5"
                }
            }
        }
    }





    private fun setCharts() {

        // Any graphId outside 0 to 2 draws nothing, and the chart keeps whatever data it already
        // had.
        when (graphId) {
            0 -> setRegionsChart()
            1 -> setPVChart()
            2 -> setPHChart()

        }

    }



    /**
     * Builds the region map from five line sets whose filled areas overlap. Every filled set
     * paints from its line down to the axis, so sets drawn later cover parts of earlier ones and
     * leave each region's shape visible.
     */
    private fun setRegionsChart() {

        //
        // First we need to set the limit curves:
        //

        val valueAndUnit = ValueAndUnit(root.context)
        // Factor from MPa to the chosen pressure unit; every pressure below is computed in MPa and
        // multiplied by it.
        val ucf_p = valueAndUnit.getConversionFactor(19, "MPa", pu!!)


        /**
         *  region 4
         */
        val incT = 1.0

        // 374 samples at 1 K steps, from 273.15 K up to 646.15 K, give the line from region4.ps4
        // that is drawn on top of the filled areas.
        var cont = 0
        var t = 273.15

        val coordR4 = ArrayList<Entry>()
        do{
            // Temperatures are converted to the chosen unit for the x axis only; ps4 still
            // receives Kelvin.
            val r4X = valueAndUnit.getTemperature(t, "K", tu).toFloat()
            val p = region4.ps4(t)
            val r4Y = (p * ucf_p).toFloat()

            coordR4.add(Entry(r4X, r4Y))

            t += incT
            cont++
        } while (cont < 374)

        val set1 = LineDataSet(coordR4, "Region 4")
        // The chart's pressure ceiling: doubled, it is the top edge of the sets labelled regions
        // 1, 2 and 3, and used as is, the top of region 5. With a factor of 1 these are 100 and
        // 50.
        val region4Pressure = 50.0 * ucf_p


        /**
         * Region 1
         */
        //
        // Top boundary of region 1
        //
        val coordR1 = ArrayList<Entry>()
        // A flat top edge from 273.15 K to 623.15 K; its fill reaches the axis, and the region 2
        // fill drawn later covers the part below the ps4 curve.
        coordR1.add(Entry(valueAndUnit.getTemperature(273.15, "K", tu).toFloat(), (region4Pressure*2).toFloat()))
        coordR1.add(Entry(valueAndUnit.getTemperature(623.15, "K", tu).toFloat() , (region4Pressure*2).toFloat()))


        val set2 = LineDataSet(coordR1, "Region 1")

        /**
         * Region 3
         */

        val coordR3 = ArrayList<Entry>()
        // A flat top edge from 623.15 K to 863.15 K; the region 2 fill later covers the part below
        // the region2.B23p curve, leaving the band between that curve and the ceiling.
        coordR3.add(Entry(valueAndUnit.getTemperature(623.15, "K", tu).toFloat(), (region4Pressure * 2).toFloat()))
        coordR3.add(Entry(valueAndUnit.getTemperature(863.15, "K", tu).toFloat() , (region4Pressure * 2).toFloat()))

        val set3 = LineDataSet(coordR3, "Region 3")



        /**
         * Region 2
         */
        val coordR2 = ArrayList<Entry>()
        // cont counts in whole Kelvin alongside t, so this loop gives 350 points, from 273.15 K to
        // 622.15 K, along the ps4 curve.
        cont = 273
        t = 273.15
        do {
            val r2X = valueAndUnit.getTemperature(t, "K", tu).toFloat()
            val p = region4.ps4(t)
            val r2Y = (p * ucf_p).toFloat()

            coordR2.add(Entry(r2X, r2Y))

            t += incT
            cont++
        } while (cont < 623)

        // Boundary between regions 2 and 3
        cont = 623
        // Then 240 points, from 623.15 K to 862.15 K, along region2.B23p, so the outline continues
        // without a gap from 622.15 K.
        t = 623.15
        do {
            val r2X = valueAndUnit.getTemperature(t, "K", tu).toFloat()
            val p = region2.B23p(t)
            val r2Y = (p * ucf_p).toFloat()
            coordR2.add(Entry(r2X, r2Y))
            t += incT
            cont++
        } while (cont < 863)

        // Climbs to the ceiling at 863.15 K and runs along it to 1073.15 K, so the region 2 fill
        // covers everything under this outline.
        coordR2.add(Entry(valueAndUnit.getTemperature(863.15, "K", tu).toFloat(), (region4Pressure*2).toFloat()))

        // Top region 2 border
        coordR2.add(Entry(valueAndUnit.getTemperature(1073.15, "K", tu).toFloat(), (region4Pressure*2).toFloat()))
        val set4 = LineDataSet(coordR2, "Region 2")


        /**
         * Region 5
         */
        val coordR5 = ArrayList<Entry>()
        // Region 5 spans 1073.15 K to 2273.15 K at half the ceiling used by regions 1 to 3.
        coordR5.add(Entry(valueAndUnit.getTemperature(1073.15, "K", tu).toFloat(), region4Pressure.toFloat()))
        coordR5.add(Entry(valueAndUnit.getTemperature(2273.15, "K", tu).toFloat() , region4Pressure.toFloat()))
        val set5 = LineDataSet(coordR5, "Region 5")


        /**
         * Set dataSets properties and colors
         */

        set1.setDrawValues( false)
        set1.setDrawFilled(false)
        set1.setLineWidth(2f) // depth (thickness)
        set1.fillColor = Color.rgb(255,40,40)
        set1.fillAlpha = 255
        set1.isHighlightEnabled = true
        set1.color = Color.rgb(255,40,40)
        set1.highLightColor = Color.rgb(255,40,40)
        set1.setDrawHighlightIndicators(true)
        set1.circleRadius = 1f
        set1.setDrawCircles(false)


        set2.setDrawValues(false)
        set2.setDrawFilled(true)
        set2.lineWidth = 1f
        set2.fillColor = Color.rgb(33,150,243)
        set2.fillAlpha = 255
        set2.isHighlightEnabled = true
        set2.color = Color.rgb(33,150,243)
        set2.highLightColor = Color.rgb(33,150,243)
        set2.setDrawHighlightIndicators(true)
        set2.circleRadius = 1f
        set2.setDrawCircles(false)


        set3.setDrawValues(false)
        set3.setDrawFilled(true)
        set3.lineWidth = 1f
        set3.fillColor = Color.rgb(254,192,7)
        set3.fillAlpha = 255
        set3.isHighlightEnabled = true
        set3.color = Color.rgb(254,192,7)
        set3.highLightColor = Color.rgb(254,192,7)
        set3.setDrawHighlightIndicators(true)
        set3.circleRadius = 1f
        set3.setDrawCircles(false)


        set4.setDrawValues(false)
        set4.setDrawFilled(true)
        set4.lineWidth = 1f
        set4.fillColor = Color.rgb(0,150,136)
        set4.fillAlpha = 255
        set4.isHighlightEnabled = true
        set4.color = Color.rgb(0,150,136)
        set4.highLightColor = Color.rgb(0,150,136)
        set4.setDrawHighlightIndicators(true)
        set4.circleRadius = 1f
        set4.setDrawCircles(false)


        set5.setDrawValues(false)
        set5.setDrawFilled(true)
        set5.lineWidth = 1f
        set5.fillColor = Color.rgb(63,81,181)
        set5.fillAlpha = 255
        set5.isHighlightEnabled = true
        set5.color = Color.rgb(63,81,181)
        set5.highLightColor = Color.rgb(63,81,181)
        set5.setDrawHighlightIndicators(true)
        set5.circleRadius = 1f
        set5.setDrawCircles(false)


        // The chart view may only be touched on the main thread; this code runs in doInBackground,
        // so all view changes are queued through post.
        LC1!!.post {
            LC1!!.xAxis.labelRotationAngle= 0f
            LC1!!.setDrawGridBackground(true)
            // Sets are drawn in list order, so region 3 goes first and the region 4 line last, on
            // top of all the fills.
            LC1!!.data = LineData(set3, set2, set4, set5, set1)
            LC1!!.axisRight.isEnabled = true
            LC1!!.axisLeft.setStartAtZero(true)
            LC1!!.axisRight.setStartAtZero(true)
            // The x axis ends at 2273.15 K in the chosen unit, the right edge of region 5.
            LC1!!.xAxis.axisMaximum= valueAndUnit.getTemperature(2273.15, "K", tu).toFloat()
            LC1!!.xAxis.position = XAxis.XAxisPosition.BOTH_SIDED
            LC1!!.axisRight.setDrawLabels(true)
            LC1!!.isTouchEnabled = true
            LC1!!.setPinchZoom(true)
            LC1!!.description.text = ""
            LC1!!.setNoDataText("No forex yet!")

            LC1!!.legend.isEnabled = false

            // The marker reports touched points as temperature and pressure in the current units.
            val mv = CustomMarker(requireContext(), R.layout.marker_view, "T","p",tu!!, pu!!, LC1!!)
            LC1!!.marker = mv
        }


    }



    /**
     * Fills TV8 with the region title, TV9 with its definition and TV10 with its boundary text.
     * Limits are written in Kelvin or MPa and converted to tu and pu before formatting.
     */
    private fun setRegionInfo(r: Int) {
        val valueAndUnit = ValueAndUnit(requireContext())
        // Pressure limits such as 100.0 and 50.0 MPa are multiplied by this factor, so the text
        // matches the unit on the chart.
        val ucf_p = valueAndUnit.getConversionFactor(19, "MPa", pu!!)

        var region = resources.getString(R.string.region)
        var boundaries = "${resources.getString(R.string.boundaries)}:"
        var define = ""

        when (r) {

            1 -> { // region 1
                region += " 1"
                define = resources.getString(R.string.region_01)
                val border01 =  "${generalFunctions.formatValue(valueAndUnit.getTemperature(273.15, "K", tu), 0, 0)} " +
                "$tu  ≤ T ≤  ${generalFunctions.formatValue(valueAndUnit.getTemperature(623.15, "K", tu), 0, 0)} $tu" +
                "\nps(T)  ≤ p ≤  ${generalFunctions.formatValue(100.0*ucf_p,0, 0)} $pu"
                boundaries += "\n$border01"

            }

            2 -> { // region 2
                region += " 2"
                define = resources.getString(R.string.region_02)

                val border01 = "${generalFunctions.formatValue(valueAndUnit.getTemperature(273.15, "K", tu), 0, 0)} " +
                        "$tu  ≤ T ≤  ${generalFunctions.formatValue(valueAndUnit.getTemperature(623.15, "K", tu), 0, 0)} " +
                        "$tu | 0  ≤ p ≤  ps(T)"

                val border02 = "${generalFunctions.formatValue(valueAndUnit.getTemperature(623.15, "K", tu), 0, 0)} " +
                        "$tu  ≤ T ≤  ${generalFunctions.formatValue(valueAndUnit.getTemperature(863.15, "K", tu), 0, 0)} " +
                        "$tu | 0  ≤ p ≤  p(T)"

                val border03 = "${generalFunctions.formatValue(valueAndUnit.getTemperature(863.15, "K", tu), 0, 0)} " +
                        "$tu  ≤ T ≤  ${generalFunctions.formatValue(valueAndUnit.getTemperature(1073.15, "K", tu), 0, 0)} " +
                        "$tu | 0  ≤ p ≤  ${generalFunctions.formatValue(100.0*ucf_p, 0, 0)}" +
                        " $pu"
                boundaries += "\n$border01\n$border02\n$border03"
            }

            3 -> { // region 3
                region += " 3"
                define = resources.getString(R.string.region_03)
                val border01 = "${generalFunctions.formatValue(valueAndUnit.getTemperature(623.15, "K", tu), 0, 0)} $tu  ≤ T ≤  T(p) | p(T)  ≤ p ≤  ${generalFunctions.formatValue(100.0*ucf_p, 0, 0)} $pu"
                boundaries += "\n$border01"
            }

            4 -> { // saturation line
                region += " 4"
                define = resources.getString(R.string.menu_saturation)
                // Region 4 lists only a pressure range, 0.000611213 to 22.064 MPa converted, since
                // along that line temperature follows from pressure.
                val border01 = "${generalFunctions.formatValue(0.000611213*ucf_p, 0, 0)} $pu  ≤ p ≤  ${generalFunctions.formatValue(22.064*ucf_p, 0,0)} $pu"
                boundaries += "\n$border01"
            }

            5 -> { // region 5
                region += " 5"
                define = resources.getString(R.string.region_05)
                val border01 = "${generalFunctions.formatValue(valueAndUnit.getTemperature(1073.15, "K", tu), 0, 0)} $tu  ≤ T ≤  ${generalFunctions.formatValue(valueAndUnit.getTemperature(2273.15, "K", tu), 0, 0)} $tu"
                // The lower pressure bound is written as a literal 0, which is the same in any
                // pressure unit.
                val border02 = "0  ≤ p ≤  ${generalFunctions.formatValue(50.0*ucf_p, 0, 0)} $pu"
                boundaries += "\n$border01\n$border02"

            }

        }

        TV8!!.text = region
        // Normalises the resource text's case: "SATURATION LINE" becomes "saturation line" and
        // then "Saturation line".
        define = define.lowercase(Locale.getDefault())
        define = define.replaceFirstChar { it.uppercaseChar() }
        TV9!!.text = define
        TV10!!.text = boundaries
    }



    /**
     * Builds 40 isotherms with step (650 − 360) / 40 = 7.25 K, so t runs from 360 K to 360 + 39 ×
     * 7.25 = 642.75 K.
     */
    private fun setPVChart() {
        val valueAndUnit = ValueAndUnit(root.context)
        val sets: MutableList<ILineDataSet?> = ArrayList()
        val maxT = 650.0
        val minT = 360.0
        val step = (maxT - minT) / 40
        for (i in 0..39) {

            val t = minT+i*step
            val pv = getPV(t)
            val set = LineDataSet(pv,"")
            val tL = getTLabel(t)
            setLineDataSet(
                set,
                tL, Color.rgb(6 * i, 150-3 * i, 255-6 * i))
            sets.add(set)
        }
        LC1!!.post {
            LC1!!.xAxis.labelRotationAngle = 0f
            LC1!!.setDrawGridBackground(true)
            LC1!!.data = LineData(sets)
            LC1!!.axisRight.isEnabled = true
            LC1!!.axisLeft.setStartAtZero(true)
            LC1!!.axisRight.setStartAtZero(true)
            // The x axis is capped at 0.5 m³/kg in the chosen volume unit; points with larger
            // volumes lie outside the visible range.
            LC1!!.xAxis.axisMaximum = valueAndUnit.getConversion(20, 0.5, "m³/kg", vu!!).toFloat()
            LC1!!.xAxis.position = XAxis.XAxisPosition.BOTH_SIDED
            LC1!!.axisRight.setDrawLabels(true)
            LC1!!.isTouchEnabled = true
            LC1!!.setPinchZoom(true)
            LC1!!.description.text = ""
            LC1!!.setNoDataText("No forex yet!")

            LC1!!.legend.isEnabled = false

            val mv = CustomMarker(requireContext(), R.layout.marker_view, "v","p",vu!!, pu!!, LC1!!)
            LC1!!.marker = mv
        }

    }



    /**
     * Builds 10 isotherms at 10 K steps, from 323 K to 413 K.
     */
    private fun setPHChart() {
        val valueAndUnit = ValueAndUnit(root.context)
        val sets: MutableList<ILineDataSet?> = ArrayList()
        val maxT = 423.0
        val minT = 323.0
        val step = (maxT - minT) / 10
        for (i in 0..9) {

            val t = minT +i*step
            val ph = getPH(t)
            val set = LineDataSet(ph,"")
            val tL = getTLabel(t)
            setLineDataSet(
                set,
                tL, Color.rgb(25 * i, 150-15 * i, 255-25 * i))
            sets.add(set)
        }
        LC1!!.post {
            LC1!!.xAxis.labelRotationAngle = 0f
            LC1!!.setDrawGridBackground(true)
            LC1!!.data = LineData(sets)
            LC1!!.axisRight.isEnabled = true
            LC1!!.axisLeft.setStartAtZero(true)
            LC1!!.axisRight.setStartAtZero(true)
            // The x axis is capped at 3500 kJ/kg in the chosen enthalpy unit.
            LC1!!.xAxis.axisMaximum = valueAndUnit.getConversion(10, 3500.0, "kJ/kg", hu!!).toFloat()
            LC1!!.xAxis.position = XAxis.XAxisPosition.BOTH_SIDED
            LC1!!.axisRight.setDrawLabels(true)
            LC1!!.isTouchEnabled = true
            LC1!!.setPinchZoom(true)
            LC1!!.description.text = ""
            LC1!!.setNoDataText("No forex yet!")

            LC1!!.legend.isEnabled = false

            val mv = CustomMarker(requireContext(), R.layout.marker_view, "h","p",hu!!, pu!!, LC1!!)
            LC1!!.marker = mv
        }

    }



    /**
     * Samples one isotherm at 1000 pressures and uses properties.getRegion to pick the formula for
     * each point. It returns entries of (volume, pressure) in the chosen units, sorted by volume.
     */
    private fun getPV(t: Double) : ArrayList<Entry> {
        val valueAndUnit = ValueAndUnit(root.context)
        val ucf_p = valueAndUnit.getConversionFactor(19, "MPa", pu!!)
        val ucf_v = valueAndUnit.getConversionFactor(20, "m³/kg", vu!!)

        val n = 1000
        val data: Array<DoubleArray> = Array(n) { DoubleArray(2) }

        val pMin = 0.05
        val deltaP = 0.02
        // p starts at 0.05 MPa and rises by 0.02 MPa per step, so the last sample is at 0.05 + 999
        // × 0.02 = 20.03 MPa.
        var p = pMin
        var region: Int
        var result: Double

        for (i in 0 until n) {
            region = properties.getRegion(t, p)
            result = when (region) {
                1 -> region1.v1(p, t)
                2 -> region2.v2(p, t)
                // Properties' region-3 density, inverted into a specific volume.
                3 -> 1.0 / properties.density3(p, t)
                // A point reported as region 4 is evaluated with the region 1 volume formula.
                4 -> region1.v1(p, t)
                5 -> region5.v5(p, t)
                else -> Double.NaN
             }

            // An unknown region leaves NaN here, and the conversion factor keeps it NaN.
            data[i][0] = result * ucf_v
            data[i][1] = p * ucf_p
            p += deltaP

        }

        val points = ArrayList<Entry>()
        // Line datasets expect entries in ascending x. Double.compareTo orders NaN above every
        // number, so NaN rows end up last.
        data.sortWith(Comparator { a, b -> a[0].compareTo(b[0]) })
        val n2 = data.size
        if (n2 > 0) {
            for (i in 0 until n2) {
                val x = data[i][0].toFloat()
                val y = data[i][1].toFloat()
                points.add(Entry(x, y))
            }
        }
        return points

    }




    /**
     * Works like getPV, but returns (enthalpy, pressure) entries for one isotherm, using 10000
     * pressures up to 5 MPa.
     */
    private fun getPH(t: Double) : ArrayList<Entry> {
        val valueAndUnit = ValueAndUnit(root.context)
        val ucf_p = valueAndUnit.getConversionFactor(19, "MPa", pu!!)
        val ucf_h = valueAndUnit.getConversionFactor(10, "kJ/kg", hu!!)

        val n = 10000
        val data: Array<DoubleArray> = Array(n) { DoubleArray(2) }

        var pMax = 5.0

        // With n = 10000 the step is 0.0005 MPa. p is raised before each use, so samples run from
        // 0.0005 MPa up to 5.0 MPa, and p = 0 is never evaluated.
        val deltaP = pMax / n
        var p = 0.0
        var region: Int
        var result: Double

        for (i in 0 until n) {
            p = p+deltaP
            region = properties.getRegion(t, p)

            result = when (region) {
                1 -> region1.h1(p, t)
                2 -> region2.h2(p, t)
                3 -> region3.h3(p, t)
                // As in getPV, region 4 points use the region 1 formula.
                4 -> region1.h1(p, t)
                5 -> region5.h5(p, t)
                else -> Double.NaN
            }

            data[i][0] = result * ucf_h
            data[i][1] = p * ucf_p

        }

        val points = ArrayList<Entry>()
        // Sorted by enthalpy for the chart, and NaN rows go to the end.
        data.sortWith(Comparator { a, b -> a[0].compareTo(b[0]) })
        val n2 = data.size
        if (n2 > 0) {
            for (i in 0 until n2) {
                val x = data[i][0].toFloat()
                val y = data[i][1].toFloat()
                points.add(Entry(x, y))
            }
        }
        return points

    }



    /**
     * Gives each isotherm the same style as the region-map sets, but with no fill and a 1f line.
     * The label l holds the isotherm's temperature text.
     */
    private fun setLineDataSet(set: LineDataSet, l: String, c: Int) {
        set.label = l
        set.setDrawValues( false)
        set.setDrawFilled(false)
        set.lineWidth = 1f // depth (thickness)
        set.fillColor = c
        set.fillAlpha = 255
        set.isHighlightEnabled = true
        set.color = c
        set.highLightColor = c
        set.setDrawHighlightIndicators(true)
        set.circleRadius = 1f
        set.setDrawCircles(false)

    }



    /**
     * Converts a Kelvin temperature to the unit in tu and formats it, producing "T: <value>
     * <unit>" for the dataset label.
     */
    private fun getTLabel(t: Double): String {
        return  "T: ${generalFunctions.formatValue(generalFunctions.getTemperature(t, "K", tu!!), 0, 2)}" +
                " $tu"
    }



}
