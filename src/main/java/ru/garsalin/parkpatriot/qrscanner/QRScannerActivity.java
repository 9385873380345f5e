/*
 * Starts a ZXing scan and acts on the scanned text. Text containing a vCard is parsed locally for
 * X-PP-ID/X-PP-TYPE, email, full name and title. Any other text is sent to the badges/vcard
 * service, which returns a badge that is turned into a vCard. The outcome either opens
 * PersonDetailsActivity for a matching person or offers to write the vCard to
 * SharedData.EXTERNAL_DIR and open it in a viewer. mScanActive and mData are kept in the saved
 * state, so a recreated activity does not launch a second scan and replays a finished one. The
 * exit paths shown close the activity with overridePendingTransition(0, 0), so it disappears
 * without animation.
 */
package ru.garsalin.parkpatriot.qrscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;
import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;
import jim.h.common.android.lib.zxing.integrator.IntentResult;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.Badge;
import ru.garsalin.parkpatriot.model.Person;
import ru.garsalin.parkpatriot.net.ServiceClient;
import ru.garsalin.parkpatriot.persons.PersonDetailsActivity;
import ru.garsalin.parkpatriot.utils.Callback;
import ru.garsalin.parkpatriot.utils.Profile;
import ru.garsalin.parkpatriot.utils.SharedData;

public class QRScannerActivity extends Activity {

    /**
     * X-PP-TYPE value meaning X-PP-ID is a Person id; any other value, including the default 0
     * when the line is missing, falls back to matching by email.
     */
    private static final int TYPE_PERSON = 1;

    /**
     * Used to post scanCompleted as a later message, so its dialogs and activity launches run
     * after onActivityResult has returned.
     */
    private Handler mHandler = new Handler();
    /**
     * Becomes true once the scanner has been launched, and survives recreation so a rotation does
     * not start the scan again.
     */
    private boolean mScanActive = false;

    /**
     * Last scanned text, kept so a recreated activity can run scanCompleted again.
     */
    private String mData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mScanActive = savedInstanceState.getBoolean("scanActive");
            mData = savedInstanceState.getString("data");
        }

        // Only the first creation launches the scanner; mScanActive is set before the call so a
        // state save taken while the scanner is open records it.
        if (!mScanActive) {
            ZXingLibConfig zXingLibConfig = new ZXingLibConfig();
            zXingLibConfig.vibrateOnDecoded = true;
            zXingLibConfig.playBeepOnDecoded = false;

            mScanActive = true;
            IntentIntegrator.initiateScan(this, zXingLibConfig);
        }

        // After recreation with a finished scan, the whole result handling runs again, including a
        // new database lookup or network request.
        if (mData != null)
            scanCompleted(mData);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("scanActive", mScanActive);
        outState.putString("data", mData);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only the scanner's request code is handled; results for other request codes are
            // ignored.
            case IntentIntegrator.REQUEST_CODE:
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                // A null parse result means the intent was not a scan result, so the activity
                // closes without animation.
                if (scanResult == null) {
                    finish();
                    overridePendingTransition(0, 0);
                    return;
                }

                final String result = scanResult.getContents();
                // Null contents means no code was read, for example when the user backs out of the
                // scanner, so the activity just closes.
                if (result == null) {
                    finish();
                    overridePendingTransition(0, 0);
                    return;
                }

                // mData is stored before posting, so a state save that happens before the Runnable
                // runs still keeps the scan.
                mData = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scanCompleted(result);
                    }
                });
        }
    }

    public void scanCompleted(String data) {
        // Any text without a vCard header is treated as a badge code and resolved by the server.
        if(!data.contains("BEGIN:VCARD")) {
            loadBadgeData(data);
            return;
        }

        // Defaults: type 0 takes the email path, and name "vcard" becomes the file name base when
        // the card has no FN line.
        int id = 0;
        int type = 0;
        String email = null;
        String name = "vcard";
        String title = null;

        // Stripping \r lets CRLF vCards split cleanly; if a key repeats, the last line wins.
        // A non-numeric X-PP-ID or X-PP-TYPE makes the card unreadable.
        try {
            // Example: "BEGIN:VCARD\r\nX-PP-TYPE:1\r\nX-PP-ID:42\r\n" gives type 1 and id 42, so
            // showPerson(42) runs without any lookup.
            for (String line : data.replaceAll("\r", "").split("\n")) {
                if (line.startsWith("X-PP-ID:"))
                    id = Integer.valueOf(line.substring("X-PP-ID:".length()).trim());
                else if (line.startsWith("X-PP-TYPE:"))
                    type = Integer.valueOf(line.substring("X-PP-TYPE:".length()).trim());
                else if (line.startsWith("EMAIL:") || line.startsWith("EMAIL;TYPE=INTERNET:")) {
                    int pos = line.indexOf(':');
                    if (pos != -1)
                        email = line.substring(pos + 1);
                } else if (line.startsWith("FN:"))
                    name = line.substring("FN:".length());
                else if (line.startsWith("TITLE:"))
                    title = line.substring("TITLE:".length());
            }
        } catch (NumberFormatException e) {
            showErrorDialog(getString(R.string.error_loading_qr_data));
            return;
        }

        switch (type) {
            case TYPE_PERSON:
                showPerson(id);
                break;

            default:
                // Without an email there is nothing to match against, so the card goes straight to
                // the save prompt.
                if (email == null)
                    saveVCardConfirm(name, null, title, data);
                else {
                    final Table<Person> persons = DbHelper.getInstance(this).getTableFor(Person.class);
                    // Matches are ordered by name, and this order is the one the picker shows.
                    final List<Person> list = persons.select("email = ?",
                            new String[] {email}, null, null, "name");
                    // No match offers to save the card, and exactly one match opens that person
                    // directly.
                    if (list.isEmpty())
                        saveVCardConfirm(name, email, title, data);
                    else if (list.size() == 1)
                        showPerson(list.get(0).id);
                    else {
                        // With several matches, a person whose name equals the card's FN wins
                        // without asking; the first such person in name order is taken.
                        for (Person person : list) {
                            if (person.name.equals(name)) {
                                showPerson(person.id);
                                return;
                            }
                        }

                        // Titles are built in the same order as list, so the chosen index maps
                        // straight back to list.get(pos).
                        List<String> titles = new ArrayList<>();
                        for (Person person : list)
                            titles.add(person.name);

                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.select))
                                .setSingleChoiceItems(titles.toArray(new String[titles.size()]), -1, null)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The position is -1 when Yes is pressed without a choice;
                                        // the user is told to choose a person and the activity
                                        // closes.
                                        final int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                        if (pos == -1) {
                                            Toast.makeText(QRScannerActivity.this, R.string.choose_person, Toast.LENGTH_LONG).show();
                                            finish();
                                            overridePendingTransition(0, 0);
                                        } else
                                            showPerson(list.get(pos).id);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                }).show();
                    }
                }
        }
    }

    private void loadBadgeData(String data) {
        // The progress dialog stays up until one of the callbacks dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading_qr_data), false);
        // Sends the profile's language id and the raw scanned text, URL-encoded so characters such
        // as & or spaces cannot break the query string.
        ServiceClient.getJson("badges/vcard?lang=" + Profile.getInstance(this).getLangId() + "&badge=" + Uri.encode(data), new Callback<JsonNode>() {
            @Override
            public void onSuccess(JsonNode data) throws Exception {
                ObjectMapper objectMapper = new ObjectMapper();
                TypeReference<Badge> typeReference = new TypeReference<Badge>() {};
                // Maps the JSON tree onto Badge, whose name, email, position and organization fill
                // the vCard.
                Badge badge = objectMapper.readValue(data.traverse(), typeReference);

                // String.format writes a null field as the text "null", so a badge missing, say,
                // its email produces "EMAIL:null" in the card.
                final String vcard = String.format("BEGIN:VCARD\nVERSION:2.1\nFN:%s\nEMAIL:%s\nTITLE:%s\nORG:%s\nEND:VCARD",
                        badge.name, badge.email, badge.position, badge.organization);

                // The progress dialog is dismissed before the confirmation dialog is shown, so the
                // two never overlap.
                dialog.dismiss();
                saveVCardConfirm(badge.name, badge.email, badge.position, vcard);
            }

            @Override
            public void onError(Throwable exception) {
                // A failure reported through onError replaces the progress dialog with an error
                // dialog that closes the activity.
                dialog.dismiss();
                showErrorDialog(getString(R.string.error_loading_qr_data));
            }
        });
    }

    private void showErrorDialog(String message) {
        // Not cancelable, so OK is the only way out, and it closes the activity.
        new AlertDialog.Builder(this)
                .setTitle("QR")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                })
                .show();
    }

    /**
     * The scanner finishes right after starting the details screen, so going back from the details
     * skips the scanner.
     */
    private void showPerson(int personId) {
        Intent intent = new Intent(this, PersonDetailsActivity.class);
        intent.putExtra("personId", personId);
        startActivity(intent);

        finish();
        overridePendingTransition(0, 0);
    }

    private void saveVCardConfirm(final String name, final String email, final String title, final String vcard) {
        // Only non-empty fields are listed, each HTML-escaped before being wrapped in bold; a name
        // "A&B" becomes "A&amp;B" and shows literally.
        String message = "";
        if (name != null && !name.isEmpty())
            message += getString(R.string.name_) + ": <b>" + TextUtils.htmlEncode(name) + "</b><br/>";
        if (email != null && !email.isEmpty())
            message += getString(R.string.email) + ": <b>" + TextUtils.htmlEncode(email) + "</b><br/>";
        if (title != null && !title.isEmpty())
            message += getString(R.string.position) + ": <b>" + TextUtils.htmlEncode(title) + "</b><br/>";

        // Add-to-contacts writes and opens the vCard; Cancel or back just closes the activity.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.add_to_contacts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveVCard(name, vcard);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                })
                .show();
    }

    private void saveVCard(String name, String vcard) {
        OutputStreamWriter writer = null;
        // The file name comes straight from the card's name, e.g. "Ivan" gives EXTERNAL_DIR +
        // "Ivan.vcf".
        String filename = SharedData.EXTERNAL_DIR + name + ".vcf";

        try {
            // Canonical paths resolve ".." and links, so a name like "../x" resolves outside the
            // directory and fails the check below.
            String basePath = new File(SharedData.EXTERNAL_DIR).getCanonicalPath();
            // The trailing separator stops a sibling directory that shares the prefix, e.g.
            // ".../app2" against ".../app", from passing startsWith.
            if (!basePath.endsWith(File.separator))
                basePath += File.separator;
            if (!new File(filename).getCanonicalPath().startsWith(basePath))
                throw new IOException("Invalid file name: " + filename);

            // FileOutputStream creates the file or overwrites an existing one of the same name.
            writer = new OutputStreamWriter(new FileOutputStream(filename));
            writer.write(vcard);
            writer.flush();

        } catch (Exception e) {
            e.printStackTrace();

            finish();
            overridePendingTransition(0, 0);
            return;
        } finally {
            // The writer is closed whether or not writing succeeded; a failing close is only
            // logged.
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + filename), "text/x-vcard");
        startActivity(intent);

        // Closes the scanner once the viewer has been started.
        finish();
        overridePendingTransition(0, 0);
    }
}
