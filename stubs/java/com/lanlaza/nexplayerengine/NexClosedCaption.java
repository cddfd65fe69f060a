// Stand-in for the player engine's caption record: a data holder with the values the callers read
// (set by whoever builds it; the engine stand-in sends no captions).
package com.lanlaza.nexplayerengine;

import java.util.ArrayList;

public class NexClosedCaption {

	public static class CaptionColor {
		private final int fgColor;

		public CaptionColor(int fgColor) {
			this.fgColor = fgColor;
		}

		public int getFGColor() {
			return fgColor;
		}
	}

	public static class WebVTTNodePair {
		public int nodeType;
		public String nodeValue;

		public WebVTTNodePair(int nodeType, String nodeValue) {
			this.nodeType = nodeType;
			this.nodeValue = nodeValue;
		}
	}

	public int textType;
	public int encodingType;
	public byte[] textData;
	public byte[] textDataForTTML;
	public int indent;
	public int rows;
	public int ctsDiff;
	public int cueId;
	public int alignType;
	public int direction;
	public int size;
	public int textPosition;
	public String linePosition;
	public int snapToLine;
	public int[] regionAnchor;
	public String htmlData;
	public int currentTimeStamp;
	public int startTimeStamp;
	public int endTimeStamp;
	public ArrayList<WebVTTNodePair> nodeInfo = new ArrayList<WebVTTNodePair>();

	public int getTextType() { return textType; }
	public int getEncodingType() { return encodingType; }
	public byte[] getTextData() { return textData; }
	public byte[] getTextDataforTTML() { return textDataForTTML; }
	public int getIndent() { return indent; }
	public int getRows() { return rows; }
	public int getCTSDiff() { return ctsDiff; }
	public int getCueIDForWebVTT() { return cueId; }
	public int getAlignTypeForWebVTT() { return alignType; }
	public int getDirectionForWebVTT() { return direction; }
	public int getSizeForWebVTT() { return size; }
	public int getTextPositionForWebVTT() { return textPosition; }
	public String getLinePositionForWebVTT() { return linePosition; }
	public int getSnapToLineForWebVTT() { return snapToLine; }
	public int[] getRegionAnchorForWebVTT() { return regionAnchor; }
	public String getHtmlDataForWebVTT() { return htmlData; }
	public int getCurrentTimeStampForWebVTT() { return currentTimeStamp; }
	public int getStartTimeStampForWebVTT() { return startTimeStamp; }
	public int getEndTimeStampForWebVTT() { return endTimeStamp; }
	public ArrayList<WebVTTNodePair> getNodeInfoForWebVTT() { return nodeInfo; }
}
