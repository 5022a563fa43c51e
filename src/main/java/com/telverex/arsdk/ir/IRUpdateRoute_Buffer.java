/*
 * Buffer callback that passes each frame's bytes and vector to IR.memory and logs a nonzero result
 * instead of throwing.
 */
package com.telverex.arsdk.ir;

import android.util.Log;

import com.telverex.arsdk.camera.IUpdateFromBuffer;

public class IRUpdateRoute_Buffer implements IUpdateFromBuffer{
    @Override
    public void OnBufferAvaiable(byte[] data,float[] vector){
        int res = IR.memory(data, vector);
        if (res != 0)
        {
            Log.e("fenglang", "OnBufferAvaiable: "+res );
        }
    }
}
