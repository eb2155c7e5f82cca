/*
 * Holds one weather result, filled in field by field through setters by the request classes. Unset
 * address and country read back as empty strings. The only derived state comes from
 * setWeatherConditionValue, which keeps the raw value and turns it into a WeatherCondition
 * category; it accepts both numeric codes and condition names. hasWeather reports success only
 * when condition text and that category are both present, and the numeric fields read as 0 until
 * set.
 */
package com.telmero.api;

import java.util.Calendar;

public class WeatherEntity {
    private Calendar currentDateTime;
    private Calendar forcastDate;
    private String windConditionNow;
    private double tempFNow;
    private double tempCNow;
    private double humidityNow;
    private String conditionTextNow;
    /**
     * Two category fields exist; setWeatherConditionValue writes only weatherCondition below, so
     * weatherConditionNow changes only through its own setter.
     */
    private WeatherCondition weatherConditionNow;
    private WeatherCondition weatherCondition;
    private double highC;
    private double lowC;
    private double highF;
    private double lowF;
    private String conditionText;
    private long latitude_e6;
    private long longitude_e6;
    private String city;
    private String postcode;
    private static final int API_VERSION = 1;
    private String country;
    private String address;
    private String unit;
    /**
     * Raw value last passed to setWeatherConditionValue, kept unchanged (null included) beside the
     * category derived from it.
     */
    private String weatherConditionValue;

    public WeatherEntity() {
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public long getLatitude_e6() {
        return latitude_e6;
    }

    public void setLatitude_e6(long latitude_e6) {
        this.latitude_e6 = latitude_e6;
    }

    public long getLongitude_e6() {
        return longitude_e6;
    }

    public void setLongitude_e6(long longitude_e6) {
        this.longitude_e6 = longitude_e6;
    }

    public Calendar getForcastDate() {
        return forcastDate;
    }

    public void setForcastDate(Calendar forcastDate) {
        this.forcastDate = forcastDate;
    }

    public Calendar getCurrentDateTime() {
        return currentDateTime;
    }

    public void setCurrentDateTime(Calendar currentDateTime) {
        this.currentDateTime = currentDateTime;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * True only when both condition text and a category are present. A fresh entity gives false.
     * After YahooWeather parses a condition element both are set, so this gives true even when the
     * code maps to UNKNOWN, because UNKNOWN is a non-null category.
     */
    public boolean hasWeather() {
        return conditionTextNow != null && weatherCondition != null;
    }

    public String getConditionTextNow() {
        return conditionTextNow;
    }

    public void setConditionTextNow(String conditionTextNow) {
        this.conditionTextNow = conditionTextNow;
    }

    public double getTempFNow() {
        return tempFNow;
    }

    public void setTempFNow(double tempFNow) {
        this.tempFNow = tempFNow;
    }

    public double getTempCNow() {
        return tempCNow;
    }

    public void setTempCNow(double tempCNow) {
        this.tempCNow = tempCNow;
    }

    public double getHumidityNow() {
        return humidityNow;
    }

    public void setHumidityNow(double humidityNow) {
        this.humidityNow = humidityNow;
    }

    public String getWindConditionNow() {
        return windConditionNow;
    }

    public void setWindConditionNow(String windConditionNow) {
        this.windConditionNow = windConditionNow;
    }

    public WeatherCondition getWeatherConditionNow() {
        return weatherConditionNow;
    }

    public void setWeatherConditionNow(WeatherCondition weatherConditionNow) {
        this.weatherConditionNow = weatherConditionNow;
    }

    public double getLowF() {
        return lowF;
    }

    public void setLowF(double lowF) {
        this.lowF = lowF;
    }

    public double getHighF() {
        return highF;
    }

    public void setHighF(double highF) {
        this.highF = highF;
    }

    public double getLowC() {
        return lowC;
    }

    public void setLowC(double lowC) {
        this.lowC = lowC;
    }

    public double getHighC() {
        return highC;
    }

    public void setHighC(double highC) {
        this.highC = highC;
    }

    public String getConditionText() {
        return conditionText;
    }

    public void setConditionText(String condition) {
        this.conditionText = condition;
    }

    public WeatherCondition getWeatherCondition() {
        return weatherCondition;
    }

    /**
     * Reads the same field as getWeatherCondition, so both getters always agree.
     */
    public WeatherCondition getCondition() {
        return weatherCondition;
    }

    public void setWeatherCondition(WeatherCondition weather) {
        this.weatherCondition = weather;
    }

    /**
     * @return Address or empty String
     */
    public String getAddress() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stores the raw value, then picks the category from the first matching branch. Numeric codes
     * are compared exactly, so "5" gives RAIN_SNOW but "05" or " 5" fall through to UNKNOWN. Names
     * are compared ignoring case, so "partly_cloudy" and "PARTLY_CLOUDY" both give PARTLY_CLOUDY.
     * Each key appears in one branch only and no digit string equals a name, so the branches can
     * be reordered without changing any result.
     */
    public void setWeatherConditionValue(String weatherValue) {

        this.weatherConditionValue = weatherValue;

        // Null is caught first because every later branch calls equals or equalsIgnoreCase on the
        // value and would throw a NullPointerException on null.
        if (weatherConditionValue == null) {
            weatherCondition = WeatherCondition.UNKNOWN;
        }

        //YAHOO BEGIN
        else if (weatherValue.equals("0")) {
            // Codes "0" through "4" all map to STORM.
            weatherCondition = WeatherCondition.STORM;
        }
        else if (weatherValue.equals("1")) {
            weatherCondition = WeatherCondition.STORM;
        }

        else if (weatherValue.equals("2")) {
            weatherCondition = WeatherCondition.STORM;
        }
        else if (weatherValue.equals("3")) {
            weatherCondition = WeatherCondition.STORM;
        }
        else if (weatherValue.equals("4")) {
            weatherCondition = WeatherCondition.STORM;
        }


        else if (weatherValue.equals("5")) {
            // "5" and "6" give RAIN_SNOW, while "7" to "9" are handled further down under
            // CHANCE_OF_SNOW.
            weatherCondition = WeatherCondition.RAIN_SNOW;
        }
        else if (weatherValue.equals("6")) {
            weatherCondition = WeatherCondition.RAIN_SNOW;
        }
        else if (weatherValue.equals("10")) {
            // Codes "10" to "12" give RAIN.
            weatherCondition = WeatherCondition.RAIN;
        }
        else if (weatherValue.equals("11")) {
            weatherCondition = WeatherCondition.RAIN;
        }
        else if (weatherValue.equals("12")) {
            weatherCondition = WeatherCondition.RAIN;
        }

        else if (weatherValue.equals("13")) {
            // SNOW covers "13" to "18" plus "41" and "43", which sit out of numeric order here.
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equals("14")) {
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equals("15")) {
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equals("16")) {
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equals("17")) {
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equals("18")) {
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equals("41")) {
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equals("43")) {
            weatherCondition = WeatherCondition.SNOW;
        }



        else if (weatherValue.equals("19")) {
            // Codes "19" to "22" give FOG.
            weatherCondition = WeatherCondition.FOG;
        }
        else if (weatherValue.equals("20")) {
            weatherCondition = WeatherCondition.FOG;
        }
        else if (weatherValue.equals("21")) {
            weatherCondition = WeatherCondition.FOG;
        }
        else if (weatherValue.equals("22")) {
            weatherCondition = WeatherCondition.FOG;
        }

        else if (weatherValue.equals("26")) {
            // Only "26" maps to CLOUDY; "27" and "28" give MOSTLY_CLOUDY.
            weatherCondition = WeatherCondition.CLOUDY;
        }

        else if (weatherValue.equals("27")) {
            weatherCondition = WeatherCondition.MOSTLY_CLOUDY;
        }
        else if (weatherValue.equals("28")) {
            weatherCondition = WeatherCondition.MOSTLY_CLOUDY;
        }


        else if (weatherValue.equals("23")) {
            // PARTLY_CLOUDY collects "23" to "25", "29" to "31" and "44".
            weatherCondition = WeatherCondition.PARTLY_CLOUDY;
        }
        else if (weatherValue.equals("24")) {
            weatherCondition = WeatherCondition.PARTLY_CLOUDY;
        }
        else if (weatherValue.equals("25")) {
            weatherCondition = WeatherCondition.PARTLY_CLOUDY;
        }
        else if (weatherValue.equals("31")) {
            weatherCondition = WeatherCondition.PARTLY_CLOUDY;
        }
        else if (weatherValue.equals("29")) {
            weatherCondition = WeatherCondition.PARTLY_CLOUDY;
        }
        else if (weatherValue.equals("30")) {
            weatherCondition = WeatherCondition.PARTLY_CLOUDY;
        }
        else if (weatherValue.equals("44")) {
            weatherCondition = WeatherCondition.PARTLY_CLOUDY;
        }



        else if (weatherValue.equals("32")) {
            // SUNNY takes "32" and "36"; "33" and "34" give MOSTLY_SUNNY further down.
            weatherCondition = WeatherCondition.SUNNY;
        }
        else if (weatherValue.equals("36")) {
            weatherCondition = WeatherCondition.SUNNY;
        }

        else if (weatherValue.equals("37")) {
            // CHANCE_OF_STORM takes "37" to "39" and "47".
            weatherCondition = WeatherCondition.CHANCE_OF_STORM;
        }
        else if (weatherValue.equals("38")) {
            weatherCondition = WeatherCondition.CHANCE_OF_STORM;
        }
        else if (weatherValue.equals("39")) {
            weatherCondition = WeatherCondition.CHANCE_OF_STORM;
        }
        else if (weatherValue.equals("47")) {
            weatherCondition = WeatherCondition.CHANCE_OF_STORM;
        }


        else if (weatherValue.equals("7")) {
            // CHANCE_OF_SNOW takes "7" to "9", "35", "42" and "46".
            weatherCondition = WeatherCondition.CHANCE_OF_SNOW;
        }
        else if (weatherValue.equals("8")) {
            weatherCondition = WeatherCondition.CHANCE_OF_SNOW;
        }
        else if (weatherValue.equals("9")) {
            weatherCondition = WeatherCondition.CHANCE_OF_SNOW;
        }
        else if (weatherValue.equals("35")) {
            weatherCondition = WeatherCondition.CHANCE_OF_SNOW;
        }
        else if (weatherValue.equals("42")) {
            weatherCondition = WeatherCondition.CHANCE_OF_SNOW;
        }
        else if (weatherValue.equals("46")) {
            weatherCondition = WeatherCondition.CHANCE_OF_SNOW;
        }


        else if (weatherValue.equals("33")) {
            weatherCondition = WeatherCondition.MOSTLY_SUNNY;
        }
        else if (weatherValue.equals("34")) {
            weatherCondition = WeatherCondition.MOSTLY_SUNNY;
        }
        else if (weatherValue.equals("40")) {
            // With this branch every code from "0" to "47" is listed except "45", so "45" ends in
            // the final UNKNOWN branch.
            weatherCondition = WeatherCondition.CHANCE_OF_RAIN;
        }
        //YAHOO END

        //GOOGLE BEGIN
        else if (weatherValue.equalsIgnoreCase("FOG")) {
            // From here on values are names, such as the icon file names GoogleWeather extracts;
            // "fog", "smoke", "dust" and "haze" all give FOG.
            weatherCondition = WeatherCondition.FOG;
        }
        else if (weatherValue.equalsIgnoreCase("SMOKE")) {
            weatherCondition = WeatherCondition.FOG;
        }
        else if (weatherValue.equalsIgnoreCase("DUST")) {
            weatherCondition = WeatherCondition.FOG;
        }
        else if (weatherValue.equalsIgnoreCase("HAZE")) {
            weatherCondition = WeatherCondition.FOG;
        }

        else if (weatherValue.equalsIgnoreCase("SUNNY")) {
            weatherCondition = WeatherCondition.SUNNY;
        }
        else if (weatherValue.equalsIgnoreCase("RAIN")) {
            // Both "rain" and "showers" give RAIN.
            weatherCondition = WeatherCondition.RAIN;
        }
        else if (weatherValue.equalsIgnoreCase("SHOWERS")) {
            weatherCondition = WeatherCondition.RAIN;
        }
        else if (weatherValue.equalsIgnoreCase("PARTLY_CLOUDY")) {
            weatherCondition = WeatherCondition.PARTLY_CLOUDY;
        }
        else if (weatherValue.equalsIgnoreCase("MOSTLY_CLOUDY")) {
            weatherCondition = WeatherCondition.MOSTLY_CLOUDY;
        }
        else if (weatherValue.equalsIgnoreCase("MOSTLY_SUNNY")) {
            weatherCondition = WeatherCondition.MOSTLY_SUNNY;
        }
        else if (weatherValue.equalsIgnoreCase("CHANCE_OF_RAIN")) {
            weatherCondition = WeatherCondition.CHANCE_OF_RAIN;
        }
        else if (weatherValue.equalsIgnoreCase("MIST")) {
            // "mist" maps to CHANCE_OF_RAIN, not to FOG.
            weatherCondition = WeatherCondition.CHANCE_OF_RAIN;
        }
        else if (weatherValue.equalsIgnoreCase("STORM")) {
            // "storm" and "thunderstorm" both give STORM.
            weatherCondition = WeatherCondition.STORM;
        }
        else if (weatherValue.equalsIgnoreCase("THUNDERSTORM")) {
            weatherCondition = WeatherCondition.STORM;
        }
        else if (weatherValue.equalsIgnoreCase("SNOW")) {
            // "snow", "sleet", "flurries" and "icy" all give SNOW.
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equalsIgnoreCase("SLEET")) {
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equalsIgnoreCase("FLURRIES")) {
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equalsIgnoreCase("ICY")) {
            weatherCondition = WeatherCondition.SNOW;
        }
        else if (weatherValue.equalsIgnoreCase("RAIN_SNOW")) {
            weatherCondition = WeatherCondition.RAIN_SNOW;
        }

        else if (weatherValue.equalsIgnoreCase("CHANCE_OF_SNOW")) {
            weatherCondition = WeatherCondition.CHANCE_OF_SNOW;
        }
        else if (weatherValue.equalsIgnoreCase("CHANCE_OF_STORM")) {
            weatherCondition = WeatherCondition.CHANCE_OF_STORM;
        }
        else if (weatherValue.equalsIgnoreCase("CHANCE_OF_TSTORM")) {
            // "chance_of_tstorm" shares CHANCE_OF_STORM with "chance_of_storm".
            weatherCondition = WeatherCondition.CHANCE_OF_STORM;
        }
        else if (weatherValue.equalsIgnoreCase("CLOUDY")) {
            weatherCondition = WeatherCondition.CLOUDY;
        }


        //GOOGLE END

        else {
            // Any other value, such as "45" or an unlisted name, gives UNKNOWN, so
            // weatherCondition is non-null after every call.
            weatherCondition = WeatherCondition.UNKNOWN;
        }
    }

    public String getWeatherConditionValue() {
        return weatherConditionValue;

    }

    public String getCountry() {
        // Like getAddress, null reads as an empty string, so callers can concatenate or compare
        // without a null check.
        return country == null ? "" : country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Each constant carries a type string equal to its own name and an int. The ints run 1 to 13
     * in declaration order with UNKNOWN as 0, so getWeatherInt differs from ordinal(): for
     * UNKNOWN, ordinal() is 13 but weatherInt is 0.
     */
    public enum WeatherCondition {
        SUNNY("SUNNY", 1),
        RAIN("RAIN", 2),
        RAIN_SNOW("RAIN_SNOW", 3),
        CHANCE_OF_RAIN("CHANCE_OF_RAIN", 4),
        CHANCE_OF_SNOW("CHANCE_OF_SNOW", 5),
        CHANCE_OF_STORM("CHANCE_OF_STORM", 6),
        MOSTLY_SUNNY("MOSTLY_SUNNY", 7),
        MOSTLY_CLOUDY("MOSTLY_CLOUDY", 8),
        PARTLY_CLOUDY("PARTLY_CLOUDY", 9),
        CLOUDY("CLOUDY", 10),
        STORM("STORM", 11),
        SNOW("SNOW", 12),
        FOG("FOG", 13),
        UNKNOWN("UNKNOWN", 0);

        /**
         * The constructor replaces these initial values for every constant, so the getters never
         * return them.
         */
        private String weatherType = "UNKNOWN";
        private int weatherInt = 0;

        private WeatherCondition(String type, int weatherInt) {
            this.weatherType = type;
            this.weatherInt = weatherInt;
        }

        public String getWeatherType() {
            return weatherType;
        }

        public int getWeatherInt() {
            return weatherInt;
        }
    }

}
