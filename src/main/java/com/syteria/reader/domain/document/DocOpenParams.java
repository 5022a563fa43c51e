/*
 * Empty abstract base that parameter types for opening documents extend.
 */
package com.syteria.reader.domain.document;

public abstract class DocOpenParams {
}
