/*
 * Holds one call log entry in the same shape as a LogHistoryTable row. Each constructor stamps the
 * current wall-clock time in milliseconds, zeroes duration, status and connected, and marks the
 * entry as unsent.
 */
package test.com.carefulsupport.log;

import java.util.Calendar;

import test.com.carefulsupport.numbers.NumberStruct;

public class CallLogStruct {
    /**
     * Stays 0 until set from the database; LogHistoryModel.add returns the new row id but does not
     * write it back here.
     */
    public long logID;
    public long dateTime;
    public String tariffID;
    public String countryCode;
    public long duaration;
    public String number;
    public String country;
    public long status;
    public long connected;
    public boolean isSent;

    public  CallLogStruct(){
        logID = 0;

        Calendar cal = Calendar.getInstance();
        dateTime = cal.getTimeInMillis();
        tariffID = "";
        countryCode = "";
        duaration = 0;
        number = "";
        country = "";
        status = 0;
        connected = 0;
        isSent = false;
    }
    public CallLogStruct(String Tariff, String CountryCode, String Number, String Country){
        logID = 0;

        Calendar cal = Calendar.getInstance();
        dateTime = cal.getTimeInMillis();
        tariffID = Tariff;
        countryCode = CountryCode;
        duaration = 0;
        number = Number;
        country = Country;
        status = 0;
        connected = 0;
        isSent = false;
    }

    /**
     * Copies tariff, code, number and country from a NumberStruct; numberSt must not be null.
     */
    public CallLogStruct(NumberStruct numberSt){

        logID = 0;

        Calendar cal = Calendar.getInstance();
        dateTime = cal.getTimeInMillis();
        tariffID = numberSt.tariff;
        countryCode = numberSt.code;
        duaration = 0;
        number = numberSt.number;
        country = numberSt.country;
        status = 0;
        connected = 0;
        isSent = false;

    }
    /**
     * Prepends prefix to the stored number, so prefix "+" and number "123" store "+123"; the
     * NumberStruct itself is left unchanged.
     */
    public CallLogStruct(NumberStruct numberSt, String prefix){
        logID = 0;

        Calendar cal = Calendar.getInstance();
        dateTime = cal.getTimeInMillis();
        tariffID = numberSt.tariff;
        countryCode = numberSt.code;
        duaration = 0;
        number = prefix + numberSt.number;
        country = numberSt.country;
        status = 0;
        connected = 0;
        isSent = false;
    }
}
