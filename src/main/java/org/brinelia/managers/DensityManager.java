/*
 * Maps the screen density to one of four dpi buckets and a matching touch-target size, from which
 * the inch-to-pixel and icon sizes are derived.
 */
package org.brinelia.managers;

import android.util.DisplayMetrics;

public class DensityManager {
	/*
	This class will help application work on any screen resolution
	 */
	private static DisplayMetrics metrics;
	
	public final static int LDPI=120,MDPI=160,HDPI=240,XDPI=320;
	
	private static int dpi = MDPI;
	private static final int LFT=36,MFT=48,HFT=72,XFT=90;
	private static int ft = MFT;
	
	public static void init(DisplayMetrics m){
		metrics = m;
		if (metrics.densityDpi >= XDPI){
			dpi=XDPI;
			ft=XFT;
		}
		else if (metrics.densityDpi >= HDPI){
			dpi=HDPI;
			ft=HFT;
		}
		else if (metrics.densityDpi >= MDPI) {
			dpi = MDPI;
			ft=MFT;
		}
	}
	
	public static int getScreenWidth(){
		return metrics.widthPixels;
	}
	public static int getScreenHeight(){
		return metrics.heightPixels;
	}
	public static int getDPI(){
		return dpi;
	}
	
	public static int getFingerTipSize(){
		// The result is a fifth larger than the icon size: at 240 dpi, 72 becomes 86.
		return (int)(ft+(ft*0.2));
	}
	
	public static int getIconSize(){
		return ft;
	}
	
	public static float getPixelsForInch(float inches){
		return dpi*inches;
	}

}
