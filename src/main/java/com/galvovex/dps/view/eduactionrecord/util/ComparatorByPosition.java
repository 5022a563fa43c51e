/*
 * Orders records by ascending page number, then within a page by the comma-separated position kept
 * in meta: the first field as a number, then the second. On the same page, a record with null or
 * empty meta sorts before one that has meta. A field that is not numeric on both sides is skipped,
 * and any pair that nothing above separates counts as equal.
 */
package com.galvovex.dps.view.eduactionrecord.util;

import com.galvovex.dps.utils.StringUtil;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.Comparator;

public class ComparatorByPosition implements Comparator<EducationRecord> {


    /**
     * 重写compare方法，根据EducationRecord里面的meta来排序。
     */
    @Override
    public int compare(EducationRecord lhs, EducationRecord rhs) {

        // 按Meta中记录的位置信息排序
        if (lhs.getPageNum() <= rhs.getPageNum()) {
            // With pages 2 and 5, lhs comes first here; the return 1 after this block covers lhs
            // being on the later page.
            if (lhs.getPageNum() < rhs.getPageNum()) {
                return -1;
            }

            String metaL = lhs.getMeta();
            // On the same page, an empty or null meta sorts before a non-empty one without comparing
            // positions.
            if (null == metaL || metaL.length() == 0) {
                return (null == rhs.getMeta() || rhs.getMeta().length() == 0) ? 0 : -1;
            }

            String[] posInfoL = metaL.split(",");

            String metaR = rhs.getMeta();
            // lhs has meta at this point, so it sorts after an rhs that has none.
            if (null == metaR || metaR.length() == 0) {
                return 1;
            }

            String[] posInfoR = metaR.split(",");

            if (null == posInfoL || null == posInfoR) {
                return -1;
            }

            // Example: meta "3,8" against "3,2" ties on the first field at 3, so the second field
            // decides and 8 > 2 returns 1.
            if (StringUtil.isNumeric(posInfoL[0]) && StringUtil.isNumeric(posInfoR[0])
                    && Integer.valueOf(posInfoL[0]) > Integer.valueOf(posInfoR[0])) {
                return 1;
            }

            if (StringUtil.isNumeric(posInfoL[0]) && StringUtil.isNumeric(posInfoR[0])
                    && Integer.valueOf(posInfoL[0]) < Integer.valueOf(posInfoR[0])) {
                return -1;
            }

            // The second field counts only when both metas have one, so "4" against "4,1" is
            // equal.
            if (posInfoL.length > 1 && posInfoR.length > 1)
            {
                if (StringUtil.isNumeric(posInfoL[1]) && StringUtil.isNumeric(posInfoR[1])
                        && Integer.valueOf(posInfoL[1]) > Integer.valueOf(posInfoR[1])) {
                    return 1;
                }
                if (StringUtil.isNumeric(posInfoL[1]) && StringUtil.isNumeric(posInfoR[1])
                        && Integer.valueOf(posInfoL[1]) < Integer.valueOf(posInfoR[1])) {
                    return -1;
                }
            }
            // Anything not decided above counts as an equal position.
            return 0;
        }

        return 1;

    }

}
