/*
 * Lets the user choose a daily hour and minute on a time picker and save it. On creation it loads
 * the saved "Preferences.hour_cfg" text into the picker, or 08:00 if none is saved or it fails to
 * parse. It then wires the info, save and back controls, applies fonts and sizes, and turns the
 * picker's number wheels white through reflection. Save passes the picked hour and minute to
 * Contentor.setSettings, then opens Main and closes this screen. The back arrow and system back
 * also return to Main.
 */
package com.elroto.valeracontemporanea.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.helper.GFunction;
import com.elroto.valeracontemporanea.webApi.Contentor;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Config extends AppCompatActivity {
    /**
     * Fallback time of 08:00, used both when no time is saved and when the saved text cannot be
     * parsed.
     */
    private static final int defaultHour = 8;
    private static final int defaultMin = 0;

    /**
     * Built in onCreate from the base context; only the save button uses it, to store the chosen
     * time.
     */
    Contentor contentor;

    public TimePicker timePicker;
    Resources system;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FacebookSdk.sdkInitialize(getApplicationContext());

        // The picker must be assigned before setTime, bindingButtons and setTimepickerTextColour
        // run, since each of them reads it.
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        contentor = new Contentor(getBaseContext());

        setTime();
        bindingButtons();
        styles();

        setTimepickerTextColour();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Activates the Facebook event logger with the app id on every resume, not only on the
        // first creation.
        AppEventsLogger.activateApp(this, getResources().getString(R.string.facebook_app_id));
    }

    private void setTime () {
        String time = Preferences.readStringConfig(getBaseContext(), "Preferences.hour_cfg");
        Log.d("settime", time);
        // An unset time is recognized only by the literal text "null". Any other string goes on to
        // parsing, where a bad format ends in the catch block.
        if (time.equals("null")) {
            timePickerSet(defaultHour, defaultMin);
        } else {
            // The saved value is read as HH:mm:ss, on the 24-hour clock. A value that does not
            // parse also falls back to 08:00 instead of failing.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            try {
                Date date = dateFormat.parse(time);
                // The picker gets the parsed fields directly; for example, "14:30:00" sets the
                // hour to 14 and the minute to 30.
                timePickerSet(date.getHours(), date.getMinutes());
            }catch(ParseException e) {
                Log.d("error parsing", e.getMessage());
                timePickerSet(defaultHour, defaultMin);
            }
        }

    }

    /**
     * Both setters take values on the 24-hour clock, matching the HH pattern used when reading the
     * saved text.
     */
    private void timePickerSet (int hour, int min) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);
    }

    /**
     * Uses ContextCompat on API 23 and above and the older Resources.getColor below that. Both
     * return the resolved ARGB colour int for the resource id.
     */
    public static final int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Finds the platform's internal "hour", "minute" and "amPm" view ids in the system resources,
     * then looks up those NumberPickers inside this picker. The lookup therefore depends on the
     * picker's built-in spinner layout.
     */
    private void setTimepickerTextColour() {
        system = Resources.getSystem();
        int hour_numberpicker_id = system.getIdentifier("hour", "id", "android");
        int minute_numberpicker_id = system.getIdentifier("minute", "id", "android");
        int ampm_numberpicker_id = system.getIdentifier("amPm", "id", "android");

        NumberPicker hour_numberpicker = (NumberPicker) timePicker.findViewById(hour_numberpicker_id);
        NumberPicker minute_numberpicker = (NumberPicker) timePicker.findViewById(minute_numberpicker_id);
        NumberPicker ampm_numberpicker = (NumberPicker) timePicker.findViewById(ampm_numberpicker_id);

        setNumberpickerTextColour(hour_numberpicker);
        setNumberpickerTextColour(minute_numberpicker);
        setNumberpickerTextColour(ampm_numberpicker);
    }

    /**
     * For each child of the picker, sets the private wheel paint and the child's text to white,
     * then redraws. A failed field lookup or field access is only logged, and the loop moves on to
     * the next child.
     */
    private void setNumberpickerTextColour(NumberPicker number_picker) {
        int count = number_picker.getChildCount();
        // Resolved once, before the loop, so every child receives the same white value.
        int color = getColor(getBaseContext(), R.color.white);
        for(int i = 0; i < count; i++){
            View child = number_picker.getChildAt(i);
            try{
                // The selector wheel paint is private in NumberPicker, so it is reached via reflection
                Field wheelpaint_field = number_picker.getClass().getDeclaredField("mSelectorWheelPaint");
                wheelpaint_field.setAccessible(true);

                ((Paint)wheelpaint_field.get(number_picker)).setColor(color);
                ((EditText)child).setTextColor(color);
                number_picker.invalidate();
            }
            catch(NoSuchFieldException e) {
                Log.d("setNumberTextColor", e.toString());
            }
            catch(IllegalAccessException e){
                Log.d("setNumberTextColor", e.toString());
            }
            catch(IllegalArgumentException e){
                Log.d("setNumberTextColor", e.toString());
            }
        }
    }

    private void bindingButtons () {
        // onCreate already runs on the UI thread, so this Runnable runs at once, and the listeners
        // are bound before the activity is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView info = (ImageView) findViewById(R.id.info);

                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(), Info.class);
                        startActivity(intent);
                    }
                });

                Button save = (Button) findViewById(R.id.save);

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("save click", String.valueOf(timePicker.getCurrentHour()));
                        Log.d("save click", String.valueOf(timePicker.getCurrentMinute()));
                        // Reads the hour and minute from the picker at click time, so any wheel
                        // changes the user made are included.
                        contentor.setSettings(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        Intent intent = new Intent(getBaseContext(), Main.class);
                        startActivity(intent);
                        // Finishing here keeps this settings screen out of the back stack once
                        // Main is opened.
                        finish();
                    }
                });

                ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(), Main.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes this screen. Main is then started explicitly, so system
        // back always lands on Main.
        super.onBackPressed();
        Intent intent = new Intent(getBaseContext(), Main.class);
        startActivity(intent);
        finish();
    }

    private void styles () {
        headerStyle();
        timeTitleStyle();
        buttonStyle();
    }

    private void headerStyle () {
        // Each styling method loads its own typeface from assets; the regular and bold font files
        // are loaded separately each time.
        Typeface headerFont = Typeface.createFromAsset(getAssets(),  "fonts/LucidaGrande_rg.ttf");
        TextView title = (TextView) findViewById(R.id.contents_title);
        title.setTypeface(headerFont);
        // The header text size is the dimension resource passed through GFunction.getSize with the
        // base context.
        title.setTextSize(GFunction.getSize(getResources().getDimension(R.dimen.cfg_header_title), getBaseContext()));
    }

    private void timeTitleStyle () {
        Typeface font = Typeface.createFromAsset(getAssets(),  "fonts/LucidaGrande_bd.ttf");
        TextView title = (TextView) findViewById(R.id.notif_title);

        title.setTypeface(font);
        title.setTextSize(GFunction.getSize(getResources().getDimension(R.dimen.cfg_title_ts), getBaseContext()));
        // The padding resources are passed in left, top, right, bottom order.
        GFunction.setPaddings(getBaseContext(), title, R.dimen.cfg_title_pl, R.dimen.cfg_title_pt, R.dimen.cfg_title_pr, R.dimen.cfg_title_pb );
    }

    private void buttonStyle () {
        Typeface buttonFont = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande_rg.ttf");
        Button button = (Button) findViewById(R.id.save);
        button.setTypeface(buttonFont);
        // The height is cast to int because setHeight takes whole pixels, so any fraction of the
        // dimension is dropped.
        button.setHeight((int) getResources().getDimension(R.dimen.button_hh));
        button.setTextSize(GFunction.getSize(getResources().getDimension(R.dimen.button_ts), getBaseContext()));
        GFunction.setPaddings(getBaseContext(), button, R.dimen.button_pl, R.dimen.button_pt, R.dimen.button_pr, R.dimen.button_pb );
    }
}
