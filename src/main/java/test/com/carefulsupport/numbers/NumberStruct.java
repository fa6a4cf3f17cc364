package test.com.carefulsupport.numbers;

/**
 * One row of NumberTable, as CallLogStruct reads it.
 */
public class NumberStruct {
    /**
     * Plain public fields with no checks; any may be null.
     */
    public String tariff;
    public String code;
    public String number;
    public String country;
}
