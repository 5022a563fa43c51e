package com.telverex.arsdk.utils;

import com.telverex.arsdk.ARJni;

/**
 * 机器码获取器
 */
public class MachineCode {
    /**
     * 获取当前设备的机器码
     *
     * @param inputBuff 输入参数,保存存取的机器码
     * @return 本地方法的返回值
     */
    public static final int get(byte[] inputBuff) {
        // The caller supplies and sizes the buffer; nothing here checks its length.
        return ARJni.GetMachineCode(inputBuff);
    }
}
