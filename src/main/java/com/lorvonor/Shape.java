/*
 * Picks the hole form GuideView draws and hit-tests; a null shape falls back to Rectangle.
 */
package com.lorvonor;

/**
 * 高亮区域的形状
 */
public enum Shape {
    Rectangle, RoundRect, Circle
}
