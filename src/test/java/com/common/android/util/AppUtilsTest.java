/*
 * Checks that getGroupSessions makes one header per distinct start time. It also checks that, once
 * sorted with SessionComparator, each header precedes the sessions of its slot. The test expects
 * sorting by full date, so a 01:00 session on the following day comes last.
 */
package com.common.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.ralravia.c31c3.data.model.Location;
import de.ralravia.c31c3.data.model.Session;
import de.ralravia.c31c3.e.session.SessionComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.stream.Collectors;

/** The branch the session lists rest on: their group headers (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm");

    private final Context context = RuntimeEnvironment.getApplication();

    private static Session session(String title, int hour, int minute, int roomOrder) {
        final Session session = new Session();
        session.setTitle(title);
        // Date's deprecated constructor counts years from 1900 and months from 0, so this is
        // December 2014. Hours before 5 go on the 28th and all others on the 27th.
        session.setBegin(new Date(114, 11, hour < 5 ? 28 : 27, hour, minute));
        final Location room = new Location();
        room.setOrderIndex(roomOrder);
        session.setLocation(room);
        return session;
    }

    @Test
    public void groupHeadersOnePerStartTimeSortedFirstInTheirSlot() {
        final ArrayList<Session> sessions = new ArrayList<Session>();
        sessions.add(session("late", 1, 0, 0));
        sessions.add(session("b", 10, 30, 1));
        sessions.add(session("c", 11, 30, 0));
        sessions.add(session("a", 10, 30, 0));

        final ArrayList<Session> headers = AppUtils.getGroupSessions(context, sessions);
        // Four sessions share three start times, since a and b both begin at 10:30.
        assertEquals(3, headers.size());
        assertTrue(headers.stream().allMatch(h -> h.isGroupHeader() && h.getTitle().contains(TIME.format(h.getBegin()))));
        assertEquals(4, sessions.size());

        final ArrayList<Session> list = new ArrayList<Session>(sessions);
        list.addAll(headers);
        Collections.sort(list, new SessionComparator());
        // a and b both start at 10:30 and are expected in room order, 0 before 1.
        assertEquals("[H 10:30, a, b, H 11:30, c, H 01:00, late]", list.stream()
                .map(s -> s.isGroupHeader() ? "H " + TIME.format(s.getBegin()) : s.getTitle()).collect(Collectors.toList()).toString());
    }
}
