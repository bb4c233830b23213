/*
 * An edit field that sets its typeface from assets/fonts when XML gives it the fontName attribute.
 * The attribute is read through the NormalTextView styleable. Fields built in code pass null
 * attributes and keep the default typeface.
 */
package utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import uninstall.apps.uninstaller.R;

public class NormalEditTextView extends AppCompatEditText {
    public NormalEditTextView(Context context) {
        super(context);
        // The layout editor preview reports edit mode, and font loading is skipped there.
        if (!isInEditMode()) {
            init(null);
        }
    }

    public NormalEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public NormalEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Reads the text view's styleable, so one fontName attribute serves all three custom
            // views.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NormalTextView);
            // A null value leaves the default typeface.
            String fontName = typedArray.getString(R.styleable.NormalTextView_fontName);
            if (fontName != null) {
                // fontName is appended to "fonts/"; for example, "Lato.ttf" resolves to the asset
                // "fonts/Lato.ttf".
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+ fontName);
                setTypeface(myTypeface);
            }
            // Releases the TypedArray obtained above; it is only recycled on the branch where it
            // was obtained.
            typedArray.recycle();
        }
    }
}
