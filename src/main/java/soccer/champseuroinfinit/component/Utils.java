/*
 * Works out the time left until a deadline string from DatabaseClient, parsed as yyyy-MM-dd
 * HH:mm:ss in the device's default time zone. getTimeleft returns milliseconds; setTimeRemaining
 * parses into the shared static deadline and appends a days-hours-minutes-seconds text to a
 * TextView. updateTimeRemaining formats that stored deadline again, so until setTimeRemaining
 * succeeds it counts toward the moment the class was loaded.
 */
package soccer.champseuroinfinit.component;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
    static Calendar deadline = Calendar.getInstance();

    public static long getTimeleft(){
        try{
            // A local calendar, separate from the shared field, so this call leaves what
            // updateTimeRemaining shows unchanged.
            Calendar deadline = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            deadline.setTime(df.parse(DatabaseClient.getDeadline()));
            return computeTime(deadline.getTime());

        } catch (Exception e){
            // Any failure, such as an unparsable string, returns 1 ms instead of throwing.
            return 1;
        }
    }

    private static long computeTime(Date deadline){
        Date now = new Date();
        return deadline.getTime() - now.getTime();
    }

    public static String updateTimeRemaining(){
        return computeTimeDiff(deadline.getTime());
    }

    public static void setTimeRemaining(TextView tv){
        try{
            // If parsing fails, the text stays as it was and the shared deadline keeps its earlier
            // value.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            deadline.setTime(df.parse(DatabaseClient.getDeadline()));
            String formatted = computeTimeDiff(deadline.getTime());
            tv.setText(tv.getText() + " " + formatted);
        } catch (Exception e){
        }
    }

    private static String computeTimeDiff(Date deadline){
        StringBuilder diffString = new StringBuilder();
        Date now = new Date();
        long value = deadline.getTime() - now.getTime();
        // time units in milliseconds
        final long second = 1000;
        final long minute = second * 60;
        final long hour = minute * 60;
        final long day = hour * 24;
        final long year = day * 365;

        // Whole years are dropped, so a gap of 400 days shows as 35d. A past deadline gives a
        // negative value, and Java's remainder keeps the sign, so every field comes out zero or
        // negative.
        value %= year;

        long days = value / day;
        value %= day;
        long hours = value / hour;
        value %= hour;
        long minutes = value / minute;
        // e.g. 90061000 ms left: 1 day, then 3661000 gives 1 h, 61000 gives 1 m and 1 s, formatted
        // as "1d 1h 1m 1s " with a trailing space.
        long seconds = value % minute / second;

        diffString.append(days);
        diffString.append("d ");
        diffString.append(hours);
        diffString.append("h ");
        diffString.append(minutes);
        diffString.append("m ");
        diffString.append(seconds);
        diffString.append("s ");

        return diffString.toString();
    }
}
