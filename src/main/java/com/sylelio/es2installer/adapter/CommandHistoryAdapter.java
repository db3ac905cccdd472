/*
 * Shows a history of car commands, one row per CommandInformation, with the command name, delivery
 * status, sender and time. setCommands swaps the list and redraws all rows. Each bind reads its
 * entry by position and fills the three text views of a CommandViewHolder, matching status, user
 * and date case by case from the entry's string fields.
 */
package com.sylelio.es2installer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.request.CarCommandRequest;
import com.sylelio.es2installer.network.models.commandHistory.getCommands.CommandInformation;
import com.sylelio.es2installer.dates.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<CommandInformation> commands = new ArrayList<>();
    private Context context;
    /**
     * Id of the signed-in user. Rows whose userId matches it, ignoring case and after trimming
     * this value, show the localized "you" label instead of a name.
     */
    private String currentUserId = "";

    public CommandHistoryAdapter(Context context, List<CommandInformation> commands, String currentUserId){

        this.context = context;
        this.commands = commands;
        this.currentUserId = currentUserId;
    }

    @Override
    public int getItemCount() {
        return commands.size();
    }

    public void setCommands(final List<CommandInformation> commands) {
        // Keeps the given list reference and notifies a full data change, so every visible row is
        // rebound.
        this.commands = commands;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.command_history_item, parent, false);
        return new CommandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String commandString = "";

        // The command field holds a numeric code as a string: it is parsed to an int, mapped to an
        // enum constant name, then to the constant. A non-numeric string makes parseInt throw
        // NumberFormatException, and a constant not listed below leaves commandString empty.
        switch (CarCommandRequest.CarCommandType.valueOf(CarCommandRequest.CarCommandType.nameForCode(Integer.parseInt((commands.get(position).command))))) {
            case Lock:
                commandString = context.getString(R.string.lock_command);
                break;
            case Valet:
                commandString = context.getString(R.string.valet_command);
                break;
            case Aux2:
                commandString = context.getString(R.string.auxiliary_2_command);
                break;
            case Stop:
                commandString = context.getString(R.string.stop_command);
                break;
            case Aux1:
                commandString = context.getString(R.string.auxiliary_1_command);
                break;
            case Extend:
                commandString = context.getString(R.string.extend_command);
                break;
            case Trunk:
                commandString = context.getString(R.string.trunk_command);
                break;
            case Start:
                commandString = context.getString(R.string.start_command);
                break;
            case Unlock:
                commandString = context.getString(R.string.unlock_command);
                break;
        }

        // responseType "0", "1" and "2" map to sent in dark grey, success in green and unknown in
        // red, each shown as "command (status)". Any other value leaves the description view as it
        // was.
        if ("0".equalsIgnoreCase(commands.get(position).responseType)) {
            ((CommandViewHolder) holder).descriptionView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.darkGrey3));
            ((CommandViewHolder) holder).descriptionView.setText(String.format(Locale.getDefault(), "%s (%s)", commandString, context.getString(R.string.sent)));
        } else if ("1".equalsIgnoreCase(commands.get(position).responseType)) {
            ((CommandViewHolder) holder).descriptionView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.green1));
            ((CommandViewHolder) holder).descriptionView.setText(String.format(Locale.getDefault(), "%s (%s)", commandString, context.getString(R.string.success)));
        } else if ("2".equalsIgnoreCase(commands.get(position).responseType)) {
            ((CommandViewHolder) holder).descriptionView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.red));
            ((CommandViewHolder) holder).descriptionView.setText(String.format(Locale.getDefault(), "%s (%s)", commandString, context.getString(R.string.unknown)));
        }

        String username;

        // Get the current username paired to the userId
        if (!TextUtils.isEmpty(currentUserId) && currentUserId.trim().equalsIgnoreCase(commands.get(position).userId)) {
            username = context.getString(R.string.you);
        } else {
            username = commands.get(position).username;
            if (TextUtils.isEmpty(username)) {
                username = commands.get(position).userId;
            }
        }

        ((CommandViewHolder) holder).usernameView.setText(username);

        final String date = commands.get(position).date;
        if (date != null) {

            // The timezone field is parsed as an integer offset and passed with the pattern. A
            // null date skips this and leaves the date view as it was.
            final String formattedDate = DateUtils.formatDateWithOffset(date, "yyyy-MM-dd HH:mm:ss", Integer.parseInt(commands.get(position).timezone));
            ((CommandViewHolder) holder).dateView.setText(formattedDate);
        }
    }

    /**
     * Holds the three text views, looked up once at creation so binds avoid repeated lookups.
     */
    private class CommandViewHolder extends RecyclerView.ViewHolder {
        private TextView descriptionView;
        private TextView usernameView;
        private TextView dateView;

        private CommandViewHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.command_description);
            usernameView = itemView.findViewById(R.id.username);
            dateView = itemView.findViewById(R.id.command_date);
        }
    }
}
