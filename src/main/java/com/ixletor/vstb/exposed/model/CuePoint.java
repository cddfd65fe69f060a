/*
 * Describes one advertising cue point: an id, a start and end time, a roll type from the three
 * constants, an ad action, an inline flag and a provider. All fields are set once in the
 * constructor and only read afterwards. toString and getTimeSpanAsString build their text from the
 * fields, joined by the separator kept in the first decoded constant.
 */
package com.ixletor.vstb.exposed.model;

public class CuePoint {

    /**
     * Roll type codes; the constructor does not check that the type passed in is one of them.
     */
    public static final int TYPE_PRE_ROLL = 1;
    public static final int TYPE_MID_ROLL = 2;
    public static final int TYPE_POST_ROLL = 3;

    /**
     * Entry 0 separates the fields in both string forms, and entry 1 ends the toString output.
     */
    private static final String[] STRINGS = { decode(".,"), decode("") };

    private String id;
    private String provider;
    private String adAction;
    private int startTime;
    private int endTime;
    private boolean inline;
    private int type;

    /**
     * Reverses the XOR obfuscation applied to the string constants.
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed keys chosen by its index modulo 5.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * The vendor argument is stored as the provider, and nothing checks that startTime is at most
     * endTime.
     */
    public CuePoint(String id, int startTime, int endTime, int type, String adAction, boolean isInLineAdvertisement, String vendor) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.adAction = adAction;
        this.inline = isInLineAdvertisement;
        this.provider = vendor;
    }

    public String getId() {
		return id;
	}

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    public String getAdAction() {
        return adAction;
    }
    public boolean isInline() {
        return inline;
    }
    public String getProvider() {
        return provider;
    }

    public String toString() {
        return "[" + getClass().getSimpleName() + "(" + this.startTime + STRINGS[0] + this.endTime + STRINGS[0] + this.type + STRINGS[0] + this.adAction + STRINGS[0] + this.inline + STRINGS[0] + this.provider + STRINGS[1];
    }

    public String getTimeSpanAsString() {
        // With startTime 5 and endTime 10, this gives "[5", then the separator, then "10]".
        return "[" + this.startTime + STRINGS[0] + this.endTime + "]";
    }
}
