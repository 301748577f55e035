/*
 * Tests the My Contacts screen under Robolectric, on an event opened by StartApp, with the user
 * session cleared before each test. It covers the letter-grouped list signed out and signed in,
 * contact requests answered with Accept or Ignore and recorded by ServerStandIn, and exporting
 * chosen contacts to a device account through the contacts provider. Screens are read as the
 * joined texts of their views, and waitFor polls until the expected text appears.
 */
package com.pelnenix.bearing.client.eventguide.contacts;

import static com.pelnenix.StartApp.signIn;
import static com.pelnenix.Views.await;
import static com.pelnenix.Views.find;
import static com.pelnenix.Views.idle;
import static com.pelnenix.Views.texts;
import static com.pelnenix.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.pelnenix.StartApp;
import com.pelnenix.Views;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.contacts.view.activity.MyContactsActivity;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** My Contacts (nx://contacts): the lists, answering contact requests and the export to a device account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContactsTest {

    private Application app;

    @Before
    public void openEvent() throws Exception {
        app = StartApp.openEvent();
        // Clearing the session makes every test start signed out; tests that need a user call
        // signIn themselves.
        User.clearUserSession();
    }

    private Activity myContacts() {
        // The intent is built by IntentBuilder from the screen's URL, the same route the app uses
        // to open it.
        Intent intent = new IntentBuilder().buildBaseActivityIntentFromNxUrl(app, "nx://contacts");
        return Robolectric.buildActivity(MyContactsActivity.class, intent).setup().get();
    }

    private static void tap(Activity activity, String text) {
        // Climbs from the view showing the text to the nearest ancestor that has a click listener,
        // since the text view itself is often not the clickable one; if the text or such an
        // ancestor is missing, an exception fails the test.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    @Test
    public void myContactsListsContactsByLetterAndOpensTheirPage() throws Exception {
        // Signed out, each entry shows a letter heading and then the name, title and company, and
        // the signed-in user's contacts are not listed.
        String screen = waitFor(myContacts(), "Robin Weiss");
        assertTrue(screen, screen.contains("R\nRobin Weiss\nBuyer\nNordhafen GmbH\n"));
        assertFalse(screen.contains("Sam Rivera"));

        signIn();
        // A new screen is built after signing in; the request count is awaited on its own because
        // it can arrive after the contacts.
        Activity contacts = myContacts();
        waitFor(contacts, "Sam Rivera");
        screen = waitFor(contacts, "Contact requests\n1\n");
        assertTrue(screen, screen.contains("My Contacts\nExport\nContact requests\n1\nK\nKim Tanaka, PhD\nResearcher\nElbe Analytics\nRequested\n"
                + "S\nSam Rivera\nMobile Developer\nQuay Apps\n"));
        assertFalse(screen.contains("Robin Weiss"));
        tap(contacts, "Sam Rivera");
        // Tapping a contact starts its detail screen, addressed by the contacts table and the
        // contact's oid.
        assertEquals("nx://detail/?tableName=contacts&oid=con-sam", shadowOf(contacts).getNextStartedActivity().getDataString());

        // Signed out again: contact requests are a signed-in user's only.
        boolean[] out = {false};
        // logOut finishes asynchronously; the callback sets the array flag that await polls.
        AuthenticationHelper.logOut((FragmentActivity) contacts, () -> out[0] = true);
        await(() -> out[0]);
        screen = waitFor(myContacts(), "Robin Weiss");
        assertFalse(screen, screen.contains("Contact requests"));
    }

    /** My Contacts signed in, on its contact requests screen. */
    private Activity contactRequests() throws Exception {
        signIn();
        Activity contacts = myContacts();
        waitFor(contacts, "Contact requests");
        tap(contacts, "Contact requests");
        String screen = waitFor(contacts, "Lee Park");
        assertTrue(screen, screen.contains("Contact Requests\nL\nLee Park\nCTO\nHarbour Software\nAccept\nIgnore\n"));
        return contacts;
    }

    @Test
    public void aRequestAcceptedIsSentAndMovesToTheContacts() throws Exception {
        Activity contacts = contactRequests();
        tap(contacts, "Accept");
        String screen = waitFor(contacts, "No requests");
        assertFalse(screen, screen.contains("Lee Park"));
        // The server records the answer per event and contact, which shows the request was sent.
        assertEquals("accept", ServerStandIn.contactAnswer("riverside-dev-2026", "con-lee"));
        contacts.onBackPressed();
        // Kept as a Callable so the same condition is first polled and then asserted, with the
        // screen text as the message.
        Callable<Boolean> leeListed = () -> texts(contacts).contains("L\nLee Park\n") && !texts(contacts).contains("Contact requests");
        Views.waitFor(leeListed);
        assertTrue(texts(contacts), leeListed.call());
    }

    @Test
    public void anIgnoredRequestIsDropped() throws Exception {
        Activity contacts = contactRequests();
        tap(contacts, "Ignore");
        String screen = waitFor(contacts, "No requests");
        assertFalse(screen, screen.contains("Lee Park"));
        assertEquals("ignore", ServerStandIn.contactAnswer("riverside-dev-2026", "con-lee"));
        // An ignored request leaves no local Contact record.
        assertEquals(null, SyncObject.findFirstByOid(Contact.class, "con-lee"));
    }

    /** My Contacts' export list for the device account there is, if any. */
    private Activity exportList() throws Exception {
        signIn();
        Activity contacts = myContacts();
        waitFor(contacts, "Sam Rivera");
        shadowOf(contacts).clickMenuItem(R.id.action_export);
        waitFor(contacts, "Export All");
        return contacts;
    }

    private static String export(Activity contacts, String button, String then) throws InterruptedException {
        // Taps the button, confirms the dialog it opens, and waits for a text of the screen that
        // follows.
        tap(contacts, button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return waitFor(contacts, then);
    }

    private List<ContentProviderOperation> written() {
        // The operations the shadow resolver received in batches for the contacts authority, in
        // order.
        return shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
    }

    @Test
    public void selectedContactsAreWrittenToTheDeviceAccount() throws Exception {
        // Both an account and the write permission are set up before the export list opens, so the
        // export can write.
        shadowOf(AccountManager.get(app)).addAccount(new Account("alex@example.com", "com.example"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Activity contacts = exportList();
        String screen = texts(contacts);
        // Only contacts are offered for export; the pending request is left out.
        assertTrue(screen, screen.contains("Sam Rivera\nMobile Developer\nQuay Apps\nCancel\nExport All\n") && !screen.contains("Kim"));
        ListView list = contacts.findViewById(android.R.id.list);
        // Selects the first row, which makes the export button count one selected contact.
        list.performItemClick(list.getChildAt(0), 0, 0);

        screen = export(contacts, "Export 1 Selected", "Contact requests");
        assertTrue(screen, screen.contains("My Contacts\n"));
        List<ContentProviderOperation> written = written();
        // One contact produces four operations: the first names the account, the second the
        // display name and the fourth the email.
        assertEquals(4, written.size());
        assertTrue(written.get(0).toString(), written.get(0).toString().contains("alex@example.com"));
        assertTrue(written.get(1).toString().contains("Sam Rivera"));
        assertTrue(written.get(3).toString().contains("sam.rivera@example.com"));
    }

    @Test
    public void duplicatesAreListedAndNoAccountOrNoContactsToast() throws Exception {
        Activity contacts = exportList();
        // With no device account, Export All only shows a toast asking the user to pick one.
        tap(contacts, "Export All");
        assertEquals(app.getString(com.pelnenix.bearing.R.string.contacts_my_contacts_export_select_an_account_message), ShadowToast.getTextOfLatestToast());
        contacts.onBackPressed();

        shadowOf(AccountManager.get(app)).addAccount(new Account("alex@example.com", "com.example"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // A cursor with one row whose string columns all read the contact's name makes that
        // contact appear as already present in the account.
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.RawContacts.CONTENT_URI, new BaseCursor() {
            boolean read;

            public boolean moveToNext() {
                // True only on the first call: read starts false, the assignment sets it and
                // yields true, and every later call sees read true and returns false.
                return !read && (read = true);
            }

            public String getString(int column) {
                return "Sam Rivera";
            }

            public void close() {
            }
        });
        shadowOf(contacts).clickMenuItem(R.id.action_export);
        waitFor(contacts, "Export All");
        String screen = export(contacts, "Export All", "Already in This Account");
        // The duplicate is listed, no other contacts are left to export, and nothing is written.
        assertTrue(screen, screen.contains("Already in This Account\nSam Rivera\n") && screen.contains("Export the Other 0"));
        assertTrue(written().isEmpty());
        contacts.onBackPressed();
        contacts.onBackPressed();

        // Once the only contact is deleted, the export list is empty, and Export All toasts that
        // nothing is selected.
        SyncObject.findFirstByOid(Contact.class, "con-sam").delete();
        shadowOf(contacts).clickMenuItem(R.id.action_export);
        waitFor(contacts, "You have no contacts to export.");
        tap(contacts, "Export All");
        assertEquals(app.getString(com.pelnenix.bearing.R.string.contacts_my_contacts_export_no_contacts_selected_message), ShadowToast.getTextOfLatestToast());
    }
}
