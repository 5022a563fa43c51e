/*
 * Kinds of annotation: a bookmark or a comment.
 */
package com.syteria.reader.domain.bookshelf;

public enum AnnotationType
{
  BOOKMARK, COMMENT;
}
