/*
 * Turns epoch-millisecond timestamps into display strings and parses one text format back into
 * milliseconds, all through SimpleDateFormat and Calendar in the device's default time zone. The
 * methods are independent static helpers that share no state, and only getWeiBoTime1 relies on
 * isSameDay. Relative day labels come either from millisecond offsets past local midnight
 * (parseDate) or from stepping a calendar back one day at a time (getWeiBoTime1).
 */
package com.midalor.androidversion;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间戳 转换成日期的工具类
 */

public class TimeUtils
{


    /**
     * Parses the string as decimal milliseconds; a null or non-numeric string throws from the Long
     * constructor, since nothing here catches it.
     */
    @SuppressLint({"UseValueOf", "SimpleDateFormat"})
    public static String stampToDate ( String s )
    {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat ( "MM月dd日" );
        Long lt = new Long ( s );
        Date date = new Date ( lt );
        res = simpleDateFormat.format ( date );
        return res;
    }

    /**
     * Parses the string the same way as stampToDate but keeps the year and the 24-hour time of
     * day.
     */
    @SuppressLint({"UseValueOf", "SimpleDateFormat"})
    public static String stampToDate1 ( String s )
    {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat ( "yyyy年MM月dd日 HH:mm:ss" );
        Long lt = new Long ( s );
        Date date = new Date ( lt );
        res = simpleDateFormat.format ( date );
        return res;
    }

    public static String parseDate ( long time )
    {
        try
        {
            SimpleDateFormat f = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" );
            Calendar cur = Calendar.getInstance ();
            // Milliseconds elapsed since local midnight; for example, at 10:00:00 this is
            // 36,000,000.
            long zeroT = ( cur.get ( Calendar.HOUR_OF_DAY ) * 3600 + cur.get ( Calendar.MINUTE ) * 60 + cur.get ( Calendar.SECOND ) ) * 1000;
            long subT = cur.getTimeInMillis () - time;
            // Ages are measured against local midnight, so at 10:00 a time 11 hours old (subT
            // 39,600,000) passes zeroT and falls into 昨天; a future time gives a negative subT and
            // counts as 今天.
            if ( subT < zeroT )
            {
                return "今天";
            } else if ( subT < 86400000L + zeroT )
            {
                return "昨天";
            } else if ( subT < zeroT + 172800000L )
            {
                return "前天";
            }
            return "更早";
        } catch ( Exception e )
        {
            e.printStackTrace ();
        }
        return null;
    }

    /**
     * Expects exactly "yyyy-MM-dd HH:mm:ss"; a string that SimpleDateFormat cannot parse surfaces
     * as the declared java.text.ParseException.
     */
    @SuppressLint( "SimpleDateFormat" )
    public static long getTimeStamp ( String time ) throws java.text.ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss" );
        try
        {
            Date d = sdf.parse ( time );
            //再转换为时间戳
            return d.getTime ();
        } catch ( android.net.ParseException e )
        {
            e.printStackTrace ();
        }
        return 0;
    }


    public static String getWeiBoTime1 ( long creat_at )
    {
        String dataFormat;
        Date today = new Date ();

        try
        {
            long curTime = today.getTime ();
            long creatTime;
            if ( curTime < creat_at )
            {
                creatTime = creat_at - curTime;
            } else
            {
                creatTime = curTime - creat_at;
            }
            long day = creatTime / ( 1000 * 60 * 60 * 24 );
            long hour = creatTime / ( 1000 * 60 * 60 );
            long min = creatTime / ( 1000 * 60 );
            long s = creatTime / ( 1000 );
        } catch ( Exception e )
        {
            e.printStackTrace ();
        }
        SimpleDateFormat sdf = new SimpleDateFormat ( "MM-dd HH:mm" );
        dataFormat = sdf.format ( creat_at );
        // Whole calendar dates (year and day-of-year) are compared, e.g. the 15th against the 14th
        // of the same month gives 1 and 昨天.
        Calendar creatCal = Calendar.getInstance ();
        creatCal.setTimeInMillis ( creat_at );
        Calendar dayCal = Calendar.getInstance ();
        dayCal.setTime ( today );
        int diff = -1;
        // Checks today, yesterday and the day before, in that order; the first match sets diff,
        // and a date outside that window, including any later calendar day, leaves diff at -1.
        for ( int i = 0; i < 3; i++ )
        {
            if ( isSameDay ( dayCal, creatCal ) )
            {
                diff = i;
                break;
            }
            dayCal.add ( Calendar.DAY_OF_MONTH, -1 );
        }
        // The three most recent days get a label padded with two spaces, while any other date
        // shows only its month and day.
        if ( diff == 0 )
        {
            dataFormat = "今天" + "  ";
        } else if ( diff == 1 )
        {
            dataFormat = "昨天" + "  ";
        } else if ( diff == 2 )
        {
            dataFormat = "前天" + "  ";
        } else
        {
            SimpleDateFormat sdf1 = new SimpleDateFormat ( "MM月dd日" );
            dataFormat = sdf1.format ( creat_at );
        }
        return dataFormat;
    }

    private static boolean isSameDay ( Calendar a, Calendar b )
    {
        return a.get ( Calendar.YEAR ) == b.get ( Calendar.YEAR )
                && a.get ( Calendar.DAY_OF_YEAR ) == b.get ( Calendar.DAY_OF_YEAR );
    }


}
