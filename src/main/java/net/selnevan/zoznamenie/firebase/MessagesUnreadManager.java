package net.selnevan.zoznamenie.firebase;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashSet;
import java.util.Set;

import net.selnevan.zoznamenie.context.DataContext;

/**
 * Follows the signed-in user's unread chats in the Realtime Database while started. They sit
 * beside the "seen" entry that SelnevanFirebaseUtils writes:
 * selnevan/users/&lt;own id&gt;/unread/&lt;sender id&gt; = the newest unread chat message from that
 * member, in the shape of FirebaseChatMessageRepresentation (from, to, text, timestamp,
 * ltimestamp, ring). The entry is removed once the chat is read. Only the keys are used here.
 */
public class MessagesUnreadManager {

    public interface MessagesUnreadListener {
        void onChange();
    }

    private final Context context;
    private final MessagesUnreadListener listener;
    private final Set<String> unreadChatUserIds = new HashSet<>();
    private DatabaseReference unreadReference;
    private ValueEventListener valueEventListener;

    public MessagesUnreadManager(Context context, MessagesUnreadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does nothing while no user id is stored (logged out).
     */
    public void onStart() {
        String userId = DataContext.getUserId(context);
        if (userId == null || valueEventListener != null) {
            return;
        }
        unreadReference = FirebaseDatabase.getInstance().getReference().child("selnevan").child("users").child(userId).child("unread");
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                unreadChatUserIds.clear();
                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        unreadChatUserIds.add(child.getKey());
                    }
                }
                listener.onChange();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // No-op
            }
        };
        unreadReference.addValueEventListener(valueEventListener);
    }

    /**
     * The set is emptied; the next start reads it anew (possibly for another user).
     */
    public void onStop() {
        if (valueEventListener != null) {
            unreadReference.removeEventListener(valueEventListener);
            valueEventListener = null;
        }
        unreadChatUserIds.clear();
    }

    public Set<String> getUnreadChatUserIds() {
        return unreadChatUserIds;
    }
}
