/*
 * Checks TicketAdapter on its own. The adapter is set on a RecyclerView that is added to
 * MainActivity's frame and given tickets out of order, with one id sent twice. The list is then
 * laid out so that the numbers it shows can be read.
 */
package com.mibevan.app.mibevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.mibevan.app.mibevan.entity.Ticket;
import com.mibevan.app.mibevan.view.TicketView;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class TicketListTest extends AppTest {

    /**
     * The ticket holds only an object id and an index, which is all the adapter needs to order
     * tickets and match a repeated id.
     */
    private static Ticket ticket(String objectId, int index) {
        Ticket ticket = ParseObject.createWithoutData(Ticket.class, objectId);
        ticket.put("ticketIndex", index);
        return ticket;
    }

    @Test
    public void ticketsShowInIndexOrderAndASameIdReplacesTheOld() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        TicketAdapter adapter = new TicketAdapter(activity);
        list.setAdapter(adapter);
        ((FrameLayout) activity.findViewById(R.id.main_frame_layout)).addView(list);

        adapter.addAllTickets(Arrays.asList(ticket("c", 30), ticket("a", 10)));
        adapter.add(ticket("b", 20));
        adapter.add(ticket("a", 10));
        // RecyclerView creates and binds rows only when it is measured and laid out, so this 400
        // by 800 pass makes the rows exist for texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        assertEquals(Arrays.asList("10", "20", "30"), texts(list));
        assertNotNull(new TicketView(activity).mTicketIndexView);
    }
}
