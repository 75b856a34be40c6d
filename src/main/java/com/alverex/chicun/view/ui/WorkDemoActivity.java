package com.alverex.chicun.view.ui;

/**
 * 工作照: shows the picture and title that its caller hands over.
 */
public class WorkDemoActivity extends ResultActivity {
}
