/*
 * Enumerates reading themes: a custom entry plus numbered THEME0 to THEME7.
 */
package com.syteria.reader.ui.reading;

public enum ReadingTheme {
	CUSTOM(),
	THEME0(),
	THEME1(),
	THEME2(),
	THEME3(),
	THEME4(),
	THEME5(),
	THEME6(),
	THEME7();
}
