package com.elvaren.aimera.camera.filter;

/**
 * Stand-in for the GL renderer's vignette filter; no shader, only its place in the filter chain.
 */
public class VignetteFilter extends PassThroughFilter {
}
