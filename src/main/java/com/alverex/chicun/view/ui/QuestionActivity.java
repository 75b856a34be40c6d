package com.alverex.chicun.view.ui;

/**
 * 常见问题: shows the picture and title that its caller hands over.
 */
public class QuestionActivity extends ResultActivity {
}
