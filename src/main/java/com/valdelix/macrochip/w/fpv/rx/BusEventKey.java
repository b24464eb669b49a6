/*
 * Integer keys that tag bus events by the setting that changed; each value is distinct, so
 * receivers can switch on it.
 */
package com.valdelix.macrochip.w.fpv.rx;

public class BusEventKey {

    public static final int BUS_ROCKER_MODE = 1;    //摇杆模式
    public static final int BUS_SPEED = 2;          //速度模式
    public static final int BUS_CALIBRATION = 3;    //陀螺仪校正
    public static final int BUS_SHOOT_PHOTO_MODE = 4;   //拍照模式
    public static final int BUS_LIMIT_HIGH = 5;     //限高状态

}
