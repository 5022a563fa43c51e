/*
 * Callbacks reporting a single typesetting result as either done or discarded.
 */
package com.syteria.reader.domain.document.epub;

interface EpubSingleTypesettingListener {
    void onTypesettingDiscarded(EpubSingleTypesettingResult result);
    void onTypesettingDone(EpubSingleTypesettingResult result);
}
