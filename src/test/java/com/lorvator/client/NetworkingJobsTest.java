/*
 * Checks the networking screens for a signed-in user: the contacts and discover lists, a profile
 * whose connect button posts to the backend, the random cards of Meet sending connect and ignore,
 * and the inbox with a written message. Success is read from the requests the backend recorded,
 * each kept as a string such as "POST /api/usermessaging/connect {...}", and from its inbox list.
 */
package com.lorvator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvator.client.functional.networking.connections.UserProfileDetailedFragment;
import com.lorvator.client.functional.networking.messaging.MessageDetailedFragment;
import com.lorvator.client.functional.networking.messaging.WriteMessageFragment;
import com.lorvator.client.host.AppHost;
import com.lorvator.client.host.AppHostTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

public class NetworkingJobsTest extends AppHostTest {

    @Test
    public void contactsAndCandidatesAreListedAndAProfileConnectsAsTheBackendAnswers() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        Fragment contacts = AppHost.openFromDrawer(main, "Contacts");
        ListView contactList = ((ListFragment) contacts).getListView();
        assertTrue(AppHost.runUntil(() -> AppHost.rowWithText(contactList, "Ada Lovelace") >= 0));

        Fragment discover = AppHost.openFromDrawer(main, "Discover");
        ListView candidates = ((ListFragment) discover).getListView();
        // Tapping a candidate opens that person's detailed profile.
        AppHost.tapRow(candidates, "Alan Turing");
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof UserProfileDetailedFragment));
        View profile = AppHost.shown(main).getView();
        assertTrue(AppHost.hasText(profile, "Alan Turing"));
        Button left = profile.findViewById(R.id.un_left_btn);
        Button right = profile.findViewById(R.id.un_right_btn);
        ("connect".contentEquals(left.getText()) ? left : right).performClick();
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.startsWith("POST /api/usermessaging/connect {")
                && r.contains("action=connect"))));
        // Once the backend has answered, neither button offers connect any more.
        assertTrue(AppHost.runUntil(() -> !"connect".contentEquals(left.getText()) && !"connect".contentEquals(right.getText())));
    }

    @Test
    public void randomCardsConnectOneWayIgnoreTheOtherAndShowTheNext() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        View cards = AppHost.openFromDrawer(main, "Meet").getView();
        // The cards come from a randomcandidates request, so the test waits for it before looking
        // at the buttons.
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.startsWith("POST /api/usermessaging/randomcandidates"))));
        // The wait's result is not asserted. It only gives the cards time to load before the top
        // one is taken.
        AppHost.runUntil(() -> cards.findViewById(R.id.connect_btn).isEnabled() && cards.findViewById(R.id.connect_btn).isShown());
        // The top card is kept before connecting, so its removal from the layout can be checked.
        View topCard = cards.findViewById(R.id.first_card);
        cards.findViewById(R.id.connect_btn).performClick();
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.contains("action=connect"))));
        // A choice made while the last one is in flight is dropped, so ignore waits for the card to move on.
        assertTrue(AppHost.runUntil(() -> topCard.getParent() == null));
        cards.findViewById(R.id.ignore_btn).performClick();
        assertTrue(AppHost.runUntil(() -> host.backend.getRequests().stream().anyMatch(r -> r.contains("action=ignore"))));
        // After the ignore moves past the second card, the empty layout is shown.
        assertTrue(AppHost.runUntil(() -> cards.findViewById(R.id.no_items_ll).isShown()));
    }

    @Test
    public void theInboxListsTheMessagesAMessageOpensAndAWrittenOneReachesTheReceiver() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        AppHost.logIn();
        ListView inbox = ((ListFragment) AppHost.openFromDrawer(main, "Inbox")).getListView();
        AppHost.tapRow(inbox, "See you at the stage");
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof MessageDetailedFragment));

        // Opens the writing page directly, with receiver "502" and an empty second argument.
        main.get().selectWriteMessageFragment("502", "");
        assertTrue(AppHost.runUntil(() -> AppHost.shown(main) instanceof WriteMessageFragment && AppHost.shown(main).getView() != null));
        View write = AppHost.shown(main).getView();
        // A send with no text comes first. The backend checks below look only at the typed
        // message.
        write.findViewById(R.id.buttonSend).performClick();
        ((EditText) write.findViewById(R.id.editTextMesssage)).setText("Meet at seven?");
        write.findViewById(R.id.buttonSend).performClick();
        // The backend's inbox list is held by reference, so the wait sees entries added after this
        // line.
        List<Map<String, Object>> inboxes = host.backend.getInbox();
        assertTrue(AppHost.runUntil(() -> "502".equals(inboxes.get(0).get("to"))));
        assertEquals("Meet at seven?", ((Map<?, ?>) inboxes.get(0).get("post")).get("text"));
    }
}
