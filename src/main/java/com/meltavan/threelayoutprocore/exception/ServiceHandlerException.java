/*
 * A checked exception that carries only a message string.
 */
package com.meltavan.threelayoutprocore.exception;

public class ServiceHandlerException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public ServiceHandlerException(String msg){
		super(msg);
	}
}
