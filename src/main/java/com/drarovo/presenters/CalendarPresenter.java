/*
 * Loads calendar objects for a date window held in a CalendarObjectParams. loadCalendar first
 * moves the window by writing new start and end dates into params: to the current month, one step
 * forward, or one step back. It then tells the listener which month and year to display and
 * requests the objects for that window. loadCalendarMonth requests objects for whatever window
 * params already holds. Both methods deliver the list to onLoadCalendar and show errors in a
 * dialog titled "Error". Because params is changed in place, the caller's object carries the
 * window from one call to the next.
 */
package com.drarovo.presenters;

import android.content.Context;

import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dto.CalendarObject;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.calendar.adapters.CalendarObjectParams;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DateUtil;
import com.drarovo.utils.DialogFactory;

import java.util.List;

public class CalendarPresenter extends CommonPresenter {



    public static void loadCalendar(final Context context, CalendarObjectParams params, boolean initial, boolean next, final OnLoadCalendarCallback callback) {
        // initial takes precedence; otherwise next chooses the direction, so every call either
        // resets or moves the window. For example, with initial=false and next=false, both dates
        // become the previous-period values of the current ones. This means params must already
        // hold dates unless initial is true.
        if (initial) {
            params.setStartDate(DateUtil.getMonthStartDate());
            params.setEndDate(DateUtil.getMonthEndDate());
        } else if (next) {
            params.setStartDate(DateUtil.getNextStartDate(params.getStartDate()));
            params.setEndDate(DateUtil.getNextEndDate(params.getEndDate()));
        } else if (!next) {
            params.setStartDate(DateUtil.getPreviousStartDate(params.getStartDate()));
            params.setEndDate(DateUtil.getPreviousEndDate(params.getEndDate()));
        }
        // Both header updates are sent before the request and are derived from the new start date,
        // so the displayed month changes even if loading fails.
        callback.onStart(DateUtil.getCalendarMonth(params.getStartDate()).toUpperCase(),
                "" + DateUtil.getCalendarYear(params.getStartDate()));
        callback.OnCalendarUpdate(DateUtil.getCalendarMonthInt(params.getStartDate()),
                DateUtil.getCalendarYearInt(params.getStartDate()));
        ApiWebService.Calendar.executeGetCalendarObjects(true, params.getStartDate(), params.getEndDate(), params.getObjectId(),
                params.getEntityKey(), new Callback<List<CalendarObject>>() {
                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String errorMsg, int errorCode) {
                        DialogFactory.showError(getApplicationContext(), errorMsg, "Error");

                    }

                    @Override
                    public void showProgress(boolean show) {
                        if (show) {
                            MaterialProgressFactory.show(getApplicationContext());
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean initialLoad, List<CalendarObject> calendarObjects) {
                        // A null listener just drops the loaded list.
                        if (callback != null)
                            callback.onLoadCalendar(calendarObjects);
                    }
                });
    }

    /**
     * initial and next are not read here; the caller must have set the start and end dates
     * already.
     */
    public static void loadCalendarMonth(final Context context, CalendarObjectParams params, boolean initial, boolean next, final OnLoadCalendarCallback callback) {
        ApiWebService.Calendar.executeGetCalendarObjects(true, params.getStartDate(), params.getEndDate(), params.getObjectId(),
                params.getEntityKey(), new Callback<List<CalendarObject>>() {
                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String errorMsg, int errorCode) {
                        DialogFactory.showError(getApplicationContext(), errorMsg, "Error");

                    }

                    @Override
                    public void showProgress(boolean show) {
                        if (show) {
                            MaterialProgressFactory.show(getApplicationContext());
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onLoadDone(boolean initialLoad, List<CalendarObject> calendarObjects) {
                        // The result is handled the same way as in loadCalendar, so one listener
                        // can serve both methods.
                        if (callback != null)
                            callback.onLoadCalendar(calendarObjects);
                    }
                });
    }

}
