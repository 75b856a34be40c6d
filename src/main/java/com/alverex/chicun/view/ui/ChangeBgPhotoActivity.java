package com.alverex.chicun.view.ui;

/**
 * 换背景: shows the picture and title that its caller hands over.
 */
public class ChangeBgPhotoActivity extends ResultActivity {
}
