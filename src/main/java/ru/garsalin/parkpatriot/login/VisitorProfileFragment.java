/*
 * Shows a visitor's profile: the name, a QR code image fetched for their email, a note while the
 * email is still unconfirmed, and a ticket field with activate and edit buttons. The views are
 * inflated once and kept in mRoot. updateView redraws all of them from Profile, and both
 * updateEmailStatus and activateTicket write to Profile and then call updateView. The ticket field
 * switches between editable and read-only by swapping its key listener, with the original listener
 * kept in the view's tag.
 */
package ru.garsalin.parkpatriot.login;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.net.ServiceClient;
import ru.garsalin.parkpatriot.utils.AnalyticsManager;
import ru.garsalin.parkpatriot.utils.Callback;
import ru.garsalin.parkpatriot.utils.ImageLoader;
import ru.garsalin.parkpatriot.utils.Profile;

public class VisitorProfileFragment extends Fragment {
    private TextView mTextEmailSent;
    private TextView mTextName;
    private TextView mTextQRCodeDesc;
    private EditText mEditTicket;
    private ImageButton mButtonEditTicket;
    private Button mButtonActivateTicket;
    private ImageView mImageQRCode;
    /**
     * Root view cached across onCreateView calls; it also marks whether the view fields are bound.
     */
    private View mRoot;

    public VisitorProfileFragment() {}

    public static VisitorProfileFragment newInstance() {
        VisitorProfileFragment fragment = new VisitorProfileFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only on the first call means a recreated view reuses the same widgets and
        // listeners instead of binding new ones.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_visitor_profile, container, false);

            mTextName = (TextView)mRoot.findViewById(R.id.textName);
            mTextEmailSent = (TextView)mRoot.findViewById(R.id.textEmailSent);
            mTextQRCodeDesc = (TextView)mRoot.findViewById(R.id.textQRCodeDesc);
            mImageQRCode = (ImageView)mRoot.findViewById(R.id.imageQRCode);
            mButtonActivateTicket = (Button)mRoot.findViewById(R.id.buttonActivateTicket);
            mButtonEditTicket = (ImageButton)mRoot.findViewById(R.id.buttonEditTicket);
            mEditTicket = (EditText)mRoot.findViewById(R.id.editTicket);

            // keep the original key listener so editing can be re-enabled later
            mEditTicket.setTag(mEditTicket.getKeyListener());

            mButtonEditTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit button unlocks the field and opens the soft keyboard on it.
                    setEditable(mEditTicket, true);
                    mEditTicket.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEditTicket, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            mEditTicket.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Activate is usable only while the field has text, so an empty ticket can't
                    // be stored through the button.
                    mButtonActivateTicket.setEnabled(s.length() > 0);
                }
            });

            mButtonActivateTicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is locked before activation so its text can't change while it is
                    // saved.
                    setEditable(mEditTicket, false);
                    activateTicket();
                }
            });

            updateView();
        }

        return mRoot;
    }

    public void updateView() {
        // Before onCreateView the fields are still null, so the call does nothing then.
        if (mRoot != null) {
            Profile profile = Profile.getInstance(getActivity());
            // When confirmed, the name, QR code and its description are shown and the email-sent
            // note is hidden; when unconfirmed, the reverse.
            boolean confirmed = profile.isVisitorEmailConfirmed();

            mTextName.setVisibility(confirmed ? View.VISIBLE : View.GONE);
            mTextEmailSent.setVisibility(confirmed ? View.GONE : View.VISIBLE);
            mImageQRCode.setVisibility(confirmed ? View.VISIBLE : View.GONE);
            mTextQRCodeDesc.setVisibility(confirmed ? View.VISIBLE : View.GONE);

            if (confirmed) {
                ImageLoader.load("http://portal.fairground.example/site/visitor-qrcode?email=" + Uri.encode(profile.getEmail()),
                        mImageQRCode);
            }

            mTextName.setText(profile.getVisitorName());

            String ticket = profile.getVisitorTicket();
            // setText fires the TextWatcher, which enables the button based on the text length;
            // the lines below run after it and set the final state.
            mEditTicket.setText(ticket);

            // With no stored ticket, activate is enabled, the edit button is hidden and the field
            // is editable. With a stored ticket such as A1, activate is disabled, the edit button
            // is shown and the field stays read-only until edit is pressed.
            mButtonActivateTicket.setEnabled(ticket == null || ticket.isEmpty());
            mButtonEditTicket.setVisibility(ticket == null || ticket.isEmpty() ? View.GONE : View.VISIBLE);
            setEditable(mEditTicket, ticket == null || ticket.isEmpty());
        }
    }

    public void updateEmailStatus() {
        // Asks the server whether the visitor's email is confirmed. A nonzero status marks it
        // confirmed in Profile and redraws. A zero status or an error leaves everything unchanged,
        // so this call can only move the flag to confirmed.
        final Profile profile = Profile.getInstance(getActivity());
        ServiceClient.getJson("visitors/status?email=" + Uri.encode(profile.getEmail()),
                new Callback<JsonNode>() {
            @Override
            public void onSuccess(JsonNode data) throws Exception {
                boolean status = data.get("status").asInt() != 0;
                if (status) {
                    profile.setVisitorEmailConfirmed(true);
                    updateView();
                }
            }

            @Override
            public void onError(Throwable exception) {}
        });
    }

    /**
     * Stores the typed ticket in Profile and redraws. With a non-empty ticket that disables
     * activate and makes the field read-only. It then shows a success dialog and logs an analytics
     * event.
     */
    public void activateTicket() {
        Profile profile = Profile.getInstance(getActivity());
        profile.setVisitorTicket(mEditTicket.getText().toString());
        updateView();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.activate))
            .setMessage(getString(R.string.activation_success))
            .setPositiveButton(getString(R.string.action_ok), null);
        builder.create().show();

        AnalyticsManager.sendEvent(getActivity(),
                R.string.application_category, R.string.action_activate_success);
    }

    private void setEditable(EditText view, boolean editable) {
        // A null key listener makes the EditText reject typing, and restoring the listener saved
        // in the tag makes it editable again. It always restores mEditTicket's tag, whatever view
        // is passed.
        view.setKeyListener(editable ? (KeyListener)mEditTicket.getTag() : null);
        if (!editable)
            view.clearFocus();
    }
}
