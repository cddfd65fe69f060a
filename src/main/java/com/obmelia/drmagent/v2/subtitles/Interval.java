/*
 * Holds a mutable pair of long time bounds and answers containment and ordering questions against
 * single times or other intervals. Equality and hashing use both bounds, while ordering uses only
 * the end.
 */
package com.obmelia.drmagent.v2.subtitles;

public class Interval implements Comparable<Interval> {

    public static final Interval NO_INTERVAL = new Interval(Long.MIN_VALUE, Long.MIN_VALUE);

    private long start, end;

    public Interval(long startInclusive, long endExclusive) {
        set(startInclusive, endExclusive);
    }

    /**
     * equals and hashCode read these fields, so calling set on an interval held in a hash-based
     * collection leaves it filed under its old hash.
     */
    public void set(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Both bounds count as inside: [1000, 2000] contains 1000 and 2000 but not 2001.
     */
    public boolean contains(long time) {
        return start <= time && time <= end;
    }

    public boolean contains(Interval innerInterval) {
        return start <= innerInterval.start && innerInterval.end <= end;
    }

    public boolean before(long time) {
        return start < time;
    }

    public boolean after(long time) {
        return end > time;
    }

    /**
     * Sorts by descending end: this.end 5000 against i.end 3000 gives 3000 - 5000 = -2000, so the
     * later-ending interval comes first.
     */
    @Override
    public int compareTo(Interval i) {
        return (int) (i.end - this.end);
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Interval)) {
            return false;
        }

        Interval interval = (Interval) o;

        if (end != interval.end) {
            return false;
        }
        return start == interval.start;

    }

    @Override
    public int hashCode() {
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Interval{" +
                "end=" + end +
                ", start=" + start +
                "} " + super.toString();
    }

}
