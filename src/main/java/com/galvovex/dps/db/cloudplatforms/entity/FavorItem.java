/*
 * Describes one favourited item as thirteen string properties with plain accessors and no mapping
 * annotations. Prices, counts and the dateline are text, so sorting or arithmetic on them needs
 * parsing.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

public class FavorItem {

    /**
     * collectionId, merchandiseUuid and resourceId are three separate identifiers; none is derived
     * from another here.
     */
    private String collectionId;
    private String merchandiseName;
    private String iconUrl;
    /**
     * A string such as "19.90" is kept as given; no currency or scale is applied.
     */
    private String standardPrice;
    private String author;
    /**
     * Stored per item as given; nothing here matches it to a user.
     */
    private String userLogin;
    /**
     * gcommendCnt and highPraiseCount are separate counts kept as text. Any ratio between them
     * needs both parsed first and a non-zero divisor.
     */
    private String gcommendCnt;
    private String highPraiseCount;
    private String merchandiseUuid;
    /**
     * Text in whatever format was set. Comparing values as strings only orders them correctly when
     * every value shares one fixed-width format.
     */
    private String dateline;
    private String resourceId;
    /**
     * resourceForm and resourceType are free text with no allowed values enforced.
     */
    private String resourceForm;
    private String resourceType;

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getMerchandiseName() {
        return merchandiseName;
    }

    public void setMerchandiseName(String merchandiseName) {
        this.merchandiseName = merchandiseName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getStandardPrice() {
        return standardPrice;
    }

    public void setStandardPrice(String standardPrice) {
        this.standardPrice = standardPrice;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getGcommendCnt() {
        return gcommendCnt;
    }

    public void setGcommendCnt(String gcommendCnt) {
        this.gcommendCnt = gcommendCnt;
    }

    public String getHighPraiseCount() {
        return highPraiseCount;
    }

    public void setHighPraiseCount(String highPraiseCount) {
        this.highPraiseCount = highPraiseCount;
    }

    public String getMerchandiseUuid() {
        return merchandiseUuid;
    }

    public void setMerchandiseUuid(String merchandiseUuid) {
        this.merchandiseUuid = merchandiseUuid;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceForm() {
        return resourceForm;
    }

    public void setResourceForm(String resourceForm) {
        this.resourceForm = resourceForm;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

}
