/*
 * Response wrapper carrying one AddrBean with its status and message.
 */
package com.galvovex.dps.main.bean;

import java.io.Serializable;

public class AddressBean implements Serializable{
	
	public String msg;
	public AddrBean data;
	public String status;

}
