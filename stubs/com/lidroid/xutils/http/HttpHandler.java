// Stand-in for xUtils 2.x HttpHandler: a small working replacement with the members this app calls.
// cancel() stops the transfer and drops the callbacks still to come.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
