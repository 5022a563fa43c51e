/*
 * Holds the string constants used to name list caches and cached keys, grouped by data such as
 * bookshelf, reading history, coupons, purchases, messages and comments. The private constructor
 * means the class cannot be instantiated. The string value, not the constant name, is what a list
 * cache store sends with every database call. Several values differ from their constant names.
 */
package com.syteria.reader.common.cache;

public abstract class ListCacheNamePrefixes {

	private ListCacheNamePrefixes() {}
	
	// 书架缓存
	public static final String CloudBookshelfCachePrefix = "CloudBookshelfCachePrefix";
	/**
	 * The value carries a trailing 2, which makes it a string distinct from any unsuffixed name.
	 */
	public static final String UserFavouriteCachePrefix2 = "UserFavouriteCachePrefix2";
	// 阅读记录缓存
	public static final String CloudReadingHistoryCachePrefix = "CloudReadingHistoryCachePrefix";
	// 优惠券缓存
	public static final String UserCouponCachePrefix2 = "UserCouponCachePrefix2";
	
	public static final String InputContentsCachePrefix = "InputContentsCachePrefix";
		
	/**
	 * The value drops the "Prefix" suffix that the constant name has, as do several values below.
	 */
	public static final String UserPurchasedBooksCachePrefix = "UserPurchasedBooksCache";
	public static final String UserPurchasedHidedBooksCachePrefix = "UserPurchasedHidedBooksCachePrefix";
	public static final String UserPurchasedFictionsCachePrefix = "UserPurchasedFictionsCache";
	public static final String UserPurchasedHidedFictionsCachePrefix = "UserPurchasedHidedFictionsCachePrefix";
	public static final String UserRecommendCachePrefix = "UserRecommendCachePrefix";
	/**
	 * The value reads "UserRedeems" while the constant says "UserRedeem".
	 */
	public static final String UserRedeemCachePrefix = "UserRedeemsCachePrefix";
		
	/**
	 * The value has no "Personal" part.
	 */
	public static final String PersonalFeedsCachePrefix = "FeedsCachePrefix";
	
		
	/**
	 * These four are named as keys rather than prefixes.
	 */
	public static final String MiCloudDirectoryStructCacheKey = "MiCloudDirectoryStructCacheKey";
	public static final String AnonymousOrdersCacheKey = "AnonymousOrdersCacheKey";
	public static final String MiCloudCreateFileTaskCacheKey = "MiCloudCreateFileTaskCacheKey";
	public static final String MiCloudDownloadFileTaskCacheKey = "MiCloudDownloadFileTaskCacheKey";
		
	public static final String SystemMessagesCachePrefix = "SystemMessagesCache";
	public static final String FollowersCachePrefix = "FollowersCachePrefix";
	public static final String NewFollowersMessagesCachePrefix = "NewFollowersMessagesCachePrefix";
	public static final String UserReadingNotesCachePrefix = "UserReadingNotesCachePrefix";
	public static final String FeedMessagesCachePrefix = "FeedMessagesCache";
	public static final String UsefulCommentsCachePrefix = "UsefulCommentsCache";
	public static final String UserInvolvedCommentsCachePrefix = "UserInvolvedCommentsCache";
		
	/**
	 * The value uses the singular "PushMessage".
	 */
	public static final String PushMessagesCachePrefix = "PushMessageCachePrefix";
	
	public static final String UserShoppingCartCacheKey2 = "UserShoppingCartCacheKey2";
	
}
