/*
 * Builds request frames for the control device as strings by passing a command code, a payload
 * length and a payload to FrameBuilder.buildFrame. No method here sends anything itself. Query
 * methods pass length 0 and a null payload, while the set and control methods pass the bytes they
 * prepare.
 */
package com.dortario.control.api;

import com.dortario.control.Constants;
import com.dortario.control.FrameBuilder;
import com.dortario.control.codec.ByteUtil;
import com.dortario.control.codec.TimeUtil;

public class ControlAPI {

    /**
     * 查询系统标识
     */
    public static String getSysId() {
        return FrameBuilder.buildFrame(1, 0, null);
    }

    public static String getCheckSum() {
        return FrameBuilder.buildFrame(2, 0, null);
    }

    /**
     * 查询系统时间
     */
    public static String getSysTime() {
        return FrameBuilder.buildFrame(4, 0, null);
    }

    /**
     *
     * 查询开出状态
     */
    public static String getOffSetStatu() {
        return FrameBuilder.buildFrame(16, 0, null);
    }

    /**
     * 查询事件
     */
    public static String getEvent() {
        // The payload is two bytes, the packet id and then the packet number, each cut to its low
        // 8 bits. For example, an id of 0x1234 becomes 0x34. If either constant is zero, both
        // bytes stay zero.
        byte[] data = new byte[2];
        if (Constants.CONTROL_EVENT_PACKET_NUMBER == 0 || Constants.CONTROL_EVENT_PACKET_ID == 0) {
            data[0] = 0;
            data[1] = 0;
        } else {
            data[0] = (byte) (Constants.CONTROL_EVENT_PACKET_ID & 0xff);
            data[1] = (byte) (Constants.CONTROL_EVENT_PACKET_NUMBER & 0xff);
        }
        return FrameBuilder.buildFrame(17, data.length, data);
    }

    /**
     * 清除告警
     */
    public static String  getSysCmdClearAlarm() {
        return FrameBuilder.buildFrame(18, 1, new byte[]{1});
    }


    /**
     * 设置系统时间
     */
    public static String setSysTime() {
        // The declared length is the fixed 4, not the size of the array decoded from
        // TimeUtil.nowHex().
        return FrameBuilder.buildFrame(36, 4, ByteUtil.hexToBytes(TimeUtil.nowHex()));
    }

    /**
     * 全部开出
     */
    public static String ctrOffSetAllOpen() {
        // Uses the same command 48 as ctrOffSetAllClose; the two differ only in the fill byte,
        // 0xFF here and 0x00 there, across 32 bytes.
        byte[] data = new byte[32];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) 0xff;
        }
        return FrameBuilder.buildFrame(48, data.length, data);
    }

    /**
     * 全部关闭
     */
    public static String ctrOffSetAllClose() {
        byte[] data = new byte[32];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0x00;
        }
        return FrameBuilder.buildFrame(48, data.length, data);
    }

    /**
     * 输出通道单独打开
     * @param offset 通道号
     */
    public static String ctrOffSetOpen(int offset) {
        // The channel number is cast to a byte, so only its low 8 bits are sent; for example, 300
        // becomes 44. ctrOffSetClose builds the same payload with command 65.
        return FrameBuilder.buildFrame(64, 1, new byte[]{(byte) offset});
    }

    public static String ctrOffSetClose(int offset) {
        return FrameBuilder.buildFrame(65, 1, new byte[]{(byte) offset});
    }


}
