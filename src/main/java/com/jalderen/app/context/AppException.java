/*
 * Wraps a lower-level exception with the label "network" or "xml" as its message; the private
 * constructor leaves the two factory methods as the only way to build one.
 */
package com.jalderen.app.context;

/**
 * 应用程序异常：包装网络或xml解析错误
 */
public class AppException extends Exception {

	private AppException(String type, Exception e) {
		super(type, e);
	}

	public static AppException network(Exception e) {
		return new AppException("network", e);
	}

	public static AppException xml(Exception e) {
		return new AppException("xml", e);
	}
}
