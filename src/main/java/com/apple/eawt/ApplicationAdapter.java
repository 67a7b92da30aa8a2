package com.apple.eawt;

/**
 * Mac OS only
 *
 */
public class ApplicationAdapter { }
