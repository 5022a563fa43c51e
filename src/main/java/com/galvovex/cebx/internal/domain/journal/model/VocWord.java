/*
 * Mutable pair of a vocabulary word and the path of its definition page. Both start as null, and
 * the setters store any value unchecked.
 */
package com.galvovex.cebx.internal.domain.journal.model;

/**
 * 词汇表中的一个单词及其释义页面路径
 */
public class VocWord {

	private String word;
	private String definitionUrl;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getDefinitionUrl() {
		return definitionUrl;
	}

	public void setDefinitionUrl(String definitionUrl) {
		this.definitionUrl = definitionUrl;
	}
}
