package com.alverex.chicun.view.ui;

/**
 * 我的订单: shows the picture and title that its caller hands over.
 */
public class MyOrderOneActivity extends ResultActivity {
}
