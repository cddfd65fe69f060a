/*
 * Holds the status code and error message from an attempt to open a live video. Both are nullable
 * fields with plain accessors, and toString renders them in the string style read from the app
 * configuration.
 */
package com.ixletor.rogers.raptv.live;

import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.obfuscation.Exposed;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Exposed
public class LivePlayStatus {

	private Integer openVideoStatusCode;

	private String openVideoErrorMessage;

	public Integer getOpenVideoStatusCode() {
		return openVideoStatusCode;
	}

	public void setOpenVideoStatusCode(Integer openVideoStatusCode) {
		this.openVideoStatusCode = openVideoStatusCode;
	}

	public String getOpenVideoErrorMessage() {
		return openVideoErrorMessage;
	}

	public void setOpenVideoErrorMessage(String openVideoErrorMessage) {
		this.openVideoErrorMessage = openVideoErrorMessage;
	}

	@Override
	public String toString() {
		// The instance returned here is discarded. Only the static style read on the next line is
		// used.
		AppConfiguration.getInstance();
		final ToStringStyle style = AppConfiguration.getToStringStyle();
		final ToStringBuilder toStringBuilder =
				new ToStringBuilder(this, style);
		// Puts Object's own toString, the class name and identity hash, ahead of the two fields.
		toStringBuilder.appendSuper(super.toString());
		toStringBuilder.append("openVideoStatusCode", this.openVideoStatusCode);
		toStringBuilder.append("openVideoErrorMessage", this.openVideoErrorMessage);
		return toStringBuilder.toString();
	}

}
