package com.mibevan.app.mibevan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mibevan.app.mibevan.R;

/**
 * The index text view is public so callers can write the ticket number straight into it.
 */
public class TicketView extends FrameLayout {
    public TextView mTicketIndexView;

    public TicketView(Context context) {
        super(context);
        init(context);
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the ticket card into this view and caches its index text view; every constructor
     * calls this so the field is set before use.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_ticket, this);
        mTicketIndexView = (TextView) view.findViewById(R.id.ticket_index_text_view);
    }
}
