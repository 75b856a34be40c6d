package com.alverex.chicun.view.ui;

/**
 * 修改尺寸: shows the picture and title that its caller hands over.
 */
public class PicSizeActivity extends ResultActivity {
}
