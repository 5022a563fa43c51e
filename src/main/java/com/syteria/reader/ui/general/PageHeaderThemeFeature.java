/*
 * Feature that hands out the PageHeaderTheme for page headers.
 */
package com.syteria.reader.ui.general;

import com.syteria.core.app.Feature;

public interface PageHeaderThemeFeature extends Feature {

	PageHeaderTheme getPageHeaderTheme();

}
