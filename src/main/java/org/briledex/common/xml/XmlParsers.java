package org.briledex.common.xml;

import com.galvovex.dps.founderreader.R;

import org.briledex.BaseDroidApp;
import org.briledex.utils.enums.ResourceConstant;

public enum XmlParsers implements ResourceConstant {

    VTDEx(R.string.pref_fb2_xmlparser_vtd_ex),

    Duckbill(R.string.pref_fb2_xmlparser_duckbill);

    /** The res value. */
    private final String resValue;

    /**
     * Instantiates a new xml parsers.
     * 
     * @param resId
     *            the res id
     */
    private XmlParsers(final int resId) {
        // Resolved once, when the enum class initializes, so BaseDroidApp.context must already be
        // set; the text won't follow later locale changes.
        resValue = BaseDroidApp.context.getString(resId);
    }

    /* @see org.briledex.utils.enums.ResourceConstant#getResValue() */
    @Override
    public String getResValue() {
        return resValue;
    }

}
