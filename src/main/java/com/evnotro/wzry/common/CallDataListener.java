/*
 * Callback taking an index with a type, or a rune list with a type.
 */
package com.evnotro.wzry.common;

import java.util.List;

public interface  CallDataListener{
	public void call(int i,int type);
	public void callRune(List<RuneListData> datas,int type);
}
