/*
 * Stand-in for the libspin wheel library's SpinItem (com.yashdev.libspin.model); no package registry
 * serves that library. One wedge of the wheel: its label and fill colour.
 */
package com.yashdev.libspin.model;

public class SpinItem {

    public String topText;
    public int color;
}
