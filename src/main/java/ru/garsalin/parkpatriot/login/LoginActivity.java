/*
 * Login screen for two kinds of account, hosted by NavigationActivity around a LoginTabsFragment.
 * Visitors sign in with an email and password sent as a POST form, and participants sign in with a
 * numeric id and a four-digit pin sent as a scrambled auth string. Each click handler reads input
 * from the page that the tabs fragment holds active, validates it, and calls ServiceClient. On
 * success it stores the account in the shared Profile and switches the tab to its logged-in page,
 * while failures show a toast. Logout reverses this after a confirmation dialog.
 */
package ru.garsalin.parkpatriot.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.garsalin.parkpatriot.NavigationActivity;
import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.events.EventReader;
import ru.garsalin.parkpatriot.net.ServiceClient;
import ru.garsalin.parkpatriot.ticket.BuyTicketActivity;
import ru.garsalin.parkpatriot.utils.Callback;
import ru.garsalin.parkpatriot.utils.Profile;

public class LoginActivity extends NavigationActivity {
    /**
     * onActivityResult matches this request code, and only a result carrying it together with
     * RESULT_OK refreshes the tabs.
     */
    private static final int REGISTER_CODE = 34712;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNavigationDrawerShowView(int index) {
        super.onNavigationDrawerShowView(index);
    }

    @Override
    protected Fragment getFragment() {
        // The handlers below cast getActiveFragment() back to LoginTabsFragment, so this must keep
        // returning that type.
        return LoginTabsFragment.newInstance();
    }

    /**
     * This handler assumes the person login page is the active page, because the cast fails
     * otherwise.
     */
    public void onPersonLogin(View view) {
        final LoginTabsFragment tabsFragment = (LoginTabsFragment)getActiveFragment();
        final PersonLoginFragment fragment = (PersonLoginFragment)tabsFragment.getActiveFragment();

        String strId = fragment.getLoginId();
        // The id must be one or more digits. A digit string too large for an int still passes this
        // check and makes Integer.parseInt below throw NumberFormatException.
        if (!strId.matches("^[0-9]+$")) {
            fragment.setIdError(getString(R.string.invalid_id));
            return;
        }

        String pin = fragment.getLoginPin();
        // The pin is exactly four digits, so its value is at most 9999 and fits in the low 16 bits
        // that the id is shifted past.
        if (!pin.matches("^[0-9]{4}$")) {
            fragment.setPinError(getString(R.string.invalid_pin));
            return;
        }

        // data[0] holds the seed byte, and data[1] to data[7] hold the seven low bytes of idAndPin
        // after scrambling.
        byte[] data = new byte[8];
        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0};

        // The seed is a random value from 0 to 254. The cast makes values above 127 negative, and
        // data[0] stores it unchanged.
        byte curr = (byte)(Math.random() * 255);
        final int id = Integer.parseInt(strId);
        // The id is packed above the pin: id 12345 with pin 0042 gives (12345 << 16) | 42 =
        // 809041962.
        long idAndPin = ((long)id << 16) | Long.parseLong(pin);

        data[0] = curr;

        // Scramble id and pin byte by byte with a rolling key seeded by the random first byte
        for (int i = 0; i < key.length - 1; ++i) {
            // Each pass XORs only byte i of idAndPin with (key[i] ^ curr) masked to 8 bits,
            // leaving the other bytes as they are.
            idAndPin ^= ((key[i] ^ curr) & 0xffl) << i * 8;
            data[i + 1] = (byte)(idAndPin >> i * 8 & 0xffl);
            // curr is rotated left by one bit within 8 bits and then XORed with the byte just
            // written, so each output byte changes the mask for the next. For example, a curr of
            // 0x81 rotates to 0x03.
            curr = (byte)(((curr << 1) & 0xfe | (curr >> 7) & 0x1) ^ data[i + 1] & 0xff);
        }

        // Eight bytes encode to 12 Base64 characters ending in one '='. The loop strips the
        // trailing '=' characters and appends their count, so the result here ends in the digit 1.
        String auth = Base64.encodeToString(data, Base64.NO_WRAP);
        int padding = 0;
        for (int i = auth.length() - 1; i >= 0; --i) {
            if (auth.charAt(i) == '=') {
                padding++;
            } else {
                break;
            }
        }
        auth = auth.substring(0, auth.length() - padding) + padding;

        ServiceClient.getJson("login/login?auth=" + auth, new Callback<JsonNode>() {
            @Override
            public void onSuccess(JsonNode data) throws Exception {
                // A missing token or an empty token is reported through the same onError toast as
                // a network failure.
                JsonNode tokenNode = data.get("token");
                if (tokenNode == null) {
                    onError(null);
                    return;
                }

                String token = tokenNode.asText();
                if (token == null || token.isEmpty()) {
                    onError(null);
                    return;
                }

                Profile profile = Profile.getInstance(LoginActivity.this);
                // The token and the parsed id are stored in the shared Profile before the page
                // switch, so the logout page reads the new account.
                profile.setPersonAccountData(token, id);
                tabsFragment.setActiveFragment(LoginTabsFragment.FRAGMENT_PERSON_LOGOUT);
            }

            @Override
            public void onError(Throwable exception) {
                Toast.makeText(LoginActivity.this, R.string.failed_to_login, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onPersonRequestIdPin(View view) {
        startActivity(new Intent(this, PersonRequestIdPinActivity.class));
    }

    public void onLogout(View view) {
        new AlertDialog.Builder(this)
                .setMessage(getText(R.string.logout_confirm))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginTabsFragment tabsFragment = (LoginTabsFragment)getActiveFragment();
                        Fragment currentFragment = tabsFragment.getActiveFragment();
                        // The account to clear is chosen by the page currently shown, so only the
                        // visible tab's account is logged out.
                        if (currentFragment instanceof VisitorProfileFragment) {
                            Profile.getInstance(LoginActivity.this).resetVisitorAccountData();
                            tabsFragment.setActiveFragment(LoginTabsFragment.FRAGMENT_VISITOR_LOGIN);
                        }
                        else if (currentFragment instanceof PersonLogoutFragment) {
                            Profile.getInstance(LoginActivity.this).resetPersonAccountData();
                            tabsFragment.setActiveFragment(LoginTabsFragment.FRAGMENT_PERSON_LOGIN);
                        }
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }

    public void onVisitorLogin(View view) {
        final LoginTabsFragment tabsFragment = (LoginTabsFragment)getActiveFragment();
        final VisitorLoginFragment fragment = (VisitorLoginFragment)tabsFragment.getActiveFragment();

        final String email = fragment.getEmail();
        String password = fragment.getPassword();

        // The checks run in order and each stops at its first failure with a toast, all before any
        // network call.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_LONG).show();
            return;
        }

        if (password.isEmpty()) {
            Toast.makeText(this, R.string.enter_password, Toast.LENGTH_LONG).show();
            return;
        }

        if (password.length() < 6) {
            Toast.makeText(this, R.string.password_too_short, Toast.LENGTH_LONG).show();
            return;
        }

        // Both values are URL-encoded so that characters such as & or = in a password cannot split
        // the form fields.
        final String form = "email=" + encodeParam(email) + "&password=" + encodeParam(password);

        ServiceClient.postJson("visitors/login", form, new Callback<JsonNode>() {
            @Override
            public void onSuccess(JsonNode data) throws Exception {
                JsonNode statusNode = data.get("status");
                JsonNode nameNode = data.get("name");
                JsonNode keyNode = data.get("authKey");
                if (statusNode == null || nameNode == null || keyNode == null) {
                    onError(null);
                    return;
                }

                String status = statusNode.asText();
                // Any status other than "1" stores nothing and only shows the unconfirmed-email
                // toast.
                if (status == null || !status.equals("1")) {
                    Toast.makeText(LoginActivity.this, R.string.email_not_confirmed, Toast.LENGTH_LONG).show();
                    return;
                }

                Profile profile = Profile.getInstance(LoginActivity.this);
                profile.setVisitorAccountData(email, nameNode.asText(), keyNode.asText());

                // setActiveFragment sets the active page at once, so the cast here applies to the
                // newly chosen profile page.
                tabsFragment.setActiveFragment(LoginTabsFragment.FRAGMENT_VISITOR_LOGOUT);
                ((VisitorProfileFragment)tabsFragment.getActiveFragment()).updateEmailStatus();

                // Favourite events are sent using the auth key just received.
                EventReader.getInstance(LoginActivity.this).sendFavEvents(keyNode.asText());
            }

            @Override
            public void onError(Throwable exception) {
                Toast.makeText(LoginActivity.this, R.string.failed_to_login, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * If UTF-8 is reported unsupported, the raw value is returned. Java platforms must support
     * UTF-8, so this fallback is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            return value;
        }
    }

    public void onVisitorRegister(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://visitors.example/registration/user/?mobile=1"));
        startActivity(browserIntent);
    }

    @Override
    protected void onResume() {
        // This runs before super.onResume() and refreshes the email status only while the visitor
        // profile page is showing.
        Fragment currentFragment = ((LoginTabsFragment)getActiveFragment()).getActiveFragment();
        if (currentFragment instanceof VisitorProfileFragment) {
            ((VisitorProfileFragment)currentFragment).updateEmailStatus();
        }

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REGISTER_CODE && resultCode == Activity.RESULT_OK) {
            // Detaching and re-attaching the tabs fragment rebuilds its view, including the
            // TabHost and the choice of page.
            Fragment fragment = getActiveFragment();
            getFragmentManager().beginTransaction()
                    .detach(fragment)
                    .attach(fragment)
                    .commit();
        }
    }

    public void onBuyTicket(View view) {
        startActivity(new Intent(this, BuyTicketActivity.class));
    }
}
