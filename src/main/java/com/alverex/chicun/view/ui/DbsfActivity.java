package com.alverex.chicun.view.ui;

/**
 * 图片压缩: shows the picture and title that its caller hands over.
 */
public class DbsfActivity extends ResultActivity {
}
