/*
 * Holds the email and password inputs of the visitor login form and exposes them to the host
 * through plain getters and setters; the host performs the login itself. The EditText fields are
 * null until onCreateView binds them, so every accessor may be called only after the view exists.
 */
package ru.garsalin.parkpatriot.login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.garsalin.parkpatriot.R;

public class VisitorLoginFragment extends Fragment {
    private EditText mEditEmail;
    private EditText mEditPassword;

    public VisitorLoginFragment() {}

    public static VisitorLoginFragment newInstance() {
        VisitorLoginFragment fragment = new VisitorLoginFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_visitor, container, false);

        mEditEmail = (EditText)v.findViewById(R.id.editEmail);
        mEditPassword = (EditText)v.findViewById(R.id.editPassword);

        return v;
    }

    public void setEmail(String s) {
        mEditEmail.setText(s);
    }

    public String getEmail() {
        return mEditEmail.getText().toString();
    }

    public String getPassword() {
        return mEditPassword.getText().toString();
    }

    /**
     * Passing null clears the inline error message.
     */
    public void setEmailError(String error) {
        mEditEmail.setError(error);
    }
}
