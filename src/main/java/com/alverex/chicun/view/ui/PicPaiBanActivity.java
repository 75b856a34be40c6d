package com.alverex.chicun.view.ui;

/**
 * 排版: shows the picture and title that its caller hands over.
 */
public class PicPaiBanActivity extends ResultActivity {
}
