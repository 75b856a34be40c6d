package com.alverex.chicun.view.ui;

/**
 * 抠图: shows the picture and title that its caller hands over.
 */
public class KoutuPhotoActivity extends ResultActivity {
}
