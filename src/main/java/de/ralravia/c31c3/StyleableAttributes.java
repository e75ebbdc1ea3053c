package de.ralravia.c31c3;

/**  Attribut-IDs eines Styleables aus den res-Files
* @see R
 */
public final class StyleableAttributes {

    /**
     * Fixed attribute IDs; they must stay in step with the generated R values.
     */
    public static final int[] styleableAttributes =
            new int[]{2130772156, 2130772157, 2130772158, 2130772159, 2130772160, 2130772161};
}
