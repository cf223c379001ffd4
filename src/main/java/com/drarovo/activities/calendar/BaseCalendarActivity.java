/*
 * Base fragment for a single-day calendar screen built on WeekView. It inflates the layout and
 * registers itself for event clicks, month changes and long presses. It then sets up date and hour
 * labels and one-day sizing. Subclasses supply the events through onMonthChange. Tapping an event
 * opens either an entity detail, loaded asynchronously, or an action screen, depending on whether
 * the event's payload has an action with an id. On every resume it sets the header text and a back
 * button.
 */
package com.drarovo.activities.calendar;

import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekViewEvent;
import com.drarovo.R;
import com.drarovo.fragments.ShowCalendarActionFragment;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityDetailPresenter;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.CalendarObject;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class BaseCalendarActivity extends BaseFragment implements WeekView.EventClickListener, MonthLoader.MonthChangeListener,
        WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener {
    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    private WeekView mWeekView;

    /**
     * MONTH is zero-based, hence the +1: 9:05 on the 7th of March gives "Event of 09:05 3/7".
     */
    String getEventTitle(Calendar time) {
        return String.format(Locale.US, "Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }

    WeekView getWeekView() {
        return mWeekView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(R.layout.calendar_day_view, container, false);
        mWeekView = rootView.findViewById(R.id.weekView);
        // All four listeners must be set before the view asks for events, and onMonthChange is how
        // subclasses feed it data.
        mWeekView.setOnEventClickListener(this);
        mWeekView.setMonthChangeListener(this);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setEmptyViewLongPressListener(this);
        // false keeps the full abbreviated weekday name instead of one letter.
        setupDateTimeInterpreter(false);
        setDailyView();
        return rootView;
    }

    private void setDailyView() {
        // Lets change some dimensions to best fit the view.
        mWeekView.setNumberOfVisibleDays(1);
        // Converts 8 dp and 12 sp to device pixels. Both are cut to whole pixels when applied
        // below.
        float len_8 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        float len_12 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

        mWeekView.setColumnGap((int) len_8);
        mWeekView.setTextSize((int) len_12);
        mWeekView.setEventTextSize((int) len_12);
    }

    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                // In an English locale a Tuesday, March 7 reads "TUE 3/7", or "T 3/7" when
                // shortDate is true.
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" M/d", Locale.getDefault());

                // Short dates show only the first letter of the week day name.
                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                return weekday.toUpperCase() + format.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                // 12-hour labels: 0 gives "12 AM", 11 gives "11 AM", 12 gives "12 PM" and 15 gives
                // "3 PM".
                return hour > 11 ? (hour == 12 ? "12 PM" : (hour - 12) + " PM") : (hour == 0 ? "12 AM" : hour + " AM");
            }
        });
    }


    @Override
    public abstract List onMonthChange(int newYear, int newMonth);

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {

        // Every event handed to WeekView must be a CalendarEvent, or this cast throws.
        CalendarObject object = (CalendarObject) ((CalendarEvent) event).getPayload();
        // A payload with no action, or an action without an id, leads to the entity detail screen.
        // It is fetched by the payload's entity id and entity object id.
        if (object != null && (object.getActionObject() == null || object.getActionObject().getId() == null)) {
            //navigate to entity detail
            EntityDetailPresenter.getEntityDetail(getContext(), object.getEntity().getId(), object
                    .getEntityObject().getId(), new CommonPresenter.OnLoadEntityDetailCallback() {
                @Override
                public void onLoadEntityDetailDone(EntityObject object) {
                    // Hides the progress indicator once the detail arrives. It then passes the
                    // loaded object and its entity, looked up by entity id, to the detail
                    // fragment.
                    MaterialProgressFactory.hide();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("entity_object", object);
                    bundle.putSerializable("entity", EntityManager.getEntity(object.getEntityId()));
                    fragmentNavigator.navigateTo(EntityDetailBaseFragment.class,
                            true, true, false, bundle);
                }
            });
        } else if (object.getActionObject() != null && object.getActionObject().getId() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_OBJ_KEY", object.getActionObject().getId());
            bundle.putString("ENTITY_OBJ_KEY", object.getEntityObject().getId());
            fragmentNavigator.navigateTo(ShowCalendarActionFragment.class, true,
                    true, false, bundle);
        }
    }

    /**
     * Long presses on events and on empty slots are accepted but do nothing.
     */
    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
    }

    @Override
    public void onEmptyViewLongPress(Calendar time) {
    }

    @Override
    public void onFragmentResume() {
        // The navigator must be a HeaderedFragmentNavigator for these casts. Both calls run on
        // every resume, so the header is restored after returning from another screen.
        super.onFragmentResume();
        ((HeaderedFragmentNavigator)fragmentNavigator).setHeaderText("Calendar Day View");
        ((HeaderedFragmentNavigator)fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
    }
}
