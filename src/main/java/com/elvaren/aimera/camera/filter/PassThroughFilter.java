package com.elvaren.aimera.camera.filter;

/**
 * Stand-in for the GL renderer's base filter, which draws the camera frame unchanged. The renderer
 * is not rebuilt here: no shader, only the object that the filter chain is made of.
 */
public class PassThroughFilter {
}
