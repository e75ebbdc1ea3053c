/*
 * Orders speakers by name with String.compareTo, which is case-sensitive, and places speakers with
 * a null name after all named ones.
 */
package de.ralravia.c31c3.speaker.ui;

import de.ralravia.c31c3.data.model.Speaker;

import java.util.Comparator;

public final class NameComparator implements Comparator {

    @Override
    public final int compare(final Object sp1, final Object sp2) {
        final Speaker speaker1 = (Speaker) sp1;
        final Speaker speaker2 = (Speaker) sp2;
        int result = 0;
        // Two speakers without a name are equal.
        if (speaker1.getName() == null)
            result = speaker2.getName() == null ? 0 : 1;
        else if (speaker2.getName() == null)
            result = -1;
        else
            result = speaker1.getName().compareTo(speaker2.getName());
        return result;
    }

}
