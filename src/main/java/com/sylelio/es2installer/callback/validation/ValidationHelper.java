package com.sylelio.es2installer.callback.validation;

import android.content.Context;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.AppUtils;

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
        AppUtils.showToast(context, context.getString(R.string.service_not_found_error));
    }

    /**
     * A required field of the form is still empty.
     */
    public void showFormError() {
        AppUtils.showToast(context, context.getString(R.string.required_field_error));
    }
}
