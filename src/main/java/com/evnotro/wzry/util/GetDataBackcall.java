/*
 * Callback for list loads: success through either backcall, failure through errorBackcall.
 */
package com.evnotro.wzry.util;

import java.util.List;

public interface GetDataBackcall {
	public void backcall(Object option);
	public void backcall(List<?> option);
	public void errorBackcall(Object option);

}
