package com.evnotro.wzry.Entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Element of Hero_Bean.ring: a theme link, "default" containing "1" for the hero's theme.
 */
public class RingBean implements Serializable {

    private String link;
    @SerializedName("default")
    private String defaultX;

    public String getLink() {
        return link;
    }

    public String getDefaultX() {
        return defaultX;
    }
}
