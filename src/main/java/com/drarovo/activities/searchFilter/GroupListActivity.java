/*
 * Shows a searchable, paged list of names for one field and hands the tapped name back through a
 * static callback before closing. onCreate reads the field key, parent entity id and title from
 * the intent extras, wires the search view and scroll listener, then loads the first page. Every
 * load goes through loadFieldData, which asks for limit rows from offset, passes the names to
 * setFieldList and then tells the scroll listener how many arrived. The shared offset and search
 * fields decide whether a result replaces or extends the list and what text is sent.
 */
package com.drarovo.activities.searchFilter;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.drarovo.R;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityObjectPresenter;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends AppCompatActivity {

    public static final String FIELD_DATA_KEY = "FIELD_DATA_KEY__";
    public static final String FIELD_NAME = "FIELD_NAME";
    public static final String FIELD_PARENT_ENTITY_ID = "CURRENT_ENTITY_AA";
    public static final String FIELD_DATA_STRING = "Data of the field in String format";
    public static final String FILTERED_LIST = "FILTERED_LIST";
    /**
     * Page size sent with each request and given to the scroll listener; only a page of exactly 20
     * rows allows the next load.
     */
    private final int limit = 20;
    private String fieldDataKey, fieldEntityId, fieldName;
    private int offset = 0;
    private GroupAdapter adapter;
    private ArrayList<String> fieldData;
    private List<String> currentCallUserList;
    private GroupSearchView groupSearchView;
    private String search = "";
    private EndlessScrollListenerFilter endlessScrollListener;
    /**
     * Static, so a caller sets it through setGroupSelectCallback before starting the activity;
     * onDestroy clears it.
     */
    private static GroupSelectCallback groupSelectCallback;

    /**
     * A submitted query restarts paging at offset 0, so its result replaces the rows shown; a null
     * query only stores the text.
     */
    private void doSearch(String query) {
        this.search = query;
        groupSearchView.clearFocus();
        if (query != null) {
            offset = 0;
            loadFieldData(offset);
        }
    }

    /**
     * Example: the first load asks for 20 rows from offset 0; reaching the bottom after a full
     * page makes the listener pass the item count, 20, and that page is appended.
     */
    private void loadFieldData(final int offset) {
        this.offset = offset;

        EntityObjectsParams params = new EntityObjectsParams();
        params.setLimit(limit);
        params.setOffset(offset);
        params.setListForField(fieldDataKey);
        params.setListOptions(false);

        // The search text is sent only when non-empty; otherwise the request carries no search
        // value.
        if (!TextUtils.isEmpty(search)) {
            params.setSearch(search);
        }

        // Without a parent entity id no request is made, so nothing is loaded.
        if (!TextUtils.isEmpty(fieldEntityId)) {
            EntityObjectPresenter.getEntityObjectsFilterDialog(this, fieldEntityId, params, null, new CommonPresenter.OnLoadEntityObjectsCallback() {
                @Override
                public void onLoadDone(List<EntityObject> entityObjects, boolean fullyLoaded) {
                    ArrayList<String> fields = Utils.extractNames(entityObjects);
                    setFieldList(fields);
                    // Recording the page size lets the scroll listener stop asking once a page
                    // comes back shorter than limit, for example 7 rows.
                    endlessScrollListener.setCurrentCallFieldListSize(fields.size());
                }

                @Override
                public void onError() {

                }
            });
        }


    }

    /**
     * Reads the offset of the most recent request to choose between replacing and appending.
     */
    private void setFieldList(List<String> fields) {
        if (offset == 0) {
            adapter.setInitialData(fields);
        } else {
            if (offset > 0) {
                adapter.addToCurrentData(fields);
            }
        }

        // A null or empty first page clears the whole list; an empty later page keeps the rows
        // already shown.
        if (offset == 0 && CollectionUtils.isNullOrEmpty(fields)) {
            adapter.clearList(fields);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView, which follows.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Below Android O the screen is held in portrait.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_searchfieldgroup);

        if (getIntent() != null && getIntent().getExtras() != null) {
            fieldDataKey = getIntent().getExtras().getString(FIELD_DATA_KEY);
            fieldEntityId = getIntent().getExtras().getString(FIELD_PARENT_ENTITY_ID);
            // Title falls back to "Field Data" when the extra is missing.
            fieldName = getIntent().getExtras().getString(FIELD_NAME, "Field Data");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(fieldName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        groupSearchView = (GroupSearchView) findViewById(R.id.groupSearch);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.groupRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        groupSearchView.setSubmitButtonEnabled(true);
        // Expanded and not iconified so the search field shows at once; clearFocus leaves it
        // unfocused when the screen opens.
        groupSearchView.onActionViewExpanded();
        groupSearchView.setIconifiedByDefault(false);
        groupSearchView.clearFocus();

        adapter = new GroupAdapter(new ArrayList<String>(), new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

                // The tapped row is tinted and reported only when a callback is set, but the
                // activity closes either way.
                if (groupSelectCallback != null) {
                    v.setBackgroundColor(Color.LTGRAY);
                    groupSelectCallback.onGroupSelected(adapter.getItem(pos));
                }

                finish();
            }
        });

        recyclerView.setAdapter(adapter);

        // onLoadMore receives the adapter's current item count, which becomes the next request
        // offset.
        endlessScrollListener = new EndlessScrollListenerFilter(linearLayoutManager, limit) {
            @Override
            public void onLoadMore(int offset) {
                loadFieldData(offset);
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);

        groupSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s) {
                doSearch(s);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing only stores the text; nothing reloads until submit, though a later scroll
                // load sends the typed text.
                search = s;
                return false;
            }
        });

        groupSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                // Closing the search clears the text and reloads from the first page.
                search = "";
                offset = 0;
                loadFieldData(offset);
                return false;
            }
        });

        loadFieldData(offset);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        offset = 0;
        // Keeps the static field from holding the caller's callback after this screen ends.
        groupSelectCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sizes the window to the display less 100 pixels wide and 200 tall; a 1080 by 1920
        // display gives 980 by 1720.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        getWindow().setLayout(width - 100, height - 200);

    }

    public static void setGroupSelectCallback(GroupSelectCallback fieldSelectCallback) {
        groupSelectCallback = fieldSelectCallback;
    }

    public interface GroupSelectCallback {
        void onGroupSelected(String group);
    }
}
