package com.alverex.chicun.view.ui;

/**
 * 证件照换底色: shows the picture and title that its caller hands over.
 */
public class ChangeColorZhenJianZhaoActivity extends ResultActivity {
}
