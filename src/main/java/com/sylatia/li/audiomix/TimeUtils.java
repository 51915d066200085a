/*
 * Formats a millisecond count as mm:ss, or as hh:mm:ss from one hour up, with each field padded to
 * two digits.
 */
package com.sylatia.li.audiomix;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TimeUtils {


    /**
     * 格式化毫秒为00:00，超过一小时为00:00:00
     * @param ms
     * @return
     */
    public static String formatTime(long ms){

        long s = ms / 1000 ;
        String second = getDoubleDigits((int)(s % 60));
        String minute = getDoubleDigits((int)(s / 60 % 60));
        String hour   = getDoubleDigits((int) (s / 3600));

        // Example: 3725000 ms gives s=3725, so 01:02:05; 59000 ms gives 00:59. Hours are not
        // wrapped, so 90000 s shows hour 25.
        return (s / 3600)>0 ? hour + ":"+ minute+":"+second : minute+":"+second;
    }

    /**
     * 获得两位数字字符串
     * @param number
     * @return
     */
    public static String getDoubleDigits(int number) {

        NumberFormat format = new DecimalFormat("00");

        return format.format(number);
    }
}
