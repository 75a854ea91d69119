/*
 * Carries no id and no methods, only the two constants.
 */
package com.fm.core.enums;

/**
 * Audio or video, each covering several content types.
 */
public enum ContentKind {

    AUDIO,
    VIDEO
}
