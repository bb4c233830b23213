/*
 * A button that takes its typeface from a font file in the app's assets when its XML sets the
 * fontName attribute. The attribute is read from the NormalTextView styleable. Buttons created in
 * code, or without that attribute, keep the default typeface.
 */
package utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import uninstall.apps.uninstaller.R;

public class NormalButtonView extends AppCompatButton {
    public NormalButtonView(Context context) {
        super(context);
        // isInEditMode is true in the layout editor preview, where font loading is skipped.
        if (!isInEditMode()) {
            init(null);
        }
    }

    public NormalButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public NormalButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // Reuses the NormalTextView attribute set, so buttons accept the same fontName
            // attribute.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NormalTextView);
            String fontName = typedArray.getString(R.styleable.NormalTextView_fontName);
            if (fontName != null) {
                // The value is a file name under assets/fonts; for example, "Roboto.ttf" loads
                // "fonts/Roboto.ttf".
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+ fontName);
                setTypeface(myTypeface);
            }
            // The TypedArray is recycled once read; it exists only when attrs is non-null, so
            // recycling stays inside that branch.
            typedArray.recycle();
        }
    }
}
