/*
 * A text view that shrinks its font until the current text fits inside the view's padded area.
 * Changes to the text, view size, line limits, maximum size or minimum size call adjustTextSize.
 * That method does nothing until onSizeChanged has run once, then binary-searches whole pixel
 * sizes with SizeTester and applies the result. SizeTester lays the text out on a copy of the
 * paint and checks that its bounds fit. Results are cached by text length, and the cache is
 * cleared when the maximum size, the cache switch or the view dimensions change.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

/**
 * Custom TextView que redimensiona a fonte automaticamente para caber dentro da View
 * {@hide}
 */
public class ANAutoResizeTextView extends AppCompatTextView {
    private interface SizeTesterInterface {
        /**
         * Allows to make a letter bigger or smaller to see if it fits inside the boundaries.
         *
         * @param suggestedSize
         * Size of text to be tested
         * @param availableSpace
         * available space in which text must fit
         * @return -1 if the text fits and may be bigger, 0 if it fits exactly, 1 if it must be smaller
         */
        public abstract int onTestSize(int suggestedSize, RectF availableSpace);
    }

    /**
     * Marks mMaxLines as unlimited; SizeTester then skips the line-count check and relies on
     * height alone.
     */
    private static final int NO_LINE_LIMIT = -1;
    private final RectF mTextRect = new RectF();
    private RectF mAvailableSpaceRect;
    private SparseIntArray mTextCachedSizes;
    private TextPaint mPaint;
    private float mMaxTextSize;
    private float mSpacingMult = 1.0f;
    private float mSpacingAdd = 0.0f;
    private float mMinTextSize = 20;
    private int mWidthLimit;
    private int mMaxLines;
    private boolean mEnableSizeCache = true;
    private boolean mInitializedDimens;

    private final SizeTester mSizeTester = new SizeTester();

    public ANAutoResizeTextView(final Context context) {
        super(context);
        initialize();
    }

    public ANAutoResizeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ANAutoResizeTextView(final Context context, final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Inicializa a TextView
     */
    private void initialize() {
        // A copy, so trial sizes set during the search never touch the paint used for drawing.
        mPaint = new TextPaint(getPaint());
        // The size set at construction becomes the upper bound of the search.
        mMaxTextSize = getTextSize();
        mAvailableSpaceRect = new RectF();
        mTextCachedSizes = new SparseIntArray();
        // The field has no initializer, so a limit set by an overridden setter while the
        // superclass constructor runs is kept; 0 means none was set.
        if (mMaxLines == 0) {
            // no value was assigned during construction
            mMaxLines = NO_LINE_LIMIT;
        }
    }

    @Override
    public void setTextSize(final float size) {
        // Stored as is and later used as pixels; the shown size comes from the search, not from
        // this value.
        mMaxTextSize = size;
        mTextCachedSizes.clear();
        adjustTextSize();
    }

    @Override
    public void setMaxLines(final int maxlines) {
        super.setMaxLines(maxlines);
        mMaxLines = maxlines;
        adjustTextSize();
    }

    @Override
    public int getMaxLines() {
        return mMaxLines;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        mMaxLines = 1;
        adjustTextSize();
    }

    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            mMaxLines = 1;
        } else {
            mMaxLines = NO_LINE_LIMIT;
        }
        adjustTextSize();
    }

    @Override
    public void setLines(final int lines) {
        super.setLines(lines);
        mMaxLines = lines;
        adjustTextSize();
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        final Context c = getContext();
        Resources r;

        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        // Converted to pixels with display metrics, e.g. 16 sp at a scale of 2 gives 32.
        mMaxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        mTextCachedSizes.clear();
        adjustTextSize();
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        // No readjustment here; the new spacing is used at the next search.
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    public void setMinTextSize(final float minTextSize) {
        mMinTextSize = minTextSize;
        adjustTextSize();
    }

    private void adjustTextSize() {
        // Measured width and height are still unknown before the first onSizeChanged.
        if (!mInitializedDimens) {
            return;
        }
        final int startSize = (int) mMinTextSize;
        // Compound padding includes padding and compound drawables; the rect's left and top stay
        // 0.
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom()
                - getCompoundPaddingTop();
        mWidthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        mAvailableSpaceRect.right = mWidthLimit;
        mAvailableSpaceRect.bottom = heightLimit;
        // Calls super so the fitted size does not overwrite mMaxTextSize through the overrides
        // above.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                efficientTextSizeSearch(startSize, (int) mMaxTextSize,
                        mSizeTester, mAvailableSpaceRect));
    }

    public void enableSizeCache(final boolean enable) {
        mEnableSizeCache = enable;
        mTextCachedSizes.clear();
        adjustTextSize();
    }

    private int efficientTextSizeSearch(final int start, final int end,
                                        final SizeTester sizeTester, final RectF availableSpace) {
        if (!mEnableSizeCache) {
            return binarySearch(start, end, sizeTester, availableSpace);
        }
        // Keyed by character count alone, so different texts of equal length reuse one cached size
        // until the cache is cleared.
        int key = getText().toString().length();
        // SparseIntArray returns 0 for a missing key, so 0 means a cache miss.
        final int size = mTextCachedSizes.get(key);
        if (size != 0) {
            return size;
        }
        final int foundSize = binarySearch(start, end, sizeTester, availableSpace);
        mTextCachedSizes.put(key, foundSize);
        return foundSize;
    }

    private static int binarySearch(final int start, final int end,
                                    final SizeTester sizeTester, final RectF availableSpace) {
        int lastBest = start;
        int lo = start;
        // end itself is never tried. Example: range 20..40 where sizes up to 32 fit tests 29, 34,
        // 31, 32 and 33, and returns 32.
        int hi = end - 1;
        int mid = 0;
        while (lo <= hi) {
            // + binds tighter than >>>, so this is (lo + hi) >>> 1; the unsigned shift keeps an
            // overflowed sum from turning negative.
            mid = lo + hi >>> 1;
            final int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp < 0) {
                // Records the old lo, not mid; the final answer is still reached through later
                // steps, as in the trace above.
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                // SizeTester only returns -1 or 1, so this branch does not run with it.
                return mid;
            }
        }
        return lastBest;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before,
                                 final int after) {
        super.onTextChanged(text, start, before, after);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Cached sizes depend on the old bounds, so they are dropped.
        mInitializedDimens = true;
        mTextCachedSizes.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if ((w != oldw) || (h != oldh)) {
            adjustTextSize();
        }
    }

    private class SizeTester implements SizeTesterInterface {

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public int onTestSize(final int suggestedSize, final RectF availableSpace) {
            mPaint.setTextSize(suggestedSize);
            final String text = getText().toString();
            // With one line there is no wrapping: the height is the font spacing and the width is
            // the measured text width.
            final boolean singleline = getMaxLines() == 1;
            if (singleline) {
                mTextRect.bottom = mPaint.getFontSpacing();
                mTextRect.right = mPaint.measureText(text);
            } else {
                // Wraps at mWidthLimit with the view's line spacing, so the height matches what
                // will be drawn.
                final StaticLayout layout = new StaticLayout(text, mPaint, mWidthLimit,
                        Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
                // Return too big if above the max lines
                if (getMaxLines() != NO_LINE_LIMIT && layout.getLineCount() > getMaxLines()) {
                    return 1;
                }
                mTextRect.bottom = layout.getHeight();
                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) {
                        // Keeps the widest line, truncated to int.
                        maxWidth = (int) layout.getLineWidth(i);
                    }
                }
                mTextRect.right = maxWidth;
            }
            // Places the text rect at the origin so contains compares it against (0, 0, width
            // limit, height limit).
            mTextRect.offsetTo(0, 0);
            // Fitting always means "may grow"; there is no exact-fit result.
            if (availableSpace.contains(mTextRect)) {
                // Text is too small
                return -1;
            }
            // Text is too big
            return 1;
        }
    }
}
