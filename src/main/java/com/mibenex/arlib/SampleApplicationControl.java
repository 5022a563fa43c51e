package com.mibenex.arlib;

import com.vuforia.State;

/**
 * Interface class, the AR application must implement this in order to 
 * initialize the Qualcomm AR and start the camera 
 */
public interface SampleApplicationControl
{
    /* Performs the initialization which needs to be done after
     * the Qualcomm AR has been initialized. */
    boolean doInitTrackers();


    /* Loads tracker data */
    boolean doLoadTrackersData();


    /* Starts the Trackers */
    void doStartTrackers();


    /* Stops the Trackers */
    void doStopTrackers();


    /* Unloads the tracker data */
    boolean doUnloadTrackersData();


    /* Deinitializes the trackers */
    boolean doDeinitTrackers();


    /* Updates renderer data */
    void onVuforiaUpdate(State state);

    /* Used to notify the application of the result of the initAR()
     * call and to trigger loading trackers on the Java side */
    void onInitARDone(SampleApplicationException e);

}
