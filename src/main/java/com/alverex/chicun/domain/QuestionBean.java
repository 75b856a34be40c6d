package com.alverex.chicun.domain;

/**
 * An article as the server sends it.
 */
public class QuestionBean {
    public String id;
    public String title;
    public String content;
}
