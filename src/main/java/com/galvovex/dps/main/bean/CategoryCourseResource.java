/*
 * Micro-course resource with name, icon, price, publisher, author and reputation fields, all
 * private strings.
 */
package com.galvovex.dps.main.bean;

/**
 * 课程栏目（内容页）微课
 * 
 */
public class CategoryCourseResource{
	private String resourceName;
	private String iconUrl; 
	private String price;
	private String publisher;
	private String author;
	private String reputation;//口碑
	private String reputationNumber;//口碑数值  

}
