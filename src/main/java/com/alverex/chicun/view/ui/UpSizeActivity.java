package com.alverex.chicun.view.ui;

/**
 * 图片放大: shows the picture and title that its caller hands over.
 */
public class UpSizeActivity extends ResultActivity {
}
