/*
 * Shows a paged, searchable list of users in a window slightly smaller than the screen, and
 * reports the tapped user to a static callback before closing. onCreate wires the search view, the
 * recycler with an endless-scroll listener and the clear button, then loads the first page. Every
 * load goes through loadUsers, which sends limit, offset, search text and filtered ids to
 * UserPresenter and hands the result to setUsersList. The offset field is shared state:
 * setUsersList reads it to choose between replacing and appending rows, so loadUsers stores it
 * before each request. The callback is static; without it, a row tap only closes the screen.
 */
package com.drarovo.activities.users;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.drarovo.R;
import com.drarovo.lists.adapters.EndlessScrollListenerUser;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.UserPresenter;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class UsersActivity extends AppCompatActivity {

    /**
     * Built by createAdapter, which subclasses can override to supply a different adapter.
     */
    protected UsersAdapter adapter;

    /**
     * Page size, given both to every request and to the scroll listener.
     */
    private final int limit = 20;
    /**
     * Offset of the page last requested; 0 means the first page, which replaces the list instead
     * of extending it.
     */
    private int offset = 0;
    /**
     * Updated on every keystroke by onQueryTextChange, so a scroll-triggered page load uses
     * whatever text is typed, even if it was never submitted.
     */
    private String search = "";
    private EndlessScrollListenerUser endlessScrollListenerUser;

    private UsersSearchView sv;
    /**
     * Held statically, so it outlives any one instance; onDestroy sets it to null, so it has to be
     * set again before each launch.
     */
    protected static UserSelectCallback userSelectCallback;

    /**
     * Intent extra key for a string list of ids, passed unchanged to the presenter on every load.
     */
    public static final String FILTERED_LIST = "FILTERED_LIST";
    private List<String> filteredListIds;

    /**
     * Stores the query, drops focus from the search view and restarts paging at offset 0, so the
     * result replaces the list; a null query only updates the field and focus.
     */
    private void doSearch(String search) {
        this.search = search;
        sv.clearFocus();
        if (search != null) {
            offset = 0;
            loadUsers(offset);
        }
    }

    /**
     * Sets the offset before the request because setUsersList, run in the callback, reads
     * this.offset rather than the argument. A null or empty result becomes an empty list, so the
     * adapter and scroll listener never receive null.
     */
    private void loadUsers(int offset) {
        this.offset = offset;
        UserPresenter.callGetUsersNewWS(this, limit, offset, search, filteredListIds, new CommonPresenter.OnLoadUsersCallback() {
            @Override
            public void onUsersLoadedDone(List<User> users) {
                if (CollectionUtils.isNullOrEmpty(users)) {
                    users = new ArrayList<>();
                }

                setUsersList(users);
                endlessScrollListenerUser.setCurrentCallUserList(users);
            }
        });
    }

    public static void setUserSelectCallback(UserSelectCallback userSelectCallback){
        UsersActivity.userSelectCallback = userSelectCallback;
    }

    protected int getLayoutId() { return R.layout.activity_users; }

    protected String getToolbarTitle(){ return "Users"; }

    /**
     * Starts with an empty list; a click maps its position to a user through the adapter and goes
     * to onUserSelected.
     */
    protected UsersAdapter createAdapter() {
        return new UsersAdapter(new ArrayList<>(), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean longClick) {
                UsersActivity.this.onUserSelected(view, adapter.getItem(position), longClick);
            }
        });
    }

    /**
     * Sizes the window to the display minus 100 px in width and 200 px in height, e.g. a 1080x1920
     * display gives 980x1720. Called from onStart, so it is reapplied each time the screen comes
     * to the foreground.
     */
    protected void initScreen(){
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        int width = size.x - 100;
        int height = size.y - 200;
        this.getWindow().setLayout(width, height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView; Android throws if it is called after
        // content is set.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Orientation is locked to portrait only on releases before O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Disable Screen rotation
        }

        setContentView(getLayoutId());

        // filteredListIds stays null when there is no intent or no extra, and is passed to the
        // presenter as is.
        if (getIntent() != null) {
            filteredListIds = this.getIntent().getStringArrayListExtra(FILTERED_LIST);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getToolbarTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sv = (UsersSearchView) findViewById(R.id.usersSearch);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.usersRecycler);

        AppCompatButton clearButton = (AppCompatButton) findViewById(R.id.btn_clear);
        // The cast makes the varargs parameter itself null instead of an array holding one null
        // user; the screen closes whether or not a callback is set.
        clearButton.setOnClickListener(v -> {
            if (userSelectCallback != null) {
                userSelectCallback.onUsersSelected((User[])null);
            }
            finish();
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        sv.setSubmitButtonEnabled(true);
        // Expanding the view and turning off iconify-by-default show the search field open;
        // clearFocus afterwards keeps it from holding focus at start.
        sv.onActionViewExpanded();
        sv.setIconifiedByDefault(false);
        sv.clearFocus();

        this.adapter = createAdapter();
        recyclerView.setAdapter(this.adapter);

        // The listener decides when to load more and with which offset; the activity only forwards
        // that offset to loadUsers.
        this.endlessScrollListenerUser = new EndlessScrollListenerUser(layoutManager, limit) {
            @Override
            public void onLoadMore(int offset) {
                UsersActivity.this.loadUsers(offset);
            }
        };

        recyclerView.addOnScrollListener(this.endlessScrollListenerUser);

        // Submitting starts a new search; typing only records the text. Returning false leaves
        // SearchView's default handling in place.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                doSearch(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search = newText;
                return false;
            }
        });

        // Closing the search resets text and offset and reloads the first page without a query;
        // returning false lets SearchView also do its default clear and collapse.
        sv.setOnCloseListener(() -> {
            search = "";
            offset = 0;
            loadUsers(offset);
            return false;
        });

        // Moving focus to the root view keeps the search field from taking focus when the screen
        // opens.
        View dummy_view = findViewById(R.id.root_view);
        if (dummy_view != null){
            dummy_view.requestFocus();
        }

        // First load, at offset 0, so it replaces the empty initial list.
        loadUsers(offset);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static callback keeps a closed screen's listener from receiving later
        // selections.
        offset = 0;
        userSelectCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initScreen();
    }

    /**
     * The row is highlighted and the user reported only when a callback is set; the screen
     * finishes either way, and longClick is ignored.
     */
    protected void onUserSelected(View view, User user, boolean longClick) {
        if (userSelectCallback != null){
            view.setBackgroundColor(Color.LTGRAY);
            userSelectCallback.onUsersSelected(user);
        }
        finish();
    }

    /**
     * Offset 0 replaces the data, a positive offset appends and a negative one changes nothing. An
     * empty first page then also clears the list, e.g. a search with no matches leaves no rows.
     */
    protected void setUsersList(List<User> users) {
        if (this.offset == 0) {
            this.adapter.setInitialData(users);
        } else if (this.offset > 0) {
           this.adapter.addToCurrentData(users);
        }

        if (this.offset == 0 && CollectionUtils.isNullOrEmpty(users)) {
            this.adapter.clearList();
        }
    }

    /**
     * onUsersSelected receives a null array from the clear button or a single user from a row tap.
     */
    public interface UserSelectCallback {
        void onUsersSelected(User ... user);
        void onUsersRemoved(User... user);
    }
}
