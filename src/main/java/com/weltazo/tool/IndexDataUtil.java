/*
 * Keeps named strings in the private shared-preferences file index_data and tells whether two
 * millisecond timestamps fall on the same local calendar day. Reads give an empty string when the
 * key is missing or an exception occurs; writes go through apply, which persists asynchronously.
 */
package com.weltazo.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IndexDataUtil {
    public static String getIndexData(Context context,String name) {
        String data="";
        try {
            SharedPreferences share = context.getSharedPreferences("index_data", Context.MODE_PRIVATE);
            data = share.getString(name, "");

        } catch (Exception e) {
        }
        return data;
    }

    public static void saveIndexData(Context context,String indexData, String name) {
        try {
            SharedPreferences share = context.getSharedPreferences("index_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = share.edit();
            edit.putString(name, indexData);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSameDay(Long time1, Long time2) {
        boolean sameDay = false;
        try {
            // Formatting and parsing at second resolution drops only the milliseconds; both steps
            // use the default time zone, so days are compared in local time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString1 = dateFormat.format(time1);
            String dateString2 = dateFormat.format(time2);
            Date date1 = dateFormat.parse(dateString1);
            Date date2 = dateFormat.parse(dateString2);
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            assert date1 != null;
            c1.setTime(date1);
            int year1 = c1.get(Calendar.YEAR);
            int dayOfYear1 = c1.get(Calendar.DAY_OF_YEAR);
            assert date2 != null;
            c2.setTime(date2);
            int year2 = c2.get(Calendar.YEAR);
            int dayOfYear2 = c2.get(Calendar.DAY_OF_YEAR);
            // Year and day-of-year together pin a date, so two times an hour apart on either side
            // of local midnight give false.
            if (year1 == year2 && dayOfYear1 == dayOfYear2) {
                sameDay = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Also false when parsing fails.
        return sameDay;
    }

}
