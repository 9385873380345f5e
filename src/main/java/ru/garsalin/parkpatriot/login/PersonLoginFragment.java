/*
 * Person login page: holds the id field and pin field that LoginActivity reads as raw strings and
 * marks with inline error messages.
 */
package ru.garsalin.parkpatriot.login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.garsalin.parkpatriot.R;

public class PersonLoginFragment extends Fragment {
    /**
     * These fields are set in onCreateView, so the accessors below work only after the view has
     * been created.
     */
    private EditText mEditId;
    private EditText mEditPin;

    public static PersonLoginFragment newInstance() {
        PersonLoginFragment fragment = new PersonLoginFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_person, container, false);
        mEditId = (EditText)view.findViewById(R.id.editId);
        mEditPin = (EditText)view.findViewById(R.id.editPin);
        return view;
    }

    public void setLoginId(String loginId) {
        mEditId.setText(loginId);
    }

    /**
     * Returns the raw text, which may be empty, and leaves validation to the caller.
     */
    public String getLoginId() {
        return mEditId.getText().toString();
    }

    public String getLoginPin() {
        return mEditPin.getText().toString();
    }

    /**
     * setError shows the message on the field, and passing null clears it.
     */
    public void setIdError(String error) {
        mEditId.setError(error);
    }

    public void setPinError(String error) {
        mEditPin.setError(error);
    }
}
