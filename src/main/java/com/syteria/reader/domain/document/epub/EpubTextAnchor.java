/*
 * Text range between a start and an end character anchor. It is always strong and valid, so the
 * wait methods return at once. It round-trips through JSON under the keys start_anchor and
 * end_anchor and can recalibrate both ends against a book. It combines with another range by union
 * (earliest start to latest end) or by intersection (latest start to earliest end), and its
 * ordering checks look only at the start anchors.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.kernel.epublib.QzeBook;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.domain.document.TextAnchor;

import org.json.JSONObject;

/**
 * @ingroup Document
 * EpubDocument文本锚点
 */
public class EpubTextAnchor extends TextAnchor {
    
    private final EpubCharAnchor mStartAnchor;
    private final EpubCharAnchor mEndAnchor;
    
    protected EpubTextAnchor() {
        // Both ends sit at character (0, 0, 0).
        this(new EpubCharAnchor(0, 0, 0), new EpubCharAnchor(0, 0, 0));
    }
    
    protected EpubTextAnchor(EpubCharAnchor startAnchor, EpubCharAnchor endAnchor) {
        mStartAnchor = startAnchor;
        mEndAnchor = endAnchor;
    }
    
    /**
     * Returns null if either key is missing or reading the keys throws.
     */
    public static EpubTextAnchor valueOf(JSONObject jsonThis) {
        EpubTextAnchor anchor = null;
        try {
            EpubCharAnchor startAnchor = EpubCharAnchor.valueOf(jsonThis.getJSONObject("start_anchor"));
            EpubCharAnchor endAnchor = EpubCharAnchor.valueOf(jsonThis.getJSONObject("end_anchor"));
            anchor = new EpubTextAnchor(startAnchor, endAnchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return anchor;
    }
    
    protected boolean calibrate(QzeBook qzeBook) {
        boolean result = false;
        // Only strong, permanent ranges are calibrated.
        if (getIsStrong() && getIsPermanent()) {
            boolean updated = getStartAnchor().calibrateKernalVersion(qzeBook);
            // The non-short-circuit | calibrates the end even when the start changed. The result
            // is true if either end changed.
            result = updated | getEndAnchor().calibrateKernalVersion(qzeBook);
        }
        return result;      
    }
    
    /**
     * An empty anchor yields the other one unchanged. Otherwise the result runs from the earlier
     * start to the later end. On equal starts, textAnchor2 counts as
     * the earlier one.
     */
    protected static EpubTextAnchor union(EpubTextAnchor textAnchor1, EpubTextAnchor textAnchor2) {
        if (!textAnchor1.isEmpty()) {
            if (textAnchor2.isEmpty()) {
                textAnchor2 = textAnchor1;
            } else {
                EpubTextAnchor startAnchor = textAnchor1;
                EpubTextAnchor endAnchor = textAnchor2;
                if (!textAnchor1.isBefore(textAnchor2)) {
                    startAnchor = textAnchor2;
                    endAnchor = textAnchor1;
                }
                // The end is the later of both ends, since the earlier-starting range may also end
                // later: [2, 10] and [5, 8] give [2, 10].
                EpubCharAnchor unionEnd = endAnchor.mEndAnchor;
                if (unionEnd.isBefore(startAnchor.mEndAnchor)) {
                    unionEnd = startAnchor.mEndAnchor;
                }
                textAnchor2 = new EpubTextAnchor(startAnchor.mStartAnchor, unionEnd);
            }
        }
        return textAnchor2;
    }
    
    protected static EpubTextAnchor intersect(EpubTextAnchor textAnchor1, EpubTextAnchor textAnchor2) {
        // If either range is empty, textAnchor1 comes back unchanged.
        if (!textAnchor1.isEmpty() && !textAnchor2.isEmpty()) {
            EpubCharAnchor startAnchor;
            EpubCharAnchor endAnchor;
            // Takes the later start and the earlier end: [2, 10] and [5, 8] give [5, 8]. On a tie
            // the start comes from textAnchor1 and the end from textAnchor2.
            if (textAnchor1.getStartAnchor().isBefore(textAnchor2.getStartAnchor())) {
                startAnchor = textAnchor2.getStartAnchor();
            } else {
                startAnchor = textAnchor1.getStartAnchor();
            }
            if (textAnchor1.getEndAnchor().isBefore(textAnchor2.getEndAnchor())) {
                endAnchor = textAnchor1.getEndAnchor();
            } else {
                endAnchor = textAnchor2.getEndAnchor();
            }
            textAnchor1 = new EpubTextAnchor(startAnchor, endAnchor);
        }
        return textAnchor1;
    }
    
    /**
     * Text anchors are never weak or invalid, so these methods report fixed answers without
     * waiting.
     */
    @Override
    public boolean getIsValid() {
        return true;
    }
    
    @Override
    public boolean getIsWeak() {
        return false;
    }

    @Override
    public boolean waitForStrong() {
        return true;
    }

    @Override
    public boolean waitForStrong(long milliseconds) {
        return true;
    }
    
    @Override
    public boolean isBefore(Anchor another) {
        boolean result = false;
        // Any anchor that is not an EpubTextAnchor gives false.
        if (another instanceof EpubTextAnchor) {
            EpubTextAnchor anotherPageAnchor = (EpubTextAnchor)another;
            result = mStartAnchor.isBefore(anotherPageAnchor.getStartAnchor());
        }
        return result;
    }

    @Override
    public boolean isAfter(Anchor another) {
        boolean result = false;
        if (another instanceof EpubTextAnchor) {
            EpubTextAnchor anotherPageAnchor = (EpubTextAnchor)another;
            result = mStartAnchor.isAfter(anotherPageAnchor.getStartAnchor());
        }
        return result;
    }
    
    @Override
    public EpubCharAnchor getStartAnchor() {
        return mStartAnchor;
    }
    
    @Override
    public EpubCharAnchor getEndAnchor() {
        return mEndAnchor;
    }
    
    @Override
    public TextAnchor union(TextAnchor textAnchor) {
        // The argument is cast, so anything other than an EpubTextAnchor throws
        // ClassCastException.
        return union(this, (EpubTextAnchor)textAnchor);
    }
    
    @Override
    public TextAnchor intersect(TextAnchor textAnchor) {
        return intersect(this, (EpubTextAnchor)textAnchor);
    }
    
    @Override
    public JSONObject toJson() {
        JSONObject jsonThis = new JSONObject();
        try {
            // These keys match the ones valueOf reads.
            jsonThis.put("start_anchor", mStartAnchor.toJson());
            jsonThis.put("end_anchor", mEndAnchor.toJson());
        } catch (Exception e) {
            assert (false);
            e.printStackTrace();
        }
        return jsonThis;
    }
}
