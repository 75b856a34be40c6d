package com.alverex.chicun.view.ui;

/**
 * 制作证件照: shows the picture and title that its caller hands over.
 */
public class KeyActivity extends ResultActivity {
}
