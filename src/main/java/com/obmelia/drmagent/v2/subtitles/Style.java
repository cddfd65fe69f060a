package com.obmelia.drmagent.v2.subtitles;

/**
 * Presentation style of a subtitle or of one of its text fragments.
 */
public class Style {
}
