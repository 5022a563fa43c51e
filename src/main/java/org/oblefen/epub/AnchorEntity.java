/*
 * Holds an anchor name together with its position in the page, both kept as plain strings with a
 * getter and setter each.
 */
package org.oblefen.epub;

public class AnchorEntity {

    /**
     * 锚点名称
     */
    private String anchor;

    /**
     * 锚点在页面中的位置
     */
    private String pos;


    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

}
