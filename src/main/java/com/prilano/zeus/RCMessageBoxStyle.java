package com.prilano.zeus;

/// This enum defines the style of message box.
public enum RCMessageBoxStyle {
	/// Warning message box.
	Warning,
	
	/// Error message box.
	Error,
	
	/// Success message box.
	Success
}
