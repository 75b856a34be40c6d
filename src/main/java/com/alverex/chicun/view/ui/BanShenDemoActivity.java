package com.alverex.chicun.view.ui;

/**
 * 半身照: shows the picture and title that its caller hands over.
 */
public class BanShenDemoActivity extends ResultActivity {
}
