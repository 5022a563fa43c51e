package com.galvovex.dps.view.plugins.quiz.entity;

import java.util.List;

/**
 * The quiz paper read by Gson from the book's exam JSON: its name and its questions.
 */
public class QuestionSummary {
	private String name;
	private List<Item> questions;

	public String getName() {
		return name;
	}

	public List<Item> getQuestions() {
		return questions;
	}

	/** A question of the paper: its id and its number/name. */
	public static class Item {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
