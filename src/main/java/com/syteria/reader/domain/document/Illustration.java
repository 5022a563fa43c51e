/*
 * Marker interface: an Illustration is a Picture with no added members.
 */
package com.syteria.reader.domain.document;

public interface Illustration extends Picture {

}
