/*
 * Concrete launch activity inheriting all behavior from AbstractMainActivity.
 */
package com.pririmex.xm;

public class MainActivity extends AbstractMainActivity {

}
