package com.evnotro.wzry.Entity;

import java.io.Serializable;

/**
 * Element of Hero_Bean.skill.
 */
public class SkillBean implements Serializable {

    private String name;
    private String detail;
    private String comment;
    private String icon;

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getComment() {
        return comment;
    }

    public String getIcon() {
        return icon;
    }
}
