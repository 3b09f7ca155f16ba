/*
 * Converts between playback positions in milliseconds, display strings and 0–100 progress values,
 * truncating at each step.
 */
package com.zenmeza.jazzgoa.Helpers;

public class TimeHelper{

    public static String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // For 3725000 ms: hours is 1, minutes is 125000/60000 = 2, and seconds is 5, giving
        // "1:2:05". Minutes are never zero-padded, and the hour part appears only from one hour
        // up.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }


    /**
     * Works in whole seconds: 61500 of 185000 ms gives 61/185*100 = 32.97, truncated to 32. A
     * total under 1000 ms divides by zero in doubles, giving NaN (returned as 0) or Infinity
     * (returned as Integer.MAX_VALUE).
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage =(double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }


    /**
     * Inverse of getProgressPercentage, truncated to whole seconds: progress 50 of 185500 ms gives
     * 185 s, 92.5 becomes 92, and 92000 ms is returned.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
