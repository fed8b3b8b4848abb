// Stand-in for xUtils 2.x HttpException: a small working replacement.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String detailMessage) {
		super(detailMessage);
	}
}
