package com.galvovex.cebxkit;

/**
 * Holds a native action-operation handle, which stays 0 until SetXEKActionOp is called, and
 * exposes native queries for its kind, URI, base and goto destinations.
 * CEBXGraphicRefWrapper.GetActionOp creates these only for non-zero handles.
 */
public class CEBXActionOpWrapper
{
    /**
     * Action kinds are numbered 0 to 9, with 0 meaning an unknown action.
     */
    public static final int XEK_UNKNOWN_ACTION      =0;
    public static final int XEK_GOTO_ACTION         =1;
    public static final int XEK_GOTOR_ACTION        =2;
    public static final int XEK_LAUNCH_ACTION       =3;
    public static final int XEK_URI_ACTION          =4;
    public static final int XEK_SOUND_ACTION        =5;
    public static final int XEK_MOVIE_ACTION        =6;
    public static final int XEK_SUBMIT_ACTION       =7;
    public static final int XEK_RESET_ACTION        =8;
    public static final int XEK_RUNSCRIPT_ACTION    =9;
	
	private long mXEKActionOp = 0;
	
	public CEBXActionOpWrapper()
	{
	}
	
	public void SetXEKActionOp(long aXEKActionOp) { mXEKActionOp = aXEKActionOp; }
	public long GetXEKActionOp() { return mXEKActionOp; }
	
	public native int 		GetType();
	public native String 	GetURI();
	public native String 	GetBase();
	public native boolean	GetGotoDest(CxGotoDest dest);
	public native boolean	GetGotoRDest(CxGotoRDest dest);

}
