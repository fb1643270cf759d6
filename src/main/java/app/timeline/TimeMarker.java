/*
 * Holds one timeline marker: display text, fill and text colours, x and y position, a level, a
 * label and a time string. formatTime turns the time string into a 12-hour form with an am/pm
 * marker. Colours default to white text on blue, and the y position, level, label and time stay
 * unset until their setters run.
 */
package app.timeline;

import android.graphics.Color;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeMarker {

    private float startX;
    private float startY;
    private String timeText;
    private String label;
    public int getTextColor() {
        return textColor;
    }
    private int textColor = Color.WHITE;

    public int getColor() {
        return color;
    }

    private int color = Color.BLUE;

    public String getText() {
        return text;
    }

    private String text = null;

    private int level;



    public TimeMarker(String text, int color, float startX) {
        this.text = text;
        this.color = color;
        this.setStartX(startX);
    }

    public TimeMarker(String text, int color, float startX, int textColor) {
        this.text = text;
        this.color = color;
        this.setStartX(startX);
        this.textColor = textColor;
    }

    // Falls back to a 12-hour "a hh:mm" parse in each available locale and normalizes the result to HH:mm.
    private Date parseTime(String time){
        SimpleDateFormat sdfS = new SimpleDateFormat("HH:mm",Locale.US);
        Date ans=null;
        try {
            ans=sdfS.parse(time);
            return ans;
        } catch (ParseException py) {
            // Reached only when the 24-hour form fails. Since am/pm words differ by locale, it
            // tries the 12-hour pattern in every available locale and returns on the first one
            // that parses.
            Locale[] locales = Locale.getAvailableLocales();
            for (Locale locale : locales){
                try{
                    ans=new SimpleDateFormat("a hh:mm",locale).parse(time);
                    // Formatting and re-parsing with the 24-hour pattern keeps only hour and
                    // minute; an afternoon 02:05 comes back as 14:05.
                    String format=sdfS.format(ans);
                    return sdfS.parse(format);
                }catch (ParseException e){
                    // A failing locale only logs, and the loop moves on, so an unparseable string
                    // prints one trace per locale and ends with ans still null.
                    e.printStackTrace();
                }
            }
        }
        return ans;
    }

    public int getLevel() {
        return level;
    }

    /**
     * setTimeText must be called first. Accepts either a 24-hour or a 12-hour string and renders
     * it as "a hh:mm"; for example "14:05" becomes the afternoon marker followed by "02:05". Text
     * that neither form parses is returned as it is.
     */
    public String formatTime(){
        // SimpleDateFormat.parse reads from the start and can leave trailing text unread, so input
        // such as "14:05 extra" still succeeds here.
        SimpleDateFormat sdfS = new SimpleDateFormat("HH:mm",Locale.US);
        Date date=null;
        try {
            date = sdfS.parse(timeText);
        } catch (ParseException e) {
            // parseTime repeats this same 24-hour parse before its per-locale 12-hour attempts and
            // returns null when none match.
            date=parseTime(timeText);
            e.printStackTrace();
        }
        if (date == null) return timeText;
        return new SimpleDateFormat("a hh:mm",new Locale("ENGLISH")).format(date);
    }

    public float getStartX() {
        return startX;
    }

    public String getLabel() {
        return label;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTimeText(String time) {
        timeText = time;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
