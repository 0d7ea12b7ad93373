/*
 * Displays tickets as cards in ascending ticket-index order. The tickets are held in a SortedList
 * whose callback forwards each insertion, removal, move and change to the matching RecyclerView
 * notify method, so callers only add items and never call notify themselves.
 */
package com.mibevan.app.mibevan;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibevan.app.mibevan.entity.Ticket;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private SortedList<Ticket> mTicketSortedList;

    public static class TicketViewHolder extends RecyclerView.ViewHolder {

        public TextView mTicketIndexTextView;

        public TicketViewHolder(View itemView) {

            super(itemView);

            mTicketIndexTextView = (TextView) itemView.findViewById(R.id.ticket_index_text_view);
        }
    }

    public TicketAdapter(Context context) {

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        mTicketSortedList = new SortedList<>(Ticket.class,
                new SortedList.Callback<Ticket>() {
                    @Override
                    public int compare(Ticket o1, Ticket o2) {

                        // Orders by ticket index ascending: indexes 3 and 7 give -4, so ticket 3
                        // comes first.
                        return (o1.getTicketIndex() - o2.getTicketIndex());
                    }

                    @Override
                    public void onInserted(int position, int count) {

                        notifyItemRangeInserted(position, count);
                    }

                    @Override
                    public void onRemoved(int position, int count) {

                        notifyItemRangeRemoved(position, count);
                    }

                    @Override
                    public void onMoved(int fromPosition, int toPosition) {

                        notifyItemMoved(fromPosition, toPosition);
                    }

                    @Override
                    public void onChanged(int position, int count) {

                        notifyItemRangeChanged(position, count);
                    }

                    @Override
                    public boolean areContentsTheSame(Ticket oldItem, Ticket newItem) {

                        // Only the index is compared, so a ticket whose other fields change while
                        // its index stays the same is not redrawn.
                        return (oldItem.getTicketIndex() == newItem.getTicketIndex());
                    }

                    @Override
                    public boolean areItemsTheSame(Ticket item1, Ticket item2) {

                        // Identity is the Parse objectId, compared null-safely; two tickets with
                        // no id count as the same item.
                        return item1.getObjectId() == null
                                ? item2.getObjectId() == null
                                : item1.getObjectId().equals(item2.getObjectId());
                    }
                });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new TicketAdapter.TicketViewHolder(mLayoutInflater.inflate(R.layout.card_ticket, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TicketAdapter.TicketViewHolder) {

            // The index is turned into a string before setText, because setText(int) would treat
            // it as a resource id.
            Ticket ticket = mTicketSortedList.get(position);

            ((TicketAdapter.TicketViewHolder) holder).mTicketIndexTextView.setText(ticket.getTicketIndex() + "");
        }
    }

    @Override
    public int getItemCount() {

        return mTicketSortedList.size();
    }

    public int add(Ticket item) {

        // Returns the position the ticket takes in the sorted order.
        return mTicketSortedList.add(item);
    }

    public void addAllTickets(List<Ticket> items) {

        // Batching holds back the notifications for all added tickets and sends them when
        // endBatchedUpdates runs, so the list updates once instead of once per ticket.
        mTicketSortedList.beginBatchedUpdates();
        for( Ticket item : items ){

            mTicketSortedList.add(item);
        }
        mTicketSortedList.endBatchedUpdates();
    }
}
