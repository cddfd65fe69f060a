/*
 * Builds a tree of subtitle text pieces, each with optional own text, child fragments and style or
 * layout flags. getFullText flattens the tree depth-first, own text first and then each child in
 * insertion order, and keeps the result.
 */
package com.obmelia.drmagent.v2.subtitles;

import com.obmelia.drmagent.v2.internal.util.Preconditions2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextFragment {

    private String _text;
    private String _cachedText;
    private boolean _newLine;
    private Interval _interval;
    private List<TextFragment> _textFragments;
    private Style _style;
    private boolean _break;
    private boolean _span;
    private boolean _preserveSpace;

    public TextFragment() {
    }

    public TextFragment(String text) {
        Preconditions2.checkArgument(text != null);
        this._text = text;
    }


    /**
     * The child list is created on first use; until then it stays null, which getTextFragments
     * hides behind an empty list.
     */
    public void addTextFragment(TextFragment textFragment) {
        Preconditions2.checkArgument(textFragment != null);
        if (_textFragments == null) {
            _textFragments = new ArrayList<TextFragment>();
        }
        this._textFragments.add(textFragment);
    }

    public boolean isNewLine() {
        return _newLine;
    }

    public void setNewLine(boolean newLine) {
        this._newLine = newLine;
    }

    public String getText() {
        return _text;
    }

    /**
     * The result is cached on the first call and never cleared, so children added afterwards, or
     * changes deeper in the tree, do not show up. Text "A" with children "B" and "C", where "C"
     * has child "D", yields "ABCD"; a fragment with no text and no children yields an empty
     * string, not null. The new-line flag is not read here; only Subtitle.getFullText consults it,
     * and only on top-level fragments.
     */
    public String getFullText() {
        if (_cachedText == null) {
            StringBuilder builder = new StringBuilder();
            // When _text is null, only the children's text is used.
            if (this._text != null) {
                builder.append(this._text);
            }
            if (this._textFragments != null) {
                if (!this._textFragments.isEmpty()) {
                    for (TextFragment textFragment : _textFragments) {
                        final String text = textFragment.getFullText();
                        builder.append(text);
                    }
                }
            }
            _cachedText = builder.toString();
        }
        return _cachedText;
    }


    public void setPreserveSpace(boolean preserveSpace) {
        this._preserveSpace = preserveSpace;
    }

    public boolean isPreserveSpace() {
        return _preserveSpace;
    }

    /**
     * The empty list from Collections is immutable, so children must be added through
     * addTextFragment; once a child exists, the live list is returned.
     */
    public List<TextFragment> getTextFragments() {
        return _textFragments == null? Collections.<TextFragment>emptyList(): this._textFragments;
    }

    public void setStyle(Style style) {
        this._style = style;
    }

    public Style getStyle() {
        return _style;
    }

    public void setBreak(boolean aBreak) {
        this._break = aBreak;
    }

    public boolean hasBreak() {
        return _break;
    }

    public void setSpan(boolean brush) {
        this._span = brush;
    }

    public boolean hasSpan() {
        return _span;
    }
}
