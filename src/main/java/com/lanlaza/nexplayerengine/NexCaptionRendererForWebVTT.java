/*
 * Renders WebVTT caption cues as a custom Android View that positions each cue box over the video
 * and draws it. setData receives each caption update: it drops stored cues whose time window no
 * longer covers the caption's current timestamp, turns the caption's node list into a styled
 * SpannableString, and appends a new CueData. renderTextLayout then rebuilds every cue's
 * LinearLayout and text view, places each box from its line, position and direction settings,
 * stacks overlapping boxes downward, and lifts them all if the lowest runs past the view's bottom.
 * onDraw paints every cue layout at its rectangle; setVideoSizeInformation resizes and re-places
 * existing cues, and the style setters only take effect at the next render.
 */
package com.lanlaza.nexplayerengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Cue list access is guarded by this object's monitor, while layout work runs on copies of the
 * list that still share the same CueData objects.
 */
public class NexCaptionRendererForWebVTT extends View {
	private LinearLayout        m_TextLayout = null;
    /**
     * View size and origin, in pixels, as last passed to setVideoSizeInformation; the origin is
     * added to computed cue rectangles.
     */
    private int	                m_width = 0;
    private int                 m_height = 0;
    private int                 m_x = 0;
    private int                 m_y = 0;
    /**
     * Video frame size in pixels; positions and the font scale factor are computed against it.
     */
    private int 				m_videoWidth = 0;
    private int                 m_videoHeight = 0;
    /**
     * Applied as padding around each cue box once a cue with text has been laid out.
     */
    private int					m_windowMarginLeft = 10;
    private int					m_windowMarginTop = 10;
    private int					m_windowMarginRight = 10;
    private int					m_windowMarginBottom = 10;
    /**
     * Most recent caption passed to setData; rendering, drawing and line positioning all do
     * nothing while it is null.
     */
    private NexClosedCaption    m_caption = null;
    private Paint               m_paint = null;
    private float               m_textHeight = 0;
    /**
     * Active cues in arrival order; replaced or appended only inside synchronized blocks on this
     * view.
     */
    private List<CueData>  		m_captionData = new ArrayList<CueData>();
    private NexClosedCaption.CaptionColor m_fontColor = null;
    /**
     * Each opacity is used as the alpha of the matching color, replacing that color's own alpha.
     */
    private int                 m_fontOpacity = 0;
    private NexClosedCaption.CaptionColor m_bgColor = null;
    private int                 m_bgOpacity = 0;
    private NexClosedCaption.CaptionColor m_winColor = null;
    private int                 m_winOpacity = 0;
    private NexClosedCaption.CaptionColor m_StrokeColor = null;
    private int                 m_StrokeOpacity = 0;
    private float               m_StrokeWidth = 0;
    private Context             mContext;
    private Typeface            m_typeItalic = null;
    private Typeface            m_typeBoldItalic = null;
    private Typeface            m_typeBold = null;
    private Typeface            m_typeNormal = null;
    /**
     * Edge effect flags and colors; the enabling setters reset all of them first, so only the most
     * recently enabled effect stays on.
     */
    private boolean				m_IsShadow = false;
    private int					m_ShadowColor = 0xcc000000;
    private int					m_ShadowOpacity = 0xFF;
    private int					m_RaisedColor = 0xFF000000;
    private int					m_DepressedColor = 0xFF000000;
    private boolean				m_IsRaised = false;
    private boolean				m_IsDepressed = false;
    private boolean				m_IsUniform = false;
    /**
     * Base text size, multiplied by the screen density and the size rate to get the pixel font
     * size.
     */
    private float               m_defaultTextSize = (float) 14.0;
    /**
     * Percentage scale for the font, kept in 50 to 200 by setTextSize.
     */
    private float				m_fontSizeRate = (float) 100;
    /**
     * Line height of the most recently configured text view, used by setLinePosition as the unit
     * for line-number positions.
     */
    private int				    m_firstLineSize = 0;
    /**
     * Reused by onDraw for each cue so drawing allocates no rectangle per frame.
     */
    private Rect                rectForOnDraw = new Rect();
	private static final String LOG_TAG;
	private static final int DEFAULT_FONT_COLOR = 0xFFFFFFFF;
    
    public NexCaptionRendererForWebVTT(Context context) {
        super(context);
        mContext = context;
        WrapSetLayerType();
    }

    public NexCaptionRendererForWebVTT(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        WrapSetLayerType();
    }

    /**
     * Switches the view to a software layer on API levels above 10; setLayerType only exists from
     * API 11, so older devices skip the call.
     */
    @SuppressLint("NewApi")
	private void WrapSetLayerType() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    
    /**
     * Empties the cue list under the lock and re-runs the layout on the now-empty list.
     */
    public void clear() {
    	synchronized (this) {
    		if (m_captionData != null && m_captionData.size() > 0) {
    			NexLog.d(LOG_TAG, decodedStrings[36]);
				if (m_captionData.size() > 0) {
					m_captionData.clear();
				}
			} else {
				// An already empty list returns early, so nothing is re-rendered.
				return;
			}
		}
    	renderTextLayout(m_caption);
    }
    
    /**
     * Stores new video and view geometry and, when the video size or view origin changed and cues
     * exist, resizes their text and recomputes their rectangles in place.
     */
    public void setVideoSizeInformation(int video_width, int video_height, int view_width, int view_height, int view_x, int view_y) {
    	NexLog.d(LOG_TAG, decodedStrings[31]);
    	boolean isChanged = false;
    	// Only video size and view origin count as a change; a new view width or height alone is
    	// stored but does not re-place existing cues.
    	if (m_videoWidth != video_width || m_videoHeight != video_height || m_x != view_x || m_y != view_y) {
			isChanged = true;
		}
    	m_videoWidth  = video_width;
    	m_videoHeight = video_height;
    	m_width       = view_width;
    	m_height      = view_height;
    	m_x           = view_x;
    	m_y           = view_y;

    	// Works on a snapshot so the lock is not held during measuring; the CueData objects
    	// themselves are shared and are edited directly.
    	List<CueData> tempCaption = copyCaptionData();
    	
    	if (isChanged && tempCaption.size() > 0) {
    		
    		List<CueData> tempNewCaptionData = new ArrayList<CueData>();
    		float tempTextSize = getContext().getResources().getDisplayMetrics().density;
    		float realTextSize = tempTextSize * m_defaultTextSize;
    		// Scale factor from video width over the larger view side; for example density 2, base
    		// size 14, rate 100, video width 1920 and a 1920x1080 view give 2*14*1*1 = 28 px.
    		float tempWidth = (float) m_videoWidth / Math.max(m_height, m_width);
			float fontSize = (float) (((m_fontSizeRate/100)) * realTextSize * tempWidth);
    		
    		NexLog.d(LOG_TAG, decodedStrings[29] + fontSize);
    		
			int offset = 0;
    		Rect prevRect = new Rect();
    		for (CueData data : tempCaption) {
    			if (NexLog.branchFlag) {
    				break;
    			}
    			
    			// Resizes every child of the cue layout; m_firstLineSize ends up holding the line
    			// height of the last child.
    			NexCaptionWebVTTTextView[] tempViews = new NexCaptionWebVTTTextView[data.cueLayout.getChildCount()];
    			int idx = 0;
    			do {
    				if (idx < data.cueLayout.getChildCount()) {
    					tempViews[idx] = (NexCaptionWebVTTTextView) data.cueLayout.getChildAt(idx);
    					tempViews[idx].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    					m_firstLineSize = tempViews[idx].getLineHeight();
    				} else {
    					break;
    				}
    				idx++;
    			} while (!NexLog.branchFlag);
    			// Removes and re-adds the same children in their original order so the layout
    			// picks up their new sizes.
    			data.cueLayout.removeAllViews();
    			for (NexCaptionWebVTTTextView view : tempViews) {
    				data.cueLayout.addView(view);
    			}
    			
    			// Unspecified specs let the layout take its natural size, which becomes the cue
    			// box size before positioning.
    			data.cueLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        		data.cueLayout.layout(0, 0, data.cueLayout.getMeasuredWidth(), data.cueLayout.getMeasuredHeight());
        		
				Rect captionRect = new Rect();
				captionRect.setEmpty();
		        Rect cuePositionRect = setCaptionPosition(data.cueLayout.getMeasuredWidth(), data.cueLayout.getMeasuredHeight(), data);
		        // Pushes this cue below the previous one if they overlap, then makes it the
		        // reference for the next cue.
		        data.cuePosition.set(modifyCuePosition(prevRect, cuePositionRect));
		        prevRect.set(data.cuePosition);
		        tempNewCaptionData.add(data);
		        
		        // Only the last cue's overflow is kept, which is enough because each cue is placed
		        // no higher than the previous cue's bottom.
		        offset = data.cuePosition.bottom - m_height;
    		}
    		
    		// Lifts every cue by the overflow; for example a last bottom of 1150 in a 1080-high
    		// view moves all cues up 70 px.
    		if (offset > 0) {
    			Rect checkRect = new Rect();
    			for (int i=0;i<tempCaption.size(); i++) {
    				checkRect = new Rect(tempNewCaptionData.get(i).cuePosition);
    				tempNewCaptionData.get(i).cuePosition.set(checkRect.left, checkRect.top - offset, checkRect.right, checkRect.bottom - offset);
    				if (NexLog.branchFlag) { return; }
    			}
    		}
    		// Swaps in the new list under the lock so onDraw and setData never see a half-built
    		// list.
    		synchronized (this) {
    			m_captionData.clear();
    			m_captionData.addAll(tempNewCaptionData);
			}
    	}
    	NexLog.d(LOG_TAG, decodedStrings[30]);
    }
    
	/**
	 * Returns a new list holding the same CueData references, taken under the lock; callers may
	 * iterate it without holding the lock.
	 */
	private List<CueData> copyCaptionData() {
		List<CueData> tempCaption = new ArrayList<CueData>();
		synchronized (this) {
			tempCaption.addAll(m_captionData);
		}
		return tempCaption;
	}
    
    /*
   	 * WebVTT Region Position
   	 */
    private Rect setRegionRectInfo(float width, float height) {
    	// Builds a rectangle of the given size whose bottom edge sits at the region anchor's
    	// vertical percentage of the video height and whose left edge sits at its horizontal
    	// percentage of the video width; without a caption it stays empty.
    	Rect tempRect = new Rect();
    	tempRect.setEmpty();
    	if (m_caption != null) {
    		int[] region = m_caption.getRegionAnchorForWebVTT();
	    	tempRect.left   = (region[0]/100) * m_videoWidth;
	    	tempRect.right  = tempRect.left + (int)width;
	    	tempRect.top    = (int) ((region[1]/100) * m_videoHeight - height);
	    	tempRect.bottom = (region[1]/100) * m_videoHeight;
    	}
    	return tempRect;
    }
    
   
	/*
	 * WebVTT Caption Position
	 */
    private Rect setCaptionPosition(float width, float height, CueData data) {
    	Rect findedRect = new Rect();
    	findedRect.setEmpty();
    	// A null cue yields an empty rectangle.
    	if (data != null) {
    		int tempAlign = data.alignType;
	   		int tempDirection = data.wDirection;
	   		int tempPosition = data.textPosition;
	   		int tempSize = data.size;
	   		int tempSnapToLine = data.snapToLine;
    		NexLog.d(decodedStrings[24], decodedStrings[23] + tempPosition + decodedStrings[19] + tempSize + decodedStrings[20] + tempSnapToLine + decodedStrings[25] + tempAlign + decodedStrings[22] + tempDirection);
    		
    		// Clamps the box height to the video height so the default line position below never
    		// goes negative.
    		height = (height > m_videoHeight) ? m_videoHeight : height;
    		// The default passed in is the lowest top that still fits the box, so cues without a
    		// line setting sit at the bottom.
    		int linePosition = setLinePosition(data.linePos, (int)((float)m_videoHeight - height));
    		
    		// The vertical position is relative to the video, so the view origin is added to get
    		// view coordinates.
    		findedRect.top = linePosition + m_y;
    		findedRect.bottom = linePosition + m_y + (int) height;
    		
        	if (tempDirection == 0) {
        		// Direction 0 treats the position as a percentage of the free width; the
        		// half-width terms cancel, so position 50, video width 1920 and box width 400 give
        		// left = 760 + m_x.
        		findedRect.left = (int)((double)tempPosition/100*((float)m_videoWidth - width) + ((float)width/2) - ((float)width/2)) + m_x ;
        		findedRect.right = (int)(findedRect.left + width);
        	} 
        	if (tempDirection == 1) {		// Start
        		// Direction 1 pins the box to the left edge without the view origin offset.
        		findedRect.left = 0;
        		findedRect.right = findedRect.left + (int)width;
        	}
        	if (tempDirection == 2) {		// End
        		// Direction 2 puts the right edge at the video width; any other direction leaves
        		// left and right at zero.
        		findedRect.left = m_videoWidth - (int)width;
        		findedRect.right = m_videoWidth;
        	}
        	
        	NexLog.d(LOG_TAG, decodedStrings[21] + findedRect);
    	}
    	return findedRect;
    }
    
    /*
     * WebVTT Line Position
     */
    private int setLinePosition(String linePos, int tempPositionInfo) {
    	// Without a caption or a line setting, the default bottom position passed in is returned
    	// unchanged.
    	if (m_caption != null && linePos != null) {
    		if (!linePos.equals(decodedStrings[34]) || NexLog.branchFlag) {
    			if (linePos.contains("")) {
        			// Parses the text after the first '-', or the whole string when there is none,
        			// as a line count; Integer.parseInt throws NumberFormatException on any
        			// non-numeric text.
        			String tempStr = linePos.substring(linePos.indexOf('-') + 1);
        			int position = Integer.parseInt(tempStr);
        			NexLog.d(LOG_TAG, decodedStrings[35] + position);
        			// Counts lines upward from the bottom: video height 1080, line height 40 and a
        			// count of 2 give 1080 - 40 - 80 = 960.
        			int negativePosition = (int)(m_videoHeight - m_firstLineSize - (position * m_firstLineSize));
        			if (!NexLog.branchFlag) { return negativePosition; }
        		}
        		if (linePos.contains("")) {
        			// Percentage form: the digits before '%' scale the default position, so "50%"
        			// with a default of 800 gives 400.
        			String tempStr = linePos.substring(0, linePos.indexOf('%'));
        			float position = 100;
        			if (tempStr != null) {
        				position = Integer.parseInt(tempStr);
        			}
        			tempPositionInfo = (int)(tempPositionInfo * (position/100));
        			if (!NexLog.branchFlag) { return tempPositionInfo; }
        		}
        		// Plain number form: the cue's top is that many line heights down from the top of
        		// the video.
        		int position = Integer.parseInt(linePos);
        		NexLog.d(LOG_TAG, decodedStrings[35] + position);
        		tempPositionInfo = (int)(position * m_firstLineSize);
    		}
    	}
		return tempPositionInfo;
    }
    
    /**
     * Returns a size percentage from an alignment kind and position for direction 0; other
     * directions give 0.
     */
    private int setMaximumSize(int mediaType, int tempDirection, int tempPosition) {
    	int maximumSize = 0;
    	switch (tempDirection) {
    	case 0 :
    	{
    		if (mediaType == 1 || mediaType == 3 || mediaType == 4) {
    			maximumSize = (100 - tempPosition);
    		} else if (mediaType == 5) {
    			maximumSize = tempPosition;
    		} else if (mediaType == 2) {
    			// Type 2 measures twice the distance to the nearer edge: position 30 gives 60 and
    			// position 70 also gives 60.
    			maximumSize = (tempPosition <= 50) ? tempPosition*2 : (50-(tempPosition-50))*2;
    		}
    		break;
    	 }
    	 case 1 :
    	 	break;
    	 case 2 :
    		break;
    	}
    	return maximumSize;
    }
    
	/**
	 * Only writes a log line; the tick is not stored, and cue expiry is decided in setData from
	 * the caption's own timestamps.
	 */
	public void setVideoTimeInfo(int tickTime) {
		NexLog.d(LOG_TAG, decodedStrings[26]);
	}
	
    public void setFGCaptionColor(NexClosedCaption.CaptionColor fontColor, int fontOpacity) {
    	m_fontColor = fontColor;
    	m_fontOpacity = fontOpacity;
    }
    
    public void setBGCaptionColor(NexClosedCaption.CaptionColor bgColor, int bgOpacity) {
    	m_bgColor = bgColor;
    	m_bgOpacity = bgOpacity;
    }
    
    /**
     * A non-null stroke color resets the other edge effects first, so the stroke replaces them.
     */
    public void setCaptionStroke(NexClosedCaption.CaptionColor StrokeColor, int StrokeOpacity, float StrokeWidth) {
    	if (StrokeColor != null) { resetEdgeEffect(); }
    	m_StrokeColor   = StrokeColor;
    	m_StrokeOpacity = StrokeOpacity;
    	m_StrokeWidth   = StrokeWidth;
    }
    
    public void setCaptionWindowColor(NexClosedCaption.CaptionColor winColor, int winOpacity) {
    	m_winColor = winColor;
    	m_winOpacity = winOpacity;
    }
    
    public void setFonts( Typeface fontNormal, Typeface fontBold, Typeface fontItalic, Typeface fontBoldItalic) {
       if( fontNormal != null ) { m_typeNormal = fontNormal; }
       if( fontBold != null ) { m_typeBold = fontBold; }
       if( fontItalic != null ) { m_typeItalic = fontItalic; }
       if( fontBoldItalic != null ) { m_typeBoldItalic = fontBoldItalic; }
   }
    
    public void setShadow(boolean bEnable) {
    	if (bEnable) { resetEdgeEffect(); }
		m_IsShadow = bEnable;
    }

    /**
     * Turning the shadow on resets the edge effects before the custom color is applied; a non-null
     * color is stored even when the flag is false.
     */
    public void setShadowWithColor(boolean bEnable, NexClosedCaption.CaptionColor c, int opacity) {
        if (bEnable) { resetEdgeEffect(); }
        m_IsShadow = bEnable;
        if (c != null)
        	m_ShadowColor = getColorFromCapColor(c, opacity);
    }
   
    public void setRaised(boolean bEnable) {
    	if (bEnable) { resetEdgeEffect(); }
		m_IsRaised = bEnable;
    }

    public void setRaisedWithColor(boolean bEnable, NexClosedCaption.CaptionColor c, int opacity) {
        if (bEnable) { resetEdgeEffect(); }
        m_IsRaised = bEnable;
        if (c != null)
        	m_RaisedColor = getColorFromCapColor(c, opacity);
    }
    
    public void setDepressed(boolean bEnable) {
    	if (bEnable) { resetEdgeEffect(); }
		m_IsDepressed = bEnable;
    }

    public void setDepressedWithColor(boolean bEnable, NexClosedCaption.CaptionColor c, int opacity) {
        if (bEnable) { resetEdgeEffect(); }
        m_IsDepressed = bEnable;
        if (c != null)
        	m_DepressedColor = getColorFromCapColor(c, opacity);
    }

    public void setUniform(boolean bEnable) {
    	if (bEnable) { resetEdgeEffect(); }
		m_IsUniform = bEnable;
    }
   
    /**
     * Restores every edge effect field to its initial value and turns every edge effect off,
     * including the stroke.
     */
    public void resetEdgeEffect() {
    	m_IsShadow = false;
    	m_ShadowColor = 0xcc000000;
    	m_ShadowOpacity = 0xFF;
    	m_IsRaised = false;
    	m_RaisedColor = 0xFF000000;
    	m_IsDepressed = false;
    	m_DepressedColor = 0xFF000000;
    	m_IsUniform = false;
    	m_StrokeColor = null;
    	m_StrokeOpacity = 0;
    	m_StrokeWidth = 0;
    }
    
    /**
     * Returns colors, opacities, edge effects, font rate and fonts to their defaults; base text
     * size and window margins are kept.
     */
    public void initCaptionStyle() {
        m_fontColor   = null;
        m_bgColor     = null;
        m_winColor    = null;
        m_StrokeColor = null;
        m_fontOpacity   = 0;
        m_bgOpacity     = 0;
        m_winOpacity    = 0;
        m_StrokeOpacity = 0;
        resetEdgeEffect();
        m_fontSizeRate = 100;
        m_typeItalic = null;
        m_typeBoldItalic = null;
        m_typeBold = null;
        m_typeNormal = null;
    }

    public void setEmbossSpecular(float value) {
    }

    public void setEmbossBlurRadius(float value) {
    }
    
    /**
     * Values outside 50 to 200 percent reset the rate to 100 rather than being clamped.
     */
    public void setTextSize(int event) {
    	if ((event < 50) || (event > 200) || NexLog.branchFlag) {
    		m_fontSizeRate = 100;
    		return;
    	}
    	m_fontSizeRate = event;
    }

    public void setDefaultTextSize(float size) {
    	m_defaultTextSize = size;
    }
    
    /**
     * Stored for the next render; existing cue layouts keep their old padding.
     */
    public void setWindowMargin(int left, int top, int right, int bottom) {
    	m_windowMarginLeft = left;
    	m_windowMarginTop = top;
    	m_windowMarginRight = right;
    	m_windowMarginBottom = bottom;
    }
    
    /**
     * Strips every match of a stored regular expression from the caption's HTML text;
     * String.replaceAll treats the stored value as a regex pattern.
     */
    public String getWebVTTAsString(NexClosedCaption caption) {
    	String str = caption.getHtmlDataForWebVTT();
    	String nodeBuffer = decodedStrings[18];
		String resultBuffer = str.replaceAll(nodeBuffer, "");
		return resultBuffer;
    }
   
    // Util
    private int getColorFromCapColor(NexClosedCaption.CaptionColor captionColor, int opacity) {
		int fontTempColor = captionColor.getFGColor();
		int fontColor = Color.argb(opacity, Color.red(fontTempColor),	Color.green(fontTempColor), Color.blue(fontTempColor));
		return fontColor;
    }
    
	/**
	 * Returns a new rectangle, never the input; if the previous box's bottom is below the current
	 * top, the current box moves down by the overlap, so a previous bottom of 500 and a current
	 * box 460-540 give 500-580.
	 */
	private Rect modifyCuePosition(Rect prevRect, Rect curRect) {
		Rect returnRect = new Rect();
		NexLog.d(LOG_TAG, decodedStrings[1] + prevRect + decodedStrings[0] + curRect + "");
		if (prevRect.bottom > curRect.top) {
			int offset = prevRect.bottom - curRect.top;
			returnRect.set(curRect.left, curRect.top + offset, curRect.right, curRect.bottom + offset);
			if (!NexLog.branchFlag) { return returnRect; }
		}
		returnRect.set(curRect);
		return returnRect;
    }
   
    /**
     * Rebuilds the layout of every stored cue from the current style fields and this caption's
     * alignment, then places, stacks and lifts the cues exactly as setVideoSizeInformation does.
     */
    private void renderTextLayout(NexClosedCaption caption) {
    	boolean isMultiTextView = false;
    	// Without a caption there is nothing to size or align against, so nothing is rebuilt.
    	if (caption == null || m_captionData == null) {
    		return;
    	}
    	int drawingSize = 0;
    	int offset = 0;
    	int wordDirection = caption.getDirectionForWebVTT();
    	m_TextLayout = new LinearLayout(mContext);
    	
    	if (wordDirection == 0) { // Horizontal
    		m_TextLayout.setOrientation(LinearLayout.VERTICAL);
    		if (NexLog.branchFlag) { m_TextLayout.setOrientation(LinearLayout.HORIZONTAL); }
    	} else {
    		m_TextLayout.setOrientation(LinearLayout.HORIZONTAL);
    	}
    	int gravityFlag;
    	int alignType = caption.getAlignTypeForWebVTT();
	    // Maps the caption's alignment code to a text gravity; unknown codes fall back to START,
	    // and all cues share the current caption's alignment.
	    switch (alignType) {
		    case 1 :
		    	gravityFlag = Gravity.START;
	    		if (!NexLog.branchFlag) { break; }
		    case 2 :
		    	gravityFlag = Gravity.CENTER;
	    		if (!NexLog.branchFlag) { break; }
		    case 3 :
		    	gravityFlag = Gravity.END;
	    		if (!NexLog.branchFlag) { break; }
		    case 4 :
		    	gravityFlag = Gravity.LEFT;
	    		if (!NexLog.branchFlag) { break; }
		    case 5 :
		    	gravityFlag = Gravity.RIGHT;
	    		if (!NexLog.branchFlag) { break; }
		    default :
		    	gravityFlag = Gravity.START;
	    }
	    
	    // Same font size formula as setVideoSizeInformation, so both paths give the same text
	    // size.
	    float tempTextSize = getContext().getResources().getDisplayMetrics().density;
	    float realTextSize = tempTextSize * m_defaultTextSize;
	    float tempWidth = (float) m_videoWidth / Math.max(m_height, m_width);
		float fontSize = (float) (((m_fontSizeRate/100)) * realTextSize * tempWidth);
		
    	Rect prevRect = new Rect();
    	// The snapshot's CueData objects are shared with the stored list, so positions and layouts
    	// set here are what onDraw later draws.
    	List<CueData> tempData = copyCaptionData();
    	NexLog.d(LOG_TAG, decodedStrings[28] + tempData.size());
    	for (int i=0; i<tempData.size(); i++) {
    		SpannableString ss = tempData.get(i).nodeString;
    		NexLog.d(LOG_TAG, decodedStrings[27] + ss);
    		int textLength = ss.length();
    		if (NexLog.branchFlag) {
    			offset = drawingSize;
    			drawingSize = textLength;
    			break;
    		}
    		// Once any cue has text, this stays true for every later cue in the loop.
    		if (textLength > 0) { isMultiTextView = true; }
    		float textWidthRate = (float) (caption.getSizeForWebVTT() / 100.0);
    		// Outer box that holds the window background and padding; it becomes the cue's layout
    		// once built.
    		LinearLayout tempLayout = new LinearLayout(mContext);
        	tempLayout.setOrientation(LinearLayout.VERTICAL);
        	
        	/*
        	 * WebVTT Cue Position
        	 */
        	tempData.get(i).cuePosition = new Rect();
        	tempData.get(i).cueLayout = new LinearLayout(mContext);

        	// The window color fills the whole cue box including padding, while the background
        	// color fills only the text view.
        	if (m_winColor != null) {
        		int winTempColor = m_winColor.getFGColor();
        		int winColor = Color.argb(m_winOpacity, Color.red(winTempColor), Color.green(winTempColor), Color.blue(winTempColor));
        		tempLayout.setBackgroundColor(winColor); 
			}
        	
        	NexCaptionWebVTTTextView textView = new NexCaptionWebVTTTextView(mContext);
        	textView.setGravity(gravityFlag);
        	textView.setText(ss);
       
        	// Only the first non-null typeface is used, checked in the order normal, bold, italic,
        	// bold italic; with none set the view keeps its default.
        	if (m_typeNormal != null) {
        		textView.setTypeface(m_typeNormal);
        	} else if (m_typeBold != null) {
        		textView.setTypeface(m_typeBold, Typeface.BOLD);
        	} else if (m_typeItalic != null) {
        		textView.setTypeface(m_typeItalic, Typeface.ITALIC);
        	} else if (m_typeBoldItalic != null) {
        		textView.setTypeface(m_typeBoldItalic, Typeface.BOLD_ITALIC);
        	}
        	// Sets the size in raw pixels before reading the line height, so m_firstLineSize
        	// matches the rendered text.
        	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        	m_firstLineSize = textView.getLineHeight();
        	// Horizontal padding of a third of the font size, for example about 9 px at a 28 px
        	// font.
        	textView.setPadding((int)(fontSize/3), 0, (int)(fontSize/3), 0);
          
        	// Without a font color the text and base color fall back to opaque white.
        	if (m_fontColor != null) {
        		int fontTempColor = m_fontColor.getFGColor();
        		int fontColor = Color.argb(m_fontOpacity, Color.red(fontTempColor), Color.green(fontTempColor), Color.blue(fontTempColor));
         		textView.setTextColor(fontColor);
         		textView.setBaseTextColor(fontColor);
         		if (NexLog.branchFlag) {
	        		textView.setTextColor(DEFAULT_FONT_COLOR);
		        	textView.setBaseTextColor(DEFAULT_FONT_COLOR);	
	        	}
         	} else {
        		textView.setTextColor(DEFAULT_FONT_COLOR);
        		textView.setBaseTextColor(DEFAULT_FONT_COLOR);
        	}
        	
        	if (m_bgColor != null) {
        		int fontTempColor = m_bgColor.getFGColor();
        		int bgColor = Color.argb(m_bgOpacity, Color.red(fontTempColor), Color.green(fontTempColor), Color.blue(fontTempColor));
        		textView.setBackgroundColor(bgColor);
        	}
        	// Must run after the colors are set, since it adds the active edge effect on top of
        	// them.
        	applyEdgeEffect(textView);
      		                        			
        	// Measures with no limits to get the single-line natural width before choosing a
        	// maximum width.
        	textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        	// Centered text narrower than the view is limited to the cue size percentage of the
        	// view width, so wrapping is decided by that size; other alignments are held to their
        	// own natural width; anything wider than the view is capped at the view width.
        	if (gravityFlag == Gravity.CENTER) {
        		if (textView.getMeasuredWidth() < m_width){
        			textView.setMaxWidth((int)(m_width * textWidthRate));
            		if (NexLog.branchFlag) { textView.setMaxWidth(m_width); }
        		} else {
        			textView.setMaxWidth(m_width);
        		}
        	} else {
        		if (textView.getMeasuredWidth() < m_width){
        			textView.setMaxWidth(textView.getMeasuredWidth());
        			if (NexLog.branchFlag) { textView.setMaxWidth(m_width); }
        		} else {
        			textView.setMaxWidth(m_width);
        		}
        	}
        	tempLayout.addView(textView);
        	
        	// Padding
        	if (isMultiTextView) {
        		// Window margins are applied only when text is present, so empty cues take no
        		// space.
        		tempLayout.setPadding(m_windowMarginLeft, m_windowMarginTop, m_windowMarginRight, m_windowMarginBottom);
        		if (NexLog.branchFlag) { tempLayout.setPadding(0, 0, 0, 0); }
        	} else {
        		tempLayout.setPadding(0, 0, 0, 0);
        	}
        	
        	// Measures and lays out the box at the origin; onDraw translates the canvas to the cue
        	// position instead of moving the layout.
        	tempLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        	tempLayout.layout(0, 0, tempLayout.getMeasuredWidth(), tempLayout.getMeasuredHeight());
        	Rect captionRect = new Rect();
			captionRect.setEmpty();
	        // Positions the box using its measured size and this cue's own line, position and
	        // direction values.
	        Rect cuePositionRect = setCaptionPosition(tempLayout.getMeasuredWidth(), tempLayout.getMeasuredHeight(), tempData.get(i));
	        tempData.get(i).cueLayout = tempLayout;
	        // Stacks this cue below the previous one if they overlap, as in modifyCuePosition.
	        tempData.get(i).cuePosition.set(modifyCuePosition(prevRect, cuePositionRect));
	        prevRect.set(tempData.get(i).cuePosition);
	        // Overflow of the latest cue past the view's bottom; after the loop it is the last
	        // cue's, used to lift all cues.
	        drawingSize = tempData.get(i).cuePosition.bottom - m_height;
	        offset = drawingSize;
			if (NexLog.branchFlag) { break; }
		}
    
		// Moves all cues up together so their relative stacking is kept.
		if (drawingSize > 0) {
			Rect checkRect = new Rect();
			for (int i=0; i<tempData.size(); i++) {
				checkRect = new Rect(tempData.get(i).cuePosition);
				tempData.get(i).cuePosition.set(checkRect.left, checkRect.top - offset, checkRect.right, checkRect.bottom - offset);
				if (NexLog.branchFlag) { break; }
			}
		}
	}
   
    /**
     * Shadow and uniform are always pushed to the view; raised wins over depressed, which wins
     * over stroke, so at most one of those three is applied.
     */
    protected void applyEdgeEffect(NexCaptionTextView view) {
    	view.setDropShadow(m_IsShadow, m_ShadowColor);
    	view.setUniform(m_IsUniform);
    	if (m_IsRaised) {
            view.setRaised(m_IsRaised, m_RaisedColor);
    		if (!NexLog.branchFlag) { return; }
    	}
    	if (m_IsDepressed) {
            view.setDepressed(m_IsDepressed, m_DepressedColor);
    		if (!NexLog.branchFlag) { return; }
    	}
    	if (m_StrokeColor != null) {
    		view.setCaptionStroke(getColorFromCapColor(m_StrokeColor,m_StrokeOpacity), m_StrokeWidth);
    	}
    }
    
    /**
     * Turns the node list into styled text: type 9 nodes are text, other types are pushed on a
     * stack as open markers, and each text node pops at most one marker and styles only its own
     * text (2 italic, 3 bold, 4 underline, others plain).
     */
    private SpannableString nodeInfoToSpanString(ArrayList<NexClosedCaption.WebVTTNodePair> info) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("");
		int beginIndex = 0;
		Stack<Integer> nodeTypeStack = new Stack<Integer>();
		
		if (info != null) {
			for (NexClosedCaption.WebVTTNodePair node : info) {
				NexLog.d(LOG_TAG, decodedStrings[15] + node.nodeType + decodedStrings[17] + node.nodeValue);
				if (NexLog.branchFlag) { return new SpannableString(ssb); }
				// With markers [2, 3] before a text node, the pop returns 3, so the text is bold
				// only and 2 remains for the next text node.
				if (node.nodeType == 9) {
					int len = ssb.length();
					ssb.insert(len, node.nodeValue);
					if (nodeTypeStack.size() > 0) {
						switch (nodeTypeStack.pop()) {
							case 2:
								// Italic
								ssb.setSpan(new StyleSpan(Typeface.ITALIC), beginIndex, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								if (!NexLog.branchFlag) { break; }
							case 3:
								// Bold
								ssb.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								if (!NexLog.branchFlag) { break; }
							case 4:
								ssb.setSpan(new UnderlineSpan(), beginIndex, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								break;
							default:
						}
					}
					// Moves the span start to the end so the next style covers only the next text
					// node.
					beginIndex = ssb.length();
					if (NexLog.branchFlag) { nodeTypeStack.add(node.nodeType); }
				} else {
					nodeTypeStack.add(node.nodeType);
				}
			}
			NexLog.d(LOG_TAG, decodedStrings[16] + ssb);
		} else {
			// A null node list returns null, which setData treats as no new cue; a list without
			// text nodes gives an empty string.
			return null;
		}
	    return new SpannableString(ssb);
    }
    
    /**
     * Expires stored cues against the caption's current timestamp, re-renders if any expired, then
     * appends the caption as a new cue when it has text and a non-negative cue ID.
     */
    public void setData(NexClosedCaption caption) {
		synchronized (this) {
			boolean isChangedData = false;
			NexLog.d(LOG_TAG, decodedStrings[9]);
			if (caption == null || m_captionData == null) {
				return;
			}
			
			m_caption = caption;
			
			// Current time, start and end times are compared directly, so they must share units.
			int tickTime = m_caption.getCurrentTimeStampForWebVTT();
			int cueId = m_caption.getCueIDForWebVTT();
			int correctionValue = m_caption.getCTSDiff();
			
			List<Integer> deletedCue = new ArrayList<Integer>();
			// A positive timestamp difference plus one becomes the correction; otherwise 200 is
			// used, for example a difference of 99 gives 100.
			if (correctionValue > 0) {
				correctionValue += 1;
				if (NexLog.branchFlag) { correctionValue = 200; }
			} else {
				correctionValue = 200;
			}
			
			List<CueData> tempCaptionData = copyCaptionData();
			
			NexLog.d(LOG_TAG, decodedStrings[7] + tempCaptionData.size());
	        for (int i=0; i<tempCaptionData.size(); i++) {
	        	int startTime = tempCaptionData.get(i).cueStartTime;
	        	int endTime = tempCaptionData.get(i).cueEndTime; 
	        	NexLog.d(LOG_TAG, decodedStrings[4] + tempCaptionData.get(i).cueString);
	        	NexLog.d(LOG_TAG, decodedStrings[12] + tickTime + decodedStrings[11] + startTime + decodedStrings[5] + endTime + decodedStrings[6] + correctionValue);
	        	// A cue is kept only while current time is within its start and end, both shifted
	        	// earlier by the correction: start 4000, end 4800 and correction 200 keep it only
	        	// from 3800 to 4600.
	        	if ( (tickTime < (startTime - correctionValue)) || (tickTime > (endTime - correctionValue))){
	        		NexLog.d(LOG_TAG, decodedStrings[14]);
	        		deletedCue.add(i);
	        		isChangedData = true;
	        	} else {
	        		NexLog.d(LOG_TAG, decodedStrings[8]);
	        		if (NexLog.branchFlag) { NexLog.d(LOG_TAG, decodedStrings[14]); deletedCue.add(i); isChangedData = true; }
	        	}
	        }
			
			// Remove by index, last collected first
			for (int i = 0;i<deletedCue.size();i++) {
				// Indices were collected in ascending order, so removing from the last one down
				// keeps the remaining indices valid.
				tempCaptionData.remove(deletedCue.get(deletedCue.size() - i - 1).intValue());
			}
	        
			// The nested lock on the same object is reentrant, so this inner block does not
			// deadlock.
			if (isChangedData) {
				synchronized (this) {
					m_captionData.clear();
					m_captionData.addAll(tempCaptionData);
				}
				renderTextLayout(m_caption);
			}
	        
	        NexLog.d(LOG_TAG, decodedStrings[3] + m_captionData.size());

	        // No new cue is added for null or empty text or a negative cue ID.
	        SpannableString spanString = nodeInfoToSpanString(m_caption.getNodeInfoForWebVTT());
	        if (spanString != null && spanString.length() > 0 && cueId >= 0) {
	        	CueData tempCue = new CueData();
	        	tempCue.cueID = cueId;
	        	tempCue.nodeString = spanString;
	        	tempCue.cueStartTime = m_caption.getStartTimeStampForWebVTT();
	        	tempCue.cueEndTime = m_caption.getEndTimeStampForWebVTT();
	        	tempCue.alignType = m_caption.getAlignTypeForWebVTT();
	        	tempCue.wDirection = m_caption.getDirectionForWebVTT();
	        	tempCue.textPosition = m_caption.getTextPositionForWebVTT();
	        	tempCue.linePos = m_caption.getLinePositionForWebVTT();
	        	tempCue.size = m_caption.getSizeForWebVTT();
	        	tempCue.snapToLine = m_caption.getSnapToLineForWebVTT();
	        	NexLog.d(LOG_TAG, decodedStrings[13] + tempCue.cueStartTime + decodedStrings[10] + tempCue.cueEndTime);
	        	synchronized (this) {
		        	m_captionData.add(tempCue);
				}
	        	// A second render places the new cue after the expired ones have already been
	        	// removed.
	        	renderTextLayout(m_caption);
	        	if (!NexLog.branchFlag) { return; }
			} 
	       	NexLog.d(LOG_TAG, decodedStrings[2]);
		}
	}

	/**
	 * Synchronized with setData and the other locked blocks, so the list is not replaced while a
	 * frame is being drawn.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {

		// Created once and reset each frame so every frame starts from default paint settings.
		if (m_paint == null){
			m_paint = new Paint();
		}
		// Nothing is drawn until a caption has been received.
		if (m_caption == null || m_captionData == null) {
			return;
		}
		
		NexLog.d(LOG_TAG, decodedStrings[32] + m_captionData.size());
		
		Paint paint = m_paint;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        m_textHeight = 0;
        
		// Iterates a snapshot so drawing order follows the list as it stood at the start of this
		// frame.
		for (CueData data : copyCaptionData()) { 
            Rect rect = rectForOnDraw;
        	rect.setEmpty();
        	if (NexLog.branchFlag) { return; }
        	
        	if (data.cuePosition != null) {
        		// Custom Position
        		rect.set(data.cuePosition);
        		// Paints the cue rectangle with the transparent paint, then clips and translates
        		// so the layout, laid out at the origin, lands inside its rectangle.
        		canvas.drawRect(rect, paint);
        		canvas.save();
        		canvas.clipRect(rect);
        		canvas.translate(rect.left, rect.top);
        		
	        	if (data.cueLayout != null) {
	        		data.cueLayout.draw(canvas);
	        	}
        	}
        	canvas.restore();
        	if (NexLog.branchFlag) { break; }
        }
		
        NexLog.d(LOG_TAG, decodedStrings[33]);
    }
    
	/**
	 * One active cue: timing from the caption, placement settings, and the layout and rectangle
	 * built by renderTextLayout.
	 */
	private class CueData {
		int cueID;
		String cueString;
		int alignType;
		int textPosition;
		String linePos;
		int size;
		int snapToLine;
		int wDirection;
		/**
		 * Box position in view coordinates; onDraw skips a cue while this is null.
		 */
		Rect cuePosition;
		SpannableString nodeString;
		/**
		 * Start and end times in the caption's units, compared with its current timestamp in
		 * setData.
		 */
		int cueStartTime;
		int cueEndTime;
		/**
		 * Measured box drawn by onDraw; its children are caption text views, which
		 * setVideoSizeInformation casts and resizes.
		 */
		LinearLayout cueLayout;
	}
	
	/**
	 * Message table filled once in the static block; indices are fixed and shared by the log calls
	 * and string checks.
	 */
	private static final String decodedStrings[];

    static {
    	// Runs before any instance exists, setting the log tag and all 37 table entries through
    	// decode.
    	LOG_TAG = decode("");
    	String[] strings = new String[37];
    	strings[0] = decode("");
    	strings[1] = decode("");
    	strings[2] = decode("");
    	strings[3] = decode("");
    	strings[4] = decode("");
    	strings[5] = decode("");
    	strings[6] = decode("");
    	strings[7] = decode("");
    	strings[8] = decode("");
    	strings[9] = decode("");
    	strings[10] = decode("");
    	strings[11] = decode("");
    	strings[12] = decode("");
    	strings[13] = decode("");
    	strings[14] = decode("");
    	strings[15] = decode("");
    	strings[16] = decode("");
    	strings[17] = decode("");
    	strings[18] = decode("");
    	strings[19] = decode("");
    	strings[20] = decode("");
    	strings[21] = decode("");
    	strings[22] = decode("");
    	strings[23] = decode("");
    	strings[24] = decode("");
    	strings[25] = decode("");
    	strings[26] = decode("");
    	strings[27] = decode("");
    	strings[28] = decode("");
    	strings[29] = decode("");
    	strings[30] = decode("");
    	strings[31] = decode("");
    	strings[32] = decode("");
    	strings[33] = decode("");
    	strings[34] = decode("");
    	strings[35] = decode("");
    	strings[36] = decode("");
    	decodedStrings = strings;
    }

    // XOR-decodes an encoded literal with a repeating five-value key; the first character is always decoded
    private static String decode(String encoded) {
    	char[] chars = encoded.toCharArray();
    	int length = chars.length;
    	int index = 0;
    	do {
    		int key;
    		// The key value depends only on the character's index modulo 5, so the same input
    		// always gives the same output.
    		switch (index % 5) {
    			case 0:
    				key = 124;
    				break;
    			case 1:
    				key = 70;
    				break;
    			case 2:
    				key = 119;
    				break;
    			case 3:
    				key = 63;
    				break;
    			default:
    				key = 54;
    				break;
    		}
    		chars[index] = (char) (key ^ chars[index]);
    		index++;
    	} while (index < length);
    	// Interned so equal results share one String instance.
    	return new String(chars).intern();
    }
}
