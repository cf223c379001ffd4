/*
 * Shows one day of calendar items. Day, month and year arguments choose the date, and optional
 * entity key and object id arguments narrow the request. The WeekView is then moved to that date.
 * WeekView asks for events by month, and onMonthChange alternates between starting a network load
 * and returning a copy of the events gathered so far, steered by calledNetwork. When a load
 * returns, each item is parsed and kept only if it overlaps the shown day. Kept items are named,
 * colored and clamped to the day, then collected into mEvents, and the view is told to refresh.
 */
package com.drarovo.activities.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovo.presenters.CalendarPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.sdk.data.dto.CalendarObject;
import com.drarovo.ui.calendar.adapters.CalendarObjectParams;
import com.drarovo.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarDayView extends BaseCalendarActivity  {
    public static final String ENTITY_KEY = "ENTITY_KEY";
    public static final String ENTITY_OBJECT_ID_KEY = "ENTITY_OBJECT_ID_KEY";
    public static final String CALENDAR_DAY = "CALENDAR_DAY";
    public static final String CALENDAR_YEAR = "CALENDAR_YEAR";
    public static final String CALENDAR_MONTH = "CALENDAR_MONTH";
    private final CalendarObjectParams params = new CalendarObjectParams();
    /**
     * false means the next onMonthChange starts a load. true means it returns the events already
     * collected.
     */
    private boolean calledNetwork = true;
    private int day;
    private Calendar today;

    private final List<CalendarEvent> mEvents = new ArrayList<>();
    int oldMonth;
    int oldYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Placeholder month bounds. loadCalendar replaces both dates before any request is sent.
        params.setStartDate(DateUtil.getMonthStartDate());
        params.setEndDate(DateUtil.getMonthEndDate());

        day = getArguments().getInt(CALENDAR_DAY);
        // Used directly as Calendar.MONTH, so the month argument must be zero-based.
        int month = getArguments().getInt(CALENDAR_MONTH);
        int year = getArguments().getInt(CALENDAR_YEAR);

        // Only the date fields are replaced, so today keeps the current time of day.
        today = Calendar.getInstance();
        today.set(Calendar.MONTH, month);
        today.set(Calendar.DAY_OF_MONTH, day);
        today.set(Calendar.YEAR, year);


        if (getArguments() != null) {
            if (getArguments().containsKey(ENTITY_KEY)) {
                String entityKey = getArguments().getString(ENTITY_KEY);
                params.setEntityKey(entityKey);
            }
            if (getArguments().containsKey(ENTITY_OBJECT_ID_KEY)) {
                String entityObjectIdKey = getArguments().getString(ENTITY_OBJECT_ID_KEY);
                params.setObjectId(entityObjectIdKey);
            }
        }
        // Cleared just before goToDate, so the month request that jumping to the date sets off
        // starts a load.
        calledNetwork = false;
        getWeekView().goToDate(today);
        return rootView;
    }


    @Override
    public List<? extends CalendarEvent> onMonthChange(int newYear, int newMonth) {
        // Trace: the first call loads, sets the flag and returns mEvents, which the callback fills
        // later. The next call returns a copy and clears the flag, so the call after that loads
        // again.
        if (!calledNetwork) {
            loadCalendar(newYear, newMonth);
            calledNetwork = true;
            return mEvents;
        }
        List<CalendarEvent> list = new ArrayList<>(mEvents);
        calledNetwork = false;
        return list;
    }

    /**
     * Only true when the event starts strictly before the day's start and ends strictly after the
     * day's end.
     */
    private boolean isEventAllDay(Date startDate, Date endDate, Calendar calendar) {
        Date dayStartDate = DateUtil.getStartOfDay(calendar.getTime());
        Date dayEndDate = DateUtil.getEndOfDay(calendar.getTime());
        if (startDate.before(dayStartDate) && endDate.after(dayEndDate))
            return true;
        return false;
    }

    /**
     * Overlap test with inclusive bounds: an event that ends exactly at the day's start, or starts
     * exactly at its end, still counts as today.
     */
    private boolean isEventToday(Date startDate, Date endDate, Calendar calendar) {
        Date dayStartDate = DateUtil.getStartOfDay(calendar.getTime());
        Date dayEndDate = DateUtil.getEndOfDay(calendar.getTime());
        boolean eventStarted = !startDate.after(dayEndDate);
        boolean eventEnded = !endDate.before(dayStartDate);
        return eventEnded && eventStarted;
    }

    private void loadCalendar(int newYear, int newMonth) {

        // Subtracts one from the month WeekView supplies, then asks for the span from the stored
        // day to the next day, not the whole month.
        params.setStartDate(DateUtil.getMonthDate(newYear, newMonth - 1, day));
        params.setEndDate(DateUtil.getNextday(newYear, newMonth - 1, day));
        CalendarPresenter.loadCalendarMonth(getActivity(), params, true, false, new CommonPresenter.OnLoadCalendarCallback() {

            @Override
            public void onStart(String startDate, String endDate) {
            }

            @Override
            public void OnCalendarUpdate(int newYear, int newMonth) {

            }

            @Override
            public void onLoadCalendar(List<CalendarObject> list) {
                // Rebuilt from scratch on each load, so repeated loads don't duplicate events.
                mEvents.clear();

                for (CalendarObject object : list) {
                    if (object == null) continue;
                    Calendar startTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();
                    Date startDate = DateUtil.getParsedDate(object.getStartDate(), "yyyy-MM-dd");
                    startTime.setTime(startDate);
                    Date endDate = DateUtil.getParsedDate(object.getEndDate(), "yyyy-MM-dd");
                    endTime.setTime(endDate);
                    // Items outside the shown day are skipped before an event is made, so kept
                    // events get ids 0, 1, 2… from mEvents.size().
                    if (!isEventToday(startDate, endDate, today)) continue;
                    CalendarEvent event = new CalendarEvent(mEvents.size(), getEventTitle(startTime), startTime, endTime);
                    event.setPayload(object);
                    if (object.getEntity() != null && object.getEntity().getId() != null) {
                        event.setEntityId(object.getEntity().getId());
                    }
                    if (object.getEntityObject() != null && object.getEntityObject().getId() != null) {
                        event.setEntityObjectId(object.getEntityObject().getId());
                        event.setName(object.getEntityObject().getDisplayName());
                    }
                    if (object.getActionObject() != null && object.getActionObject().getId() != null) {
                        // Inside try so that an action without an entity action only logs, and the
                        // event keeps any name set earlier.
                        try {
                            event.setName(object.getActionObject().getEntityAction().getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (object.getBgColor() != null) {
                        // Color.parseColor throws IllegalArgumentException for a color string it
                        // does not recognize.
                        event.setColor(Color.parseColor(object.getBgColor()));
                    }

                    // Runs last, so the entity object's display name replaces any action name set
                    // above. It is skipped when there is no entity object.
                    if (object.getEntityObject() != null) {
                        event.setName(object.getEntityObject().getDisplayName());
                    }

                    // Clamp events that span beyond the shown day to its bounds.
                    if (startTime.getTime().before(DateUtil.getStartOfDay(today.getTime()))) {
                        // An event that began on an earlier day is drawn from the start of the
                        // shown day, so it fits the one-day grid.
                        startTime.setTime(DateUtil.getStartOfDay(today.getTime()));
                        event.setStartTime(startTime);
                    }
                    if (endTime.getTime().after(DateUtil.getEndOfDay(today.getTime()))) {
                        endTime.setTime(DateUtil.getEndOfDay(today.getTime()));
                        event.setEndTime(endTime);
                    }

                    mEvents.add(event);

                }
                // Makes WeekView fetch events again. Since calledNetwork is now true, that next
                // onMonthChange returns a copy of the filled list instead of loading again.
                getWeekView().notifyDatasetChanged();
            }

        });

    }

}
