/*
 * Holds one custom name/value pair, each built by a New* method from a char array.
 */
package com.galvovex.cebxkit;

public class CxDocCustomInfo{
	public String itemName = null;
	public String itemValue = null;

	public void NewItemName(char[] name){
		itemName = new String(name);
	}

	public void NewItemValue(char[] value){
		itemValue = new String(value);
	}
}
