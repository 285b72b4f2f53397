/*
 * Holds one shared font-scale value for other code to read.
 */
package com.wellelor.lib.utils;

/**
 * 字体相关常量 .
 */
public class Constants {
    public final static float DEFAULT_FONT_SCALE = 1.70f;

}
