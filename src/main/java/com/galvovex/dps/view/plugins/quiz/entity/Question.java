/*
 * Models one quiz question: its id, question text, the raw response as option ids, and a Notes
 * holding a comma-separated layout of option ids. getResponse turns the response into answer
 * letters by each id's position in that layout, and both getUserAnswer and toString report through
 * it.
 */
package com.galvovex.dps.view.plugins.quiz.entity;

public class Question {
	private String question_id;
	private String question_summary;
	private String response_summary;
	private Notes notes;

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public String getQuestion_summary() {
		return question_summary;
	}

	public void setQuestion_summary(String question_summary) {
		this.question_summary = question_summary;
	}

	public String getResponse_summary() {
		return response_summary;
	}

	public String getUserAnswer() {
		return getResponse();
	}

	public void setResponse_summary(String response_summary) {
		this.response_summary = response_summary;
	}

	private Notes getNotes() {
		return notes;
	}

	public void setNotes(Notes notes) {
		this.notes = notes;
	}

	/**
	 * Maps a single response id to a letter by its layout index and writes that letter back into
	 * response_summary. With layout "7,3,9" and response "3" it stores and returns "B". With no
	 * layout or no match, the response is returned unchanged.
	 */
	public String getResponse_old() {
		if (notes != null && notes.getAnswer_layout() != null
				&& notes.getAnswer_layout().length() > 0) {
			String[] indexlayout = notes.getAnswer_layout().split(",");
			for (int i = 0; i < indexlayout.length; i++) {
				if (indexlayout[i].equals(response_summary)) {
					char flag = 'A';
					int index = i + flag;
					char c = (char) index;
					response_summary = c + "";
					break;
				}
			}
		}
		return response_summary;
	}

	public String getResponse() {
		StringBuilder userAnswer = new StringBuilder();
		if (notes != null && notes.getAnswer_layout() != null
				&& notes.getAnswer_layout().length() > 0) {
			String[] indexlayout = notes.getAnswer_layout().split(",");
			// 是多选 按照ID排序，枚举出答案
			if (response_summary.contains(",")) {

				String[] resId = response_summary.split(",");
				// The outer loop runs over the layout, so letters come out in layout order
				// whatever order the ids were picked in. For example, layout "7,3,9" with response
				// "9,7" gives "A&C".
				for (int i = 0; i < indexlayout.length; i++) {
					for (int j = 0; j < resId.length; j++) {
						if (indexlayout[i].equals(resId[j])) {
							char flag = 'A';
							int index = i + flag;
							char c = (char) index;
							if (userAnswer.length() > 0) {
								userAnswer.append("&");
							}
							userAnswer.append(c);

						}
					}
				}
			} else {
				for (int i = 0; i < indexlayout.length; i++) {
					if (indexlayout[i].equals(response_summary)) {
						char flag = 'A';
						int index = i + flag;
						char c = (char) index;
						userAnswer.append(c);
						return userAnswer.toString();
					}
				}
			}
			
		}

		// Returns an empty builder when there is no layout or no single id matches, and the joined
		// letters after a multi-choice response.
		return userAnswer.toString();
	}

	class Notes {
		private String answer_layout;

		private String getAnswer_layout() {
			return answer_layout;
		}

		public void setAnswer_layout(String answer_layout) {
			this.answer_layout = answer_layout;
		}

	}

	public String toString() {
		return "Question [question_summary=" + question_summary
				+ ", response_summary=" + getResponse() + "]";
	}

}
