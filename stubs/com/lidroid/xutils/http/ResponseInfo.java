// Stand-in for xUtils 2.x ResponseInfo: a small working replacement carrying the result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
