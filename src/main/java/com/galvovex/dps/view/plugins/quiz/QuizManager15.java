package com.galvovex.dps.view.plugins.quiz;

/**
 * Keeps one eagerly created shared instance holding the QuizView15 currently set as active, or
 * null until one is set.
 */
public class QuizManager15 {
	private static QuizManager15 mQuizViewManager = new QuizManager15();
	
	public static QuizManager15 getQuizManagerInstance(){
		return mQuizViewManager;
	}
	public QuizView15 mCurrentQuizView = null;

	public QuizView15 getCurrentQuizView() {
		return mCurrentQuizView;
	}

	public void setCurrentQuizView(QuizView15 currentQuizView) {
		this.mCurrentQuizView = currentQuizView;
	}

}
