/*
 * Lets an adapter choose a view type and layout per position and item.
 */
package com.evnotro.wzry.common;

public interface MultiItemTypeSupport<T> {  

    int getViewTypeCount();  
    
    int getItemViewType(int position, T data);  
    
    int getLayoutId(int position, T data);  
}
