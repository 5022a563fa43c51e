/*
 * Interface that exposes a list of text matches and a way to discard them.
 */
package com.syteria.reader.ui.reading;

import com.syteria.reader.domain.document.FindTextMatch;

import java.util.List;

public interface SearchResult {
    List<FindTextMatch> getMatchList();
    void discard();
}
