/*
 * Reader controller that adds nothing to ReaderController and only passes its managed context to
 * the base constructor.
 */
package com.syteria.reader;

import com.syteria.core.app.ManagedContextBase;

public class QzReaderController extends ReaderController
{	public QzReaderController(ManagedContextBase context)
	{
		super(context);
	}
}
