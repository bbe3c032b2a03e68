/*
 * Shows one conversation with another user, whose id comes from the hosting activity's "id" intent
 * extra. Creation requests the latest part of the conversation, and each response is merged into a
 * list adapter: previews are deduplicated by id, full message bodies are cached and expanded, rows
 * are sorted newest first, and buttons and labels are refreshed. Tapping a row either fetches that
 * message's full body or toggles it between inline and expanded display. Buttons open a compose
 * area, send text, confirm deletion of the whole conversation, or reload with "all". Every network
 * callback returns at once when the fragment has no view or is detached, because responses arrive
 * later.
 */
package net.selnevan.zoznamenie.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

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
import net.selnevan.zoznamenie.network.representation.BasicResponse;
import net.selnevan.zoznamenie.network.representation.ConversationPreview;
import net.selnevan.zoznamenie.network.representation.ConversationResponse;
import net.selnevan.zoznamenie.network.representation.MessageFullResponse;
import net.selnevan.zoznamenie.network.representation.MessageResponse;
import net.selnevan.zoznamenie.network.representation.UserConversationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationFragment extends Fragment {

    /**
     * Replaced by each successful conversation response and may be null; getView reads its sex0 to
     * colour names of received messages, and fetchConversation reads its removed flag and
     * username.
     */
    UserConversationResponse person;
    /**
     * Built in onCreateView; network callbacks and getFirstInboxMessageId go through this field.
     */
    CustomAdapter mAdapter;

    String userId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is enqueued here, before onCreateView builds mAdapter; its callback touches
        // mAdapter only after confirming the fragment has a view.
        userId = getActivity().getIntent().getStringExtra("id");
        fetchConversation("last");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.conversation_fragment, container, false);

        ListView conversationList = view.findViewById(R.id.lvMessages);

        // The list passed in becomes both ArrayAdapter's storage and the adapter's previews field,
        // so writes through previews change what getItem and getCount see.
        mAdapter = new CustomAdapter(getContext(), new ArrayList<ConversationPreview>());
        conversationList.setAdapter(mAdapter);

        view.findViewById(R.id.btn_send_message).setOnClickListener(v -> writeMessage(v));
        view.findViewById(R.id.btn_delete_messages).setOnClickListener(v -> deleteMessages(v));
        view.findViewById(R.id.olderMessagesBtn).setOnClickListener(v -> onOlderMessagesClick(v));
        view.findViewById(R.id.send_message_button).setOnClickListener(v -> doSendMessage(v));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps the rows plus side tables keyed by message id: previewIds holds every id added since
     * the last clear, so no id is appended twice; expandedIds marks rows showing the full message;
     * messages caches fetched full bodies.
     */
    public class CustomAdapter extends ArrayAdapter<ConversationPreview> {

        ArrayList<ConversationPreview> previews;
        Set<String> previewIds;
        Set<String> expandedIds;
        Map<String, MessageFullResponse> messages;

        @Override
        public void clear() {
            super.clear();
            previews.clear();
            previewIds.clear();
            expandedIds.clear();
        }

        public CustomAdapter(Context context, ArrayList<ConversationPreview> previews) {
            super(context, 0, previews);
            this.previews = previews;
            this.previewIds = new HashSet<String>();
            this.expandedIds = new HashSet<String>();
            this.messages = new HashMap<String, MessageFullResponse>();
        }

        public void addExpandedId(String id) {
            expandedIds.add(id);
        }

        /**
         * Keyed by message id, so a later body with the same id replaces the earlier one.
         */
        public void addMessage(MessageFullResponse message) {
            messages.put(message.getId(), message);
        }

        /**
         * Runs in two passes: existing rows whose id appears in the batch are replaced in place by
         * the fresh preview, then ids not seen before are appended. Example: rows A, B plus batch
         * B', C give A, B', C, and previewIds becomes {A, B, C}. If a batch repeats an id, the
         * later copy wins the replacement map, but only the first copy is appended.
         */
        public void addConversations(List<ConversationPreview> previews) {

            Map<String, ConversationPreview> newPreviews = new HashMap<String, ConversationPreview>();
            for(ConversationPreview preview: previews) {
                newPreviews.put(preview.getId(), preview);
            }

            for(int i = 0; i < this.previews.size(); i ++) {
                if(newPreviews.containsKey(this.previews.get(i).getId())) {
                    this.previews.set(i, newPreviews.get(this.previews.get(i).getId()));
                }
            }

            for(ConversationPreview preview: previews) {
                // Only one preview per id is displayed
                if(!previewIds.contains(preview.getId())) {
                    this.previews.add(preview);
                }
                previewIds.add(preview.getId());
            }
        }

        /**
         * Negating compareTo puts the largest date first, so the newest message is at position 0.
         * Dates are seconds, since getView multiplies them by 1000 for millisecond APIs.
         */
        public void sort() {
            Collections.sort(
                previews, 
                (ConversationPreview a, ConversationPreview b) ->  -a.getDate().compareTo(b.getDate())
            );
        }

        /**
         * A position past the end is ignored. Otherwise the row's id is toggled in expandedIds and
         * the list is redrawn through the fragment's mAdapter, so getView picks the matching
         * branch.
         */
        public void switchExpand(int position) {
            if(position >= previews.size()) return;

            String messageId = previews.get(position).getId();
            if(expandedIds.contains(messageId)) {
                expandedIds.remove(messageId);
            } else {
                expandedIds.add(messageId);
            }


            ConversationFragment.this.mAdapter.notifyDataSetChanged();

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A recycled view keeps whatever visibility, typeface and listener its previous row
            // set, so each branch below sets every one of them explicitly.
            ConversationPreview preview = getItem(position);  

            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (view == null) {
                  view = inflater.inflate(R.layout.conversation_item, null);  
            }

                 
            // A null inbox flag counts as sent here, so the name gets the "> " prefix used for
            // outgoing rows.
            if( Boolean.TRUE.equals(preview.isInbox()) ) {
                ((TextView)view.findViewById(R.id.username)).setText(preview.getUsername());  
            } else {
                ((TextView)view.findViewById(R.id.username)).setText("> " + preview.getUsername());   
            }

            ((TextView)view.findViewById(R.id.datetime)).setText(
                DateUtils.getRelativeTimeSpanString(1000 * preview.getDate())
            );  

            // The expanded layout is used when the id is in expandedIds. A position beyond
            // previews also takes this branch.
            if(
                position >= previews.size() || 
                expandedIds.contains(previews.get(position).getId())

            ) {  
              
                view.findViewById(R.id.message_inline).setVisibility(View.GONE);
                view.findViewById(R.id.message_full).setVisibility(View.VISIBLE);
                view.findViewById(R.id.message_inbox_outbox).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.message_inbox_outbox))
                    .setText( preview.isInbox()? getResources().getString(R.string.received_message): getResources().getString(R.string.sent_message)  );  
                
                TextView fullUsernameElement = ((TextView)view.findViewById(R.id.full_username));

                // Own sex and username come from stored local data; the other user's details come
                // from person.
                Long sex = DataContext.getSex0(getContext());
                String selfUsername = DataContext.getUsername(getContext());

                String fullUsername = preview.isInbox()? preview.getUsername(): selfUsername;
                fullUsernameElement.setText(fullUsername);

                // && binds tighter than ||, so this reads as (received and the other user's sex0
                // is 1) or (sent and own sex is 1). Example: a sent message with own sex 2 falls
                // to colorGender2 whatever person holds.
                if(preview.isInbox() && person != null && person.getSex0() == 1 || !preview.isInbox() && sex == 1) {
                    fullUsernameElement.setTextColor(getResources().getColor(R.color.colorGender1));
                } else {
                    fullUsernameElement.setTextColor(getResources().getColor(R.color.colorGender2));
                }

                ((TextView)view.findViewById(R.id.exact_datetime)).setText(     
                    Utils.getDateCurrentTimeZone(1000 * preview.getDate())
                );   

                // A cached full body takes priority over the preview text, which may be shorter.
                String messageContent;
                if(messages.containsKey(preview.getId())) {

                    messageContent = messages.get(preview.getId()).getContent();

                } else {
                    messageContent = preview.getContent();
                }


                // Type 1 is a flower message: its text is replaced by a localized line naming the
                // sender (the other user for received, the current user for sent), shown in
                // italics with an icon. The else branch resets both because of view recycling.
                if( Integer.valueOf(1).equals(preview.getType()) ) {
                    String username = preview.isInbox() ? preview.getUsername(): DataContext.getUsername(getContext());
                    messageContent = getResources().getString(R.string.message_flower_recived, username);
                    ((TextView)view.findViewById(R.id.text_message_full)).setTypeface(null, Typeface.ITALIC);
                    view.findViewById(R.id.flower_icon).setVisibility(View.VISIBLE);
                } else {
                    ((TextView)view.findViewById(R.id.text_message_full)).setTypeface(null, Typeface.NORMAL);
                    view.findViewById(R.id.flower_icon).setVisibility(View.GONE); 
                }

                ((TextView)view.findViewById(R.id.text_message_full)).setText(messageContent);  
                
            } else {
                view.findViewById(R.id.message_inline).setVisibility(View.VISIBLE);
                view.findViewById(R.id.message_full).setVisibility(View.GONE);
                view.findViewById(R.id.message_inbox_outbox).setVisibility(View.GONE);

                // Only an explicit false counts as unread; a null read flag is treated as read.
                boolean isNewMessage = preview.getRead() != null && preview.getRead().equals(false);
                boolean isFlower = Integer.valueOf(1).equals(preview.getType());

                // The envelope appears only on unread sent messages. The flower icon appears on
                // flower messages except unread received ones. Example: a received, unread flower
                // shows neither icon.
                view.findViewById(R.id.message_envelope_icon).setVisibility(isNewMessage && !preview.isInbox() ? View.VISIBLE: View.GONE);
                view.findViewById(R.id.message_flower_icon).setVisibility(isFlower && (!isNewMessage || !preview.isInbox()) ? View.VISIBLE: View.GONE);

                if( Integer.valueOf(1).equals(preview.getType()) ) {
                    String username = preview.isInbox() ?preview.getUsername(): DataContext.getUsername(getContext());
                    ((TextView)view.findViewById(R.id.text_inline)).setText( 
                        getResources().getString(R.string.message_flower_recived, username)
                    );
                } else {
                    ((TextView)view.findViewById(R.id.text_inline)).setText( preview.getContent() );
                }
            }
            

            //assign onclicklistener to subviews
            View.OnClickListener messageClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id is looked up at click time, and the position is the one this view was
                    // last bound to. An uncached message is fetched, and fetchMessage expands it
                    // when the body arrives. A cached one is toggled locally with no request.
                    String messageId = getItem(position).getId();
                    if(!messages.containsKey(messageId)) {
                        fetchMessage(messageId);
                    } else {
                        switchExpand(position);
                    }

                }
            };

            // Set on every bind, replacing the listener left by the row this view showed before.
            view.findViewById(R.id.message_row).setOnClickListener(messageClick);

            return view;
        }

        /**
         * Returns the backing list itself, so callers read the live row count; sizes read here
         * drive the older-messages count and divider visibility.
         */
        public ArrayList<ConversationPreview> getItems() {
            return previews;
        }
    }

    private void displayAlertDeleteMessage(){
        // Both dialog buttons share this listener, and the which check limits deletion to the
        // positive button; the negative button just dismisses.
        DialogInterface.OnClickListener onYesClick = (DialogInterface dialog, int which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                doDeleteMessages();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.dialog_title_delete))
                .setMessage(getResources().getString(R.string.dialog_query_delete))
                .setPositiveButton(getResources().getString(R.string.yes), onYesClick)
                .setNegativeButton(getResources().getString(R.string.no), onYesClick);

        builder.show();
    }

    /**
     * Hides the compose area and keyboard, then empties the adapter and reloads the latest
     * messages so the sent message appears in freshly sorted rows. Without the view guard a late
     * response would dereference a null view.
     */
    public void onMessageSent() {
        if (getView() != null && isAdded()) {
            getView().findViewById(R.id.button_group).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.message_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.label_message_sent).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.send_message_text).clearFocus();

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().findViewById(R.id.send_message_text).getWindowToken(), 0);

            mAdapter.clear();
            fetchConversation("last");
        }
    }

    /**
     * limit is "last" from onCreate and onMessageSent, and "all" from the older-messages button.
     * Results are merged into existing rows, never substituted wholesale, unless clear was called
     * first.
     */
    public void fetchConversation(String limit) {
        Call<ConversationResponse> call = NetworkUtils.getApiService(getContext()).getConversation(userId, limit);
        call.enqueue(new Callback<ConversationResponse>() {
            @Override
            public void onResponse(Call<ConversationResponse> call, Response<ConversationResponse> response) {
                if (getView() == null || !isAdded()) return;

                if (response.isSuccessful()) {

                    getView().findViewById(R.id.main_progress_bar).setVisibility(View.GONE);

                    // Stored before the rows are redrawn, so getView colours received names with
                    // this response's person.
                    person = response.body().getPerson();

                    // Looks at the first preview in server order, before merging or sorting. When
                    // it is received the button offers a reply, otherwise a new message, including
                    // when the list is empty.
                    if(response.body().getPreviews().size() > 0 && response.body().getPreviews().get(0).isInbox()) {
                        ((Button)getView().findViewById(R.id.btn_send_message)).setText( getResources().getString(R.string.label_reply) );
                    } else {
                        ((Button)getView().findViewById(R.id.btn_send_message)).setText( getResources().getString(R.string.label_write) );
                    }

                    mAdapter.addConversations(response.body().getPreviews());

                    // Messages delivered with full bodies are cached and then marked expanded, so
                    // they open already showing their content.
                    for(MessageFullResponse message : response.body().getMessages()){
                        mAdapter.addMessage(message);
                    }

                    for(MessageFullResponse message : response.body().getMessages()){
                        mAdapter.addExpandedId(message.getId());
                    }

                    // Sorting must come before the notify, otherwise new rows would be drawn in
                    // arrival order.
                    mAdapter.sort();
                    mAdapter.notifyDataSetChanged();

                    updateViewsAfterResponse();

                    // With no person in the response, the deleted-user state, compose label and
                    // older-messages button are left as they were.
                    if(person == null) return;

                    // A removed user shows a notice and loses the reply buttons and compose area.
                    if(Boolean.TRUE.equals(person.getRemoved())) {
                        getView().findViewById(R.id.label_user_deleted).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.button_group).setVisibility(View.GONE);
                        getView().findViewById(R.id.message_layout).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.label_user_deleted).setVisibility(View.GONE);
                    }

                    ((TextView)getView().findViewById(R.id.write_message_label))
                        .setText( getResources().getString(R.string.write_message_label, person.getUsername() ));

                    // The button shows how many messages the list lacks. Example: messages_count
                    // 25 with 10 rows shows it with 15; after an "all" reload that brings all 25
                    // rows it is hidden.
                    Integer messageCount = response.body().getMessages_count();
                    if( messageCount != null && messageCount > mAdapter.getItems().size()){
                        getView().findViewById(R.id.olderMessagesBtn).setVisibility(View.VISIBLE);
                        ((Button)getView().findViewById(R.id.olderMessagesBtn))
                            .setText(
                                getResources().getString(
                                    R.string.message_older_messages, 
                                    messageCount - mAdapter.getItems().size()
                                )
                            );
                    } else {
                        getView().findViewById(R.id.olderMessagesBtn).setVisibility(View.GONE);
                    }

                } else {
                    ((TextView) getView().findViewById(R.id.error_message)).setText(getResources().getText(R.string.message_network_failed_exception));
                    getView().findViewById(R.id.error_message).setVisibility(View.VISIBLE);
                    Toast
                        .makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG)
                        .show();
                    getView().findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ConversationResponse> call, Throwable error) {
                if (getView() == null || !isAdded()) return;

                ((TextView) getView().findViewById(R.id.error_message)).setText(getResources().getText(R.string.message_network_failed_exception));
                getView().findViewById(R.id.error_message).setVisibility(View.VISIBLE);

                Toast
                    .makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG)
                    .show();

                getView().findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
            }
        });
    }

    private void updateViewsAfterResponse() {
        // The delete button and both dividers appear only when at least one row exists.
        getView().findViewById(R.id.btn_delete_messages).setVisibility(
            mAdapter.getItems().size() > 0? View.VISIBLE: View.GONE
        );
        getView().findViewById(R.id.list_divider_before).setVisibility(
            mAdapter.getItems().size() > 0? View.VISIBLE: View.GONE
        );
        getView().findViewById(R.id.list_divider_after).setVisibility(
            mAdapter.getItems().size() > 0? View.VISIBLE: View.GONE
        );
    }

    public void fetchMessage(String messageId) {
        String format = "json";

        // The body is requested in "json" format; the reply carries one message object.
        Call<MessageResponse> call = NetworkUtils.getApiService(getContext()).getMessage(messageId, format);
        call.enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (getView() == null || !isAdded()) return;

                if (response.isSuccessful()) {

                    getView().findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                    // The body is cached and its id expanded, so the tapped row opens once the
                    // data arrives. Later taps on it only toggle, because the cache now holds the
                    // id.
                    mAdapter.addMessage(response.body().getMessage());

                    mAdapter.addExpandedId(response.body().getMessage().getId());
                    mAdapter.sort();
                    mAdapter.notifyDataSetChanged();

                } else {
                    ((TextView) getView().findViewById(R.id.error_message)).setText(getResources().getText(R.string.message_network_failed_exception));
                    getView().findViewById(R.id.error_message).setVisibility(View.VISIBLE);
                    Toast
                        .makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG)
                        .show();

                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable error) {
                if (getView() == null || !isAdded()) return;

                ((TextView) getView().findViewById(R.id.error_message)).setText(getResources().getText(R.string.message_network_failed_exception));
                getView().findViewById(R.id.error_message).setVisibility(View.VISIBLE);

                Toast
                    .makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG)
                    .show();

                getView().findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
            }
        });
    }

    public void writeMessage(View v) {
        // Swaps the button group for the compose area and hides any earlier "sent" label.
        getView().findViewById(R.id.button_group).setVisibility(View.GONE);
        getView().findViewById(R.id.message_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.label_message_sent).setVisibility(View.GONE);
    }

    public void doDeleteMessages() {
        // The buttons are hidden and a spinner shown while the request runs, preventing a second
        // tap.
        getView().findViewById(R.id.button_group).setVisibility(View.GONE);
        getView().findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);

        // Deletes by userId, so the request targets the whole conversation with this user, not
        // single messages.
        Call<BasicResponse> call = NetworkUtils.getApiService(getContext()).deleteMessage(userId, "json");
        call.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                if (getView() == null || !isAdded()) return;

                if (response.isSuccessful()) {
                    // On success the hosting activity is closed, since nothing remains to show.
                    getActivity().finish();
                } else {
                    // On an unsuccessful reply the buttons come back so the user can retry.
                    getView().findViewById(R.id.button_group).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                    Toast
                        .makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG)
                        .show();                    
                }
            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable error) {
                if (getView() == null || !isAdded()) return;
                
                getView().findViewById(R.id.button_group).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
                Toast
                    .makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG)
                    .show();
            }
        });
    }

    /**
     * Walks rows in current adapter order, newest first after a sort, and returns the first
     * received message's id, or null when none is received or the list is empty.
     */
    public String getFirstInboxMessageId() {
        for(ConversationPreview preview: mAdapter.getItems()) {
            if(preview.isInbox()) {
                return preview.getId();
            }
        }

        return null;
    }

    public void deleteMessages(View v) {
        displayAlertDeleteMessage();
    }

    public void onOlderMessagesClick(View v) {
        // Reloads with "all"; addConversations updates rows already shown and appends only ids not
        // seen before.
        fetchConversation("all");
    }

    public void doSendMessage(View v) {

         // The spinner shows and the send button hides while the request runs, so the same text
         // cannot be sent twice.
         getView().findViewById(R.id.send_message_progress).setVisibility(View.VISIBLE);

        disableSendMessageButton();
        
        // Arguments are the recipient id, an empty string, the typed text and the response format,
        // in that order.
        Call<BasicResponse> call = NetworkUtils.getApiService(getContext()).sendMessage(
            userId, 
            "", 
            ((TextView)getView().findViewById(R.id.send_message_text)).getText().toString(), 
            "json"
        );

        call.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                if (getView() == null || !isAdded()) return;

                if (response.isSuccessful()) {

                    // A successful HTTP reply can still carry an error field; its text is shown as
                    // given and the compose area stays open.
                    if(response.body().getError() != null) {

                        Toast.makeText(getContext(), response.body().getError(), Toast.LENGTH_LONG).show();

                    } else {

                        onMessageSent();
                    }

                } else {
                    Toast
                        .makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG)
                        .show();
                }
                // After any reply, successful or not, the spinner hides, the button returns and
                // the input is emptied. The failure path below keeps the typed text.
                getView().findViewById(R.id.send_message_progress).setVisibility(View.GONE);
                
                enableSendMessageButton();
                ((TextView)getView().findViewById(R.id.send_message_text)).setText("");

            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable error) {
                if (getView() == null || !isAdded()) return;

                getView().findViewById(R.id.send_message_progress).setVisibility(View.GONE);
                Toast
                    .makeText(getContext(), getResources().getText(R.string.message_network_failed_exception), Toast.LENGTH_LONG)
                    .show();
                enableSendMessageButton();
            }
        });

    }

    /**
     * Sending is blocked by hiding the button, not by disabling it.
     */
    private void disableSendMessageButton() {
        getView().findViewById(R.id.send_message_button).setVisibility(View.GONE);
    }

    private void enableSendMessageButton() {
        getView().findViewById(R.id.send_message_button).setVisibility(View.VISIBLE);
    }
}
