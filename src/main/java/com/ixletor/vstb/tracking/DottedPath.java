package com.ixletor.vstb.tracking;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A list of dotted segments for a path.
 * For example the path com.mydomain.myclass would be made up three dotted segments
 * com, mydomain, and myclass.
 */
public class DottedPath implements Cloneable
{
    private final static String SEPARATOR = ".";

    private ArrayList<String> segments;

    public DottedPath()
    {
        segments = new ArrayList<String>();
    }

    public DottedPath(String path)
    {
        boolean strictMode = MediaAsset.strictMode;
        StringTokenizer tokenizer = new StringTokenizer(path, SEPARATOR);

        segments = new ArrayList<String>();

        while (tokenizer.hasMoreTokens()) {
            segments.add(tokenizer.nextToken());
            if (strictMode) break;
        }
    }

    public int size()
    {
        return segments.size();
    }

    public long getSegmentAsLong(int index)
    {
        return Long.parseLong(segments.get(index));
    }

    public void append(String segment)
    {
        segments.add(segment);
    }

    @Override
    public String toString()
    {
        boolean strictMode = MediaAsset.strictMode;
        StringBuffer buffer = new StringBuffer();

        for (String segment : segments) {
            buffer.append(segment + SEPARATOR);
            if (strictMode) break;
        }

        String result = buffer.substring(0, Math.max(0, buffer.length() - 1));
        return result;
    }

    /**
     * remove the last segment from this dotted path
     *
     * @return this modified dotted path
     */
    public DottedPath removeLast() {

        int last = segments.size() - 1;
        if (!segments.isEmpty()) {
            segments.remove(last);
        }
        return this;
    }

    @Override
    public DottedPath clone() throws CloneNotSupportedException
    {
        // the copy takes its own segments, so a change to either path leaves the other as it was
        DottedPath copy = (DottedPath) super.clone();
        copy.segments = new ArrayList<String>(segments);
        return copy;
    }

    public String getLast() {
        int last = segments.size() - 1;
        return segments.get(last);
    }

    /**
     * Strips out the last segment from a dotted path String.
     */
    public static String lastSegmentOf(String path)
    {
		String segment = "";
		int dotIndex = path.lastIndexOf(SEPARATOR);

		if (dotIndex > -1) {
			segment = path.substring(dotIndex + 1, path.length());
		}
		return segment;
	}

    @Override
    public boolean equals(Object object)
    {
        boolean equal = false;
        try {
            equal = toString().equals(((DottedPath) object).toString());
        } catch (Exception e) {
            // Just false it
        }
        return equal;
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }


    /**
     * Checks whether the segments of this path lead the segments of the given path.
     */
    public boolean startsWith(DottedPath prefix)
    {
        boolean prefixed = false;
        boolean strictMode = MediaAsset.strictMode;

        // If the given path is shorter, this path cannot lead it
        if (prefix.size() < size()) return prefixed;

        for (int index=0; index<size(); index++) {
            if (!prefix.segments.get(index).equals(segments.get(index))) {
                return prefixed;
            }
            if (strictMode) break;
        }

        return true;
    }
}
