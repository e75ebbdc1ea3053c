/*
 * Orders sessions by start time within a day. Starts before 05:00 count as belonging after the
 * evening, and ties within the same minute are broken by the room's order index.
 */
package de.ralravia.c31c3.e.session;

import de.ralravia.c31c3.data.model.Session;

import java.util.Comparator;

/**
 * Typed on Object and cast inside, so passing anything but a Session throws ClassCastException.
 */
public final class SessionComparator implements Comparator<Object> {

    @Override
    public final int compare(Object a, Object b) {
            // Starts at 1, so every branch that finds a greater than b simply falls through and
            // returns 1.
            int retVal = 1;

            Session session1 = (Session) a;
            Session session2 = (Session) b;

            int h1 = session1.getStartHour();
            int h2 = session2.getStartHour();

            // die Nachtslots sollen im Tagesverlauf dahinter sortiert werden
            if (h1 < 5) h1 += 24;
            if (h2 < 5) h2 += 24;

            // For example, 23:00 against 01:00 compares 23 with 25 after the shift, so the result
            // is -1.
            if (h1 <= h2) {
                if (h1 < h2) {
                    retVal = -1;
                } else {
                    int m1 = session1.getStartMinute();
                    int m2 = session2.getStartMinute();

                    if (m1 <= m2) {
                        if (m1 < m2) {
                            retVal = -1;
                        } else {
                            // nach der Raum-Reihenfolge sortieren
                            int r1 = session1.getLocation().getOrderIndex();
                            int r2 = session2.getLocation().getOrderIndex();

                            // The result is 0 only when hour, minute and room order index all
                            // match. The room check needs a non-null location on both sessions.
                            if (r1 <= r2) {
                                retVal = (r1 < r2) ? -1 : 0;
                            }
                        }
                    }
                }
            }

            return retVal;
    }

}
