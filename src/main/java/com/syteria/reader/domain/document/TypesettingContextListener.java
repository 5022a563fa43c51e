package com.syteria.reader.domain.document;

/**
 * Receives the total page count when a typesetting context sets it.
 */
public interface TypesettingContextListener {
     /**
      * should produce the total page number
      */
     public void onPageCounted(TypesettingContext context, long pageCount);
}
