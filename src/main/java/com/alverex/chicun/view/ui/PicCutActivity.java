package com.alverex.chicun.view.ui;

/**
 * 裁剪: shows the picture and title that its caller hands over.
 */
public class PicCutActivity extends ResultActivity {
}
