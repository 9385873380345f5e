/*
 * Robolectric tests of the QR scanner screen. Each test starts QRScannerActivity, answers its scan
 * request with a fabricated result, and checks where the content leads: a vCard of a known person
 * opens PersonDetailsActivity, an unknown vCard is saved to a .vcf file and handed to a viewer, a
 * badge code is looked up through the service, and a cancelled scan closes the screen. scan() does
 * the request-and-answer step and shownPerson() reads the person the scanner opened.
 */
package ru.garsalin.parkpatriot.qrscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import ru.garsalin.parkpatriot.AppTestCase;
import ru.garsalin.parkpatriot.persons.PersonDetailsActivity;
import ru.garsalin.parkpatriot.utils.SharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QRScannerTest extends AppTestCase {

    /**
     * Opens the scanner and hands it what the camera read; null is a cancelled scan.
     */
    private static QRScannerActivity scan(String contents) throws Exception {
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        // The request sent for a result must carry request code 30825.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(30825, request.requestCode);
        // Robolectric records a startActivityForResult among the plain started activities too, so
        // that copy is popped here. This lets shownPerson read the intent the scan leads to rather
        // than the scanner's own request.
        shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent();
        if (contents != null)
            result.putExtra("SCAN_RESULT", contents);
        // Content is returned as RESULT_OK with a SCAN_RESULT extra, while null is returned as
        // RESULT_CANCELED with an empty intent.
        shadowOf(activity).receiveResult(request.intent, contents != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        // An always-true wait, used as a pause so work posted while handling the result runs
        // before the activity is returned.
        waitFor(() -> true);
        return activity;
    }

    private static String vcard(String... lines) {
        // CRLF goes between lines with no CRLF after END:VCARD, and the saved-file test compares
        // the file's bytes with exactly this string.
        return "BEGIN:VCARD\r\nVERSION:3.0\r\n" + String.join("\r\n", lines) + "\r\nEND:VCARD";
    }

    private static int shownPerson(Activity activity) {
        // Pops the next started activity, which must be PersonDetailsActivity, and requires the
        // scanner to have finished. It returns the personId extra, or 0 when that extra is absent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent.getIntExtra("personId", 0);
    }

    @Test
    public void vcardFindsThePersonByIdOrEmail() throws Exception {
        // The X-PP-ID field selects person 3 directly. A card holding only an e-mail is matched by
        // that e-mail, giving person 1.
        assertEquals(3, shownPerson(scan(vcard("FN:Oleg Sidorov", "X-PP-TYPE:1", "X-PP-ID:3"))));
        assertEquals(1, shownPerson(scan(vcard("FN:I. Petrov", "EMAIL;TYPE=INTERNET:petrov@arms.example"))));
        // Two persons share the e-mail: the one of the card's name wins, else the user picks.
        assertEquals(4, shownPerson(scan(vcard("FN:Olga Sidorova", "EMAIL:info@radar.example"))));
        // Here the card's name fits neither person sharing the e-mail, so a two-entry list
        // appears. Checking entry 0 leads to person 3.
        QRScannerActivity activity = scan(vcard("FN:Radar office", "EMAIL:info@radar.example"));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        choice.getListView().setItemChecked(0, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(3, shownPerson(activity));
    }

    @Test
    public void unknownVcardIsSavedAndHandedToTheViewer() throws Exception {
        String card = vcard("FN:Ivan Orlov", "EMAIL:orlov@mail.example", "TITLE:Pilot");
        QRScannerActivity activity = scan(card);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("orlov@mail.example"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);

        // The file is named after the FN value plus .vcf and holds the scanned text as UTF-8. The
        // viewer intent uses ACTION_VIEW with type text/x-vcard and that file's path.
        File file = new File(SharedData.EXTERNAL_DIR, "Ivan Orlov.vcf");
        assertEquals(card, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/x-vcard", viewer.getType());
        assertEquals(file.getPath(), viewer.getData().getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badgeCodeIsLookedUpThroughTheService() throws Exception {
        // Text that is not a vCard is sent to the service, and the wait ends when an alert's
        // message names the person the service found.
        scan("PP-1001");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString().contains("Sergey Volkov"));

        // Reset so that the first dialog cannot satisfy the next wait.
        ShadowAlertDialog.reset();
        QRScannerActivity unknown = scan("PP-9999");
        // An unknown code gives a dialog titled "QR", and confirming it finishes the scanner.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "QR".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(unknown::isFinishing);
    }

    @Test
    public void cancelledScanClosesTheScanner() throws Exception {
        QRScannerActivity activity = scan(null);
        // A cancelled scan finishes the screen at once and shows no dialog.
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
