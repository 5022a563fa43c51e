/*
 * Converts a BookSettings record to a flat JSON string and back under fixed snake_case keys. The
 * two static methods form a pair: the keys bookSettingsToJson writes are the ones
 * jsonToBookSettings reads. Missing keys come back as null, empty, 0 or NaN rather than causing an
 * error.
 */
package org.oblefen.epub;

import org.oblefen.db.BookSettings;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * bookmark保存工具类
 *
 */

public class BookSettingsUtils {

    /**
     * bookmark转json
     *
     * @param bs bookmark对象
     * @return json字符串
     */
    public static String bookSettingsToJson(BookSettings bs) {
        // Keys are added one at a time; putting a null value removes the key instead of storing
        // it, so a null page count is simply absent from the output.
        JSONObject bookSettings = new JSONObject();

        // A JSONException stops the remaining puts, but the keys already added are kept and
        // returned; for example, a NaN or infinite line height throws at the last put, so the
        // string holds every key except line_height.
        try {
            bookSettings.put("user_id", bs.getUserId());
            bookSettings.put("textbook_id", bs.getTextBookId());
            bookSettings.put("book_page_uri", bs.getBookPageUri());
            bookSettings.put("book_pagecount_1", bs.getBookPageCount1());
            bookSettings.put("book_pagecount_2", bs.getBookPageCount2());
            bookSettings.put("book_pagecount_3", bs.getBookPageCount3());
            bookSettings.put("book_pagecount_4", bs.getBookPageCount4());
            bookSettings.put("book_pagecount_5", bs.getBookPageCount5());
            bookSettings.put("book_pagecount_1_1", bs.getBookPageCount1_1());
            bookSettings.put("book_pagecount_2_1", bs.getBookPageCount2_1());
            bookSettings.put("book_pagecount_3_1", bs.getBookPageCount3_1());
            bookSettings.put("book_pagecount_4_1", bs.getBookPageCount4_1());
            bookSettings.put("book_pagecount_5_1", bs.getBookPageCount5_1());
            bookSettings.put("bg_color", bs.getBgColor());
            bookSettings.put("bg_color", bs.getBgColor());
            bookSettings.put("book_mark", bs.getBookMark());
            bookSettings.put("book_mark_1", bs.getBookMark_1());
            bookSettings.put("font_size", bs.getFontSize());
            bookSettings.put("line_height", bs.getLineHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bookSettings.toString();
    }

    /**
     * json字符串转bookmark
     *
     * @param json json字符串
     * @return BookSettings对象
     */
    public static BookSettings jsonToBookSettings(String json) {
        BookSettings bs = new BookSettings();
        JSONObject bookSettings = null;
        try {
            // Malformed JSON leaves bookSettings null, so the method returns BookSettings with its
            // default values instead of throwing.
            bookSettings = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bookSettings != null) {
            bs.setUserId(bookSettings.optString("user_id"));
            bs.setTextBookId(bookSettings.optString("textbook_id"));
            bs.setBookPageUri(bookSettings.optString("book_page_uri"));

            // optString gives an empty string for a missing key, so each page count is stored as
            // null when absent or empty; for example, an object without book_pagecount_1 leads to
            // setBookPageCount1(null), matching the key that a null count leaves out when writing.
            if ("".equals(bookSettings.optString("book_pagecount_1"))) {
                bs.setBookPageCount1(null);
            } else {
                bs.setBookPageCount1(bookSettings.optString("book_pagecount_1"));
            }
            if ("".equals(bookSettings.optString("book_pagecount_2"))) {
                bs.setBookPageCount2(null);
            } else {
                bs.setBookPageCount2(bookSettings.optString("book_pagecount_2"));
            }
            if ("".equals(bookSettings.optString("book_pagecount_3"))) {
                bs.setBookPageCount3(null);
            } else {
                bs.setBookPageCount3(bookSettings.optString("book_pagecount_3"));
            }
            if ("".equals(bookSettings.optString("book_pagecount_4"))) {
                bs.setBookPageCount4(null);
            } else {
                bs.setBookPageCount4(bookSettings.optString("book_pagecount_4"));
            }
            if ("".equals(bookSettings.optString("book_pagecount_5"))) {
                bs.setBookPageCount5(null);
            } else {
                bs.setBookPageCount5(bookSettings.optString("book_pagecount_5"));
            }

            // The _1 page counts follow the same empty-to-null rule as the five above.
            if ("".equals(bookSettings.optString("book_pagecount_1_1"))) {
                bs.setBookPageCount1_1(null);
            } else {
                bs.setBookPageCount1_1(bookSettings.optString("book_pagecount_1_1"));
            }
            if ("".equals(bookSettings.optString("book_pagecount_2_1"))) {
                bs.setBookPageCount2_1(null);
            } else {
                bs.setBookPageCount2_1(bookSettings.optString("book_pagecount_2_1"));
            }
            if ("".equals(bookSettings.optString("book_pagecount_3_1"))) {
                bs.setBookPageCount3_1(null);
            } else {
                bs.setBookPageCount3_1(bookSettings.optString("book_pagecount_3_1"));
            }
            if ("".equals(bookSettings.optString("book_pagecount_4_1"))) {
                bs.setBookPageCount4_1(null);
            } else {
                bs.setBookPageCount4_1(bookSettings.optString("book_pagecount_4_1"));
            }
            if ("".equals(bookSettings.optString("book_pagecount_5_1"))) {
                bs.setBookPageCount5_1(null);
            } else {
                bs.setBookPageCount5_1(bookSettings.optString("book_pagecount_5_1"));
            }

            // Unlike the page counts, a missing background color stays an empty string.
            bs.setBgColor(bookSettings.optString("bg_color"));
            // optInt yields 0 for a missing or non-numeric value, so 0 stands for "not set" for
            // both bookmarks and the font size.
            bs.setBookMark(bookSettings.optInt("book_mark"));
            bs.setBookMark_1(bookSettings.optInt("book_mark_1"));
            bs.setFontSize(bookSettings.optInt("font_size"));
            // optDouble yields NaN when line_height is missing; a NaN read here makes the next
            // bookSettingsToJson call throw at its line_height put.
            bs.setLineHeight(bookSettings.optDouble("line_height"));
        }

        return bs;
    }

}
