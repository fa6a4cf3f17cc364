/*
 * A single no-argument hook for code that only needs a completion signal.
 */
package test.com.carefulsupport.helpers;

public interface MyCallback {

    void callbackCall();

}
