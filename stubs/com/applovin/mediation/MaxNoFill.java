// Stand-in for the AppLovin MAX SDK (not served by any registry here): the error a load with an empty ad unit id answers (code 204, no fill).
package com.applovin.mediation;

public class MaxNoFill implements MaxError {
    public int getCode() {
        return 204;
    }

    public String getMessage() {
        return "No fill: missing ad unit id";
    }

    @Override
    public String toString() {
        return "MaxError{code=204, message=" + getMessage() + "}";
    }
}
