package com.alverex.chicun.view.ui;

/**
 * 格式转换: shows the picture and title that its caller hands over.
 */
public class PicFormatActivity extends ResultActivity {
}
