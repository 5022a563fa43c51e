/*
 * Pairs an exercise kind with the flow position where it sits in the catalog.
 */
package com.syteria.kernel;

//目录测验位置
public class QzCatalogExerciseInfo {
	/**
	 * mModel takes the values 0 to 4. The constructor stores any int without checking it.
	 */
	public static final int QZE_EXERCISE_POP_QUIZ = 0;
	public static final int QZE_EXERCISE_PRACTICE = 1;
	public static final int QZE_EXERCISE_EXAM = 2;
	public static final int QZE_EXERCISE_SURVEYS = 3;
	public static final int QZE_EXERCISE_PSYCH = 4;
	
	public QzCatalogExerciseInfo(int model, QzFlowPosition flowPos) {
		super();
		this.mModel = model;
		this.mFlowPos = flowPos;
	}
	public int mModel;
	public QzFlowPosition mFlowPos;
	
}
