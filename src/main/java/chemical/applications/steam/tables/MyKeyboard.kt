/*
 * Custom numeric keypad view that inflates its key layout into itself and types into whatever
 * InputConnection the host sets. Construction runs the init block, which inflates the layout,
 * looks up every key and registers this view as the one click listener for all of them, mapping
 * character keys to strings by view id. Each click calls GF.pressButtonA first. Then, only if a
 * connection is set, it deletes, clears or commits the mapped string. setThemeColor can be called
 * any time after construction because the constructor fills the button fields.
 */
package chemical.applications.steam.tables

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class MyKeyboard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(
        context,
        attrs,
        defStyleAttr
    ), View.OnClickListener {
    /**
     * Target for all key output; stays null until setInputConnection is called, and while it is
     * null, clicks change no text.
     */
    private var inputConnection: InputConnection? = null
    private lateinit var button0: Button
    private lateinit var button1: Button
    private lateinit var button2: Button
    private lateinit var button3: Button
    private lateinit var button4: Button
    private lateinit var button5: Button
    private lateinit var button6: Button
    private lateinit var button7: Button
    private lateinit var button8: Button
    private lateinit var button9: Button
    private lateinit var buttonE: Button
    private lateinit var buttonM: Button
    private lateinit var buttonD: Button
    private lateinit var buttonC: Button
    private lateinit var buttonAC: Button
    private lateinit var buttonDelete: ImageButton
    /**
     * Maps a character key's view id to the text it commits; delete and clear-all have no entry
     * because onClick handles them before the lookup.
     */
    private val keyValues = SparseArray<String?>()
    private val GF: GeneralFunctions
    fun setInputConnection(ic: InputConnection?) {
        inputConnection = ic
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        // Must run before the findViewById calls: attachToRoot true adds the keyboard layout as
        // this view's children, which is where the buttons are found.
        inflater.inflate(R.layout.keyboard, this, true)
        val clickListener: OnClickListener = this
        button1 = findViewById(R.id.button_1)
        button1.setOnClickListener(clickListener)
        button2 = findViewById(R.id.button_2)
        button2.setOnClickListener(clickListener)
        button3 = findViewById(R.id.button_3)
        button3.setOnClickListener(clickListener)
        button4 = findViewById(R.id.button_4)
        button4.setOnClickListener(clickListener)
        button5 = findViewById(R.id.button_5)
        button5.setOnClickListener(clickListener)
        button6 = findViewById(R.id.button_6)
        button6.setOnClickListener(clickListener)
        button7 = findViewById(R.id.button_7)
        button7.setOnClickListener(clickListener)
        button8 = findViewById(R.id.button_8)
        button8.setOnClickListener(clickListener)
        button9 = findViewById(R.id.button_9)
        button9.setOnClickListener(clickListener)
        button0 = findViewById(R.id.button_0)
        button0.setOnClickListener(clickListener)
        buttonE = findViewById(R.id.button_e)
        buttonE.setOnClickListener(clickListener)
        buttonC = findViewById(R.id.button_comma)
        buttonC.setOnClickListener(clickListener)
        buttonD = findViewById(R.id.button_dot)
        buttonD.setOnClickListener(clickListener)
        buttonM = findViewById(R.id.button_minus)
        buttonM.setOnClickListener(clickListener)
        buttonDelete = findViewById(R.id.button_delete)
        buttonDelete.setOnClickListener(clickListener)
        buttonAC = findViewById(R.id.button_clear_all)
        buttonAC.setOnClickListener(clickListener)
        keyValues.put(R.id.button_1, "1")
        keyValues.put(R.id.button_2, "2")
        keyValues.put(R.id.button_3, "3")
        keyValues.put(R.id.button_4, "4")
        keyValues.put(R.id.button_5, "5")
        keyValues.put(R.id.button_6, "6")
        keyValues.put(R.id.button_7, "7")
        keyValues.put(R.id.button_8, "8")
        keyValues.put(R.id.button_9, "9")
        keyValues.put(R.id.button_0, "0")
        keyValues.put(R.id.button_e, "E")
        keyValues.put(R.id.button_comma, ",")
        keyValues.put(R.id.button_dot, ".")
        keyValues.put(R.id.button_minus, "-")
    }

    override fun onClick(view: View) {
        // Called before the null check, so it runs on every click even when no connection is set.
        GF.pressButtonA(view)
        val ic = inputConnection ?: return
        if (view.id == R.id.button_delete) {
            // getSelectedText gives null or empty text when nothing is selected, and
            // TextUtils.isEmpty treats both as empty.
            val selectedText = ic.getSelectedText(0)
            if (TextUtils.isEmpty(selectedText)) {
                // No selection: remove the single character before the cursor.
                ic.deleteSurroundingText(1, 0)
            } else {
                // Replacing the selection with an empty string deletes exactly the selected text.
                ic.commitText("", 1)
            }
        } else if (view.id == R.id.button_clear_all) {
            // The full field length is an upper bound for both reads below; e.g. with "abc|de" the
            // length is 5, the reads give 3 and 2, and deleteSurroundingText(3, 2) empties the
            // field.
            val length = ic.getExtractedText(
                ExtractedTextRequest(), 0
            ).text.length
            val textBeforeCursor = ic.getTextBeforeCursor(length, 0).length
            val textAfterCursor = ic.getTextAfterCursor(length, 0).length
            ic.deleteSurroundingText(textBeforeCursor, textAfterCursor)
        } else {
            val value = keyValues[view.id]
            // newCursorPosition 1 leaves the cursor just after the inserted character, so
            // successive keys append in order.
            ic.commitText(value, 1)
        }
    }

    fun setThemeColor(tc: Int) {
        // Wraps the view's context with the theme resource tc so the vector drawable resolves its
        // theme attributes from that theme.
        val cw = ContextThemeWrapper(context, tc)
        val shape = VectorDrawableCompat.create(context.resources, R.drawable.gray_button_b, cw.theme)
        // The same drawable object is assigned to all sixteen buttons.
        button0.background = shape
        button1.background = shape
        button2.background = shape
        button3.background = shape
        button4.background = shape
        button5.background = shape
        button6.background = shape
        button7.background = shape
        button8.background = shape
        button9.background = shape
        buttonE.background = shape
        buttonM.background = shape
        buttonD.background = shape
        buttonC.background = shape
        buttonAC.background = shape
        buttonDelete.background = shape
    }

    init {
        // Runs after the property initializers, so keyValues already exists when init() fills it;
        // GF is a val without an initializer and must be assigned here.
        GF = GeneralFunctions()
        init(context, attrs)
    }
}
