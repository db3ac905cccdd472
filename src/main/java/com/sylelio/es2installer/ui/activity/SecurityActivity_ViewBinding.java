/*
 * Sets the warning text and button fields of a SecurityActivity from a view tree.
 * Utils.findRequiredViewAsType fails when either id is missing or has another type. unbind sets
 * both fields and the stored target to null, and a second call throws.
 */
package com.sylelio.es2installer.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class SecurityActivity_ViewBinding implements Unbinder
{
    private SecurityActivity target;

    public SecurityActivity_ViewBinding( SecurityActivity target, View source )
    {
        this.target = target;

        target.warningTextContent = Utils.findRequiredViewAsType( source, R.id.warning_content, "field 'warningTextContent'", TextView.class );
        target.showWarningButton = Utils.findRequiredViewAsType( source, R.id.warning_button, "field 'showWarningButton'", Button.class );
    }

    @Override
    public void unbind()
    {
        SecurityActivity target = this.target;

        // A null target means the bindings were already cleared.
        if( target == null )
        {
            throw new IllegalStateException( "Bindings already cleared." );
        }

        this.target = null;

        target.warningTextContent = null;
        target.showWarningButton = null;
    }
}
