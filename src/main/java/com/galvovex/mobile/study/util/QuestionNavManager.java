/*
 * Callbacks a host supplies to move between questions and reveal an answer.
 */
package com.galvovex.mobile.study.util;

public interface QuestionNavManager {
    void showNextQuestion();
    void showPrevQuestion();
    void showAnswer();
}
