package com.alverex.chicun.view.ui;

/**
 * 压缩大小: shows the picture and title that its caller hands over.
 */
public class CompressSizeActivity extends ResultActivity {
}
