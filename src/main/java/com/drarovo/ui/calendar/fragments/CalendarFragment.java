/*
 * Shows a scrollable month calendar, one row per day, for either all entities or one entity
 * object. onCreate copies the entity key and object id from the arguments into a shared
 * CalendarObjectParams. onViewCreated triggers the first load through CalendarPresenter, and the
 * arrow buttons load the previous or next month. The presenter callbacks set the header texts,
 * record the current month and year, and hand the objects to the adapter, either directly on first
 * load or through a slide-out, slide-in animation. Taps on a day open the day view, and taps on an
 * entry open the entity detail or its action screen.
 */
package com.drarovo.ui.calendar.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.calendar.CalendarDayView;
import com.drarovo.fragments.ShowCalendarActionFragment;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.presenters.CalendarPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityDetailPresenter;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.CalendarObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.DividerItemDecoration;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.calendar.adapters.CalendarObjectParams;
import com.drarovo.ui.calendar.adapters.CalendarRecyclerAdapter;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;

import java.util.List;

public class CalendarFragment extends BaseFragment implements CalendarRecyclerAdapter.ICalendarObjSelected {

	private static final String TAG = "CalendarFragment";

	// models
	private final CalendarObjectParams params = new CalendarObjectParams();

	// views
	private RecyclerView calendarList;
	private TextView currentMonth;
	private TextView currentYear;

	/**
	 * Month and year last reported through OnCalendarUpdate; they are forwarded when a day is
	 * opened.
	 */
	private int currentM;
	private int currentY;

	/**
	 * Slide distance for the month transition, set in onCreate to the display width in pixels.
	 */
	private int screenWidth = 0;
	private int mShortAnimationDuration;

	private String entityKey;

	private String entityObjectId;

	private CalendarRecyclerAdapter calendarRecyclerAdapter;

	public static final String ENITITY_OBJECT_ID = "ENITITY_OBJECT_ID";
	public static final String ENITITY_KEY = "ENITITY_KEY";

	public CalendarFragment() {

	}

	/**
	 * Slides the list fully off screen, swaps in the new data, then slides it back to x 0; it does
	 * nothing while the list reports it is animating.
	 */
	private void crossfade(final List<CalendarObject> objLst, final boolean goesLeft) {
		if (calendarList.isAnimating()) {
			return;
		}
		// Next-month loads pass true, so the list leaves to the left and the new month enters from
		// the right.
		calendarList.animate().x(goesLeft ? -screenWidth : screenWidth).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				calendarList.setVisibility(View.INVISIBLE);
				// Data is swapped while the list is off screen and invisible, so the new month
				// only appears as it slides back in.
				calendarRecyclerAdapter.setData(params, objLst);

				calendarList.animate().x(0).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						calendarList.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	private void init(View view) {
		// find views
		calendarList = (RecyclerView) view.findViewById(R.id.calendar_list);
		calendarList.setLayoutManager(new LinearLayoutManager(getActivity()));
		calendarList.setItemAnimator(new DefaultItemAnimator());
		calendarList.addItemDecoration(new DividerItemDecoration(getActivity(), null));
		calendarList.setHasFixedSize(true);
		calendarList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// create adapter
		calendarRecyclerAdapter = new CalendarRecyclerAdapter(getActivity());
		calendarRecyclerAdapter.setiCalendarObjSelected(CalendarFragment.this);
		calendarList.setAdapter(calendarRecyclerAdapter);

		// fragment's content
		currentMonth = (TextView) view.findViewById(R.id.calendar_header_month);
		currentYear = (TextView) view.findViewById(R.id.calendar_header_year);

		try {
			// Only an explicit false setting hides the previous-month arrow; a null setting, or
			// any exception while reading settings, leaves it visible.
			if ((UiTemplateData.getAllSettings().getSettings().getHistoricalCalendar() != null) && !UiTemplateData.getAllSettings().getSettings().getHistoricalCalendar()) {
				view.findViewById(R.id.calendar_left).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogService.err(TAG, e.getMessage());
		}

		// Not a first load and not next, so this loads the previous month.
		view.findViewById(R.id.calendar_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadCalendar(false, false);
			}
		});

		// set calendar navigate to next month
		view.findViewById(R.id.calendar_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadCalendar(false, true);
			}
		});
	}

	/**
	 * firstTime chooses direct display without animation, and isNextClicked gives both the
	 * navigation direction and the slide direction.
	 */
	private void loadCalendar(final boolean firstTime, final boolean isNextClicked) {
		CalendarPresenter.loadCalendar(getContext(), params, firstTime, isNextClicked, new CommonPresenter.OnLoadCalendarCallback() {

			@Override
			public void onLoadCalendar(List<CalendarObject> objLst) {
				if ((objLst != null) && !objLst.isEmpty()) {
					if (firstTime) {
						calendarRecyclerAdapter.setData(params, objLst);
					} else {
						crossfade(objLst, isNextClicked);
					}
				} else {
					if (!firstTime) {
						// Slides out even when the month is empty; crossfade later calls setData
						// with null, which builds empty day lists.
						crossfade(null, isNextClicked);
					}
					// Clears straight away, so the empty month's day rows are in place before the
					// slide finishes.
					calendarRecyclerAdapter.clear(params);
				}
			}

			@Override
			public void OnCalendarUpdate(int currentMonth, int currentYear) {
				currentM = currentMonth;
				currentY = currentYear;
			}

			@Override
			public void onStart(String monthName, String currentYear) {
				currentMonth.setText(monthName);
				CalendarFragment.this.currentYear.setText(currentYear);
			}

		});
	}

	// ///////// F R A M E W O R K//////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This duration is used for each half of the crossfade slide.
		mShortAnimationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
		screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

		Bundle incomingArguments = null;
		if (getArguments() != null) {
			incomingArguments = getArguments();
		}

		if (incomingArguments != null) {
			entityKey = incomingArguments.getString(ENITITY_KEY);
			params.setEntityKey(entityKey);
			entityObjectId = incomingArguments.getString(ENITITY_OBJECT_ID);
			params.setObjectId(entityObjectId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(false);
		View view = inflater.inflate(R.layout.calendar_page, container, false);
		init(view);

		return view;
	}

	@Override
	public void onDaySelected(int day) {
		Bundle bundle = new Bundle();
		// The adapter reports zero-based positions, so 1 is added to give the day of month.
		bundle.putSerializable("CALENDAR_DAY", day + 1);
		bundle.putSerializable("CALENDAR_MONTH", currentM);
		bundle.putSerializable("CALENDAR_YEAR", currentY);
		bundle.putSerializable("ENTITY_KEY", entityKey);
		bundle.putSerializable("ENTITY_OBJECT_ID_KEY", entityObjectId);
		fragmentNavigator.navigateTo(CalendarDayView.class, true, true, false, bundle);
	}

	@Override
	public void onDestroy() {
		// Turns back on the sliding menu that onCreateView turned off.
		super.onDestroy();
		((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(true);
	}

	@Override
	public void onEntityObjectSelected(final CalendarObject calendarObject) {
		// An entry without an action object, or whose action has no id, loads and opens its entity
		// detail; an entry with an action id opens the action screen instead.
		if ((calendarObject != null)
				&& ((calendarObject.getActionObject() == null) || (calendarObject.getActionObject().getId() == null))) {
			EntityDetailPresenter.getEntityDetail(getContext(), calendarObject.getEntity().getId(), calendarObject.getEntityObject().getId(), new CommonPresenter.OnLoadEntityDetailCallback() {

				@Override
				public void onLoadEntityDetailDone(EntityObject eObj) {
					MaterialProgressFactory.hide();
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity_object", eObj);
					bundle.putSerializable("entity", EntityManager.getEntity(eObj.getEntityId()));
					fragmentNavigator.navigateTo(EntityDetailBaseFragment.class, true, true, false, bundle);
				}
			});
		} else {
			if ((calendarObject.getActionObject() != null) && (calendarObject.getActionObject().getId() != null)) {
				Bundle bundle = new Bundle();
				bundle.putString("ACTION_OBJ_KEY", calendarObject.getActionObject().getId());
				bundle.putString("ENTITY_OBJ_KEY", calendarObject.getEntityObject().getId());
				fragmentNavigator.navigateTo(ShowCalendarActionFragment.class, true, true, false, bundle);
			}
		}
	}

	@Override
	public void onFragmentResume() {
		// With an object id, the calendar belongs to a single object and gets a back header;
		// otherwise it gets the menu header.
		if (entityObjectId != null) {
			((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
		} else {
			((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndEmpty, this);
		}
		((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Calendar");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load runs once the view and adapter exist, without the slide animation.
		loadCalendar(true, true);
	}

}
