/*
 * Shared, mutable static settings; a fetusType of 1 makes FetalMonitorConfig report no AFM
 * channel.
 */
package com.pelrilia.probeconnect;

/**
 * 居家监护设置
 */
public class MonitorConfig {
    public static int fetusType;
    public static int timeLengthSize = 20;
    public static int pageType = 1;
    public static int pageSpeed = 3;
    public static float labelSize = 25.0f;
    public static int safeMax = 160;
    public static int safeMin = 110;
    public static int baseLine = 10;
    public static int fhr2Offset = -20;
}
