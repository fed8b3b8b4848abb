package com.evnotro.wzry.util;

import java.util.List;

/**
 * @describe  功能描述:异步请求接口，接口回调
 */
public interface SecondImageListener {
	
	/**无错提示回调方法1*/
	public void backcall(Object option);
	
	/**无错提示回调方法2*/
	public void backcall(List<?> option);
	
	
	/**有错提示回调方法*/
	public void errorBackcall(Object option);
	
	
	
	
	
	
}
