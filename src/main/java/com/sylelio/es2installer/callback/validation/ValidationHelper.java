package com.sylelio.es2installer.callback.validation;

import android.content.Context;
import android.widget.Toast;

import com.sylelio.es2installer.R;

/**
 * Shows the registration form's validation messages as toasts.
 */
public class ValidationHelper {
    private final Context context;

    public ValidationHelper(Context context) {
        this.context = context;
    }

    /**
     * A list that a picker needs has not come back from the service.
     */
    public void showError() {
        Toast.makeText(context, R.string.service_not_found_error, Toast.LENGTH_LONG).show();
    }

    /**
     * A required field of the form is still empty.
     */
    public void showFormError() {
        Toast.makeText(context, R.string.required_field_error, Toast.LENGTH_LONG).show();
    }
}
