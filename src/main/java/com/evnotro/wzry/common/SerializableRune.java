/*
 * Wraps a RuneListData list in a Serializable holder. The list reference is kept as given.
 */
package com.evnotro.wzry.common;

import java.io.Serializable;
import java.util.List;

public class SerializableRune implements Serializable{
    private List<RuneListData> list;
    public List<RuneListData> getList() {
        return list;
    }
    public void setList(List<RuneListData> list) {
        this.list = list;
    }
}
