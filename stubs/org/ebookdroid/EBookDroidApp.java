// Stand-in for the PDF viewer library's application class (not served), the base of the app's Application.
package org.ebookdroid;

import org.briledex.BaseDroidApp;

public abstract class EBookDroidApp extends BaseDroidApp {
}
