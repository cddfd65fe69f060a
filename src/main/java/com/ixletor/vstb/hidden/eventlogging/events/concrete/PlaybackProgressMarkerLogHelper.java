package com.ixletor.vstb.hidden.eventlogging.events.concrete;

import com.ixletor.vstb.exposed.player.v2.IPlayerProgressMarkerLogHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaybackProgressMarkerLogHelper implements IPlayerProgressMarkerLogHelper {
	private static final String tickerSpanErrorMessage;
	static {
		// XOR-decode the message used by the constructor check
		char[] chars = "".toCharArray();
		for(int i = 0, n = chars.length; i < n; ++i) {
			int key;
			switch (i % 5) {
				case 0:
					key = 99;
					break;
				case 1:
					key = 81;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 74;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		tickerSpanErrorMessage = (new String(chars)).intern();
	}

	/** Last reported video time */
	private  int mLastReportedTime = 0;
	/** Interval after which each ticker to be reported */
	private  int mTickerTimeSpan;

	public PlaybackProgressMarkerLogHelper(int tickerTimeSpan) {
		if (tickerTimeSpan < 2) {
			throw new IllegalStateException(tickerSpanErrorMessage);
		}
		mTickerTimeSpan = tickerTimeSpan;
	}

	@Override
	public List<Integer> getReportableMarkerList(int videoTime) {
		List<Integer> markerList = null;

		int videoTimeSeconds = Math.round(videoTime * 1.0f / 1000);
		// Filter out very close markers from reporting
		if (videoTimeSeconds > 1 && (videoTimeSeconds % mTickerTimeSpan) == 0
				&& videoTime > mLastReportedTime) {
			// Cache for next callback
			mLastReportedTime = videoTime;
			markerList = new ArrayList<Integer>(1);
			markerList.add(videoTime);
		}
		return markerList;
	}

	@Override
	public void onSeekUpdateReportableMarker(int videoTime) {
		// Nothing to update on seek.
	}
}
