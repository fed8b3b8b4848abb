package com.evnotro.wzry.Entity;

/**
 * Only named as the element type of TalentGridViewAdapter's list; nothing reads it.
 */
public class Talent_Skill {
}
