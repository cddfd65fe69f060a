/*
 * Represents one timed subtitle cue: an Interval plus text held as a plain string, a
 * SpannableStringBuilder or a list of TextFragment trees, with optional style and image bytes.
 * getFullText turns whichever form is present into one string and caches it, and that cached
 * string together with the interval is what equality, hashing and toString rely on.
 */
package com.obmelia.drmagent.v2.subtitles;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Subtitle implements Comparable<Subtitle> {

    /**
     * Shared empty cue with a [0, 0] interval; its getFullText returns null because it has no
     * string, no builder and an empty fragment list.
     */
    public static final Subtitle NO_SUBTITLE = new Subtitle();

    private String _cachedText;
    private SpannableStringBuilder _spannableStringBuilder;
    private List<TextFragment> _textFragments = new ArrayList<>();
    private Interval _interval;
    private Style _style;
    private byte[] _image;
    private boolean _discardable;

    public Subtitle(Interval interval, SpannableStringBuilder spannableStringBuilder) {
        _spannableStringBuilder = spannableStringBuilder;
        _interval = interval;
    }

    public Subtitle(Interval interval, String str) {
        _cachedText = str;
        _interval = interval;
    }

    public Subtitle() {
        this(new Interval(0, 0), (String) null);
    }

    /**
     * Precedence is cached string, then builder, then fragments; a fragment flagged as a new line
     * gets a space before it, so "Hello" then new-line "world" gives "Hello world". With no
     * fragments the result is null and nothing is cached, and text taken from the builder is not
     * refreshed if that builder is edited later.
     */
    public String getFullText() {
        if (_cachedText == null) {
            if (_spannableStringBuilder != null) {
                _cachedText = _spannableStringBuilder.toString();
            } else if (_textFragments != null) {
                if (!_textFragments.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    final ListIterator<TextFragment> li = _textFragments.listIterator();
                    TextFragment fragment;
                    while (li.hasNext()) {
                        fragment = li.next();
                        final String fullText = fragment.getFullText();
                        if (fragment.isNewLine()) {
                            builder.append(' ');
                        }
                        builder.append(fullText);
                    }
                    _cachedText = builder.toString();
                }
            }
        }
        return _cachedText;
    }

    public SpannableStringBuilder getSpannableStringBuilder() {
        return _spannableStringBuilder;
    }

    /**
     * Returns the live list, so fragments added through it do not clear the cached text the way
     * addTextFragment does.
     */
    public List<TextFragment> getTextFragments() {
        return _textFragments;
    }

    public Interval getInterval() {
        return _interval;
    }

    @Override
    public String toString() {
        return _interval.getStart() + " - " + _interval.getEnd() + ": " + getFullText();
    }

    /**
     * Reverses Interval's order so subtitles sort by ascending end: ends 3000 and 5000 give 3000 -
     * 5000 = -2000, putting the 3000 cue first.
     */
    @Override
    public int compareTo(Subtitle another) {
        return another._interval.compareTo(this._interval);
    }

    /**
     * Only the cached text and the interval are compared, so cues with different fragments but the
     * same interval are equal while neither has been rendered, and the result can flip once
     * getFullText, or toString which calls it, runs; hashCode changes at the same point.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Subtitle)) {
            return false;
        }

        Subtitle subtitle = (Subtitle) o;

        if (_cachedText != null ? !_cachedText.equals(subtitle._cachedText) : subtitle._cachedText != null) {
            return false;
        }
        if (_interval != null ? !_interval.equals(subtitle._interval) : subtitle._interval != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = _cachedText != null ? _cachedText.hashCode() : 0;
        result = 31 * result + (_interval != null ? _interval.hashCode() : 0);
        return result;
    }

    /**
     * Clearing the cache also discards text given to the String constructor, since that text is
     * kept only in _cachedText.
     */
    public void addTextFragment(TextFragment textFragment) {
        this._textFragments.add(textFragment);
        this._cachedText = null; // invalidate cached text
    }

    public void setInterval(Interval interval) {
        this._interval = interval;
    }

    public void setStyle(Style style) {
        _style = style;
    }

    public Style getStyle() {
        return _style;
    }

    public void setImage(byte[] image) {
        this._image = image;
    }
    public byte[] getImage() {
        return _image;
    }

    public boolean isDiscardable() {
        return _discardable;
    }

    public void setDiscardable(boolean discardable) {
        this._discardable = discardable;
    }
}
