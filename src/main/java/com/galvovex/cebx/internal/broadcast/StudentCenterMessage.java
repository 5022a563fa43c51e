package com.galvovex.cebx.internal.broadcast;

/**
 * 学生中心的一条记录，由 StudentCenterSQL.getMessage 返回。
 */
public class StudentCenterMessage {
}
