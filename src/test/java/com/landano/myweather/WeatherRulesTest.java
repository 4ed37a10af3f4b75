/*
 * Builds Weather objects from small JSON texts shaped like the weather service's answers and
 * checks the temperature, wind, day/night code, sun time and date texts under each unit and time
 * format. Weather and TimeDateTools read MyApp's unit, time format, language and main activity
 * fields, which are static, so saveStatics copies them before each test and restoreStatics writes
 * them back afterwards. sunTimeErrors, whose error paths toast, puts a built but unstarted
 * activity into MyApp.mainActivity.
 */
package com.landano.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Weather's parsing and unit rules, and TimeDateTools' time and date texts. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    private String tempUnit, windSpeedUnit, timeFormat, userLanguage;
    private MyWeatherActivity mainActivity;

    @Before
    public void saveStatics() {
        tempUnit = MyApp.tempUnit;
        windSpeedUnit = MyApp.windSpeedUnit;
        timeFormat = MyApp.timeFormat;
        userLanguage = MyApp.userLanguage;
        mainActivity = MyApp.mainActivity;
    }

    @After
    public void restoreStatics() {
        MyApp.tempUnit = tempUnit;
        MyApp.windSpeedUnit = windSpeedUnit;
        MyApp.timeFormat = timeFormat;
        MyApp.userLanguage = userLanguage;
        MyApp.mainActivity = mainActivity;
    }

    /** A day as the weather service answers it: astronomy (unless sunrise is null) and hourly entries. */
    private static Weather day(String sunrise, String sunset, String... hourly) throws JSONException {
        // The JSON uses single quotes and unquoted keys, which org.json's lenient parser accepts.
        // A null sunrise leaves the astronomy key out, while an empty one still writes it with an
        // empty value.
        String astronomy = sunrise == null ? "" : "astronomy:[{sunrise:'" + sunrise + "',sunset:'" + sunset + "'}],";
        Weather w = new Weather();
        // The date 2024-03-15 fixes the weekday and sentence texts that dateTexts expects; index 1
        // takes the day path, unlike the 0 that currentConditionsParsedFromObservationTime uses.
        w.initWithdayIweatherJSONObject(new JSONObject("{date:'2024-03-15'," + astronomy
                + "maxtempC:'13',maxtempF:'55',mintempC:'-3',mintempF:'26',hourly:[" + String.join(",", hourly) + "]}"), 1);
        return w;
    }

    private static String[] hours(String key, String... values) {
        String[] hours = new String[values.length];
        // Example: hours("time", "600") gives {weatherCode:'116',time:'600'}.
        for (int i = 0; i < values.length; i++) hours[i] = "{weatherCode:'116'," + key + ":'" + values[i] + "'}";
        return hours;
    }

    @Test
    public void temperaturesInCelsiusOrFahrenheitTruncated() throws Exception {
        Weather d = day(null, null, "{tempC:'-3.7',tempF:'25.3'}");
        MyApp.tempUnit = "°C";
        // -3.7 shows as -3, not -4, so the value is cut toward zero; min and max come from the
        // day's own fields and carry no unit.
        assertEquals("-3°C -3° 13°", d.whWeatherArrayList.get(0).getTemp() + " " + d.getMinTemp() + " " + d.getMaxTemp());
        MyApp.tempUnit = "°F";
        assertEquals("25°F 26° 55°", d.whWeatherArrayList.get(0).getTemp() + " " + d.getMinTemp() + " " + d.getMaxTemp());
    }

    @Test
    public void windSpeedInEachUnit() throws Exception {
        Weather h = day(null, null, "{windspeedKmph:'20',windspeedMiles:'12'}").whWeatherArrayList.get(0);
        // Only km/h and mph are given; the rest come from 20 km/h: 20 / 3.6 = 5.56 shows as 5.6
        // m/s and 20 / 1.852 = 10.8 shows as 10 kt.
        String[][] expected = {{"km/h", "20 km/h"}, {"mph", "12 mph"}, {"m/s", "5.6 m/s"}, {"kt", "10 kt"}, {"bf", "4 bf"}};
        for (String[] unitAndText : expected) {
            MyApp.windSpeedUnit = unitAndText[0];
            assertEquals(unitAndText[1], h.getWindspeedToDisplayString());
            // getWindspeed returns the stored number: the miles value for mph and the km/h value
            // for every other unit.
            assertEquals(unitAndText[0].equals("mph") ? 12 : 20, h.getWindspeed(), 0);
        }
        MyApp.windSpeedUnit = "m/s";
        // 40 km/h is 11.1 m/s, which shows as 11 with no decimal.
        assertEquals("11 m/s", day(null, null, "{windspeedKmph:'40'}").whWeatherArrayList.get(0).getWindspeedToDisplayString());
        // Beaufort bounds: lower inclusive, upper exclusive
        MyApp.windSpeedUnit = "bf";
        // kmph[i] pairs with beaufort[i]; for example 27.9 gives 4 and 28 gives 5, and 116.9 gives
        // 11 and 117 gives 12.
        String[] kmph = {"1", "1.5", "5", "10.9", "27.9", "28", "61", "101.9", "116.9", "117"};
        int[] beaufort = {0, 1, 2, 2, 4, 5, 8, 10, 11, 12};
        Weather d = day(null, null, hours("windspeedKmph", kmph));
        for (int i = 0; i < kmph.length; i++)
            assertEquals(kmph[i] + " km/h", beaufort[i] + " bf", d.whWeatherArrayList.get(i).getWindspeedToDisplayString());
    }

    @Test
    public void nightIconOutsideSunriseToSunset() throws Exception {
        Weather d = day("06:40 AM", "07:17 PM", hours("time", "0", "600", "700", "1200", "1900", "2000"));
        // 06:40 AM becomes 6 + 40/60 = 6.667 h; 07:17 PM adds 12 for 19.283 h.
        assertEquals(6 + 40 / 60.0, d.sunriseDouble, 1e-9);
        assertEquals(19 + 17 / 60.0, d.sunsetDouble, 1e-9);
        assertEquals("06:40 19:17", d.sunrise24h + " " + d.sunset24h);
        List<String> codes = new ArrayList<>();
        for (Weather h : d.whWeatherArrayList) codes.add(h.weatherCode);
        // Times 0 and 600 fall before sunrise at 6.667 and 2000 after sunset at 19.283, so they
        // take the n prefix; 700, 1200 and 1900 take d.
        assertEquals(List.of("n116", "n116", "d116", "d116", "d116", "n116"), codes);
        // sunrise and sunset themselves count as night
        assertEquals("n116 n116", Weather.determineHourlyWeatherCodeString(116, 6.5, 6.5, 19) + " "
                + Weather.determineHourlyWeatherCodeString(116, 19, 6.5, 19));
        // without astronomy the code stays bare; absent keys take their defaults
        Weather h = day(null, null, "{time:'1200'}").whWeatherArrayList.get(0);
        // Absent humidity and visibility read as 50 and 10.
        assertEquals("116 50 10", h.weatherCode + " " + (int) h.humidity + " " + (int) h.visibility);
    }

    @Test
    public void currentConditionsParsedFromObservationTime() throws Exception {
        MyApp.tempUnit = "°C";
        MyApp.timeFormat = "24 h";
        MyApp.userLanguage = "fr";
        Weather current = new Weather();
        // With userLanguage fr, the description comes from lang_fr instead of weatherDesc.
        current.initWithdayIweatherJSONObject(new JSONObject("{observation_time:'2:15 PM',temp_C:'12',weatherCode:'113',"
                + "weatherDesc:[{value:'Sunny'}],lang_fr:[{value:'Ensoleillé'}],astronomy:[{sunrise:'06:40 AM',sunset:'07:17 PM'}]}"), 0);
        Weather now = current.whWeatherArrayList.get(0);
        // 2:15 PM gives 14 + 15/60 = 14.25, which falls between sunrise and sunset, hence the d
        // prefix.
        assertEquals(14.25, now.time, 1e-9);
        assertEquals("14:15 12°C d113 Ensoleillé", now.timeString + " " + now.getTemp() + " " + now.weatherCode + " " + now.weatherDescription);
        current.initWithdayIweatherJSONObject(new JSONObject("{observation_time:'12:30 PM'}"), 0);
        // 12:30 PM stays 12.5, so noon is not moved by 12.
        assertEquals(12.5, current.whWeatherArrayList.get(0).time, 1e-9);
    }

    @Test
    public void sunTimesIn24HourFormat() throws Exception {
        Weather d = day("12:05 AM", "12:30 PM");
        // 12:05 AM reads as 0 h 5 min = 0.083, and 12:30 PM as 12.5, so the 12 o'clock hour is
        // handled on both sides of noon.
        assertEquals(5 / 60.0, d.sunriseDouble, 1e-9);
        assertEquals(12.5, d.sunsetDouble, 1e-9);
        assertEquals("00:05 12:30", d.sunrise24h + " " + d.sunset24h);
        // minutes rounded to the nearest: 32 / 60 of an hour is not read back as 31
        d = day("07:32 AM", "04:49 PM");
        assertEquals("07:32 16:49", d.sunrise24h + " " + d.sunset24h);
    }

    @Test
    public void sunTimeErrors() throws Exception {
        // The error cases below raise toasts; restoreStatics later writes back the previous main
        // activity.
        MyApp.mainActivity = Robolectric.buildActivity(MyWeatherActivity.class).get();
        // no AM/PM: read as a 24-hour time
        assertEquals(19 + 17 / 60.0, day("06:40 AM", "19:17").sunsetDouble, 1e-9);
        // empty: error A1, 0, and no day/night prefix
        Weather d = day("", "07:17 PM", "{time:'1200',weatherCode:'113'}");
        // An unreadable sunrise becomes 0.0, and the hourly code gets no n or d prefix.
        assertEquals("0.0 113", d.sunriseDouble + " " + d.whWeatherArrayList.get(0).weatherCode);
        assertEquals("Error A1.", ShadowToast.getTextOfLatestToast());
        // no colon: error A2, 0
        d = day("06:40 AM", "0717", "{time:'1200',weatherCode:'113'}");
        assertEquals("0.0 113", d.sunsetDouble + " " + d.whWeatherArrayList.get(0).weatherCode);
        // startsWith, because the A2 toast carries more text after the code.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error A2."));
    }

    @Test
    public void hoursIn24hAndAmPm() {
        MyApp.timeFormat = "24 h";
        // The 24 h format does not pad the hour: 9:05, not 09:05.
        assertEquals("9:05", TimeDateTools.convertHourAndMinutesInUserFormat(9, 5, false));
        assertEquals("15:00", TimeDateTools.shortenAmPMtime("15:00"));
        MyApp.timeFormat = "AM/PM";
        // Hour 0 reads as 12 AM and hour 12 as 12 PM; 13 becomes 1 PM.
        assertEquals("12:05 AM", TimeDateTools.convertHourAndMinutesInUserFormat(0, 5, false));
        assertEquals("12:00 PM", TimeDateTools.convertHourAndMinutesInUserFormat(12, 0, false));
        assertEquals("1:07 PM", TimeDateTools.convertHourAndMinutesInUserFormat(13, 7, false));
        // With true, the minutes and the space are dropped: 13:07 gives 1PM and 0:00 gives 12AM.
        assertEquals("1PM 12AM", TimeDateTools.convertHourAndMinutesInUserFormat(13, 7, true) + " "
                + TimeDateTools.convertHourAndMinutesInUserFormat(0, 0, true));
        // shortenAmPMtime drops :00 and the space, and returns text that holds no time unchanged.
        assertEquals("3PM Now", TimeDateTools.shortenAmPMtime("3:00 PM") + " " + TimeDateTools.shortenAmPMtime("Now"));
    }

    @Test
    public void dateTexts() throws Exception {
        MyApp.timeFormat = "24 h";
        Weather d = day(null, null);
        assertEquals("Fri", d.getDayOfTheWeek());
        assertEquals("Friday, March 15, 2024", d.sentenceDate);
        // The 12-character input reads as yyyyMMddHHmm; the time part follows the current time
        // format.
        assertEquals("Friday, March 15, 2024 - 14:05", TimeDateTools.getFullSentenceDateInUserLanguage("202403151405"));
        MyApp.timeFormat = "AM/PM";
        assertEquals("Friday, March 15, 2024 - 2:05 PM", TimeDateTools.getFullSentenceDateInUserLanguage("202403151405"));
        // Input that fails to parse comes back as given, and null gives the empty string.
        assertEquals("2024AB151405", TimeDateTools.getFullSentenceDateInUserLanguage("2024AB151405"));
        assertEquals("", TimeDateTools.getFullSentenceDateInUserLanguage((String) null));
        // Compared with today's date in the default time zone when the test runs.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), TimeDateTools.getCurrentDateYYYMMDD());
    }
}
