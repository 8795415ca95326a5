/*
 * A RelativeLayout for ad views that, when inflated from XML, reads styling attributes in its own
 * namespace and stores them in fields that other code reads through the getters and can replace
 * through the setters. Divider, background, progress bar, line and image are kept as resource ids.
 * Text color is kept as a resolved color value, and text size is converted from pixels by the
 * screen density. The layout only stores these values and does not apply them itself.
 */
package com.brasanix.ad.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.util.PhoneUtil;

public class MCAdRelativeLayout extends RelativeLayout implements MCAdConstant{
    /**
     * Attributes must be declared under this namespace URI in the layout XML. Otherwise
     * getAttributeResourceValue returns the default 0 and the field stays unset.
     */
    private static final String NAMESPACE = "http://www.pro.dev.com/common";
    private final String DIVIDER = "divider";
    private final String BACK_GROUND = "adBackground";
    private final String PROGRESS_BAR = "progressBar";
    private final String TEXT_COLOR = "textColor";
    private final String TEXT_SIZE = "textSize";
    private final String AD_LINE = "adLine";
    private final String AD_IMG = "adImg";
    /**
     * The resource-id fields hold 0 when the attribute was absent or failed to parse.
     */
    private int divider;
    private int adBackground;
    private int progressBar;
    private Context context;
   
    /**
     * Text size is held in pixels divided by density, not in raw pixels.
     */
    private float textSize;
    /**
     * Unlike the id fields, this holds the resolved color value returned by
     * getResources().getColor.
     */
    private int textColor;
    private int adLine;
    private int adImg;
    
    /**
     * Set once from the initial visibility in initData; later visibility changes do not update it.
     */
    private boolean isShowAd;
    /**
     * No attributes are parsed here, so every field stays 0 or false until a setter is called.
     */
    public MCAdRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }
    public MCAdRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initData(attrs);
    }
    public MCAdRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initData(attrs);
    }
    
    public int getAdLine() {
        return adLine;
    }

    public void setAdLine(int adLine) {
        this.adLine = adLine;
    }

    public int getAdImg() {
        return adImg;
    }

    public void setAdImg(int adImg) {
        this.adImg = adImg;
    }

    public int getDivider() {
        return divider;
    }

    public void setDivider(int divider) {
        this.divider = divider;
    }

    public int getAdBackground() {
        return adBackground;
    }

    public void setAdBackground(int adBackground) {
        this.adBackground = adBackground;
    }

    public int getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(int progressBar) {
        this.progressBar = progressBar;
    }
    public boolean isShowAd() {
        return isShowAd;
    }
    public void setShowAd(boolean isShowAd) {
        this.isShowAd = isShowAd;
    }
    
    

    public int getTextColor() {
        return textColor;
    }
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
    public float getTextSize() {
        return textSize;
    }
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
    /**
     * Each attribute is read in its own try block, so a failure on one leaves that field unset and
     * the others are still read.
     */
    private void initData(AttributeSet attrs){
        try{
            int divider = attrs.getAttributeResourceValue(NAMESPACE, DIVIDER, 0);
            // Only positive ids are stored; 0 is the default returned when the attribute is
            // missing.
            if(divider > 0){
                setDivider(divider);
            }
        }catch (Exception e) {
        }
        
        try{
            int adBackground = attrs.getAttributeResourceValue(NAMESPACE,  BACK_GROUND, 0);
            if(adBackground > 0){
                setAdBackground(adBackground);
            }
        }catch (Exception e) {
        }
        
        try{
            int progressBar = attrs.getAttributeResourceValue(NAMESPACE, PROGRESS_BAR, 0);
            if(progressBar > 0){
                setProgressBar(progressBar);
            }
        }catch (Exception e) {
        }
        
        try{
            // By this point the super constructor has applied android:visibility. VISIBLE maps to
            // true, and GONE and INVISIBLE map to false.
            int viewVisible = getVisibility();
            if(viewVisible == android.view.View.GONE){
                setShowAd(false);
            }else if(viewVisible == android.view.View.VISIBLE){
                setShowAd(true);
            }else if(viewVisible == android.view.View.INVISIBLE){
                setShowAd(false);
            }
        }catch (Exception e) {
        }
        
        try{
            int adLine = attrs.getAttributeResourceValue(NAMESPACE, AD_LINE, 0);
            if(adLine > 0){
                setAdLine(adLine);
            }
        }catch (Exception e) {
        }
        
        try{
            int adImg = attrs.getAttributeResourceValue(NAMESPACE,  AD_IMG, 0);
            if(adImg > 0){
                setAdImg(adImg);
            }
        }catch (Exception e) {
        }
        
        try{
            int textColor = attrs.getAttributeResourceValue(NAMESPACE, TEXT_COLOR, 0);
            if(textColor > 0){
                // The id is resolved to a color immediately, so the getter returns a color value
                // and not a resource id.
                setTextColor(getResources().getColor(textColor));
            }
        }catch (Exception e) {
        }
        
        try{
            // The cast requires the context to be an Activity. Any other context throws
            // ClassCastException, which is caught, and textSize stays 0.
            float density = PhoneUtil.getDisplayDensity((Activity) context);
            // A missing attribute yields id 0, and looking up resource 0 throws, which is caught,
            // so textSize stays unset.
            float textSize = getResources().getDimensionPixelSize(attrs.getAttributeResourceValue(NAMESPACE, TEXT_SIZE, 0));
            if(textSize > 0){
                // For example, a 36 px dimension at density 3.0 is stored as 12.
                textSize = textSize/density;
                setTextSize(textSize);
            }
        }catch (Exception e) {
        }
        
    } 
}
