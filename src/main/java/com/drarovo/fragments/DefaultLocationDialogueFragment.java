/*
 * Dialog that asks the user to pick one plan option as a default location, or to choose "no thank
 * you" or "remind me later". The options travel as JSON in the arguments, are rebuilt into a list
 * in onCreateView, and are shown in a single-choice list whose selection the adapter tracks.
 * Choosing a row clears the radio group, and clicking either radio button clears the list
 * selection, so only one kind of answer is active at a time. Save posts the chosen PlanOption on
 * EventBus, or a PlanOption with id "-1" for "no thank you", and dismisses the dialog; "remind me
 * later" dismisses without posting.
 */
package com.drarovo.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.drarovo.R;
import com.drarovo.lists.adapters.DefaultLocationsListAdapter;
import com.drarovo.sdk.data.dto.PlanOption;
import com.drarovo.sdk.util.LogService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DefaultLocationDialogueFragment extends DialogFragment implements View.OnClickListener {

	private static final String TAG = "DefaultLocationDialogueFragment";
	/**
	 * Argument key holding the option list serialized as JSON by the list constructor.
	 */
	private static final String PLAN_OPTIONS_KEY = "plan_options_list";
	private DefaultLocationsListAdapter adaptor;
	private RadioButton noThankYouRadioBtn;
	private RadioButton remindMeLaterRadioBtn;
	private RadioGroup group;

	/**
	 * Rebuilt from the argument JSON each time the view is created.
	 */
	private List<PlanOption> plan_options_list;

	/**
	 * The options are kept, as JSON, in the arguments, which the system gives back to a
	 * fragment it recreates through the no-arg constructor; onCreateView reads them from there.
	 * The no-arg constructor used directly passes null, so the adapter then receives a null list.
	 */
	@SuppressLint("ValidFragment")
	public DefaultLocationDialogueFragment(
			List<PlanOption> plan_options_list) {

		Bundle arguments = new Bundle();
		arguments.putString(PLAN_OPTIONS_KEY, new Gson().toJson(plan_options_list));
		setArguments(arguments);
	}

	public DefaultLocationDialogueFragment() {
		this(null);
		LogService
				.log(TAG,
						"Instantiated "
								+ DefaultLocationDialogueFragment.class
										.getSimpleName()
								+ " , the list with items has not been received , so the list is empty");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.default_locations_fragment_dialogue, container);
		// Removes the dialog's title bar; a window feature has to be requested before the window
		// content is installed.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		ListView listView = (ListView) view
				.findViewById(R.id.default_locations_listview);

		// The TypeToken keeps the generic element type so Gson builds PlanOption objects; null
		// JSON gives a null list.
		plan_options_list = new Gson().fromJson(getArguments().getString(PLAN_OPTIONS_KEY),
				new TypeToken<List<PlanOption>>() {
				}.getType());
		adaptor = new DefaultLocationsListAdapter(getActivity(),
				plan_options_list);

		listView.setAdapter(adaptor);

		listView.setClickable(true);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition,
					long itemId) {
				// The adapter records the row index, and clearing the group drops any radio
				// answer, so the list choice stands alone.
				adaptor.setChecked(itemPosition);
				group.clearCheck();
			}
		});

		remindMeLaterRadioBtn = (RadioButton) view
				.findViewById(R.id.radioRemindMeLater);
		remindMeLaterRadioBtn.setOnClickListener(this);

		group = (RadioGroup) view.findViewById(R.id.defaul_location_radio_group);

		noThankYouRadioBtn = (RadioButton) view
				.findViewById(R.id.radioNoThankYou);
		noThankYouRadioBtn.setOnClickListener(this);

		view.findViewById(R.id.save_default_locations_answer)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The order of checks matters: a list selection wins, and -1 from
						// getChecked means no row is selected.
						if (adaptor.getChecked() != -1) {
							EventBus.getDefault().post(
									adaptor.getItem(adaptor.getChecked()));
							getDialog().dismiss();
						} else if (noThankYouRadioBtn.isChecked()) {
							PlanOption noThankYouOption = new PlanOption();
							// Subscribers see id "-1" as the "no thank you" answer rather than a
							// real plan option.
							noThankYouOption.setId("-1");
							EventBus.getDefault().post(noThankYouOption);
							getDialog().dismiss();
						} else if (remindMeLaterRadioBtn.isChecked()) {
							// "Remind me later" only closes the dialog; nothing is posted.
							getDialog().dismiss();

						} else {
							Toast.makeText(getActivity(),
									"Please select an option",
									Toast.LENGTH_SHORT).show();

						}

					}
				});

		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.radioRemindMeLater:
		// Either radio button clears the adapter's selection, so Save then falls through to the
		// radio checks.
		case R.id.radioNoThankYou:
			adaptor.clearChecked();
			break;

		}

	}
}
