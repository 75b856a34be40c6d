package com.alverex.chicun.domain;

/**
 * One choice of a single-select list.
 */
public class CommonSelBean {
    public String name;
    public boolean isSel;

    public CommonSelBean(String name) {
        this.name = name;
    }
}
