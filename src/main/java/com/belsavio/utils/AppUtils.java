/*
 * Static helpers used across the app's screens: parsing and formatting the server's "yyyy-MM-dd"
 * dates and "H:mm:ss" times, deciding whether a booking is near or still active, building pickers,
 * dialogs and a tutorial overlay, showing toasts, launching screens and logging analytics and
 * crashes. The booking timing checks parse the trip date and time with parseDateTimeToMillis and
 * subtract "now", which is built with getCurrentTime in the same pattern. Three lazily created
 * formatters, the last replacing toast and the last tutorial overlay are kept in static fields
 * shared by every caller. Most parse and system failures are caught and printed, and the method
 * falls back to the current time, the input string or an empty result.
 */
package com.belsavio.utils;

import ai.belsavio.airlift.R;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import adapters.StopArrayAdapter;
import app.api.callback.AreaIndexListener;
import app.api.callback.StopIndexListener;
import app.api.model.Area;
import app.api.model.Booking;
import app.api.model.SelectableItem;
import app.api.model.StopPoint;
import app.api.model.TripStop;
import app.api.model.UserProfile;

import com.crashlytics.android.Crashlytics;
import com.belsavio.airlift.ImageViewActivity;
import com.belsavio.airlift.NewShiftActivity;
import com.belsavio.airlift.ShiftActivity;
import com.belsavio.airlift.rides.WeeklyTabFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.services.common.CommonUtils;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members; there is no instance state.
 */
public class AppUtils {

    /**
     * Created on the first formatDateShort call and reused after that, as are the two formatters
     * below for their own methods.
     */
    private static SimpleDateFormat dateFormatShort;
    private static SimpleDateFormat dateFormatTime;
    private static SimpleDateFormat dateFormatFull;
    /**
     * The toast last shown by showToastReplacing, kept so the next call can cancel it.
     */
    private static Toast toast;
    /**
     * The overlay last built by showTutorial; its "yes" button hides whichever overlay this field
     * holds when it is tapped.
     */
    private static FancyShowCaseView tutorialPopup;
    /**
     * Pads to at least two digits, for example 7 gives "07", while 123 stays "123".
     */
    public static String formatTwoDigits(int i) {
        return String.format("%02d", i);
    }

    /**
     * Output has no year, and day and month names are always English, for example "Mon, 05 Feb
     * 09:30 PM".
     */
    public static String formatDateTime(long millis) {
        if (dateFormatTime == null) {
            dateFormatTime = new SimpleDateFormat("EEE, dd MMM hh:mm a", Locale.ENGLISH);
        }

        return dateFormatTime.format(millis);
    }
    /**
     * Hides the view, then shows it again when the booking's first pickup time is less than two
     * whole hours away or already past. If the pickup time is null, or the lookup throws before
     * visibility is set, the view keeps its current visibility.
     */
    public static void setVisibleIfWithinTwoHours(View view, Booking booking) {

        try {
            // Only the first trip stop item of the pickup stop is used; an empty list throws and
            // is caught below.
            String tripStopItemTime = booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime();

            if (tripStopItemTime != null) {

                long timeDifferenceLong;

                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Date and time are joined with a space to match the "yyyy-MM-dd H:mm:ss" pattern;
                // on a parse failure that method returns the current moment, so the difference
                // comes out near zero and the view is shown.
                long tripTime = parseDateTimeToMillis(booking.getCustomerTrip().getDate() + " " + tripStopItemTime);
                // "Now" is rebuilt through the same string pattern, so both values lose the same
                // sub-second precision and use the same zone.
                long currentTime = parseDateTimeToMillis(serverFormat.format(Calendar.getInstance().getTime()) + " " + getCurrentTime());
                timeDifferenceLong = tripTime - currentTime;

                // TimeUnit conversions truncate toward zero: a 1 h 59 min gap gives hours 1 and is
                // shown, while exactly 2 h gives 2 and stays hidden.
                long numberOfDays = TimeUnit.MILLISECONDS.toDays(timeDifferenceLong);
                long numberOfMinutes = TimeUnit.MILLISECONDS.toMinutes(timeDifferenceLong);
                long hours = TimeUnit.MILLISECONDS.toHours(timeDifferenceLong);
                // Setting GONE first means a view reused for a later booking does not keep an
                // earlier VISIBLE state.
                view.setVisibility(View.GONE);

                if (hours < 2) {
                    if (numberOfDays == 0 || numberOfDays < 0) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds and shows a FancyShowCaseView that highlights the given view and carries the weekly
     * tutorial layout. The overlay is stored in tutorialPopup before being returned so the button
     * handler below can hide it.
     */
    public static FancyShowCaseView showTutorial(View view, Activity context, DismissListener callback) {

        FancyShowCaseView.Builder builder = new FancyShowCaseView.Builder(context);
        builder.focusOn(view);
        builder.disableFocusAnimation();
        // Null animations make the overlay appear and disappear without motion.
        builder.enterAnimation(null);
        builder.exitAnimation(null);
        // With touch-to-close off and the focused view left touchable, the overlay closes through
        // its own button or through the highlighted view's action.
        builder.closeOnTouch(false);
        builder.enableTouchOnFocusedView(true);
        builder.customView(R.layout.weekly_tutorial_layout, new OnViewInflateListener() {
            @Override
            public void onViewInflated(View card) {
                // The button is wired when the custom layout is inflated, because its view exists
                // only then.
                card.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            if (tutorialPopup != null)
                                tutorialPopup.hide();

                            // After hiding the overlay, the screen that opened it continues: a
                            // NewShiftActivity shows loading if it is waiting, a ShiftActivity
                            // resets, and any other activity gets nothing more.
                            if (context != null && context instanceof NewShiftActivity) {
                                ((NewShiftActivity) context).showLoadingIfAwaiting();
                            } else if (context != null && context instanceof ShiftActivity) {
                                ((ShiftActivity) context).reset();
                            }

                        } catch (Exception ex) {
                            AppUtils.logCrash(ex);
                        }
                    }
                });
            }
        });

        // The dismiss callback is optional; null leaves the builder's default.
        if (callback != null)
            builder.dismissListener(callback);
        tutorialPopup = builder.build();
        tutorialPopup.show();
        return tutorialPopup;
    }

    /**
     * Returns true when any running task's base activity has the same canonical class name,
     * compared without case. Any exception, including a missing service, gives false.
     */
    public static Boolean isActivityRunning(Context context, Class activityClass) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Integer.MAX_VALUE asks for every task the system will report.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }


    /**
     * Pattern "MMM dd, yyyy" with English month names, for example "Feb 05, 2021"-style output;
     * formatIsoDate and formatDateDayFirst both end here.
     */
    public static String formatDateShort(long millis) {
        if (dateFormatShort == null) {
            dateFormatShort = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        }

        return dateFormatShort.format(millis);
    }
    /**
     * Starts as supported and turns false only when the root check reports a rooted device; a
     * failing check leaves the default true.
     */
    public static boolean isDeviceSupported(Context context) {

        boolean isDeviceSupported=true;
        try{

            if(CommonUtils.isRooted(context)){
isDeviceSupported=false;
            }
            return  isDeviceSupported;
        }
        catch (Exception e){
            return isDeviceSupported;
        }
    }

    /**
     * Empty string for a supported device, a fixed message when rooted, and empty again if the
     * root check throws; it applies the same rule as isDeviceSupported.
     */
    public static String getDeviceSupportMessage(Context context) {

        String message="";
        try{

            if(CommonUtils.isRooted(context)){
                message = "Your device does not support";
            }
            return  message;
        }
        catch (Exception e){
            return message;
        }
    }
    /**
     * Prefers the profile's own city name. Only when the city or its name is null does it map the
     * three numeric ids shown, and any other id gives an empty string.
     */
    public static String getCityName(UserProfile userProfile){

         String defaultCity = "";
         SelectableItem city=userProfile.getCity();
         if(city!=null&&city.getName()!=null)
             return  city.getName();
         else{

             // getCityId must be non-null on this path, because equalsIgnoreCase is called on it
             // directly.
             if(userProfile.getCityId().equalsIgnoreCase("1"))
                 defaultCity = "Lahore";
             else if(userProfile.getCityId().equalsIgnoreCase("2"))
                 defaultCity = "Karachi";
             else if(userProfile.getCityId().equalsIgnoreCase("3"))
                 defaultCity = "Islamabad";
         }
         return  defaultCity;

    }

    /**
     * Converts a 24-hour "H:mm:ss" string to "hh:mm a", for example "13:05:00" gives "01:05 PM";
     * on a parse failure the input comes back unchanged.
     */
    public static String convertTo12HourTime(String timeRawString) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm:ss", Locale.ENGLISH);
            Date date = simpleDateFormat.parse(timeRawString);
            return new SimpleDateFormat("hh:mm a",Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeRawString;
    }

    /**
     * Makes the platform search field's inner plate transparent; if that view is not found, the
     * resulting exception is printed and the call does nothing.
     */
    public static void hideSearchPlateBackground(SearchView mSearchView) {
        try {
            //Hide background color of search text
            View searchPlate = mSearchView.findViewById(R.id.search_plate);
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param date            Default date format
     * @param numberOfDaysAdd Number of days to add
     * @return updated date
     */
    public static String addDaysToDate(String date, long numberOfDaysAdd) {
        // Logged before the null check, so a null date is also recorded.
        logError("Date received", date + " : " + numberOfDaysAdd);
        if (date == null) return "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat dateFormatTemp = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(date);
            // numberOfDaysAdd is a long, so the product is computed in long arithmetic; 3 days
            // adds 3 × 86,400,000 = 259,200,000 ms.
            long doneTime = convertedDate.getTime() + 24 * numberOfDaysAdd * 60 * 60 * 1000;
            logError("Date received", date + " : " + numberOfDaysAdd + " " + dateFormatTemp.format(doneTime) + " Time  " + convertedDate.getTime() + " done time : " + doneTime);
            return dateFormatTemp.format(doneTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only on a parse failure. convertedDate is then the current moment, formatted
        // with Date's accessors: getMonth is 0-based (hence +1) and getYear counts years since
        // 1900 (hence +1900).
        return convertedDate.getDate() + "/" + (convertedDate.getMonth() + 1) + "/" + (convertedDate.getYear() + 1900);
    }


    /**
     * Needs a window token, so with no focused view a throwaway View stands in; an unattached view
     * has no token, and then the call may not close the keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 passes no extra hide conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Converts a "yyyy-MM-dd" string to formatDateShort's "MMM dd, yyyy"; null gives an empty
     * string.
     */
    public static String formatIsoDate(String date) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if (date == null) return "";

        Date convertedDate = new Date();
        try {
            convertedDate = originalFormat.parse(date);
            return formatDateShort(convertedDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Only reached when parsing failed, so convertedDate is still the current moment and is
        // written as unpadded day/month/year.
        return convertedDate.getDate() + "/" + (convertedDate.getMonth() + 1) + "/" + (convertedDate.getYear() + 1900);
    }

    /**
     * Same conversion as formatIsoDate but reads day-first "dd-MM-yyyy" input, parsed with the
     * default locale.
     */
    public static String formatDateDayFirst(String date) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");

        if (date == null) return "";

        Date convertedDate = new Date();
        try {
            convertedDate = originalFormat.parse(date);
            return formatDateShort(convertedDate.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate.getDate() + "/" + (convertedDate.getMonth() + 1) + "/" + (convertedDate.getYear() + 1900);
    }
    /**
     * Opens the new-shift screen with pickup and drop-off points copied from customerBooking's
     * stop coordinates and names. The separate booking argument is only attached when non-null.
     */
    public static void startNewShiftActivity(Activity activity, Booking customerBooking, boolean isReturnTrip, boolean isReBooking, Booking booking) {
        Intent intent = new Intent(activity, NewShiftActivity.class);

        StopPoint pickUp = new StopPoint(customerBooking.getPickUpStop().getCoordinates().getLatitudeFromCoordinates(),
                customerBooking.getPickUpStop().getCoordinates().getLongitudeFromCoordinates());

        StopPoint dropOff = new StopPoint(customerBooking.getDropOffStop().getCoordinates().getLatitudeFromCoordinates(),
                customerBooking.getDropOffStop().getCoordinates().getLongitudeFromCoordinates());

        pickUp.setName(customerBooking.getPickUpStop().getName());
        dropOff.setName(customerBooking.getDropOffStop().getName());

        intent.putExtra("pick", pickUp);
        intent.putExtra("drop", dropOff);

        if (booking != null) {
            intent.putExtra("booking", booking);
        }

        // putExtra replaces existing keys, so for a return trip the two points are swapped in
        // place and the earlier values are overwritten.
        if (isReturnTrip) {
            intent.putExtra("pick", dropOff);
            intent.putExtra("drop", pickUp);
            intent.putExtra("isReturnBooking", isReturnTrip);
        }

        // The re-booking extra is only added when true; otherwise the key is absent.
        if (isReBooking)
            intent.putExtra("isReBooking", isReBooking);

        activity.startActivity(intent);
    }
    /**
     * Dismisses only a non-null dialog that is showing; any exception from dismiss is printed and
     * ignored.
     */
    public static void dismissSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null bundle is skipped; otherwise the campaign is tracked with the application context
     * rather than the caller's.
     */
    public static void logBundleEvent(Context context, Bundle bundle) {
        if (bundle!=null){
            new CampaignTracker().trackCampaign(context.getApplicationContext(),bundle);
        }
    }

    /**
     * Sends the event with no parameters to Firebase Analytics and then to the application's own
     * logger. The application context must be an ApplicationController, or the cast throws.
     */
    public static void logFirebaseEvent(Context context, String event) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(event, null);
        ((ApplicationController)context.getApplicationContext()).logEvent(event);
    }

    /**
     * Same cast requirement as logFirebaseEvent; here the bundle travels with the event.
     */
    public static void logAppEvent(Context context, String event, Bundle bundle){
        ((ApplicationController)context.getApplicationContext()).logEventWithParams(event, bundle);
    }

    /**
     * Shows a single-choice list of area names with checkedItem preselected (-1 selects nothing).
     * The listener receives the chosen Area and its index only after OK.
     */
    public static void showAreaPicker(final Context context, final ArrayList<Area> areas,
                                      final int checkedItem, final AreaIndexListener listener) {
        String[] areaStrings = new String[areas.size()];
        for (int i = 0; i < areas.size(); i++) {
            areaStrings[i] = areas.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null item listener leaves the selection to the list view, which is read back when OK
        // is tapped.
        builder.setSingleChoiceItems(areaStrings, checkedItem, null);
        builder.setTitle("Select area");

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                // getCheckedItemPosition returns -1 when nothing is checked, which produces the
                // toast instead of a callback.
                if (pos >= 0) {
                    dialog.dismiss();
                    listener.onAreaSelected(areas.get(pos), pos);
                } else {
                    AppUtils.showLongToast("Please select area.");
                }
            }
        });

        // The empty handler is enough: AlertDialog buttons close the dialog after their listener
        // runs.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Shows a custom stop list in a themed dialog. Tapping a stop's image action opens the image
     * viewer, OK passes the selected stop and index to listener, and Cancel calls cancelListener,
     * which must be non-null.
     */
    public static void showStopPicker(final Context context, final ArrayList<TripStop> tripStops,
                                      final int checkedItem, final StopIndexListener listener,
                                      final DialogInterface.OnClickListener cancelListener) {

        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_select_stop);

        ListView lvStops = dialog.findViewById(R.id.listView);
        StopArrayAdapter adapter = new StopArrayAdapter(context, R.layout.item_stop, tripStops,
                new StopArrayAdapter.StopSelectListener() {
                    @Override
                    public void onStopSelected(TripStop tripStop) {
                        openImageViewer(context, tripStop.getImage());
                    }
                });

        // selectedPosition is a static field on the adapter, so it is seeded before the adapter is
        // attached and read back on OK; every open picker shares it.
        StopArrayAdapter.selectedPosition = checkedItem;
        lvStops.setAdapter(adapter);
        lvStops.setScrollbarFadingEnabled(false);

        dialog.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative position means nothing is selected, and the dialog stays open with a
                // toast.
                int pos = StopArrayAdapter.selectedPosition;

                if (pos >= 0) {
                    listener.onStopSelected(tripStops.get(pos), StopArrayAdapter.selectedPosition);
                    dialog.dismiss();
                } else {
                    AppUtils.showLongToast("Please select stop");
                }
            }
        });

        dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no DialogInterface for this plain Dialog, so null and index 0 are
                // passed.
                cancelListener.onClick(null, 0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    public static void logError(String tag, String message) {
      Log.e(tag, message);
    }

    /**
     * Records the exception as non-fatal in Crashlytics; nothing is thrown to the caller.
     */
    public static void logCrash(Exception ex) {
           Crashlytics.logException(ex);
    }

    /**
     * The URL travels in the "image" extra, the same key ImageViewActivity is started with from
     * the stop picker.
     */
    public static void openImageViewer(Context context, String imageUrl) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("image", imageUrl);
        context.startActivity(intent);
    }

    /**
     * True only when the connectivity service exists and its active network is non-null and
     * connected; no service or any exception gives false, with the exception sent to logCrash.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            return connectivityManager != null
                    && connectivityManager.getActiveNetworkInfo() != null
                    && connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception ex) {
            AppUtils.logCrash(ex);
        }
        return false;
    }

    /**
     * Parses a 24-hour "H:mm" time and returns it 15 minutes earlier in "hh:mm a". The parse lands
     * on the epoch day, so wrapping is handled by the clock: "0:10" gives "11:55 PM". Null gives
     * "", and a parse failure returns the input.
     */
    public static String formatPickupTime(String time12HFormat) {

        try {
            if (time12HFormat == null) return "";

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm", Locale.ENGLISH);
            Date date = simpleDateFormat.parse(time12HFormat);
            // 15 × 60 × 1000 = 900,000 ms, the 15-minute offset.
            return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date.getTime() - (15 * 60 * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time12HFormat;
    }

    /**
     * Parses "H:mm:ss" into millis on the epoch day in the default zone; with a UTC zone,
     * "1:30:00" gives 5,400,000. A parse failure returns the current time instead.
     */
    public static long parseTimeToMillis(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm:ss", Locale.ENGLISH);
        long millis;

        try {
            Calendar calendar = Calendar.getInstance();
            // The Calendar round trip keeps the same instant, so the result equals the parsed
            // Date's time.
            calendar.setTime(simpleDateFormat.parse(time));
            millis = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
            millis = Calendar.getInstance().getTimeInMillis();
        }
        return millis;
    }
    /**
     *
     * @param dateString yyyy-MM-dd H:mm:ss format
     * @return milliseconds
     */
    public static long parseDateTimeToMillis(String dateString) {
        // Expects date and time separated by one space, the form the booking checks build; a
        // failure returns the current time rather than throwing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.ENGLISH);
        long millis;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(simpleDateFormat.parse(dateString));
            millis = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
            millis = Calendar.getInstance().getTimeInMillis();
        }
        return millis;
    }

    /**
     * Reads the hyphen-joined "yyyy-MM-dd-HH:mm:ss" form; null or unparseable input returns the
     * current time.
     */
    public static long parseTimestamp(String dateString) {
        if (dateString == null) return System.currentTimeMillis();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.ENGLISH);
        long millis;
        Date convertedDate = new Date();
        try {
            convertedDate = simpleDateFormat.parse(dateString);
            millis = convertedDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            millis = System.currentTimeMillis();
        }
        return millis;
    }

    /**
     * Like formatDateTime but with the year, using its own lazily created formatter.
     */
    public static String formatFullDateTime(long millis) {
        if (dateFormatFull == null) {
            dateFormatFull = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a", Locale.ENGLISH);
        }

        return dateFormatFull.format(millis);
    }

    /**
     * Compares times of day only: both values are parsed from "HH:mm:ss" so they share the same
     * epoch day. With now at 14:00:00, "09:30:00" gives true. An equal time or a parse failure
     * gives false.
     */
    public static boolean isTimeBeforeNow(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        // Now is formatted and reparsed so its date part matches the given time's.
        String currentTime = sdf.format(Calendar.getInstance().getTime());
        Date now = null;
        Date given = null;

        try {
            now = sdf.parse(currentTime);
            given = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return given != null && now != null && (now.getTime() > given.getTime());
    }

    /**
     * With strict, true only for today; otherwise true for today or any later date. An unparseable
     * date gives false.
     */
    public static boolean isDateTodayOrLater(String date, boolean strict) {
        Calendar today = Calendar.getInstance();      // gets a calendar using the default time zone and locale.
        // Truncating to midnight lets a parsed "yyyy-MM-dd", which also lands at local midnight,
        // compare equal for the same day.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (parsedDate != null) {
            Calendar checkDate = Calendar.getInstance();
            checkDate.setTime(parsedDate);

            // Calendar.equals compares the instant and the calendar settings, and both calendars
            // come from getInstance, so the same day at midnight matches.
            boolean isSameDate = checkDate.equals(today);
            if (strict)
                return isSameDate;

            return isSameDate || checkDate.after(today);
        }

        return false;
    }

    /**
     * Boolean form of setVisibleIfWithinTwoHours's rule: true when the first pickup time is under
     * two whole hours away or already past, false on a null time or any exception.
     */
    public static boolean isBookingSoon(Booking booking) {
        boolean show = false;
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");

            String tripStopItemTime = booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime();

            if (tripStopItemTime != null) {
                long tripTime = parseDateTimeToMillis(booking.getCustomerTrip().getDate() + " " + tripStopItemTime);

                // Built the same way as the trip time so both sides go through the same pattern
                // and zone.
                long currentTime = parseDateTimeToMillis(serverFormat.format(Calendar.getInstance().getTime()) + " " + getCurrentTime());

                long timeDifference = tripTime - currentTime;

                long numberOfDays = TimeUnit.MILLISECONDS.toDays(timeDifference);
                long numberOfMinutes = TimeUnit.MILLISECONDS.toMinutes(timeDifference);
                long hours = TimeUnit.MILLISECONDS.toHours(timeDifference);
                if (hours < 2) {
                    show = (numberOfDays == 0 || numberOfDays < 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return show;
    }

    /**
     * Unpadded hour, for example "9:05:07", matching the "H:mm:ss" part the date-time parser
     * expects.
     */
    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("H:mm:ss", Locale.ENGLISH);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Adds the weekly tutorial fragment into the container only the first time, per the stored
     * flag, closing the progress dialog first so it does not cover the fragment.
     */
    public static void showFragmentOnce(FragmentManager fragmentManager, int layoutId, Dialog progressDialog) {
        try {
            if (!SessionPrefs.getInstance().getWeeklyTutorial()) {
                dismissSafely(progressDialog);
                // The flag is stored before the transaction, so a commit that throws still counts
                // as shown.
                SessionPrefs.getInstance().setWeeklyTutorial(true);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(layoutId, new WeeklyTabFragment());
                // On the back stack, Back removes the fragment instead of leaving the screen.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } catch (Exception ex) {
            logCrash(ex);
        }
    }

    /**
     * The view's parent must carry a BottomSheetBehavior; otherwise from throws and the error goes
     * to logCrash.
     */
    public static void setBottomSheetPeekHeight(View rideDetailView) {
        try {
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) rideDetailView.getParent());
            // Peek height is 88% of screen height in pixels, for example 2000 px gives 1760.
            bottomSheetBehavior.setPeekHeight((int) (rideDetailView.getResources().getDisplayMetrics().heightPixels * 0.88));
        } catch (Exception ex) {
            logCrash(ex);
        }
    }

    /**
     * Shows a filled "Cancelled" label for the three cancel spellings, a gray "Missed" label for
     * missed, and hides the label for any other status. The status must be non-null.
     */
    public static void setStatusLabel(Booking booking, TextView lblStatus) {
        // Lower-casing makes the match ignore case, so "Missed" and "MISSED" behave alike.
        switch (booking.getStatus().toLowerCase()) {
            case "canceled_by_admin":
            case "canceled":
            case "cancelled":
                lblStatus.setBackground(ContextCompat.getDrawable(lblStatus.getContext(), R.drawable.button_fill));
                lblStatus.setText("Cancelled");
                lblStatus.setVisibility(View.VISIBLE);
                break;
            case "missed":
                lblStatus.setBackground(ContextCompat.getDrawable(lblStatus.getContext(), R.drawable.button_fill_gray));
                lblStatus.setText("Missed");
                lblStatus.setVisibility(View.VISIBLE);
                break;
            default:
                lblStatus.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * False for the cancel spellings, missed and completed; true for every other status, including
     * unknown ones.
     */
    public static boolean isStatusNotCancelledOrMissed(Booking booking) {
        switch (booking.getStatus().toLowerCase()) {
            case "canceled_by_admin":
            case "canceled":
            case "cancelled":
            case "missed":
            case "completed":
                return false;

            default:
                return true;
        }
    }

    /**
     * Multiplies by π/180, so 180 gives π.
     */
    public static double toRadians(double degree) {
        double oneDeg = Math.PI / 180.0;
        return (degree * oneDeg);
    }

    /**
     * Haversine great-circle distance on a 6371 km sphere. One degree of longitude along the
     * equator: a ≈ 7.615e-5, c ≈ 0.017453, result ≈ 111.19 km.
     */
    public static double calculateDistanceKm(double lat1, double long1, double lat2, double long2) {
        try {
            double dlong = toRadians(long2 - long1);
            double dlat = toRadians(lat2 - lat1);
            double rlat1 = toRadians(lat1);
            double rlat2 = toRadians(lat2);

            // a is the squared half-chord between the points; it uses latitude cosines because
            // longitude spacing shrinks toward the poles.
            double a = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.sin(dlong / 2) * Math.sin(dlong / 2) * Math.cos(rlat1) * Math.cos(rlat2);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            double R = 6371;

            return R * c;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only reached after an exception, which then yields 1.
        return 1;
    }

    /**
     * Colours the range from start (inclusive) to last (exclusive) and optionally shrinks it to
     * 0.75 size and bolds it. For "Fare 250" with 5 and 8, only "250" is styled. Indices must lie
     * within the text with start ≤ last, or setSpan throws.
     */
    public static Spannable buildStyledText(String requiredText,
                                            int startIndexOfLabeled, int lastIndexOfLabeled, int color,
                                            boolean applySmallSize, boolean setBold) {

        Spannable word = new SpannableString(requiredText);

        // Flag 0 leaves the span's edge behavior at its default.
        word.setSpan(new ForegroundColorSpan(color), startIndexOfLabeled,
                lastIndexOfLabeled, 0);

        if (applySmallSize) {
            word.setSpan(new RelativeSizeSpan(0.75f), startIndexOfLabeled,
                    lastIndexOfLabeled, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (setBold) {
            word.setSpan(new StyleSpan(Typeface.BOLD), startIndexOfLabeled,
                    lastIndexOfLabeled, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return word;
    }

    /**
     * Same as buildStyledText, except applySmallSize enlarges the range to 1.1 size.
     */
    public static Spannable buildLargeStyledText(String requiredText,
                                                 int startIndexOfLabeled, int lastIndexOfLabeled, int color,
                                                 boolean applySmallSize, boolean setBold) {

        Spannable word = new SpannableString(requiredText);

        word.setSpan(new ForegroundColorSpan(color), startIndexOfLabeled,
                lastIndexOfLabeled, 0);

        if (applySmallSize) {
            word.setSpan(new RelativeSizeSpan(1.1f), startIndexOfLabeled,
                    lastIndexOfLabeled, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (setBold) {
            word.setSpan(new StyleSpan(Typeface.BOLD), startIndexOfLabeled,
                    lastIndexOfLabeled, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return word;
    }

    /**
     * Fades the view from fully transparent to opaque over duration milliseconds and returns the
     * animation so callers can attach listeners.
     */
    public static Animation fadeIn(View view, int duration) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration); //You can manage the time of the blink with this parameter
        // With a repeat count of 0 the animation plays once, so reverse mode does not take effect.
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(0);
        view.startAnimation(anim);

        return anim;
    }


    /**
     * Uses the application instance, so it works without an activity; null or empty messages are
     * skipped.
     */
    public static void showLongToast(String message) {
        if (message == null || message.isEmpty())
            return;

        Toast.makeText(ApplicationController.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * No empty check here; the resource id must exist.
     */
    public static void showLongToastRes(int messageResId) {
        Toast.makeText(ApplicationController.getInstance(), messageResId, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(String message) {
        if (message == null || message.isEmpty())
            return;

        Toast.makeText(ApplicationController.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows only a non-null dialog that is not already showing, so repeated calls do not stack;
     * exceptions are printed and ignored.
     */
    public static void showDialogSafely(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds but does not show the spinner dialog; callers pair it with showDialogSafely and
     * dismissSafely.
     */
    public static Dialog createProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_layout);
        // Not cancelable, so Back and outside taps leave it up until code dismisses it.
        dialog.setCancelable(false);
        // A transparent window background leaves only the layout's own content visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Cancels the previous toast before anything else, so an empty message still clears the one on
     * screen and then returns null.
     */
    public static Toast showToastReplacing(String message) {
        if (toast != null)
            toast.cancel();

        // On this early return the field still holds the cancelled toast, which the next call
        // cancels again.
        if (message == null || message.isEmpty())
            return null;

        toast = Toast.makeText(ApplicationController.getInstance(), message, Toast.LENGTH_LONG);
        toast.show();

        return toast;
    }
}
