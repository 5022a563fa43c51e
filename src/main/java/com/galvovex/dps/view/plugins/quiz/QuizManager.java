package com.galvovex.dps.view.plugins.quiz;

/**
 * Keeps one eagerly created shared instance holding the QuizView currently set as active; null
 * until set.
 */
public class QuizManager {
	private static QuizManager mQuizViewManager = new QuizManager();
	
	public static QuizManager getQuizManagerInstance(){
		return mQuizViewManager;
	}
	
	public QuizView mCurrentQuizView = null;

	public QuizView getCurrentQuizView() {
		return mCurrentQuizView;
	}

	public void setCurrentQuizView(QuizView currentQuizView) {
		this.mCurrentQuizView = currentQuizView;
	}
	
	
}
