package com.telverex.arsdk.ir;

public class TrackSrouceType {
    /**
     * Plain int codes rather than an enum; the two values must stay distinct.
     */
    public final static int Type_Asset = 0; 		//from asset
    public final static int Type_File = 1;  			//from file
}
