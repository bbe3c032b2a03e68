/*
 * Shows a paged list of conversation previews, requesting pages of 20 from the API and merging
 * each page into an adapter that holds one row per user id. onResume empties the adapter, resets
 * the paging state and fetches from offset 0. When scrolling stops at the bottom it asks for the
 * next page at the current item count, and at the top it refetches offset 0. The loading flag and
 * conversations_count are shared between the scroll listener and the Retrofit callbacks, so
 * requests do not overlap or run past the server's total. Tapping a row opens the user's tabs to
 * read the message.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.Utils;
import net.selnevan.zoznamenie.network.representation.ConversationPreview;
import net.selnevan.zoznamenie.network.representation.ConversationsListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationListActivity extends BaseActivity {

    /**
     * Total reported by the last successful response; null before that and after onResume, and
     * while null doGetMessageList does not cap the offset.
     */
    Integer conversations_count;
    ConversationListAdapter mAdapter;
    /**
     * Set just before a request is enqueued and cleared in both callbacks, so at most one list
     * request runs at a time.
     */
    boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.conversation_list_activity);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        ListView lvMessages = (ListView) findViewById(R.id.lvMessages);
        lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                // Rows whose preview has a null id ignore clicks; the intent carries the user id,
                // not the conversation id.
                if (mAdapter.getItems().get(position).getId() != null) {
                    Intent intent = new Intent(getApplicationContext(), UserTabsActivity.class);
                    intent.putExtra("id", mAdapter.getItems().get(position).getUser_id());
                    intent.putExtra("purpose", "read_message");
                    startActivity(intent);
                }
            }
        });
        lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Load more once scrolling stops at the bottom, refresh at the top
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Example: with 40 rows, a last visible position of 39 is at least 39, so
                        // the next page is requested from offset 40. With an empty list the bound
                        // is -1, so any position passes and a fetch from 0 is attempted.
                        if (view.getLastVisiblePosition() >= mAdapter.getItems().size() - 1)
                            doGetMessageList(mAdapter.getItems().size());
                        else if (view.getFirstVisiblePosition() == 0)
                            doGetMessageList(0);
                        break;
                    default:
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // The adapter keeps the same ArrayList it hands to ArrayAdapter, so getItems and the
        // ListView see one list.
        mAdapter = new ConversationListAdapter(this, new ArrayList<>());
        lvMessages.setAdapter(mAdapter);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt on every return to the foreground; loading is reset so this fetch
        // from 0 proceeds even if an earlier request's callback has not run yet.
        mAdapter.clear();

        conversations_count = null;
        loading = false;

        doGetMessageList(0);
    }

    private void addMessages(List<ConversationPreview> conversations) {
        if (conversations == null)
            return;


        ConversationListActivity.this.mAdapter.addConversations(conversations);
        ConversationListActivity.this.mAdapter.sort();
        ConversationListActivity.this.mAdapter.notifyDataSetChanged();
    }

    public void doGetMessageList(int start) {

        if (loading)
            return;

        // Example: with a total of 45, start 60 returns without a request while start 40 goes
        // ahead.
        if (conversations_count != null && start >= conversations_count)
            return;


        loading = true;
        // Shown here and hidden in both callbacks, whatever the outcome.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        Call<ConversationsListResponse> call = NetworkUtils
                .getApiService(getApplicationContext())
                .getConverstions(start, 20, "json");
        call.enqueue(new Callback<ConversationsListResponse>() {
            @Override
            public void onResponse(Call<ConversationsListResponse> call, Response<ConversationsListResponse> response) {
                loading = false;
                if (response.isSuccessful()) {

                    // The summary label is updated only when both counts are present; otherwise it
                    // keeps its previous text.
                    if (response.body().getInbox_unread_count() != null &&
                        response.body().getConversations_count() != null) {
                        ((TextView) findViewById(R.id.label_messages_summary))
                                .setText(getApplicationContext().getString(
                                    R.string.label_messages_summary,
                                    response.body().getConversations_count(),
                                    response.body().getInbox_unread_count()));
                    }
                    // Assigned even when null, which lifts the offset cap for later requests.
                    conversations_count = response.body().getConversations_count();
                    if (response.body().getConversations() != null)
                        addMessages(response.body().getConversations());

                    // The empty-state view appears only when the server reports exactly zero
                    // conversations.
                    findViewById(R.id.no_messages).setVisibility(
                        conversations_count != null && conversations_count == 0 ? View.VISIBLE : View.GONE);
                    
                } else {
                    // On an unsuccessful response the count and the rows stay as they were; only
                    // the toast is shown.
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                }
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ConversationsListResponse> call, Throwable e) {
                loading = false;
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG).show();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }


    /**
     * Tracks the user ids already shown, so a page that repeats a user replaces that user's row
     * instead of adding a second one.
     */
    public class ConversationListAdapter extends ArrayAdapter<ConversationPreview> {

        Set<String> userIds;
        ArrayList<ConversationPreview> previews;

        /**
         * userIds must be emptied with the rows; otherwise a user id left from before would stop
         * that user's row from being added back after onResume.
         */
        @Override
        public void clear() {
            super.clear();
            this.previews.clear();
            this.userIds.clear();
        }

        public ConversationListAdapter(Context context, ArrayList<ConversationPreview> conversations) {
            super(context, 0, conversations);
            previews = conversations;
            userIds = new HashSet<>();
        }

        /**
         * First maps the page by user id, where a later entry for the same id wins. Next it
         * replaces existing rows in place, then appends entries whose id has not been seen.
         * Example: rows [A, B] with page [B', C] become [A, B', C]. Appending goes straight to the
         * list, so the caller must notify the adapter, as addMessages does.
         */
        public void addConversations(List<ConversationPreview> conversations) {

            Map<String, ConversationPreview> conversationsMap = new HashMap<>();
            for (ConversationPreview conversationPreview: conversations) {
                conversationsMap.put(conversationPreview.getUser_id(), conversationPreview);
            }
            for (int i = 0; i < previews.size(); i++) {
                if (conversationsMap.containsKey(previews.get(i).getUser_id()))
                    previews.set(i, conversationsMap.get(previews.get(i).getUser_id()));
            }
            for (ConversationPreview preview : conversations) {
                if (!userIds.contains(preview.getUser_id()))
                    previews.add(preview);
                userIds.add(preview.getUser_id());
            }
        }

        public void sort() {
            // Negating the comparison orders newest first.
            Collections.sort(previews, (o1, o2) -> -o1.getDate().compareTo(o2.getDate()));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ConversationPreview item = getItem(position);
            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (convertView == null) {
                // Inflated only when there is no recycled view; every field below is set on each
                // call, so a recycled view keeps nothing from its previous row.
                convertView = inflater.inflate(R.layout.conversation_list_item, null);
            }
            TextView tvName = convertView.findViewById(R.id.username);
            tvName.setText(item.getUsername());

            if (Boolean.TRUE.equals(item.isInbox())) {
                convertView.findViewById(R.id.pre_username).setVisibility(View.GONE);
            } else
                convertView.findViewById(R.id.pre_username).setVisibility(View.VISIBLE);

            ((TextView) convertView.findViewById(R.id.datetime)).setText(DateUtils.getRelativeTimeSpanString(item.getDate() * 1000));
            ((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(item.getCount()));

            // Only an explicit false counts as unread; a null read flag is treated as read.
            boolean unread = item.getRead() != null && item.getRead().equals(false);
            // Bold text, black text and black count apply only to unread received messages; all
            // other rows use the default face and gray colours.
            Typeface typeface = unread && item.isInbox() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            ((TextView) convertView.findViewById(R.id.text)).setTypeface(typeface);
            ((TextView) convertView.findViewById(R.id.datetime)).setTypeface(typeface);
            tvName.setTypeface(typeface);

            int textColorResId = (unread && item.isInbox()) ? R.color.colorBlack : R.color.colorGrayDarker;
            int iconColorResId = (unread && item.isInbox()) ? R.color.colorBlack : R.color.colorGray;

            ((TextView) convertView.findViewById(R.id.text)).setTextColor(
                    ContextCompat.getColor(getContext(), textColorResId));
            ((TextView) convertView.findViewById(R.id.datetime)).setTextColor(
                    ContextCompat.getColor(getContext(), textColorResId));
            ((TextView) convertView.findViewById(R.id.count)).setTextColor(
                    ContextCompat.getColor(getContext(), iconColorResId));

            // The count badge appears only when a conversation holds more than one message.
            if (item.getCount() != null && item.getCount() > 1)
                convertView.findViewById(R.id.count).setVisibility(View.VISIBLE);
            else
                convertView.findViewById(R.id.count).setVisibility(View.GONE);

            // The colour comes from a value in DataContext rather than from the item, so every
            // row's name gets the same colour.
            Utils.setGenderColor(DataContext.getSex1(getContext()), tvName, getContext());

            // Message type 1 is a flower
            boolean isFlower = Integer.valueOf(1).equals(item.getType());

            // Icon cases: an unread received non-flower shows the unread envelope; an unread
            // received flower shows the unread flower. An unread sent message shows the plain
            // envelope, and a sent flower in that state also shows the plain flower. A read flower
            // shows the plain flower, and a read non-flower shows no icon.
            convertView.findViewById(R.id.message_envelope_icon_unread).setVisibility(!isFlower && unread && item.isInbox() ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.message_envelope_icon).setVisibility(unread && !item.isInbox() ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.message_flower_icon_unread).setVisibility(isFlower && unread && item.isInbox() ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.message_flower_icon).setVisibility(isFlower && (!unread || !item.isInbox()) ? View.VISIBLE : View.GONE);

            // Flower rows show a fixed text naming the other user for received flowers and the
            // current user for sent ones, instead of the message content.
            if (Integer.valueOf(1).equals(item.getType())) {
                String username = item.isInbox()
                    ? item.getUsername()
                    : DataContext.getUsername(getContext());
                ((TextView) convertView.findViewById(R.id.text))
                    .setText(ConversationListActivity.this.getResources().getString(
                                    R.string.message_flower_recived,
                                    username));
            } else
                ((TextView) convertView.findViewById(R.id.text)).setText(item.getContent());

            return convertView;
        }

        /**
         * Returns the live backing list, not a copy; the listeners index it by the ListView
         * position.
         */
        public ArrayList<ConversationPreview> getItems() {
            return previews;
        }
    }

}
