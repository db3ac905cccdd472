/*
 * Fills the bound view fields of a ReminderListActivity from a view tree and clears them again.
 * The constructor looks up each view by id and casts it to the field's type.
 * Utils.findRequiredViewAsType fails when a view is missing or has another type, and the
 * description string names the field in that error. unbind sets the fields and the stored target
 * to null, so a second call throws.
 */
package com.sylelio.es2installer.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sylelio.es2installer.R;

public class ReminderListActivity_ViewBinding implements Unbinder
{
    private ReminderListActivity target;

    public ReminderListActivity_ViewBinding( ReminderListActivity target, View source )
    {
        this.target = target;

        target.reminderHelpText = Utils.findRequiredViewAsType( source, R.id.reminder_list_help_text, "field 'reminderHelpText'", TextView.class );
        target.toolbar = Utils.findRequiredViewAsType( source, R.id.toolbar, "field 'toolbar'", Toolbar.class );
        target.mRecyclerView = Utils.findRequiredViewAsType( source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class );
        target.mTextViewTitle = Utils.findRequiredViewAsType( source, R.id.textViewTitle, "field 'mTextViewTitle'", TextView.class );
        target.mImageButtonBack = Utils.findRequiredViewAsType( source, R.id.imageButtonBack, "field 'mImageButtonBack'", ImageButton.class );
        target.mButtonAdd = Utils.findRequiredViewAsType( source, R.id.buttonGarageAdd, "field 'mButtonAdd'", Button.class );
    }

    @Override
    public void unbind()
    {
        ReminderListActivity target = this.target;

        // target also acts as the bound flag: null means unbind has already run.
        if( target == null )
        {
            throw new IllegalStateException( "Bindings already cleared." );
        }

        this.target = null;

        target.reminderHelpText = null;
        target.toolbar = null;
        target.mRecyclerView = null;
        target.mTextViewTitle = null;
        target.mImageButtonBack = null;
        target.mButtonAdd = null;
    }
}
