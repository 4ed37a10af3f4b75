/*
 * Serves three HTTP paths from one JDK HttpServer: each handler parses the query into a map and
 * builds a Body, and answer turns it into a 200 reply, a 400 for an IllegalArgumentException or a
 * 500 for any other failure. Weather figures come from hash noise over the place (to 0.01 degree),
 * the day and a slot, so the same request in the same hour gives the same numbers, unlike a live
 * forecast service. Time zones are whole hours taken from longitude, not real zone boundaries.
 * start sets the city rows that both place endpoints read before it registers their contexts.
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the two web services the app calls: the weather service (WWO-style JSON at
 * weather/...?q=LAT,LNG&num_of_days=N) and the place-name service (geonames findNearbyPlaceName
 * XML and searchJSON). Nothing is canned: the weather is computed from the place, the date and
 * the hour, the places come from cities.tsv beside this file. Bound to 127.0.0.1 only.
 */
public final class StubServer {

    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final Map<Integer, String> DESCRIPTIONS = new HashMap<>();
    static {
        String[] d = {"113", "Sunny", "116", "Partly cloudy", "119", "Cloudy", "122", "Overcast",
                "143", "Mist", "176", "Patchy rain possible", "200", "Thundery outbreaks possible",
                "227", "Blowing snow", "248", "Fog", "266", "Light drizzle", "296", "Light rain",
                "302", "Moderate rain", "308", "Heavy rain", "326", "Light snow", "332", "Moderate snow",
                "338", "Heavy snow", "353", "Light rain shower", "356", "Moderate or heavy rain shower",
                "389", "Moderate or heavy rain with thunder"};
        for (int i = 0; i < d.length; i += 2) DESCRIPTIONS.put(Integer.parseInt(d[i]), d[i + 1]);
    }

    private static HttpServer running;
    private static List<String[]> cities;

    private StubServer() {
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port); a second call for the same port returns the running one. */
    public static synchronized HttpServer start(int port) throws IOException {
        if (running != null && running.getAddress().getPort() == port) return running;
        cities = loadCities();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/weather/", ex -> answer(ex, "application/json", weatherJson(query(ex))));
        server.createContext("/geonames/findNearbyPlaceName", ex -> answer(ex, "text/xml", nearbyXml(query(ex))));
        server.createContext("/geonames/searchJSON", ex -> answer(ex, "application/json", searchJson(query(ex))));
        server.start();
        running = server;
        return server;
    }

    public static synchronized void stop() {
        if (running != null) running.stop(0);
        running = null;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Service stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private interface Body {
        String get() throws Exception;
    }

    private static void answer(HttpExchange ex, String type, Body body) throws IOException {
        int status = 200;
        String text;
        try {
            text = body.get();
        } catch (IllegalArgumentException e) {
            status = 400;
            text = "Bad request: " + e.getMessage();
            type = "text/plain";
        } catch (Exception e) {
            status = 500;
            text = "Error: " + e;
            type = "text/plain";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static double number(String text, double limit, String what) {
        try {
            double value = Double.parseDouble(text.trim());
            if (Math.abs(value) <= limit) return value;
        } catch (RuntimeException e) {
            // reported below
        }
        throw new IllegalArgumentException(what + " '" + text + "'");
    }

    // ---------------------------------------------------------------- weather

    private static Body weatherJson(Map<String, String> params) {
        return () -> {
            String[] latLng = params.getOrDefault("q", "").split(",");
            if (latLng.length != 2) throw new IllegalArgumentException("q must be LAT,LNG");
            double lat = number(latLng[0], 90, "latitude");
            double lng = number(latLng[1], 180, "longitude");
            int days = 5;
            if (params.containsKey("num_of_days")) days = (int) number(params.get("num_of_days"), 14, "num_of_days");
            return toJson(weather(lat, lng, Math.max(1, days), System.currentTimeMillis()));
        };
    }

    /** The answer for one place at one instant: current_condition, weather[days], time_zone. */
    static Map<String, Object> weather(double lat, double lng, int days, long nowMillis) {
        // Longitude over 15, rounded: 116.4 gives +8, and 7.5 gives +1 because Math.round rounds
        // halves up. The place's legal zone plays no part.
        int offset = (int) Math.round(lng / 15.0);
        LocalDateTime local = LocalDateTime.ofEpochSecond(nowMillis / 1000, 0, ZoneOffset.ofHours(offset));
        LocalDate today = local.toLocalDate();
        double nowHour = local.getHour() + local.getMinute() / 60.0;

        Map<String, Object> current = conditions(lat, lng, today, local.getHour(), nowHour);
        current.put("temp_C", current.remove("tempC"));
        current.put("temp_F", current.remove("tempF"));
        // hour 0 is written "00", not "12": the app reads the hour before the colon as is
        current.put("observation_time", clock(local.getHour() * 60 + local.getMinute()));
        current.remove("time");

        List<Object> weather = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            LocalDate date = today.plusDays(i);
            double max = -999, min = 999;
            for (int h = 0; h < 24; h++) {
                max = Math.max(max, tempC(lat, lng, date, h));
                min = Math.min(min, tempC(lat, lng, date, h));
            }
            List<Object> hourly = new ArrayList<>();
            for (int h = 0; h < 24; h += 2) hourly.add(conditions(lat, lng, date, h, h));
            double[] sun = sunriseSunset(date, lat, lng, offset);
            Map<String, Object> astronomy = new LinkedHashMap<>();
            astronomy.put("sunrise", clock((int) Math.round(sun[0] * 60)));
            astronomy.put("sunset", clock((int) Math.round(sun[1] * 60)));
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("date", date.toString());
            day.put("astronomy", List.of(astronomy));
            day.put("maxtempC", fmt0(max));
            day.put("maxtempF", fmt0(fahrenheit(max)));
            day.put("mintempC", fmt0(min));
            day.put("mintempF", fmt0(fahrenheit(min)));
            day.put("hourly", hourly);
            weather.add(day);
        }
        Map<String, Object> zone = new LinkedHashMap<>();
        zone.put("localtime", String.format(Locale.ROOT, "%s %02d:%02d", today, local.getHour(), local.getMinute()));
        // Always a whole number of hours, such as "8.0" or "-5.0"; half-hour zones never appear
        // here.
        zone.put("utcOffset", String.valueOf((double) offset));

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("current_condition", List.of(current));
        data.put("weather", weather);
        data.put("time_zone", List.of(zone));
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("data", data);
        return root;
    }

    /** One hourly entry: sky and wind fixed by place, day and hour; temperature at tempHour. */
    private static Map<String, Object> conditions(double lat, double lng, LocalDate date, int hour, double tempHour) {
        long day = date.toEpochDay();
        double wet = noise(lat, lng, day, -1);
        int cloud = (int) Math.round(clamp(100 * wet + 40 * (noise(lat, lng, day, hour) - 0.5), 0, 100));
        double precip = 0;
        if (wet > 0.55 && cloud > 60) precip = Math.round((wet - 0.55) * 120 * noise(lat, lng, day, hour + 50)) / 10.0;
        double temp = tempC(lat, lng, date, tempHour);
        int humidity = (int) Math.round(clamp(55 + 0.35 * cloud + (precip > 0 ? 10 : 0) - 1.5 * diurnal(wet, tempHour), 15, 100));
        int wind = (int) Math.round(5 + 25 * noise(lat, lng, day, -3) + 8 * noise(lat, lng, day, hour + 100));
        int degree = (int) Math.round(360 * noise(lat, lng, day, -4) + 7.5 * hour) % 360;

        int code;
        if (precip > 0) {
            if (temp <= 0.5) code = precip < 1 ? 326 : precip < 3 ? 332 : 338;
            else if (temp >= 18 && precip >= 3) code = 389;
            else if (precip < 0.3) code = 266;
            else if (precip < 1) code = noise(lat, lng, day, hour + 150) < 0.5 ? 296 : 353;
            else if (precip < 3) code = noise(lat, lng, day, hour + 150) < 0.5 ? 302 : 356;
            else code = 308;
        } else if (temp < -5 && wind > 25) code = 227;
        else if (humidity >= 97) code = 248;
        else if (humidity >= 92) code = 143;
        else if (temp > 25 && cloud > 70) code = 200;
        else if (wet > 0.5 && cloud > 60) code = 176;
        else code = cloud < 20 ? 113 : cloud < 50 ? 116 : cloud < 80 ? 119 : 122;
        int visibility = code == 248 ? 1 : code == 143 ? 4 : precip >= 3 ? 3 : precip > 0 ? 7 : 10;

        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("time", String.valueOf(hour * 100));
        entry.put("tempC", fmt0(temp));
        entry.put("tempF", fmt0(fahrenheit(temp)));
        entry.put("windspeedMiles", String.valueOf(Math.round(wind / 1.609)));
        entry.put("windspeedKmph", String.valueOf(wind));
        entry.put("winddirDegree", String.valueOf(degree));
        entry.put("winddir16Point", POINTS[(int) Math.round(degree / 22.5) % 16]);
        entry.put("weatherCode", String.valueOf(code));
        entry.put("weatherDesc", List.of(Map.of("value", DESCRIPTIONS.get(code))));
        entry.put("precipMM", String.format(Locale.ROOT, "%.1f", precip));
        entry.put("humidity", String.valueOf(humidity));
        entry.put("visibility", String.valueOf(visibility));
        entry.put("pressure", String.valueOf(1013 + Math.round(20 * (0.5 - wet))));
        entry.put("cloudcover", String.valueOf(cloud));
        return entry;
    }

    /** Annual mean from latitude, season (opposite in the south), a day-to-day swing and the daily cycle. */
    static double tempC(double lat, double lng, LocalDate date, double hour) {
        long day = date.toEpochDay();
        double mean = 28 - 0.006 * lat * lat;
        double season = 0.2 * Math.abs(lat) * Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0) * Math.signum(lat);
        double swing = 8 * (noise(lat, lng, day, -2) - 0.5);
        return mean + season + swing + diurnal(noise(lat, lng, day, -1), hour);
    }

    /** Warmest at 15:00, coolest at 03:00; wet days vary less. */
    private static double diurnal(double wet, double hour) {
        return (5 - 3 * wet) * Math.cos(2 * Math.PI * (hour - 15) / 24);
    }

    /**
     * Sunrise and sunset in local hours (offset from UTC in hours), from the solar declination,
     * the equation of time and the hour angle of a sun 0.833 degrees below the horizon. Polar
     * night gives both at solar noon, midnight sun gives 00:00 and 23:59.
     */
    static double[] sunriseSunset(LocalDate date, double lat, double lng, int offset) {
        double g = 2 * Math.PI / date.lengthOfYear() * (date.getDayOfYear() - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g)
                - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double latR = Math.toRadians(lat);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(latR) * Math.cos(decl)) - Math.tan(latR) * Math.tan(decl);
        double ha = Math.toDegrees(Math.acos(clamp(cosHa, -1, 1)));
        double rise = (720 - 4 * (lng + ha) - eqTime) / 60 + offset;
        double set = (720 - 4 * (lng - ha) - eqTime) / 60 + offset;
        return new double[] {clamp(rise, 0, 23 + 59 / 60.0), clamp(set, 0, 23 + 59 / 60.0)};
    }

    /** "07:12 AM", "08:58 PM", "12:00 PM" at noon, "12:00 AM" at midnight. */
    private static String clock(int minutesOfDay) {
        int h = minutesOfDay / 60 % 24;
        int h12 = h % 12 == 0 ? 12 : h % 12;
        return String.format(Locale.ROOT, "%02d:%02d %s", h12, minutesOfDay % 60, h < 12 ? "AM" : "PM");
    }

    /** A value in [0, 1) fixed by the place (to 0.01 degree), the day and a slot. */
    private static double noise(double lat, double lng, long day, int slot) {
        // Every input is fixed, so the same place, day and slot give the same value on every
        // request and after every restart, where a live service would change with new
        // observations.
        long h = Math.round(lat * 100) * 73856093L ^ Math.round(lng * 100) * 19349663L ^ day * 83492791L ^ (slot + 1000) * 2654435761L;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double fahrenheit(double c) {
        return c * 9 / 5 + 32;
    }

    private static String fmt0(double v) {
        return String.valueOf(Math.round(v));
    }

    // ---------------------------------------------------------------- places

    private static List<String[]> loadCities() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("cities.tsv");
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static Body nearbyXml(Map<String, String> params) {
        return () -> {
            double lat = number(params.getOrDefault("lat", ""), 90, "lat");
            double lng = number(params.getOrDefault("lng", ""), 180, "lng");
            String[] nearest = null;
            double best = Double.MAX_VALUE;
            // There is no distance limit: any point, however far from every row, gets the nearest
            // city in the file, and an empty file gives an empty geonames element.
            for (String[] city : cities) {
                double d = distanceKm(lat, lng, Double.parseDouble(city[4]), Double.parseDouble(city[5]));
                if (d < best) {
                    best = d;
                    nearest = city;
                }
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<geonames>\n");
            if (nearest != null) {
                xml.append("<geoname>\n<name>").append(xmlText(nearest[0])).append("</name>\n<lat>").append(nearest[4])
                        .append("</lat>\n<lng>").append(nearest[5]).append("</lng>\n<countryCode>").append(nearest[3])
                        .append("</countryCode>\n<countryName>").append(xmlText(nearest[2])).append("</countryName>\n</geoname>\n");
            }
            return xml.append("</geonames>\n").toString();
        };
    }

    private static Body searchJson(Map<String, String> params) {
        return () -> {
            String q = params.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
            List<Object> found = new ArrayList<>();
            for (String[] city : cities) {
                if (q.isEmpty() || !city[0].toLowerCase(Locale.ROOT).contains(q)) continue;
                Map<String, Object> place = new LinkedHashMap<>();
                place.put("name", city[0]);
                place.put("adminName1", city[1]);
                place.put("countryName", city[2]);
                place.put("countryCode", city[3]);
                place.put("lat", city[4]);
                place.put("lng", city[5]);
                found.add(place);
            }
            Map<String, Object> root = new LinkedHashMap<>();
            root.put("totalResultsCount", found.size());
            root.put("geonames", found);
            return toJson(root);
        };
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- JSON

    private static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(value, out);
        return out.toString();
    }

    private static void writeJson(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                writeJson(String.valueOf(e.getKey()), out);
                out.append(':');
                writeJson(e.getValue(), out);
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                writeJson(item, out);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof Number) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }
}
