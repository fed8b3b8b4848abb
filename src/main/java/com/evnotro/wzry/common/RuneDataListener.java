/*
 * Callback delivering a rune list or a visibility flag.
 */
package com.evnotro.wzry.common;

import java.util.List;

/**
 * action 所有监听
 */
public interface RuneDataListener {

	void callBackRune(List<RuneListData> datas);
	void callBackShow(boolean visiable);
}
