/*
 * Stand-in for the showcase-view library's DismissType (smartdevelop.ir.eram.showcaseviewlib.config);
 * no package registry serves that library. How a guide is dismissed.
 */
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    /** A tap anywhere on the guide dismisses it. */
    anywhere
}
