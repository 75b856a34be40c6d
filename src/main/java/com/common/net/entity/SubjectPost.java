package com.common.net.entity;

import com.common.net.subscribers.ProgressSubscriber;

import java.util.Map;

/**
 * One request: the form fields to post and the subscriber that hears how it ends.
 */
public class SubjectPost {
    private final ProgressSubscriber subscriber;
    private final Map<String, Object> map;

    public SubjectPost(ProgressSubscriber subscriber, Map<String, Object> map) {
        this.subscriber = subscriber;
        this.map = map;
    }

    public ProgressSubscriber getSubscriber() {
        return subscriber;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
