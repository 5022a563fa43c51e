/*
 * Holds the flow position an internal link points to; the no-argument constructor leaves it null.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzFlowPosition;

public class QzeInnerLinkInfo {
    public QzFlowPosition mtarPos;
    public QzeInnerLinkInfo(QzFlowPosition pos) {
    	mtarPos = pos;
    }
    public QzeInnerLinkInfo() {
    	
    }
}
