/*
 * Static log-upload settings shared across the whole process; any code may read or change them.
 */
package com.tortarel.JustErp.lib.logic.config;

public class LogConfig {

    public static int errCount=0;  //报错次数
    public static boolean enable=true;
    public static long timeOut=2000; //(毫秒)每次上传的时间
    public static int triggerTime=5*60*1000;    //(毫秒)多久上传一次日志
}
