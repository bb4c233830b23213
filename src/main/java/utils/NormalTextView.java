/*
 * A text view that replaces its typeface with a font file from assets/fonts named by its XML
 * fontName attribute. The attribute is read from the NormalTextView styleable. It keeps the
 * theme's typeface when the attribute is absent or the view is built in code.
 */
package utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import uninstall.apps.uninstaller.R;

public class NormalTextView extends AppCompatTextView {
    public NormalTextView(Context context) {
        super(context);
        // Skipped in the layout editor preview, where isInEditMode returns true, so the font file
        // is not loaded there.
        if (!isInEditMode()) {
            init(null);
        }
    }

    public NormalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public NormalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Declares the NormalTextView styleable that the button and edit-text views also read.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NormalTextView);
            // With no value set, the typeface is left unchanged.
            String fontName = typedArray.getString(R.styleable.NormalTextView_fontName);
            if (fontName != null) {
                // The path is "fonts/" plus the attribute value; for example, "Roboto.ttf" becomes
                // "fonts/Roboto.ttf".
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+ fontName);
                setTypeface(myTypeface);
            }
            // The TypedArray is recycled once its single value has been read.
            typedArray.recycle();
        }
    }
}
