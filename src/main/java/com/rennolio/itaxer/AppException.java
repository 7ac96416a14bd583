/*
 * Wraps a caught exception with a numeric category and, optionally, two strings supplied by the
 * caller. The constructors are private, so instances come only from the json, http and network
 * factories. In the three-argument factories the url argument is stored as code and params as
 * request.
 */
package com.rennolio.itaxer;

public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	private static final long serialVersionUID = 1L;
	
	public final static int  TYPE_NETWORK = 0x01;
	public final static int  TYPE_SOCKET = 0x03;
	public final static int  TYPE_HTTP = 0x04;
	public final static int  TYPE_IO = 0x02;
	public final static int  TYPE_JSON = 0x05;

	private int type ;
	private String code;
	private String request ;
	
	/**
	 * The short form leaves code and request null.
	 */
	private AppException(int type ,Exception excp) {
		super(excp);
		this.type = type;
	}
	
	private AppException(int type,String code ,String request, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code ;
		this.request = request ;
	}
	
	public int getType() {
		return type;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getRequest() {
		return request ;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

	}
	
	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, e);
	}
	
	/**
	 * url ends up in code and params in request, read back through getCode and getRequest.
	 */
	public static AppException json(String url, String params, Exception e) {
		return new AppException(TYPE_JSON,url ,params, e);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP, e);
	}
	
	public static AppException http(String url, String params, Exception e) {
		return new AppException(TYPE_HTTP,url ,params, e);
	}
	
	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, e);
	}
	
	public static AppException network(String url,String params,Exception e) {
		return new AppException(TYPE_NETWORK,url,params, e);
	}

}
