package com.evnotro.wzry.Entity;

/**
 * Only named as a field type in TrickFragment; nothing reads it.
 */
public class Single_Hero {
}
