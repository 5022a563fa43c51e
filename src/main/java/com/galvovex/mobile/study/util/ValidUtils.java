/*
 * Tells whether a book list is null or has no elements.
 */
package com.galvovex.mobile.study.util;

import com.galvovex.mobile.study.entity.Book;

import java.util.ArrayList;

public class ValidUtils {
    public static boolean isNULL(ArrayList<Book> data) {

        return data == null || data.size() == 0;
    }
}
