/*
 * Formats times and dates for display according to MyApp.timeFormat and the device locale. Hour
 * and minute pairs go through convertHourAndMinutesInUserFormat, which builds either a 24 h "H:mm"
 * string or a 12 h string with an AM/PM suffix, optionally shortened to hour and suffix. Several
 * date helpers cut year, month and day out of fixed positions in a string and pass them, with a
 * 1-based month, to a ThreeTen formatter that prints the full localized date. The Calendar-based
 * helpers read the device clock and turn its zero-based month into a 1-based one first.
 */
package com.landano.myweather;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class TimeDateTools {

    public TimeDateTools() {
    }

    /**
     * Acts only when MyApp.timeFormat is "AM/PM", and the field must be non-null here. A time
     * without a space becomes "Now"; otherwise the hour before the colon is kept with its suffix,
     * so "3:00 PM" gives "3PM". Any other format returns time unchanged.
     */
    public static String shortenAmPMtime(String time){
        if (MyApp.timeFormat.equals("AM/PM")) {
            if(!time.contains(" ")&&MyApp.timeFormat.equals("AM/PM")) {
                time = "Now";
            } else {
                int hourlyTime = Integer.parseInt(time.split("[:]")[0]);
                if (time.contains("PM")) {
                    time = "" + hourlyTime + "PM";
                } else {
                    time = "" + hourlyTime + "AM";
                }
            }
        }
        return time;
    }

    /**
     * Minutes are zero-padded in both formats, while the hour is never padded.
     */
    public static String convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes,boolean shouldShortenAMPM){
        AGTools.logd("MyApp","LocationObject convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes)");
        String hourInUserFormat= "";
        String theLocalHourString = "" + theLocalHour;
        String theLocalMinutesString = "" + theLocalMinutes;
        String amORpm = "PM";
        AGTools.logd("MyApp","Location.java convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes) TAG 2");
        // A null format falls back to 24 h, so 9 and 5 give "9:05".
        if (MyApp.timeFormat == null || MyApp.timeFormat.equals("24 h")) {
            AGTools.logd("MyApp","Location.java convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes) TAG 3");
            if(theLocalHour<10) {
                theLocalHourString = ""+theLocalHourString;
            }
            if(theLocalMinutes<10){
                theLocalMinutesString = "0"+theLocalMinutesString;
            }
            hourInUserFormat = theLocalHourString+":"+theLocalMinutesString;
        }
        else{
            AGTools.logd("MyApp","Location.java convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes) TAG 4");
            double time=theLocalHour+(theLocalMinutes)/60;
            // Hours below 12 are AM, with 0 shown as 12, and 13 to 23 lose 12 while 12 stays as is
            // and is PM. So 0:05 gives "12:05 AM", 12:00 gives "12:00 PM" and 13:30 gives "1:30
            // PM", or "1PM" when shortened.
            if(time<12){
                amORpm="AM";
                if(theLocalHour==0){
                    theLocalHour=12;
                }
            }
            if(theLocalHour>12){
                theLocalHour= theLocalHour -12;
            }
            theLocalHourString=""+theLocalHour;
            if(theLocalHour<10&&!shouldShortenAMPM){
                theLocalHourString=""+theLocalHourString;
            }
            if(theLocalMinutes<10){
                theLocalMinutesString="0"+theLocalMinutesString;
            }
            // The shortened form drops the minutes entirely.
            if(shouldShortenAMPM){
                hourInUserFormat=theLocalHourString+amORpm;
            }
            else{
                hourInUserFormat=theLocalHourString+":"+theLocalMinutesString+" "+amORpm;
            }
        }
        AGTools.logd("MyApp","Location.java convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes) TAG 5");
        return hourInUserFormat;
    }

    public static String getCurrentTimeInUserFormat(){
        Calendar c = Calendar.getInstance();
        int localMinutes = c.get(Calendar.MINUTE);
        // HOUR_OF_DAY gives the 0 to 23 hour the converter expects, and the full form with minutes
        // is requested.
        String currentTimeInUserFormat=convertHourAndMinutesInUserFormat(c.get(Calendar.HOUR_OF_DAY),localMinutes,false);
        return currentTimeInUserFormat;
    }

    public static double getCurrentDeviceTimeDouble(){
        Calendar c = Calendar.getInstance();
        int localMinutes = c.get(Calendar.MINUTE);
        int localHour = c.get(Calendar.HOUR_OF_DAY);
        // Fractional hours, so 14:30 gives 14.5; dividing by 60.0 keeps the fraction that integer
        // division would drop.
        double currentTimeDouble = localHour + localMinutes / 60.0;
        return currentTimeDouble;
    }

    /**
     * Expects "yyyy-MM-dd" at the start of theDate and returns the abbreviated weekday name in the
     * default locale, from pattern "E".
     */
    public static String determineDayOfTheWeekForDate(String theDate)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("E");
        long theDateInMilliseconds;
        String dayString = theDate.substring(8, 10);
        String monthString = theDate.substring(5, 7);
        String yearString = theDate.substring(0, 4);
        int day = Integer.valueOf(dayString);
        int month = Integer.valueOf(monthString);
        int year = Integer.valueOf(yearString);
        Calendar c= Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1.
        c.set(year, month - 1, day, 0, 0);
        theDateInMilliseconds=c.getTimeInMillis();
        java.util.Date d=new java.sql.Date(theDateInMilliseconds);
        String dayOfWeek=sdf.format(d);
        return dayOfWeek;
    }

    /**
     * Uses the same fixed positions as determineDayOfTheWeekForDate, but the month stays 1-based
     * because the ThreeTen overload expects that.
     */
    public static String getFullSentenceDateInUserLanguageForDate(String date){
            String dayString = date.substring(8, 10);
            String monthString = date.substring(5, 7);
            String yearString = date.substring(0, 4);
            int day = Integer.valueOf(dayString);
            int month = Integer.valueOf(monthString);
            int year = Integer.valueOf(yearString);
        String sentence=getFullSentenceDateInUserLanguage(year,month,day);
        return sentence;
    }

    /**
     * Midnight of the given day in the system zone is formatted in the FULL style of the default
     * locale, so wording and field order follow the device language.
     */
    public static String getFullSentenceDateInUserLanguage(int year,int month,int day){
        ZoneId z = ZoneId.systemDefault();
        LocalDateTime date = LocalDateTime.of(year, month, day, 0, 0);
        ZonedDateTime zdt = ZonedDateTime.of(date, z);
        Locale locale = Locale.getDefault();
        DateTimeFormatter f = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale);
        String sentence = zdt.format(f);
        return sentence;
    }

    public static String getTodayFullSentenceDateInUserLanguage() {
        Calendar c= Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so it is raised by one before reaching the 1-based
        // formatter.
        month++;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String sentence=getFullSentenceDateInUserLanguage(year,month,day);
        return sentence;
    }

    public static String getCurrentDateYYYMMDD(){
        Date cDate = new Date(System.currentTimeMillis());
        // java.sql.Date prints as "yyyy-mm-dd", so removing the dashes leaves eight digits in
        // year, month, day order.
        String dateYYYYMMDD_dirty = cDate.toString();
        String dateYYYYMMDD_clean = dateYYYYMMDD_dirty.replace("-", "");
        return dateYYYYMMDD_clean;
    }

    /**
     * Reads year, month, day, hour and minute from the first 12 digits of a compact timestamp and
     * joins the full date and the user-format time with " - ". A null argument gives an empty
     * string.
     */
    public static String getFullSentenceDateInUserLanguage(String yyyyMMddHHmmss){
        String full=yyyyMMddHHmmss;
        if(yyyyMMddHHmmss!=null){
            try {
                int year=Integer.parseInt( yyyyMMddHHmmss.substring(0, 4));
                int month=Integer.parseInt(yyyyMMddHHmmss.substring(4, 6));
                int day=Integer.parseInt(yyyyMMddHHmmss.substring(6, 8));
                int hour=Integer.parseInt(yyyyMMddHHmmss.substring(8, 10));
                int min=Integer.parseInt(yyyyMMddHHmmss.substring(10, 12));
                String hourInUserFormat=convertHourAndMinutesInUserFormat(hour,min,false);
                full=getFullSentenceDateInUserLanguage(year,month,day)+ " - "+hourInUserFormat;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        else{
            full="";
        }
        return full;
    }




}
