/*
 * Holds one third-level category: name, numeric id and code; Serializable with a fixed version id.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

public class ThirdLevelData implements Serializable {

	/**
	 * 专业二级分类下位第三集分类
	 */
	private static final long serialVersionUID = -1557608675871055103L;
	public String name;//三级分类名称
	public int id;//三级分类id
	public String coursemajorCode;//三级分类英文编码
}
