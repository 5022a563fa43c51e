/*
 * Constant names for the student-center SQLite database file and its test-paper table.
 */
package com.galvovex.cebx.internal.broadcast;

/**
 * 
 * 用来将 StudentCenter 的各个常量进行统一存储，提高程序的可读性及方便管理
 *
 */
public class StudentCenterInfo {
	
	public final static String DB_NAME = "StudentCenter.db";
	//===============================================TableName
	public final static String DB_StudentTest = "StudentCenterTest";
	
}
